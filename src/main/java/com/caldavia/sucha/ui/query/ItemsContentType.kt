/*
 * Maps an index to the content type of the row at that index in items.
 */
package com.caldavia.sucha.ui.query

class ItemsContentType(
  private val contentType: Function1<TrackRow?, Any?>,
  private val items: List<TrackRow>
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
