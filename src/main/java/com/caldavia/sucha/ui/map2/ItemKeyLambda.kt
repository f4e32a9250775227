/*
 * Turns an index into a key by passing it and items[index] to the key function.
 */
package com.caldavia.sucha.ui.map2

import kotlin.jvm.internal.Lambda

internal class ItemKeyLambda(
    private val key: Function2<Int, Any?, Any?>,
    private val items: List<*>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = key(p1, items[p1])
}
