/*
 * Returns null as the content type for any item it is given.
 */
package com.caldavia.sucha.ui.map2

internal object NoContentType2 : (Any?) -> Any? {
    override operator fun invoke(item: Any?): Any? = null
}
