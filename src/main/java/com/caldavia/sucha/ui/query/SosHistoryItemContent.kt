/*
 * Shows the history record at the given index as a card, and sends a tap on it, with the context
 * and mobile state, to the click handler.
 */
package com.caldavia.sucha.ui.query

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.SosHistoryItemContent(
    items: List<SosRecord>,
    index: Int,
    context: Context,
    mobileDelegate: MutableState<String>,
) {
    val rec = items[index]
    SosHistoryCard(rec, { onSosHistoryCardClick(rec, context, mobileDelegate) })
}
