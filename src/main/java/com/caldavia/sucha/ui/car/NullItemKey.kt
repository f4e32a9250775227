package com.caldavia.sucha.ui.car

/** items 的默认 contentType：任意项都返回 null */
internal object NullItemKey : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all items in one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
