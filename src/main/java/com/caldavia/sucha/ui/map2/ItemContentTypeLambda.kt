/*
 * Returns a null content type for every index after indexing items, which throws if the index is
 * out of range.
 */
package com.caldavia.sucha.ui.map2

import kotlin.jvm.internal.Lambda

internal class ItemContentTypeLambda(
    private val items: List<*>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Items have no content type.
        items[index]
        return null
    }
}
