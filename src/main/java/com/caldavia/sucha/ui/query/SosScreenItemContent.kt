/*
 * Lays out the SOS list item as one column with a primary SOS button, an outlined SMS fallback
 * button and two grey notes. The caller owns every state holder and passes it in. This composable
 * reads only sending and sent, to set the main button's label and enablement. Every other holder
 * is handed unchanged to onSosClick, or, for the SMS path, a smaller set goes to sendSmsSos.
 */
package com.caldavia.sucha.ui.query

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.loc.LocationFix
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaRed
import kotlinx.coroutines.CoroutineScope

/**
 * SOS list item: the main SOS button, the SMS fallback button and the explanatory notes.
 */
@Composable
internal fun LazyItemScope.SosScreenItemContent(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    scope: CoroutineScope,
    sosPrefs: SharedPreferences,
    onRequireLogin: () -> Unit,
    sending: MutableState<Boolean>,
    sent: MutableState<Boolean>,
    mobile: MutableState<String>,
    pendingSos: MutableState<Boolean>,
    fix: MutableState<LocationFix?>,
    address: MutableState<String?>,
    showNoLocationConfirm: MutableState<Boolean>,
    historyLoading: MutableState<Boolean>,
    historyHasMore: MutableState<Boolean>,
    historyLoadMoreFailed: MutableState<Boolean>,
    history: MutableState<List<SosRecord>>,
    historyPage: MutableIntState,
    historyUnavailable: MutableState<Boolean>,
    historyLoaded: MutableState<Boolean>,
) {
    Column(
        horizontalAlignment = Alignment.Start
    ) {
        // The label gives sending priority over sent. With sending=true it shows "发送中…" whatever
        // sent is. With sending=false and sent=true it shows "再次求救", and with both false it shows
        // the default. The button's enabled flag is false while sending. Arguments to onSosClick
        // are positional and many share the type MutableState<Boolean>, so reordering either list
        // would still compile but swap flags.
        SosActionButton(
            text = if (sending.value) "发送中…" else (if (sent.value) "再次求救" else "SOS 一键求救"),
            enabled = !sending.value,
            sending = sending.value,
            onClick = {
                onSosClick(
                    context,
                    permissionLauncher,
                    scope,
                    sending,
                    mobile,
                    pendingSos,
                    fix,
                    address,
                    showNoLocationConfirm,
                    sosPrefs,
                    onRequireLogin,
                    sent,
                    historyLoading,
                    historyHasMore,
                    historyLoadMoreFailed,
                    history,
                    historyPage,
                    historyUnavailable,
                    historyLoaded
                )
            }
        )
        // The SMS fallback receives only prefs, scope, mobile, fix and address, none of the
        // sending or history state, so tapping it leaves the main button's label and the history
        // list untouched. RoundedCornerShape(50) is a 50 percent corner radius, giving pill ends.
        // The clip and the border use the same shape so the fill and the outline line up.
        Spacer(modifier = Modifier.height(10.dp))
        // Fallback: prefill an SMS in the phone's messaging app
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(50))
                .background(Color(0xFFFFF5F5))
                .border(1.2.dp, SuchaRed.copy(alpha = 0.45f), RoundedCornerShape(50))
                .clickable(
                    onClick = {
                        sendSmsSos(
                            context,
                            sosPrefs,
                            scope,
                            mobile,
                            fix,
                            address
                        )
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "✉ 用本机短信发送求救",
                color = SuchaRed,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        // This note describes what sendSmsSos is expected to do: open the messaging app prefilled,
        // with the user confirming the send.
        Text(
            text = "会打开手机短信 App，把「紧急联系人 + 当前位置」填好，由你确认后发送（不经过服务器）。",
            fontSize = 11.5.sp,
            color = SuchaGrayText,
            lineHeight = 17.sp
        )
        Spacer(modifier = Modifier.height(10.dp))
        // The closing disclaimer is the last child of the column and has no spacer after it.
        Text(
            text = "求救会发送给紧急联系人并附带当前位置。该功能为紧急通知，不能替代 110 / 120 报警；紧急情况下请同时拨打报警电话。",
            fontSize = 12.sp,
            color = SuchaGrayText,
            lineHeight = 18.sp
        )
    }
}
