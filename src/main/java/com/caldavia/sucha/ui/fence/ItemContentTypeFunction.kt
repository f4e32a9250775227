package com.caldavia.sucha.ui.fence

import com.caldavia.sucha.core.net.FenceItem

/**
 * Any index outside items throws rather than yielding null.
 */
class ItemContentTypeFunction(
    private val items: List<FenceItem>,
) : Function1<kotlin.Int, Any?> {
  // No content type; the item is still read by index.
  override fun invoke(index: kotlin.Int): Any? {
    items[index]
    return null
  }
}
