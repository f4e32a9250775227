/*
 * Holds fixed text composables for the agreement prompt: a title, an accept label and a decline
 * label. Each one is a single line styled with Sucha theme colors, so callers can pass them as
 * slot content without building the text themselves.
 */
package com.caldavia.sucha.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/**
 * The RowScope receiver matches the content lambda that Material3 buttons take, and bold cyan
 * marks this label as the accept action.
 */
internal val AgreementActionStyle: @Composable RowScope.() -> Unit = {
    Text(
        text = "同意并继续",
        color = SuchaCyanDeep,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
    )
}

/**
 * Medium weight and the subtext color make the decline label look weaker than the accept label.
 */
internal val AgreementDeclineStyle: @Composable RowScope.() -> Unit = {
    Text(
        text = "不同意",
        color = SuchaSubText,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        maxLines = 1,
    )
}

/**
 * With no RowScope receiver it fits any composable slot, and text that overflows is clipped to one
 * line.
 */
internal val AgreementTitleStyle: @Composable () -> Unit = {
    Text(
        text = "用户协议与隐私政策",
        color = SuchaText,
        fontSize = 20.sp,
        fontWeight = FontWeight.Black,
        letterSpacing = 0.3.sp,
        maxLines = 1,
    )
}
