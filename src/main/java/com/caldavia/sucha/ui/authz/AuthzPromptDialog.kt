/*
 * Shows a confirmation dialog for one pending location-sharing authorization entry, plus a host
 * composable that decides when to show it. AuthzPromptHost keeps remembered state (the pending
 * entry, muted ids, busy flag, error text and unauthorized flag). While the lifecycle is RESUMED
 * it runs pollAuthz, and it renders AuthzPromptDialog whenever pending is non-null. Dismiss and
 * agree both go through muteEntry, which hides the dialog. Refuse launches refuseAuthzEntry in the
 * host's coroutine scope with the same state holders. The dialog itself holds no state: it only
 * reads busy and errorText and forwards clicks with the entry.
 */
package com.caldavia.sucha.ui.authz

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.caldavia.sucha.ui.common.IconBadge
import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.common.TagChip
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGreenDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.launch

/**
 * 亲友位置共享 —— 授权确认弹窗。
 *
 * - footer = "同意去授权"（点击 [onAgree]）
 * - footerLeft = "拒绝"（点击 [onRefuse]，红色）
 * - content = 账号行（脱敏账号 + 类型标签 + 操作说明）+ 浅色 banner + 错误文案 + 说明与"稍后处理"
 *
 * [busy]=true 时锁定按钮；[errorText] 非空时在 banner 下显示错误文案。
 */
@Composable
fun AuthzPromptDialog(
    entry: AuthzEntry,
    onDismiss: () -> Unit,
    onAgree: (AuthzEntry) -> Unit,
    onRefuse: (AuthzEntry) -> Unit,
    busy: Boolean = false,
    errorText: String? = null,
) {
    // While busy, dismiss requests from the dialog are swallowed, so it cannot be closed in the
    // middle of a refusal.
    SuchaDialog(
        onDismiss = { if (!busy) onDismiss() },
        confirmButton = {
            // 同意去授权 — cyan deep 加粗（busy 置灰）
            Box(
                modifier = Modifier.fillMaxSize().clickable(enabled = !busy) { onAgree(entry) },
                contentAlignment = Alignment.Center,
            ) {
                // The clickable sits on a Box that fills the button cell, so the whole cell is the
                // hit area; while busy it is disabled and the label turns grey.
                Text(
                    text = "同意去授权",
                    color = if (busy) SuchaGrayText else SuchaCyanDeep,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        },
        dismissButton = {
            // 拒绝 — 红（busy 时 "处理中…"）
            Box(
                modifier = Modifier.fillMaxSize().clickable(enabled = !busy) { onRefuse(entry) },
                contentAlignment = Alignment.Center,
            ) {
                // Only this button changes its label while busy, so the in-progress state shows
                // next to the action that caused it.
                Text(
                    text = if (busy) "处理中…" else "拒绝",
                    color = if (busy) SuchaGrayText else SuchaRed,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        },
        title = {
            Text(text = "亲友位置共享授权")
        },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // 账号行：图标 + 脱敏账号 / 类型标签 + 操作说明
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each of typeIcon, accountMasked, typeLabel and actionText is read straight
                    // from the entry, so the dialog shows whatever the caller put there.
                    IconBadge(entry.typeIcon, size = 44.dp, iconSize = 23.dp)
                    Spacer(Modifier.width(11.dp))
                    // weight(1f) gives this column all width left after the 44dp badge and the
                    // 11dp spacer, so a long actionText wraps instead of pushing the row
                    // off-screen.
                    Column(modifier = Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Monospace with slight letter spacing keeps the masked account
                            // characters evenly aligned.
                            Text(
                                text = entry.accountMasked,
                                color = SuchaText,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace,
                                letterSpacing = 0.4.sp,
                            )
                            Spacer(Modifier.width(7.dp))
                            // The chip gets deep cyan plus the same cyan at 10% alpha, matching
                            // the confirm button colour.
                            TagChip(entry.typeLabel, SuchaCyanDeep, SuchaCyan.copy(alpha = 0.1f))
                        }
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = entry.actionText,
                            color = SuchaSubText,
                            fontSize = 11.5.sp,
                        )
                    }
                }
                Spacer(Modifier.height(10.dp))
                // banner 浅色渐变 + 左侧绿色小点
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(
                            androidx.compose.ui.graphics.Brush.verticalGradient(
                                colors = listOf(Color(0xFFFFFFFF), Color(0xFFF3FAFF)),
                            ),
                        )
                        .padding(horizontal = 11.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A 6dp box clipped to a circle and filled green gives the dot at the left of
                    // the banner.
                    Box(
                        modifier = Modifier.size(6.dp).clip(CircleShape).background(SuchaGreenDeep),
                    )
                    Spacer(Modifier.width(8.dp))
                    // weight(1f) lets the notice wrap inside the banner after the 6dp dot and 8dp
                    // spacer.
                    Text(
                        text = "同意后需选择授权时长；授权期内对方可查看您的位置",
                        modifier = Modifier.weight(1f),
                        color = SuchaSubText,
                        fontSize = 10.5.sp,
                        lineHeight = 15.sp,
                    )
                }
                // null, empty and whitespace-only text all skip both the spacer and the error
                // line, so no gap appears. The null check also smart-casts errorText to String for
                // the Text below.
                if (!errorText.isNullOrBlank()) {
                    Spacer(Modifier.height(9.dp))
                    Text(
                        text = errorText,
                        color = SuchaRed,
                        fontSize = 11.sp,
                        lineHeight = 16.sp,
                    )
                }
                Spacer(Modifier.height(10.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The legal note takes the remaining width, so the 稍后处理 link keeps its natural
                    // size at the right edge.
                    AuthzLegalNote(
                        "仅向您明确同意的亲友共享位置；拒绝后对方无法获取您的位置。",
                        Modifier.weight(1f),
                    )
                    Spacer(Modifier.width(8.dp))
                    // 稍后处理 = 直接关闭（busy 时不可点）
                    Text(
                        text = "稍后处理",
                        modifier = Modifier.clickable(enabled = !busy) { onDismiss() },
                        color = SuchaGrayText,
                        fontSize = 11.sp,
                    )
                }
            }
        },
    )
}

// ── 主 Host ────────────────────────────────────────────────────────────────

/**
 * 亲友位置共享 —— 授权提醒 Host。
 *
 * 1. 页面处于 RESUMED 时按 [pollIntervalMs]（默认 5s）轮询待处理授权
 * 2. 弹出当前 pending 项的 [AuthzPromptDialog]
 * 3. 关闭或点「同意去授权」后本地静音该记录（本会话内不再弹）
 * 4. 点「拒绝」时在协程中处理，处理期间锁定按钮
 *
 * [enabled] 为 false 或已判定未登录时不轮询。
 */
@Composable
fun AuthzPromptHost(
    enabled: Boolean = true,
    pollIntervalMs: Long = 5_000L,
    onEntrySelected: (AuthzEntry) -> Unit,
    onLoginClick: () -> Unit = {},
    onRefuse: (AuthzEntry) -> Unit = {},
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // This scope is tied to the host's place in composition, so a refusal launched from it is
    // cancelled if the host leaves the screen.
    val scope = rememberCoroutineScope()
    val pending = remember { mutableStateOf<AuthzEntry?>(null) }
    // An immutable Set is replaced on every change rather than mutated, so each assignment is a
    // new value that state observers see.
    val mutedIds = remember { mutableStateOf(setOf<Long>()) }
    // busy both greys out the dialog buttons and blocks a second refusal launch.
    val busy = remember { mutableStateOf(false) }
    val errorText = remember { mutableStateOf<String?>(null) }
    // unauthorized is read only when the effect starts, so it takes effect on restarts caused by a
    // change of enabled or owner.
    val unauthorized = remember { mutableStateOf(false) }

    // Keyed on enabled and owner, the effect is cancelled and restarted whenever either changes.
    LaunchedEffect(enabled, owner) {
        if (!enabled || unauthorized.value) return@LaunchedEffect
        // repeatOnLifecycle runs the block each time the lifecycle reaches RESUMED and cancels it
        // when the lifecycle drops below RESUMED. It suspends until the lifecycle is destroyed.
        owner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // The state holders themselves are passed, not their current values, so pollAuthz
            // works on the same live state this host renders.
            pollAuthz(pollIntervalMs, unauthorized, pending, errorText, mutedIds, onLoginClick)
        }
    }

    // The dialog exists only while pending is non-null. The captured entry ties every callback to
    // the entry on screen. In the refuse callback, the busy check stops a second launch from a
    // fast double tap that lands before recomposition disables the buttons.
    pending.value?.let { entry ->
        AuthzPromptDialog(
            entry = entry,
            // 关闭 = 静音这条（本会话内不再弹），不调任何写接口。
            onDismiss = { muteEntry(mutedIds, pending, errorText, entry) },
            // 同意去授权：先本地静音防连点，再交给调用方处理。
            onAgree = {
                muteEntry(mutedIds, pending, errorText, entry)
                onEntrySelected(entry)
            },
            // 拒绝：处理中时忽略，否则在协程中执行拒绝流程。
            onRefuse = { _ ->
                if (busy.value) return@AuthzPromptDialog
                scope.launch { refuseAuthzEntry(busy, errorText, entry, context, onRefuse, mutedIds, pending, onLoginClick) }
            },
            busy = busy.value,
            errorText = errorText.value,
        )
    }
}

// ── 私有 helpers ────────────────────────────────────────────────────────────

internal fun muteEntry(mutedIds: MutableState<Set<Long>>, pending: MutableState<AuthzEntry?>, errorText: MutableState<String?>, entry: AuthzEntry) {
    // `+` builds a new set: {3} + 7 gives {3, 7}, and muting 7 again leaves the contents
    // unchanged.
    mutedIds.value = mutedIds.value + entry.id
    // Clearing pending removes the dialog on the next recomposition.
    pending.value = null
    // Resetting the error keeps a stale message from a failed refusal off whichever entry is shown
    // next.
    errorText.value = null
}
