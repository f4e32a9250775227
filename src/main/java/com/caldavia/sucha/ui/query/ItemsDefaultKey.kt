/*
 * Returns null as the key for every item, whatever is passed in.
 */
package com.caldavia.sucha.ui.query

object ItemsDefaultKey : Function1<Any?, Void?> {
  override fun invoke(item: Any?): Void? = null
}
