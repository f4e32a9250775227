/*
 * A content-type function that returns null for every item it gets.
 */
package com.caldavia.sucha.ui.map2

internal object NoContentType : (Any?) -> Any? {
    override operator fun invoke(item: Any?): Any? = null
}
