/*
 * Shows and edits the signed-in user's profile: a gradient hero card, a base-info form for avatar,
 * nickname, phone and sex, a binding section, and a VIP status strip. A LaunchedEffect keyed on
 * refreshKey loads User2UserInfo into remembered state, and the body chooses between a loading
 * view, an empty state and the form from that state. Edits leave the screen through callbacks
 * (rename, bind, login) or run in place (avatar upload, sex change). In-place edits set busy while
 * they run and bump refreshKey when they finish, which re-runs the effect and reloads the profile.
 */
package com.caldavia.sucha.ui.user2

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.User2Api
import com.caldavia.sucha.core.net.User2UpdateInfoBody
import com.caldavia.sucha.core.net.User2UserInfo
import com.caldavia.sucha.core.net.unwrap2
import com.caldavia.sucha.ui.common.EmptyState
import com.caldavia.sucha.ui.common.LoadingView
import com.caldavia.sucha.ui.common.SectionTitle
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreenDeep
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 个人资料页（user2 模块）：头像、昵称、手机号、性别、VIP 信息。
 */
@Composable
fun UserProfileScreen(
    onBack: () -> Unit,
    onOpenRename: () -> Unit,
    onOpenBind: () -> Unit,
    onRequireLogin: () -> Unit
) {
    StatusBarAppearance(darkIcons = true)

    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // State shared by the effect, the avatar upload and saveProfile: userInfo stays null until a
    // fetch returns data, and busy stays true while a save or upload is running.
    val userInfo = remember { mutableStateOf<User2UserInfo?>(null) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // Incrementing this counter is how callers force a reload, because it is the LaunchedEffect
    // key.
    val refreshKey = remember { mutableIntStateOf(0) }

    var showSexDialog by remember { mutableStateOf(false) }

    // Runs on first composition and again whenever refreshKey changes. A change cancels any fetch
    // still running and starts a new one.
    LaunchedEffect(refreshKey.intValue) {
        // When logged out, no request is made. userInfo stays null, so the body shows the empty
        // state with this message and a login button.
        if (!Session.isLoggedIn) {
            loading.value = false
            error.value = "登录后查看个人资料"
            return@LaunchedEffect
        }
        loading.value = true
        error.value = null
        // A null result and a thrown exception both end with an error message. A null result also
        // clears userInfo, so the body falls back to the empty state. loading is cleared after
        // every outcome.
        runCatching { User2Api.fetchUserInfo() }
            .onSuccess {
                userInfo.value = it
                error.value = if (it == null) "资料获取失败，请稍后重试" else null
            }
            .onFailure { error.value = user2ErrorText(it) }
        loading.value = false
    }

    // The picker only hands back a URI. The upload helper receives busy, userInfo and refreshKey
    // so it can flag progress and trigger a reload itself.
    val pickAvatar = rememberAvatarPicker { uri ->
        scope.launch { pickAvatarUpload(context, uri, busy, userInfo, refreshKey) }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        TechBackground()
        Column(modifier = Modifier.fillMaxSize()) {
            User2TopBar(
                title = "个人资料",
                code = "USER.PROFILE",
                onBack = onBack,
                pillText = if (busy.value) "SYNCING" else "SECURE",
                pillColor = if (busy.value) SuchaGold else SuchaGreenDeep
            )

            // Branch order matters: loading is checked first, so stale error text is not shown
            // while a fetch is running.
            when {
                loading.value -> LoadingView("资料同步中…")
                userInfo.value == null -> EmptyState(
                    error.value ?: "资料获取失败",
                    "若未登录请先登录后再编辑资料",
                    "static/tech/round/mine/wodexiaoxi.png",
                    "去登录",
                    onRequireLogin
                )
                else -> {
                    // Non-null here, because the previous branch handles null.
                    val info = userInfo.value!!
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = 18.dp)
                    ) {
                        Spacer(modifier = Modifier.height(10.dp))

                        User2HeroCard(
                            info = info,
                            pickAvatar = pickAvatar
                        )

                        Spacer(modifier = Modifier.height(18.dp))

                        SectionTitle("基础资料", Modifier, "USER.BASE")
                        Spacer(modifier = Modifier.height(10.dp))
                        User2FormCard("BASE.INFO") {
                            AvatarRow(
                                avatar = info.avatar,
                                enabled = !busy.value,
                                pickAvatar = pickAvatar
                            )
                            User2Divider()
                            User2Row("昵称", info.displayName) { onOpenRename() }
                            User2Divider()
                            // A blank masked phone is shown as unbound.
                            User2Row("手机号", info.maskedPhone.ifBlank { "未绑定" }) { onOpenBind() }
                            User2Divider()
                            // Taps are ignored while busy, so the sex dialog cannot open during a
                            // save.
                            User2Row("性别", sexText(info.sexInt)) { if (!busy.value) showSexDialog = true }
                        }

                        Spacer(modifier = Modifier.height(18.dp))

                        SectionTitle("账号与绑定", Modifier, "USER.BIND")
                        Spacer(modifier = Modifier.height(10.dp))
                        User2FormCard("BIND.LINK") {
                            UserProfileRows(context, info)
                        }

                        // Any isVipInt above zero counts as VIP. For example, isVipInt = 1 with a
                        // blank endTimeD gives "会员有效期至 —".
                        val vipText = if (info.isVipInt > 0) {
                            "会员有效期至 ${info.endTimeD.ifBlank { "—" }}"
                        } else {
                            "当前为普通用户，开通会员可解锁全部查询权益"
                        }

                        Spacer(modifier = Modifier.height(14.dp))
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(14.dp))
                                .background(Color(0x0F0A84FF))
                                .border(1.dp, SuchaCyan.copy(alpha = 0.14f), RoundedCornerShape(14.dp))
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = if (info.isVipInt > 0) "VIP" else "GUEST",
                                color = if (info.isVipInt > 0) SuchaGold else SuchaGrayText,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 1.sp
                            )
                            Spacer(modifier = Modifier.size(10.dp))
                            Text(vipText, color = SuchaSubText, fontSize = 12.sp, lineHeight = 18.sp)
                        }

                        Spacer(modifier = Modifier.height(28.dp))
                    }
                }
            }
        }
    }

    // The dialog needs loaded info because it reads the current sex as its initial choice.
    if (showSexDialog && userInfo.value != null) {
        User2ChoiceDialog(
            title = "请选择性别",
            options = listOf("1" to "男", "2" to "女", "0" to "未设置"),
            initial = userInfo.value!!.sex,
            onDismiss = { showSexDialog = false },
            onConfirm = { key ->
                showSexDialog = false
                val sex = key.toIntOrNull() ?: 0
                val current = userInfo.value
                if (current != null && sex != current.sexInt) {
                    // The current nickname and avatar are sent back unchanged, because the update
                    // body always carries all three fields.
                    saveProfile(scope, busy, context, refreshKey, current.nickName, current.avatar, sex)
                }
            }
        )
    }
}

/**
 * Header card showing the avatar, display name and masked phone, plus a pill that opens the same
 * avatar picker as the form row.
 */
@Composable
private fun User2HeroCard(
    info: User2UserInfo,
    pickAvatar: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(
                Brush.linearGradient(
                    listOf(Color(0xFF0A84FF), Color(0xFF00A6E8), Color(0xFF00BFDF))
                )
            )
            .padding(horizontal = 18.dp, vertical = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // BottomEnd alignment positions any overlay at the avatar's lower-right corner. Only the
        // avatar is drawn here.
        Box(contentAlignment = Alignment.BottomEnd) {
            User2Avatar(info.avatar, 62.dp)
        }
        Spacer(modifier = Modifier.size(14.dp))
        // Weight 1 lets the text column take the leftover width, which pushes the pill to the far
        // end.
        Column(modifier = Modifier.weight(1f)) {
            // A single line keeps a long name from pushing the card taller.
            Text(
                text = info.displayName,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(5.dp))
            Text(
                text = info.maskedPhone.ifBlank { "未绑定手机号" },
                color = Color.White.copy(alpha = 0.82f),
                fontSize = 12.sp,
                lineHeight = 17.sp
            )
        }
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(Color.White.copy(alpha = 0.20f))
                .border(1.dp, Color.White.copy(alpha = 0.45f), RoundedCornerShape(20.dp))
                .clickable { pickAvatar() }
                .padding(horizontal = 12.dp, vertical = 6.dp)
        ) {
            Text("换头像", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Form row for the avatar. While enabled is false, the whole row ignores taps, but the thumbnail
 * is still drawn.
 */
@Composable
private fun AvatarRow(
    avatar: String,
    enabled: Boolean,
    pickAvatar: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled) { pickAvatar() }
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("头像", modifier = Modifier.weight(1f), color = SuchaText, fontSize = 14.sp)
        User2Avatar(avatar, 42.dp)
        Spacer(modifier = Modifier.size(6.dp))
        Text("›", color = SuchaGrayText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Only 1 and 2 have labels. 0, negative values and any other code show as unset.
 */
private fun sexText(sex: Int): String = when (sex) {
    1 -> "男"
    2 -> "女"
    else -> "未设置"
}

/**
 * Sends a profile update, then reloads the profile on success. Only the sex dialog calls it,
 * passing the current nickname and avatar with the new sex.
 */
private fun saveProfile(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    context: android.content.Context,
    refreshKey: MutableIntState,
    nickName: String,
    avatar: String,
    sex: Int
) {
    // A call made while busy is already true is dropped without a request or a toast.
    if (busy.value) return
    scope.launch {
        // busy is set inside the coroutine, so it turns true when the coroutine starts rather than
        // at the moment of the call.
        busy.value = true
        runCatching {
            // Any exception thrown here, including one raised by unwrap2, ends up in onFailure
            // instead of escaping the coroutine.
            User2Api.service.updateUserInfo(User2UpdateInfoBody(nickName, avatar, sex)).unwrap2()
        }.onSuccess {
            context.toast("保存成功")
            // Bumping the key re-runs the screen's LaunchedEffect, which refetches the profile so
            // the new value is displayed.
            refreshKey.intValue += 1
        }.onFailure {
            // The failure is turned into user-facing text by the same mapper the initial fetch
            // uses.
            context.toast(user2ErrorText(it))
        }
        // Cleared after both outcomes, so the form and pill return to their idle state.
        busy.value = false
    }
}
