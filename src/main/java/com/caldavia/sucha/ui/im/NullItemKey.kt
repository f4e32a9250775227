/*
 * Key function that ignores its item and always returns null.
 */
package com.caldavia.sucha.ui.im

internal object NullItemKey : (Any?) -> Any? {

    override fun invoke(item: Any?) = null
}
