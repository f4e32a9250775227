/*
 * Adapts a per-item content type function into an index-based lookup over a fixed list.
 */
package com.caldavia.sucha.ui.authz

class RequestHistoryItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<AuthzRequestRecord>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside the list throws.
        return contentType(items[index])
    }
}
