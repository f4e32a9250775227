package com.caldavia.sucha.ui.authz

// Default content type for list items: none.
object RequestHistoryNoContentType : (Any?) -> Any? {
    /**
     * Null puts every list item in one content type group.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
