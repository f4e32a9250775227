/*
 * Renders the About page's runtime info as a vertical list of rows separated by dividers, filled
 * from the User2AboutUs value held in us. The hotline and filing-number rows show server data when
 * it is non-blank and a fixed fallback otherwise. The hotline row opens the dialer, the share row
 * launches sharing in the caller's coroutine scope, and the two agreement rows hand a numeric id
 * and title to the caller's onOpenAgreement.
 */
package com.caldavia.sucha.ui.mine

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caldavia.sucha.core.net.User2AboutUs
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaPurple
import com.caldavia.sucha.ui.theme.SuchaSubText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The runtime-info rows of the About page. Reading us.value here means the rows recompose when the
 * data arrives; until then it is null, so every row shows its fallback text.
 */
@Composable
internal fun RuntimeInfoContent(
    context: Context,
    scope: CoroutineScope,
    onOpenAgreement: (Int, String) -> Unit,
    us: MutableState<User2AboutUs?>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        InfoRow(
            "服务热线",
            us.value?.serviceTel.orEmpty().ifBlank { "400-123-4567" },
            SuchaCyan,
            onClick = {
                // Open the dialer with the hotline; show a hint if no dialer is available
                runCatching {
                    // The tel: URI uses a dash-free fallback, unlike the displayed text, so a
                    // blank or missing serviceTel still dials plain digits.
                    context.startActivity(
                        Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:${us.value?.serviceTel.orEmpty().ifBlank { "4001234567" }}"),
                        ),
                    )
                }.onFailure {
                    toast(context, "无法拨打电话")
                }
            },
        )
        HudDivider()
        // No onClick is passed, so this row only displays the filing number.
        InfoRow(
            "备案号",
            us.value?.beiAn.orEmpty().ifBlank { "陇ICP备12345678号-1" },
            SuchaSubText,
        )
        HudDivider()
        // Sharing runs in the supplied scope, not the composable's own, so the click handler
        // returns at once and the work follows that scope's lifetime.
        InfoRow(
            "分享好友",
            "去分享",
            SuchaCyan,
            onClick = {
                scope.launch { shareAppToFriend(context) }
            },
        )
        HudDivider()
        // Only the id and title reach onOpenAgreement; how the agreement is fetched and shown is
        // left to the caller.
        InfoRow(
            "隐私协议",
            "查看",
            SuchaPurple,
            onClick = { onOpenAgreement(3, "隐私协议") },
        )
        HudDivider()
        InfoRow(
            "服务协议",
            "查看",
            SuchaCyan,
            onClick = { onOpenAgreement(5, "服务协议") },
        )
    }
}
