/*
 * Shows the messaging hub: a fixed customer-service entry card on top, followed by the user's
 * other conversations as a scrolling list. ConversationListScreen loads customer-service info and
 * the conversation page in one effect, then keeps them in remembered state. That effect runs again
 * each time refreshKey is incremented, either by the top-bar button or by the retry button.
 * KefuEntryCard and ConversationRow only draw the data passed to them and report taps through
 * their click lambdas. Opening the customer-service chat or a peer chat is left to the callbacks
 * the caller supplies.
 */
package com.caldavia.sucha.ui.im

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.im.ImApi
import com.caldavia.sucha.core.im.ImConversationRow
import com.caldavia.sucha.core.im.ImCustomerService
import com.caldavia.sucha.core.im.parseImTimeToMillis
import com.caldavia.sucha.core.im.unwrapIm
import com.caldavia.sucha.ui.common.EmptyState
import com.caldavia.sucha.ui.common.LoadingView
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaTopBar
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.TechIcon
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaText
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText

/**
 * 会话列表。
 *
 * 本页承载：
 *  - 最上方「在线客服」入口；
 *  - 其他会话列表（私信 / 用户间会话）。
 *
 * 两个导航入口：在线客服 → onOpenKefu、会话行 → onOpenPeer。
 */
@Composable
fun ConversationListScreen(
    onBack: () -> Unit,
    onOpenKefu: () -> Unit,
    onOpenPeer: (peerId: Long, peerName: String, peerAvatar: String?) -> Unit,
    onNeedLogin: () -> Unit,
) {
    // Asks for dark status-bar icons, which suit the light TechBackground drawn below.
    StatusBarAppearance(darkIcons = true)

    // Starts as true so the first frame shows the loading view before the effect has run once.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }
    // Holds only the filtered, sorted rows from the last successful load. It is replaced as a
    // whole and never merged with older data.
    var rows by remember { mutableStateOf<List<ImConversationRow>>(emptyList()) }
    // Stays null until the info call succeeds. KefuEntryCard then uses its default name and the
    // neutral online label.
    var csInfo by remember { mutableStateOf<ImCustomerService?>(null) }
    // Each increment changes the LaunchedEffect key, so Compose cancels any running load and
    // starts a fresh one.
    var refreshKey by remember { mutableIntStateOf(0) }

    // The two requests run one after the other inside this coroutine, so the list request waits
    // for the info request to finish or fail.
    LaunchedEffect(refreshKey) {
        // When logged out, nothing is fetched and the UI's first branch shows the login prompt, so
        // loading only needs to be cleared.
        if (!Session.isLoggedIn) { loading = false; return@LaunchedEffect }
        loading = true
        // Clears the previous error before the new attempt, so an old message cannot appear next
        // to freshly loaded rows.
        error = ""
        // 先拉客服信息，再拉会话列表
        runCatching { unwrapIm(ImApi.service.customerServiceInfo()) }.onSuccess { csInfo = it }
        // checkOk is called inside runCatching, so anything it throws goes to onFailure just like
        // a network error. On success, rows with a senderId of 0 or below are dropped before
        // sorting. Example: send times that parse to 5000 and 1000 come out in the order 5000,
        // 1000.
        runCatching { ImApi.service.conversations().also { it.checkOk() } }
            .onSuccess { page ->
                // 排除客服会话与无效发送者，按最新消息时间降序排列。
                rows = page.rows
                    .filter { it.senderId > 0L && !it.isKefu }
                    .sortedByDescending { parseImTimeToMillis(it.sendTime) }
                // loading is set to false only after rows has been assigned, so the list never
                // shows for a moment with the old rows.
                loading = false
            }
            .onFailure { e ->
                error = e.message?.takeIf { it.isNotBlank() } ?: "会话列表加载失败"
                // rows is not cleared on failure. If an earlier load succeeded, the old rows stay
                // on screen and the error state below does not appear.
                loading = false
            }
    }

    // Stacks the full-screen background under a column holding the top bar and the content area.
    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            SuchaTopBar(
                title = "消息",
                onBack = onBack,
                actions = {
                    // 右上角「刷新」按钮
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(Brush.verticalGradient(listOf(Color.White, Color(0xFFF1F9FE))))
                            .border(0.8.dp, SuchaCyan.copy(alpha = 0.30f), RoundedCornerShape(50))
                            .clickable { refreshKey++ }
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                    ) { Text("刷新", fontSize = 13.sp, color = SuchaCyanDeep, fontWeight = FontWeight.Medium) }
                },
            )

            // weight(1f) gives the content area all the height left below the top bar.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // Branch order matters. The login check comes first, and loading beats everything
                // else, so stale rows are hidden during a reload. The error view appears only when
                // there is an error and no rows. Example: a refresh fails while three old rows
                // exist, so the list shows those three rows and no error.
                when {
                    !Session.isLoggedIn -> EmptyState(
                        title = "登录后查看消息",
                        desc = "登录后可查看在线客服与其他私信会话",
                        iconAsset = "static/tech/mine/zaixiankefu.png",
                        buttonText = "去登录",
                        onButton = onNeedLogin,
                    )

                    // Each refresh, not only the first load, replaces the whole content area with
                    // this view until the requests finish.
                    loading -> LoadingView("会话同步中…")

                    // error's text is shown as the description, either the exception message or
                    // the fixed fallback set in onFailure.
                    error.isNotBlank() && rows.isEmpty() -> EmptyState(
                        title = "消息加载失败",
                        desc = error,
                        iconAsset = "static/tech/mine/zaixiankefu.png",
                        buttonText = "重新加载",
                        onButton = { refreshKey++ },
                    )

                    else -> LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // 置顶「在线客服」入口
                        item(key = "kefu-entry") { KefuEntryCard(
                            name = csInfo?.displayName?.takeIf { it.isNotBlank() } ?: "在线客服",
                            avatar = csInfo?.avatar,
                            online = csInfo?.isOnline,
                            onClick = onOpenKefu,
                        ) }

                        // The customer-service card above is added before this check, so it shows
                        // whether or not any conversations exist.
                        if (rows.isEmpty()) {
                            // 会话为空占位
                            item(key = "empty") {
                                // The placeholder uses the same card style as the rows, with a
                                // larger radius and centred content.
                                val shape = RoundedCornerShape(22.dp)
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .shadow(8.dp, shape, ambientColor = Color(0x1200D8E4), spotColor = SuchaCyan.copy(alpha = 0.10f))
                                        .clip(shape)
                                        .background(Brush.verticalGradient(listOf(Color(0xFBFFFFFF), Color(0xF7F1FDFF))))
                                        .border(0.8.dp, SuchaCyan.copy(alpha = 0.16f), shape)
                                        .padding(vertical = 30.dp, horizontal = 20.dp),
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    // The same customer-service icon as the empty states, cropped
                                    // into a round 58 dp image.
                                    TechIcon("static/tech/mine/zaixiankefu.png", 58.dp, null, round = true, contentScale = ContentScale.Crop)
                                    Spacer(Modifier.height(10.dp))
                                    Text("暂无会话消息", fontSize = 15.sp, color = SuchaText, fontWeight = FontWeight.SemiBold)
                                    Spacer(Modifier.height(4.dp))
                                    Text("你可以从「在线客服」发起咨询，会话将展示在这里",
                                        fontSize = 13.sp, color = SuchaSubText)
                                }
                            }
                        } else {
                            // Keys come from senderId, so Compose keeps each row's identity when
                            // the descending sort moves it.
                            items(rows, key = { "conv-${it.senderId}" }) { row ->
                                ConversationRow(row) {
                                    // The name passed on uses the same fallback as
                                    // ConversationRow, so the chat opens under the name shown in
                                    // the list.
                                    onOpenPeer(
                                        row.senderId,
                                        row.nickName.ifBlank { "用户${row.senderId}" },
                                        row.avatar,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** 置顶客服入口。 */
@Composable
internal fun KefuEntryCard(name: String, avatar: String?, online: Boolean?, onClick: () -> Unit) {
    // One shape object is shared by the shadow, clip and background, so all three follow the same
    // 20 dp corners.
    val shape = RoundedCornerShape(20.dp)
    Row(
        Modifier
            .fillMaxWidth()
            .shadow(14.dp, shape, ambientColor = Color(0x1407182B), spotColor = SuchaCyan.copy(alpha = 0.22f))
            .clip(shape)
            .background(Brush.linearGradient(listOf(Color(0xFF0868CC), Color(0xFF0A84FF), Color(0xFF00A6E8))))
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null avatar is passed as an empty string, and name goes along as the third argument.
        ImAvatar(avatar.orEmpty(), 52.dp, name, Modifier, false)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(name, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color.White, maxLines = 1)
                Spacer(Modifier.width(8.dp))
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(Color(0x26FFFFFF))
                        .border(0.7.dp, Color(0x59FFFFFF), RoundedCornerShape(50))
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The dot is green only when online is exactly true. Both false and null,
                    // meaning info not loaded, show the pale white dot.
                    Box(
                        Modifier
                            .size(6.dp)
                            .clip(CircleShape)
                            .background(if (online == true) Color(0xFF5AF0BE) else Color(0xCCFFFFFF)),
                    )
                    Spacer(Modifier.width(5.dp))
                    // The label has three states, so it can tell "not known" (null) apart from a
                    // confirmed offline status.
                    Text(
                        when (online) { true -> "客服在线"; false -> "客服离线"; null -> "在线客服" },
                        fontSize = 12.sp, color = Color.White, fontWeight = FontWeight.Medium,
                    )
                }
            }
            Spacer(Modifier.height(5.dp))
            Text(
                "定位 / 会员 / 退款等问题，客服实时解答",
                fontSize = 13.sp, color = Color(0xD9FFFFFF), maxLines = 1,
            )
        }
        // The arrow takes no width weight, so it stays at the right edge after the weighted text
        // column.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight, null,
            tint = Color(0xE6FFFFFF), modifier = Modifier.size(22.dp),
        )
    }
}

/** 单个会话行（头像 + 昵称 + 最后一条消息 + 时间 + 小红点未读）。 */
@Composable
internal fun ConversationRow(row: ImConversationRow, onClick: () -> Unit) {
    // A blank nickname falls back to "用户" plus the id. For example, senderId 42 gives "用户42".
    val name = row.nickName.ifBlank { "用户${row.senderId}" }
    // sendTime is first turned into epoch millis, then conversationTimeOf formats it for display.
    val time = conversationTimeOf(parseImTimeToMillis(row.sendTime))
    val shape = RoundedCornerShape(18.dp)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(6.dp, shape, ambientColor = Color(0x0D07182B), spotColor = SuchaCyan.copy(alpha = 0.08f))
            .clip(shape)
            .background(Brush.verticalGradient(listOf(Color(0xFAFFFFFF), Color(0xF2F7FBFF))))
            .border(0.8.dp, SuchaCyan.copy(alpha = 0.14f), shape)
            .clickable { onClick() }
            .padding(horizontal = 14.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ImAvatar(row.avatar, 48.dp, fallbackText = name)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the name shrink and show an ellipsis, so the time on the right
                // is never pushed out.
                Text(
                    name, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = SuchaText,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(8.dp))
                Text(time, fontSize = 12.sp, color = SuchaGrayText)
            }
            Spacer(Modifier.height(5.dp))
            // Only image messages whose text starts with "http" get the "[图片] " prefix, followed
            // by the URL. Any other content, including image messages without a URL, is shown as
            // it is.
            val preview = if (row.contentType == "image" && row.lastMessage.startsWith("http")) "[图片] ${row.lastMessage}" else row.lastMessage
            Text(
                preview, fontSize = 13.sp, color = SuchaSubText,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        // The badge and its spacer are left out entirely when the count is zero or negative.
        if (row.unreadCount > 0) {
            Spacer(Modifier.width(8.dp))
            Box(
                Modifier
                    .clip(CircleShape)
                    .background(SuchaRed)
                    .padding(horizontal = 7.dp, vertical = 2.dp),
            ) {
                // Counts are capped for display. For example, 150 shows as "99+" and 99 shows as
                // "99".
                val n = if (row.unreadCount > 99) "99+" else row.unreadCount.toString()
                Text(n, fontSize = 11.sp, color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}
