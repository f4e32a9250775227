package com.caldavia.sucha.ui.query

/**
 * Always returns null, whatever argument it gets.
 */
object SosHistoryItemNoKey : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? = null
}
