/*
 * Draws a one-line header for a day's group of fence records in a lazy list: a small accent dot,
 * the date label and a count of that day's records. It only reads its inputs and keeps no state of
 * its own, so it recomposes when date or dayRecords change.
 */
package com.caldavia.sucha.ui.map2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caldavia.sucha.core.net.FenceRecordItem
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaText

/**
 * Only the size of dayRecords is used, so an empty list shows a count of 0.
 */
@Composable
fun DayHeaderContent(
    date: String,
    dayRecords: List<FenceRecordItem>,
    scope: LazyItemScope
) {
    with(scope) {
        // The top padding is twice the bottom one (12 dp against 6 dp), which leaves more room
        // above each day's header than below it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 3 dp square clipped to a circle gives the bullet drawn before the date.
            Box(
                modifier = Modifier
                    .size(3.dp)
                    .clip(CircleShape)
                    .background(SuchaCyan)
            )
            Spacer(Modifier.width(7.dp))
            Text(
                text       = date,
                color      = SuchaText,
                fontSize   = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.width(8.dp))
            // Shows the list size followed by a fixed suffix in monospace. For example, 12 records
            // show as 12 and then the suffix.
            Text(
                text     = "${dayRecords.size} 条",
                color    = SuchaGrayText,
                fontSize = 9.5.sp,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}
