package com.caldavia.sucha.ui.user2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.AuthzCancelBody
import com.caldavia.sucha.core.net.User2Api
import com.caldavia.sucha.core.net.User2ApiException
import com.caldavia.sucha.core.net.User2AuthBody
import com.caldavia.sucha.core.net.User2AuthRow
import com.caldavia.sucha.core.net.unwrap2
import com.caldavia.sucha.ui.common.EmptyState
import com.caldavia.sucha.ui.common.LoadingView
import com.caldavia.sucha.ui.common.SoftButton
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * 位置授权：别人向我发起的定位请求（待确认 → 同意并选时长 / 拒绝）与我已授权的请求（解除）。
 * 未登录或登录失效时 onDone 交给路由去登录。
 */
@Composable
fun LocationAuthScreen(onBack: () -> Unit, onDone: () -> Unit) {
    StatusBarAppearance(darkIcons = true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val pending = remember { mutableStateOf<List<User2AuthRow>>(emptyList()) }
    val granted = remember { mutableStateOf<List<User2AuthRow>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val busy = remember { mutableStateOf(false) }
    val refreshKey = remember { mutableIntStateOf(0) }
    val granting = remember { mutableStateOf<User2AuthRow?>(null) }

    LaunchedEffect(refreshKey.intValue) {
        if (!Session.isLoggedIn) {
            loading.value = false
            return@LaunchedEffect
        }
        runCatching {
            pending.value = User2Api.service.myAuth(0).unwrap2()?.list.orEmpty()
            granted.value = User2Api.service.myAuth(1).unwrap2()?.list.orEmpty()
        }.onFailure {
            if (it is CancellationException) throw it
            if (it is User2ApiException && it.code == 401) onDone() else toast(context, user2ErrorText(it))
        }
        loading.value = false
    }

    // Runs one authorisation call, then reloads both lists.
    fun act(call: suspend () -> Unit) {
        if (busy.value) return
        busy.value = true
        scope.launch {
            runCatching { call() }
                .onSuccess { refreshKey.intValue += 1 }
                .onFailure { toast(context, user2ErrorText(it)) }
            busy.value = false
        }
    }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            User2TopBar(title = "位置授权", code = "LOCATION.AUTH", onBack = onBack)
            when {
                loading.value -> LoadingView("授权信息同步中…")
                !Session.isLoggedIn -> EmptyState("登录后处理定位授权", "对方发起的定位请求需要您本人确认", "static/tech/round/mine/wodexiaoxi.png", "去登录", onDone)
                else -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 18.dp)) {
                    Spacer(Modifier.height(14.dp))
                    User2FormCard("AUTH.PENDING") {
                        User2Heading("待确认的定位请求", if (pending.value.isEmpty()) "暂无待确认的请求" else "同意后对方可在授权期限内查看您的位置")
                        pending.value.forEach { row ->
                            User2Divider(Modifier.padding(top = 12.dp))
                            AuthRow(row, "请求时间 ${row.createTime}") {
                                SoftButton("拒绝") { act { User2Api.service.authLocation(User2AuthBody(row.id, authCode = 2)).unwrap2() } }
                                Spacer(Modifier.width(8.dp))
                                SoftButton("同意") { granting.value = row }
                            }
                        }
                    }
                    Spacer(Modifier.height(14.dp))
                    User2FormCard("AUTH.GRANTED") {
                        User2Heading("我已授权", if (granted.value.isEmpty()) "暂无生效中的授权" else "可随时解除授权")
                        granted.value.forEach { row ->
                            User2Divider(Modifier.padding(top = 12.dp))
                            AuthRow(row, "有效期至 ${row.authEndTime}") {
                                SoftButton("解除") { act { User2Api.service.cancelAuth(AuthzCancelBody(row.id)).unwrap2() } }
                            }
                        }
                    }
                    Spacer(Modifier.height(28.dp))
                }
            }
        }
    }

    granting.value?.let { row ->
        User2ChoiceDialog(
            title = "选择授权时长",
            options = listOf("1" to "1天", "7" to "7天", "30" to "30天"),
            initial = "7",
            onDismiss = { granting.value = null },
            onConfirm = { days ->
                granting.value = null
                act { User2Api.service.authLocation(User2AuthBody(row.id, authCode = 1, authTimeDay = days.toInt())).unwrap2() }
            },
        )
    }
}

@Composable
private fun AuthRow(row: User2AuthRow, detail: String, actions: @Composable () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(row.requester.ifBlank { maskPhone2(row.mobile) }, color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text("${maskPhone2(row.mobile)} · $detail", color = SuchaSubText, fontSize = 11.5.sp)
        }
        actions()
    }
}
