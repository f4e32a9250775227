/*
 * Sorts conversation rows by send time after parsing it to milliseconds.
 */
package com.caldavia.sucha.ui.im

import com.caldavia.sucha.core.im.ImConversationRow
import com.caldavia.sucha.core.im.parseImTimeToMillis

/** 会话列表按 [com.caldavia.sucha.core.im.ImConversationRow.sendTime] 降序。 */
internal class ConversationSendTimeComparator : Comparator<ImConversationRow> {
    /**
     * Passing o2 first reverses the natural order, so larger millisecond values, the later times,
     * come first.
     */
    override fun compare(o1: ImConversationRow, o2: ImConversationRow): Int =
        compareValues(parseImTimeToMillis(o2.sendTime), parseImTimeToMillis(o1.sendTime))
}
