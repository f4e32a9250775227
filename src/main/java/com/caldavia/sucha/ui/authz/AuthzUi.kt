/*
 * Provides stateless Compose pieces for the authorization management screen: a three-way tab
 * strip, a refresh chip, a state badge, label/value rows, bullet notes and a dialog for picking
 * how many days to share location. None of them hold state. The selected tab, selected days, busy
 * and refreshing flags all come in as parameters, and user actions go out through callbacks, so
 * the caller must store the new value and recompose for a tap to show. The tab strip reads
 * authzTabs and the dialog reads authzDayOptions. The badge takes its colour from authzStateColor,
 * and the dialog reuses AuthzLegalNote for its closing note.
 */
package com.caldavia.sucha.ui.authz

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.common.TagChip
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreenDeep
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import com.caldavia.sucha.ui.theme.hudCutShape

/** 授权管理页签：待授权 · 已授权 · 全部。 */
val authzTabs = listOf(
    AuthzTabSpec(0, "待授权"),
    AuthzTabSpec(1, "已授权"),
    AuthzTabSpec(2, "全部"),
)

/** 授权天数选项：1/7/30 天。 */
val authzDayOptions = listOf(
    AuthzDayOption(1, "1 天", "24 小时内对方可查看一次位置"),
    AuthzDayOption(7, "7 天", "一周内可持续查看您的位置"),
    AuthzDayOption(30, "30 天", "一个月内持续共享，到期自动失效"),
)

/**
 * This is an expression-bodied when with no else branch, so it compiles only while every
 * AuthzVisualState value is listed; a new state needs a branch here. EXPIRED and UNKNOWN
 * deliberately share the gray text colour.
 */
fun authzStateColor(state: AuthzVisualState): Color = when (state) {
    AuthzVisualState.PENDING -> SuchaOrange
    AuthzVisualState.AUTHORIZED -> SuchaGreenDeep
    AuthzVisualState.REFUSED -> SuchaRed
    AuthzVisualState.EXPIRED, AuthzVisualState.UNKNOWN -> SuchaGrayText
}

/** 授权状态徽章。 */
@Composable
fun AuthzStateTag(state: AuthzVisualState, modifier: Modifier = Modifier) {
    // One colour drives both the label and a 12% alpha tint of itself as background, so the badge
    // hue changes only through authzStateColor.
    val c = authzStateColor(state)
    TagChip(label = state.label, color = c, backgroundColor = c.copy(alpha = 0.12f), modifier = modifier)
}

/** 授权管理三页签分段切换。 */
@Composable
fun AuthzTabStrip(selectedType: Int, onSelect: (Int) -> Unit, modifier: Modifier = Modifier) {
    // The same cut shape is passed to clip and border so the outline follows the clipped edge
    // exactly.
    val shape = hudCutShape(cut = 15.dp)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color(0xCCFFFFFF))
            .border(1.dp, SuchaCyan.copy(alpha = 0.16f), shape)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each tab gets weight(1f), so the three split the width equally. Selection is matched on
        // type, not list position: a selectedType of 3 highlights nothing and leaves all tabs
        // clickable.
        authzTabs.forEach { tab ->
            val selected = tab.type == selectedType
            // The click handler skips the tab that is already selected, so onSelect fires only
            // when the tab actually changes.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(11.dp))
                    .background(
                        brush = if (selected) {
                            Brush.linearGradient(listOf(Color(0xFF0A84FF), Color(0xFF00BFDF)))
                        } else {
                            // Unselected tabs draw a fully transparent brush, so the strip's
                            // translucent white background shows through behind them.
                            Brush.linearGradient(listOf(Color.Transparent, Color.Transparent))
                        },
                    )
                    .clickable { if (!selected) onSelect(tab.type) }
                    .padding(vertical = 9.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Selection changes only weight and colour, not font size, so switching tabs does
                // not shift the layout.
                Text(
                    text = tab.label,
                    fontSize = 13.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                    letterSpacing = 0.3.sp,
                    color = if (selected) Color.White else SuchaSubText,
                )
            }
        }
    }
}

/** 授权管理「刷新」芯片，刷新中不可点击。 */
@Composable
fun AuthzRefreshChip(refreshing: Boolean, onRefresh: () -> Unit, modifier: Modifier = Modifier) {
    // The shape is built once and shared by clip and border, keeping the outline on the cut
    // corners.
    val shape = cutCornerShape(10.dp, 6.dp)
    // Clicks are disabled while refreshing, so repeated taps during a sync do not call onRefresh
    // again. The text and colour switch at the same time to show that state.
    Row(
        modifier = modifier
            .clip(shape)
            .background(Color(0xE6FFFFFF))
            .border(1.dp, SuchaCyan.copy(alpha = 0.22f), shape)
            .clickable(enabled = !refreshing, onClick = onRefresh)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = if (refreshing) "同步中…" else "刷新",
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.3.sp,
            color = if (refreshing) SuchaGrayText else SuchaCyanDeep,
        )
    }
}

/** 授权详情信息行：标签 + 对齐值。 */
@Composable
fun AuthzInfoRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    valueColor: Color = SuchaText,
    bold: Boolean = false,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The label has a fixed 66dp width, so values in stacked rows start at the same x position
        // whatever the label length.
        Text(
            text = label,
            fontSize = 11.5.sp,
            color = SuchaGrayText,
            modifier = Modifier.width(66.dp),
        )
        // The value takes the remaining width through weight(1f) and wraps inside it. Top
        // alignment on the row keeps the label beside the first line of a wrapped value. Setting
        // bold also switches to a monospace font.
        Text(
            text = value,
            fontSize = 12.sp,
            fontWeight = if (bold) FontWeight.SemiBold else FontWeight.Normal,
            color = valueColor,
            fontFamily = if (bold) FontFamily.Monospace else FontFamily.Default,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Start,
            lineHeight = 17.sp,
        )
    }
}

/** 合规提示行：圆点 + 说明文字。 */
@Composable
fun AuthzLegalNote(text: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The 4dp dot is pushed down 4dp so that, with top alignment, it sits near the middle of
        // the first text line rather than its top edge.
        Box(
            modifier = Modifier
                .padding(top = 4.dp)
                .size(4.dp)
                .clip(CircleShape)
                .background(SuchaCyan.copy(alpha = 0.55f)),
        )
        Spacer(Modifier.width(7.dp))
        // The text has no weight, so a long note wraps within the width left after the dot and
        // spacer.
        Text(
            text = text,
            fontSize = 10.5.sp,
            color = SuchaGrayText,
            lineHeight = 15.sp,
        )
    }
}

/**
 * 授权时长对话框：选 1/7/30 天后由调用方确认授权，忙碌时不可关闭。
 * 底部附合规提示：仅向明确同意的亲友共享，不同意点「拒绝」即可。
 */
@Composable
fun AuthzTimePickerDialog(
    entry: AuthzEntry,
    selectedDays: Int,
    onSelectDays: (Int) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    busy: Boolean = false,
    errorText: String? = null,
) {
    // While busy, the dialog's own dismiss request is swallowed and both buttons are disabled. The
    // dialog can only close after the caller clears busy or removes it.
    SuchaDialog(
        onDismiss = { if (!busy) onDismiss() },
        title = {
            Text(text = "选择授权时长")
        },
        confirmButton = {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(enabled = !busy, onClick = onConfirm),
                contentAlignment = Alignment.Center,
            ) {
                // While busy, the confirm label changes to a location-fetch progress message and
                // turns gray.
                Text(
                    text = if (busy) "正在获取位置…" else "确认授权",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = if (busy) SuchaGrayText else SuchaCyanDeep,
                    maxLines = 1,
                )
            }
        },
        dismissButton = {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(enabled = !busy, onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) {
                // Refuse and cancel share the onDismiss callback, so the caller cannot tell the
                // two apart from this dialog.
                Text(
                    text = "拒绝/取消",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    color = SuchaSubText,
                )
            }
        },
    ) {
        // The header shows the masked account in monospace, followed by a chip with the entry's
        // type label.
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = entry.accountMasked,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    color = SuchaCyanDeep,
                    fontFamily = FontFamily.Monospace,
                )
                Spacer(Modifier.width(8.dp))
                TagChip(entry.typeLabel, SuchaCyanDeep, SuchaCyan.copy(alpha = 0.12f))
            }
            Spacer(Modifier.height(4.dp))
            Text(
                text = "授权后对方可在所选时长内查看您的位置，到期自动失效。",
                fontSize = 11.5.sp,
                color = SuchaSubText,
                lineHeight = 17.sp,
            )
            Spacer(Modifier.height(12.dp))
            // One row is drawn per entry in authzDayOptions. A row counts as selected when its
            // days equals selectedDays, so a value such as 14 marks no row while onConfirm stays
            // enabled.
            for (opt in authzDayOptions) {
                val on = opt.days == selectedDays
                // Row taps are disabled while busy, so the chosen duration cannot change during
                // confirmation. A tap only reports opt.days; the highlight moves once the caller
                // passes it back as selectedDays.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 3.dp)
                        .clip(cutCornerShape(10.dp, 7.dp))
                        .background(
                            if (on) {
                                Brush.linearGradient(
                                    listOf(
                                        SuchaCyan.copy(alpha = 0.16f),
                                        SuchaCyan.copy(alpha = 0.05f),
                                    ),
                                )
                            } else {
                                Brush.linearGradient(listOf(Color(0x0A0A84FF), Color(0x050A84FF)))
                            },
                        )
                        .border(
                            1.dp,
                            if (on) SuchaCyan.copy(alpha = 0.55f) else SuchaCyan.copy(alpha = 0.12f),
                            cutCornerShape(10.dp, 7.dp),
                        )
                        .clickable(enabled = !busy) { onSelectDays(opt.days) }
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // This draws an 18dp radio ring whose border is stronger on the selected row.
                    Box(
                        modifier = Modifier
                            .size(18.dp)
                            .clip(CircleShape)
                            .border(
                                1.2.dp,
                                if (on) SuchaCyan else SuchaCyan.copy(alpha = 0.3f),
                                CircleShape,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The 9dp gradient dot inside the ring appears only for the selected
                        // option.
                        if (on) {
                            Box(
                                modifier = Modifier
                                    .size(9.dp)
                                    .clip(CircleShape)
                                    .background(
                                        Brush.linearGradient(
                                            listOf(Color(0xFF0A84FF), Color(0xFF00BFDF)),
                                        ),
                                    ),
                            )
                        }
                    }
                    Spacer(Modifier.width(9.dp))
                    // The text column takes the rest of the row width, so a long description wraps
                    // instead of pushing past the edge.
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = opt.label,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = SuchaText,
                        )
                        Text(
                            text = opt.desc,
                            fontSize = 10.5.sp,
                            color = SuchaGrayText,
                            lineHeight = 14.sp,
                        )
                    }
                }
            }
            // A null, empty or whitespace-only errorText shows nothing. Inside the branch the
            // smart cast lets errorText be passed as a non-null String.
            if (!errorText.isNullOrBlank()) {
                Spacer(Modifier.height(10.dp))
                Text(
                    text = errorText,
                    fontSize = 11.sp,
                    color = SuchaRed,
                    lineHeight = 16.sp,
                )
            }
            // 合规提示：仅向明确同意的亲友共享，不同意可选拒绝
            Spacer(Modifier.height(10.dp))
            // The closing note is always shown, whether the dialog is busy or showing an error.
            AuthzLegalNote(
                text = "仅向明确同意的亲友共享位置，不同意可选择「拒绝」；拒绝后对方无法获取您的位置。",
            )
        }
    }
}
