package com.caldavia.sucha.ui.map2

// Default per-item value for lazy items: always null.
class NullItemKeyB : Function1<Any?, Nothing?> {
    /**
     * The item is ignored, so every item gets the same null.
     */
    override fun invoke(item: Any?) : Nothing? = null
}
