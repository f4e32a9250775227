package com.caldavia.sucha.ui.mine

// Default per-item lambda of the lazy list: yields null for every item.
object ViolationNoticeDefaultKey : (Any?) -> Any? {
    /**
     * A null key makes the lazy list fall back to an index-based key.
     */
    override fun invoke(item: Any?): Any? = null
}
