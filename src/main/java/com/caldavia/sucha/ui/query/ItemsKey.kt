/*
 * Maps an index to the key of the row at that position in items.
 */
package com.caldavia.sucha.ui.query

class ItemsKey(
  private val key: Function1<TrackRow?, Any?>,
  private val items: List<TrackRow>
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = key(items[index])
}
