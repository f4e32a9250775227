/*
 * Renders one fence as a pill-shaped chip and sends taps to onFenceClick. The chip's styling
 * depends on whether its fenceId equals activeFenceId. The caller owns all state here: this
 * function reads only activeFenceId and passes each MutableState unchanged to onFenceClick.
 */
package com.caldavia.sucha.ui.map2

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caldavia.sucha.core.net.FenceItem
import com.caldavia.sucha.core.net.FenceRecordItem
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep

import kotlinx.coroutines.CoroutineScope

/**
 * index must be within fences, since fences[index] throws on any other value.
 */
@Composable
fun FenceItemContent(
    scope: LazyItemScope,
    index: Int,
    fences: List<FenceItem>,
    context: Context,
    coroutineScope: CoroutineScope,
    activeFenceId: MutableState<Long>,
    activeFenceName: MutableState<String>,
    fenceRecords: MutableState<List<FenceRecordItem>>,
    screenFenceLoading: MutableState<Boolean>,
    fenceRecordsLoading: MutableState<Boolean>,
    fenceError: MutableState<String?>
) {
    val f = fences[index]
    // Reading activeFenceId.value during composition subscribes the chip to it, so a change of
    // active fence recomposes the chip with the other styling.
    val isActive = f.fenceId == activeFenceId.value
    // A 50 percent corner gives fully rounded ends at any chip size. clip and border share this
    // shape so that their outlines match.
    val shape = RoundedCornerShape(50)
    // Modifier order matters here. clip comes before background and clickable, so the fill and
    // ripple stay inside the pill. padding comes last, so the tappable area includes the padding.
    Box(
        modifier = Modifier
            .clip(shape)
            .background(
                brush = if (isActive)
                    Brush.horizontalGradient(
                        listOf(Color(0xFF0A84FF), Color(0xFF00BFDF))
                    )
                else
                    Brush.verticalGradient(listOf(Color(0xF2FFFFFF), Color(0xE6EFF8FE)))
            )
            .border(
                0.8.dp,
                if (isActive) Color.Transparent else SuchaCyan.copy(alpha = 0.28f),
                shape
            )
            .clickable(
                onClick = remember(f, coroutineScope, context) {
                    {
                        // The lambda is remembered with f, coroutineScope and context as keys. A
                        // new one is built only when one of these changes, not when the
                        // MutableState arguments do.
                        onFenceClick(
                            f = f,
                            fenceError = fenceError,
                            fenceRecords = fenceRecords,
                            screenFenceLoading = screenFenceLoading,
                            context = context,
                            activeFenceName = activeFenceName,
                            activeFenceId = activeFenceId,
                            coroutineScope = coroutineScope,
                            fenceRecordsLoading = fenceRecordsLoading
                        )
                    }
                })
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart
    ) {
        with(scope) {
            // A blank name, whether empty or only whitespace, falls back to a fixed label with the
            // fence id appended. For example, id 7 shows the label followed by 7.
            Text(
                text = f.fenceName.ifBlank { "围栏 ${f.fenceId}" },
                color = if (isActive) Color.White else SuchaCyanDeep,
                fontSize = 11.5.sp,
                fontWeight = if (isActive) FontWeight.SemiBold else FontWeight.Normal
            )
        }
    }
}
