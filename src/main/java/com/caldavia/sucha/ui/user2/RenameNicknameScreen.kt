/*
 * Shows a form for changing the user's nickname: the user info is fetched once on entry, the field
 * is prefilled with its nickName, and save() checks the trimmed input before posting an update.
 * The shared state works as follows. `current` holds the fetched info. `input` mirrors the text
 * field. `busy` and `loaded` gate the button and field. When an update succeeds, the info is
 * fetched again, a success toast appears and onSaved runs.
 */
package com.caldavia.sucha.ui.user2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.User2Api
import com.caldavia.sucha.core.net.User2UpdateInfoBody
import com.caldavia.sucha.core.net.User2UserInfo
import com.caldavia.sucha.core.net.unwrap2
import com.caldavia.sucha.ui.common.GradientButton
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import kotlinx.coroutines.launch

@Composable
fun RenameNicknameScreen(onBack: () -> Unit, onSaved: () -> Unit) {
    StatusBarAppearance(darkIcons = true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Stays null until a fetch returns info; save() refuses to submit while it is null, because
    // the update body copies avatar and sex from it.
    var current by remember { mutableStateOf<User2UserInfo?>(null) }
    var input by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // Set whether or not the fetch succeeded, so the button enables even after a failed load, and
    // save() then hits the null check and shows the retry toast.
    var loaded by remember { mutableStateOf(false) }

    // A Unit key runs this block once, when the screen enters composition.
    LaunchedEffect(Unit) {
        runCatching { User2Api.fetchUserInfo() }
            .onSuccess { info -> current = info; input = info?.nickName.orEmpty() }
        loaded = true
    }

    fun save() {
        // Ignores taps while an update is in flight.
        if (busy) return
        // Surrounding spaces are dropped before the checks and the request, e.g. "  Ann  " is
        // checked and sent as "Ann".
        val name = input.trim()
        if (name.isEmpty()) { toast(context, "昵称不能为空"); return }
        if (name.length > 20) { toast(context, "昵称最多 20 个字符"); return }
        val info = current
        if (info == null) { toast(context, "资料未加载完成，请返回重试"); return }
        // An unchanged name skips the request and goes straight to onSaved.
        if (name == info.nickName) { onSaved(); return }
        scope.launch {
            busy = true
            runCatching {
                // Sends the loaded avatar and sexInt unchanged, so only the nickname differs; any
                // exception from the call or unwrap2 is routed to onFailure.
                User2Api.service.updateUserInfo(
                    User2UpdateInfoBody(
                        nickName = name,
                        avatar = info.avatar,
                        sex = info.sexInt,
                    )
                ).unwrap2()
            }.onSuccess {
                // Refresh the user info after saving; a failed refresh is ignored
                runCatching { User2Api.fetchUserInfo() }
                // Runs after the refresh attempt completes, whatever its outcome.
                toast(context, "修改成功")
                onSaved()
            }.onFailure { e ->
                toast(context, user2ErrorText(e))
            }
            // Cleared after either branch so the button and field re-enable.
            busy = false
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        TechBackground()
        Column(modifier = Modifier.fillMaxSize()) {
            User2TopBar(title = "修改昵称", code = "USER.RENAME", onBack = onBack)
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp)
            ) {
                Spacer(Modifier.height(18.dp))
                User2Heading(
                    title = "设置新的昵称",
                    subtitle = "昵称将展示在「我的」页面与动态社区，支持 1-20 个字符",
                )
                Spacer(Modifier.height(18.dp))
                User2FormCard(title = "NAME.INPUT") {
                    Text("新昵称", color = SuchaSubText, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(8.dp))
                    // Disabled while saving; its maxLength of 20 matches the limit save() checks.
                    User2TextField(
                        value = input, onValueChange = { input = it },
                        placeholder = "请输入昵称", enabled = !busy, maxLength = 20,
                    )
                    Spacer(Modifier.height(10.dp))
                    // Shows the last fetched info rather than the typed text, and keeps the
                    // loading text if the fetch never produced info.
                    Text(
                        text = "当前昵称：${current?.displayName ?: "加载中…"}",
                        color = SuchaGrayText, fontSize = 11.sp,
                    )
                }
                Spacer(Modifier.height(24.dp))
                // Enabled only once the initial fetch has finished and no save is running.
                GradientButton(
                    text = if (busy) "保存中…" else "保存",
                    enabled = loaded && !busy,
                    loading = busy,
                    onClick = { save() },
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    text = "说明：昵称修改经 POST /api/user/updateUserInfo 提交，保存后立即生效",
                    color = SuchaCyanDeep.copy(alpha = 0.75f),
                    fontSize = 12.5.sp,
                    lineHeight = 17.5.sp,
                )
            }
        }
    }
}
