/*
 * Function object that ignores its argument and always returns null.
 */
package com.caldavia.sucha.ui.query

object SosHistoryItemNoKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
