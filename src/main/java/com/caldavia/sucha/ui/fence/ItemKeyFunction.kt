package com.caldavia.sucha.ui.fence

import com.caldavia.sucha.core.net.FenceItem

class ItemKeyFunction(
    private val key: (Int, FenceItem) -> Any,
    private val items: List<FenceItem>,
) : Function1<kotlin.Int, Any> {
  /**
   * index must be a valid index into items; the key gets that index and its item.
   */
  override fun invoke(index: kotlin.Int): Any = key.invoke(index, items[index])
}
