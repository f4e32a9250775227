/*
 * Shows a full-screen dimmed overlay confirming that an authorization request was sent to the
 * given phone, with buttons to open the request history or close. A tap on the backdrop calls
 * onDismiss. The card has an empty click handler that takes taps, so taps inside the card never
 * reach the backdrop. The card column has a height cap and scrolls, so it stays usable on short
 * screens.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.theme.SuchaBg
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaText
import com.caldavia.sucha.ui.theme.SuchaCyan

@Composable
private fun AuthorizationSentContent(
    phone: String,
    onDismiss: () -> Unit,
    onOpenHistory: () -> Unit,
) {
    // The backdrop has no ripple indication, and a tap anywhere outside the card dismisses the
    // overlay through the same onDismiss callback as the close button.
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(SuchaBg.copy(alpha = 0.84f))
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() },
                onClick = onDismiss,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Leave a small margin below the available height, but never shrink under 120dp.
        val sheetBodyMaxHeight = (maxHeight - 16.dp).coerceAtLeast(120.dp)
        // The column grows with its content up to sheetBodyMaxHeight and then scrolls. For
        // example, a 600dp box gives a 584dp cap, while a 100dp box gives 84dp, which is raised to
        // 120dp and so is taller than the box.
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = sheetBodyMaxHeight)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The empty onClick takes clicks on the card so they do not fall through to the
            // backdrop handler and close the overlay. The later positional arguments are passed to
            // HudCard as they stand.
            HudCard(
                Modifier.clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() },
                    onClick = {},
                ),
                "AUTH.01  REQUEST SENT",
                SuchaCyan,
                20.dp,
                true,
                true,
            ) {
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // The alpha of the value returned by HudPulse sets the opacity of the 8dp
                        // cyan square beside the heading.
                        val pulseAlpha = HudPulse("auth-sent-pulse", 420, 1f)
                        Box(
                            Modifier
                                .size(8.dp)
                                .background(SuchaCyan.copy(alpha = pulseAlpha.alpha), RoundedCornerShape(2.dp)),
                        )
                        Text(
                            "授权请求已发送",
                            color = SuchaCyan,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // The phone goes through maskOrDash before it is put into the confirmation
                    // sentence.
                    Text(
                        "已向 ${maskOrDash(phone)} 提交查勘位置请求，等待对方授权。",
                        color = SuchaText,
                        fontSize = 12.sp,
                        lineHeight = 17.sp,
                    )
                    HudStrip("REQ", "AUTHORIZATION SUBMITTED", SuchaCyan)
                    // Opening the request list only calls onOpenHistory. Any closing of the
                    // overlay on that path is left to the caller.
                    CyberButton(
                        text = "查看授权请求",
                        tone = SuchaCyan,
                        fill = true,
                        onClick = onOpenHistory,
                    )
                    // Close shares onDismiss with the backdrop tap, so both ways of dismissing
                    // behave the same.
                    CyberButton(
                        text = "关闭",
                        tone = SuchaGrayText,
                        fill = true,
                        onClick = onDismiss,
                    )
                }
            }
        }
    }
}
