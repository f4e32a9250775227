/*
 * Renders the account tab: a header, a user card, a membership card, a grid of service cells and
 * two confirmation dialogs. MineScreen collects the current user from MineV2ViewModel as state and
 * asks it to refresh once when it enters composition. It then derives the avatar, name, badge,
 * membership text and unread count from that one value, while login status is read separately from
 * Session. Most taps are passed up through the callback parameters; the share chooser and the two
 * dialogs are handled here, and the dialogs' visibility lives in remembered state. The private
 * composables below keep no state of their own: they draw what they are given and report clicks.
 */
package com.caldavia.sucha.ui.mine

import android.content.Intent
import android.net.Uri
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.SectionHeader
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.tech.HudIconTile
import com.caldavia.sucha.ui.tech.MonoText
import com.caldavia.sucha.ui.tech.hudDepth
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import com.caldavia.sucha.ui.tabs.MineSetting
import kotlinx.coroutines.launch

/**
 * The grid is built from this list in order, four to a row. Eleven entries give rows of 4, 4 and
 * 3. Clicks are routed by the third field: "kefu", "share", "exit" and "logout" are handled here,
 * the keys of [mineRoutes] open their routes, and any other key opens the placeholder under its
 * title.
 */
private val mineSettings = listOf(
    MineSetting("查询记录", "static/wode/chaxunjilu-title.png", "queryRecord"),
    MineSetting("定位记录", "static/wode/dingweijilu-title.png", "locationRecord"),
    MineSetting("在线客服", "static/wode/zaixiankefu-title.png", "kefu"),
    MineSetting("退款申请", "static/wode/tuikuanshenqing-title.png", "refund"),
    MineSetting("分享好友", "static/wode/fenxianghaoyou-title.png", "share"),
    MineSetting("关于我们", "static/wode/guanyuwomen-title.png", "about"),
    MineSetting("我的消息", "static/wode/wodexiaoxi-title.png", "myxiaoxi"),
    MineSetting("隐私协议", "static/wode/yinsixieyi-title.png", "privacy"),
    MineSetting("版本更新", "static/wode/banbengengxin-title.png", "update"),
    MineSetting("退出登录", "static/wode/tuichudenglu-title.png", "exit"),
    MineSetting("注销账户", "static/wode/zhuxiaozhanghao-title.png", "logout"),
)

/** The routes the service cells open, by their key. */
private val mineRoutes = mapOf(
    "queryRecord" to "records",
    "locationRecord" to "query/location-history",
    "refund" to "refund",
    "about" to "about",
    "myxiaoxi" to "messages",
    "privacy" to "agreement/3?title=${Uri.encode("隐私协议")}",
    "update" to "about/version",
)

/**
 * 「我的」页：用户卡片、会员卡片与更多服务入口。
 */
@Composable
fun MineScreen(
    onOpenRoute: (String) -> Unit,
    onOpenPlaceholder: (String) -> Unit,
    onRequireLogin: () -> Unit,
    onLoggedOut: () -> Unit,
    onServiceClick: () -> Unit = {},
    onVipUpgrade: () -> Unit = { onOpenRoute("vip") },
    onHeaderScan: () -> Unit = {},
) {
    // The Android context starts the share chooser and is handed to confirmDeleteAccount together
    // with the two dialog flags.
    val context = LocalContext.current
    // This scope belongs to this composition, so leaving the screen cancels a deletion coroutine
    // that is still running.
    val scope = rememberCoroutineScope()
    // viewModel() returns the same instance for the owning ViewModelStoreOwner across
    // recompositions, so user and refresh act on one shared model.
    val vm: MineV2ViewModel = viewModel()
    // user is null until the model supplies one, and every value derived below falls back to a
    // default in that case.
    val user by vm.user.collectAsState()
    // The tab shows again after a rename, a bind or reading the notices: the card reloads the user.
    LaunchedEffect(Unit) { vm.refresh() }
    // Plain delegated state is enough here, because only this function reads and writes the exit
    // flag.
    var showExitDialog by remember { mutableStateOf(false) }
    // 注销账户确认框与注销进行中标记（confirmDeleteAccount 收尾时复位两者）
    val showLogoutDialog = remember { mutableStateOf(false) }
    // This flag and showLogoutDialog are kept as MutableState holders rather than delegates, so
    // the holders themselves can be passed to confirmDeleteAccount and written from there.
    val deletingAccount = remember { mutableStateOf(false) }
    StatusBarAppearance(true)

    // This is read from Session on each recomposition and is not collected as state. Only the two
    // card taps and the "exit" and "logout" cells depend on it. The displayed name and avatar come from user
    // instead.
    val loggedIn = Session.isLoggedIn
    // 头像与昵称只在绑定手机号后展示
    val avatarSrc = if (!user?.avatar.isNullOrBlank() && !user?.phoneNumber.isNullOrBlank()) {
        // The !! cannot throw: isNullOrBlank is true on a null receiver, so this branch runs only
        // when user exists with both fields filled. For example, a user with an avatar but a blank
        // phone number gets the default image.
        user!!.avatar
    } else {
        "static/jswzsh/user/1478@2x.png"
    }
    // This uses the same guard as the avatar, so a nickname without a phone number still shows the
    // login prompt text.
    val nickName = if (!user?.nickName.isNullOrBlank() && !user?.phoneNumber.isNullOrBlank()) {
        user!!.nickName
    } else {
        "请登录"
    }
    // isVip selects the badge asset: a null user or 0 gives the first path, 1 the second, and any
    // other value, such as 2 or -1, the third.
    val vipLabel = when (user?.isVip ?: 0) {
        0 -> "static/wode/putong.png"
        1 -> "static/wode/chuji.png"
        else -> "static/wode/gaoji.png"
    }
    // This tests the same two fields as the nickname rule, so the badge row appears exactly when a
    // real name is shown, and the login hint appears otherwise.
    val hasPhone = !user?.phoneNumber.isNullOrBlank() && !user?.nickName.isNullOrBlank()
    val vipValue = user?.isVip ?: 0
    val vipEndTime = user?.endTimeD
    // With no user the count is 0, which keeps the header's red dot hidden.
    val unread = user?.unreadMessages ?: 0

    // TechBackground is placed first in the Box, so the page content draws on top of it.
    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            MineTabHeader(
                unread = unread,
                onScan = onHeaderScan,
                onMessage = { onOpenRoute("messages") },
            )

            // weight(1f) gives this column the height left under the header, so only the body
            // scrolls while the header stays fixed. The paddings come after verticalScroll, so
            // they sit inside the scrolled content, and the 120dp gap appears only at the end of
            // the scroll.
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp)
                    .padding(bottom = 120.dp),
            ) {
                Spacer(Modifier.height(6.dp))
                // A tap opens the profile route when Session reports a login and goes to the login
                // flow otherwise.
                MineTabUserCard(
                    avatar = avatarSrc,
                    nickName = nickName,
                    vipIcon = vipLabel,
                    hasProfile = hasPhone,
                    onClick = { if (loggedIn) onOpenRoute("user2/profile") else onRequireLogin() },
                )

                Spacer(Modifier.height(14.dp))
                // Unless the caller passes its own onVipUpgrade, a logged-in tap opens the "vip"
                // route.
                MineTabVipCard(
                    vip = vipValue,
                    endTime = vipEndTime,
                    onClick = {
                        if (loggedIn) onVipUpgrade() else onRequireLogin()
                    },
                )

                Spacer(Modifier.height(22.dp))
                SectionHeader("更多服务", tag = "SERVICES")
                Spacer(Modifier.height(10.dp))

                // Each chunk of four becomes its own panel, with a 12dp gap before every panel
                // except the first.
                mineSettings.chunked(4).forEachIndexed { rowIndex, rowItems ->
                    if (rowIndex > 0) Spacer(Modifier.height(12.dp))
                    MineTabServicePanel {
                        Row(Modifier.fillMaxWidth()) {
                            // Each cell gets weight 1f, so the cells share the row width equally.
                            // When logged out, the "exit" and "logout" cells do nothing, unlike
                            // the cards, which call onRequireLogin. Every other key in the current
                            // list has an entry in mineRoutes, so the placeholder branch runs only
                            // for a key absent from that map.
                            rowItems.forEach { item ->
                                MineTabServiceCell(
                                    setting = item,
                                    modifier = Modifier.weight(1f),
                                    onClick = {
                                        when (item.action) {
                                            "kefu" -> onServiceClick()
                                            "share" -> context.startActivity(
                                                Intent.createChooser(
                                                    Intent(Intent.ACTION_SEND).apply {
                                                        type = "text/plain"
                                                        // Only this fixed plain text is sent, and the
                                                        // chooser lets the user pick the receiving app.
                                                        putExtra(Intent.EXTRA_TEXT, "Sucha查询定位软件")
                                                    },
                                                    "分享好友",
                                                ),
                                            )
                                            "exit" -> if (loggedIn) showExitDialog = true
                                            "logout" -> if (loggedIn) showLogoutDialog.value = true
                                            else -> mineRoutes[item.action]?.let(onOpenRoute) ?: onOpenPlaceholder(item.title)
                                        }
                                    },
                                )
                            }
                            // 不足一行时用占位补齐，保持每格等宽
                            val remainder = rowItems.size % 4
                            // Worked example: the last row holds 3 items, 3 % 4 = 3, so one
                            // weighted spacer is added and each cell stays a quarter of the row.
                            // Full rows give remainder 0 and add nothing.
                            if (remainder != 0) {
                                repeat(4 - remainder) {
                                    Spacer(Modifier.weight(1f))
                                }
                            }
                        }
                    }
                }

                // The version tag is a fixed string in the layout and is not read from the build.
                Spacer(Modifier.height(22.dp))
                MonoText(
                    text = "SUCHA · MINE.CONSOLE · V2.2.5",
                    color = SuchaCyanDeep.copy(alpha = 0.34f),
                    size = 9.5f,
                    weight = FontWeight.Medium,
                    letterSpacing = 1.8f,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                )
            }
        }
    }

    // Confirming hides the dialog, clears Session and then calls onLoggedOut; unlike account
    // deletion below, no request is made.
    if (showExitDialog) {
        SuchaDialog(
            onDismiss = { showExitDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showExitDialog = false
                    Session.clear()
                    onLoggedOut()
                }) { Text("确定") }
            },
            dismissButton = {
                TextButton(onClick = { showExitDialog = false }) { Text("取消") }
            },
            title = { Text("退出登录") },
            text = { Text("确定要退出登录吗？") },
            shape = RoundedCornerShape(20.dp),
            containerColor = Color(0xFFFFFFFF),
        )
    }

    // 注销账户：确认后先 POST 注销，失败再走 GET 兜底；成功即清会话并回到登录
    if (showLogoutDialog.value) {
        // While deletingAccount is true, back presses, outside taps and the cancel button are
        // ignored and confirm is disabled, so a second deletion cannot start while one runs. The
        // flag is set before launching, so the next recomposition already shows the busy state.
        SuchaDialog(
            onDismiss = { if (!deletingAccount.value) showLogoutDialog.value = false },
            confirmButton = {
                TextButton(
                    enabled = !deletingAccount.value,
                    onClick = {
                        deletingAccount.value = true
                        scope.launch { confirmDeleteAccount(deletingAccount, showLogoutDialog, context, onLoggedOut) }
                    },
                ) { DeleteButtonLabel(deletingAccount) }
            },
            dismissButton = {
                TextButton(onClick = { if (!deletingAccount.value) showLogoutDialog.value = false }) { Text("取消") }
            },
            title = { Text("注销账户") },
            text = { Text("注销后账号及其全部数据将被删除且无法恢复，确定要注销吗？") },
            shape = RoundedCornerShape(20.dp),
            containerColor = Color(0xFFFFFFFF),
        )
    }
}

/**
 * The header row holds a brand tile, a title block that takes the free width, and then the scan
 * and message buttons. It only draws and forwards taps to onScan and onMessage.
 */
@Composable
private fun MineTabHeader(
    unread: Int,
    onScan: () -> Unit,
    onMessage: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(start = 18.dp, top = 14.dp, end = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Modifier order matters here. The shadow is drawn outside the tile, and clip confines the
        // gradient, border and gloss to the 15dp rounded square. drawBehind paints a white fade
        // over the gradient but under the icon, ending at 55% of the height, about 25dp on the
        // 46dp tile.
        Box(
            modifier = Modifier
                .size(46.dp)
                .shadow(
                    elevation = 10.dp,
                    shape = RoundedCornerShape(15.dp),
                    ambientColor = Color.Transparent,
                    spotColor = Color(0x590A84FF),
                )
                .clip(RoundedCornerShape(15.dp))
                .background(
                    Brush.linearGradient(
                        listOf(
                            Color(0xFF0A84FF),
                            Color(0xFF00BFDF),
                        ),
                    ),
                )
                .border(1.dp, Color(0x66FFFFFF), RoundedCornerShape(15.dp))
                .drawBehind {
                    drawRect(
                        brush = Brush.verticalGradient(
                            listOf(
                                Color(0x66FFFFFF),
                                Color(0x00FFFFFF),
                            ),
                            startY = 0f,
                            endY = size.height * 0.55f,
                        ),
                    )
                },
            contentAlignment = Alignment.Center,
        ) {
            AssetImage(
                "static/tech/tab/wode-sel.png",
                Modifier.size(24.dp),
                tint = Color.White,
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                "我的",
                color = SuchaText,
                fontSize = 22.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 0.6.sp,
            )
            Spacer(Modifier.height(3.dp))
            Text(
                "SUCHA · MINE",
                color = SuchaCyanDeep.copy(alpha = 0.72f),
                fontSize = 9.5.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.6.sp,
            )
        }
        MineTabGlassButton(onClick = onScan) {
            AssetImage("static/tech/msg/msg-scan.png", Modifier.size(22.dp), tint = SuchaCyanDeep)
        }
        Spacer(Modifier.width(10.dp))
        // The wrapping Box lets the dot overlay the bell button's top-right corner without taking
        // layout space of its own.
        Box {
            MineTabGlassButton(onClick = onMessage) {
                AssetImage("static/jswzsh/icon/bell.png", Modifier.size(20.dp), tint = SuchaCyanDeep)
            }
            // 有未读消息时右上角显示红点
            if (unread > 0) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(9.dp)
                        .shadow(
                            elevation = 4.dp,
                            shape = CircleShape,
                            ambientColor = Color.Transparent,
                            spotColor = SuchaRed.copy(alpha = 0.4f),
                        )
                        .clip(CircleShape)
                        .background(SuchaRed)
                        .border(1.dp, Color(0xD9FFFFFF), CircleShape),
                )
            }
        }
    }
}

/**
 * A round 40dp button with a soft shadow, a white gradient fill and a fading cyan border.
 * clickable comes after clip, so the ripple stays inside the circle. The highlight line runs from
 * 24% to 76% of the width, half a pixel from the top, which is 9.6dp to 30.4dp on this button.
 */
@Composable
private fun MineTabGlassButton(onClick: () -> Unit, content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .size(40.dp)
            .shadow(
                elevation = 8.dp,
                shape = CircleShape,
                ambientColor = Color(0x1407182B),
                spotColor = SuchaCyan.copy(alpha = 0.16f),
            )
            .clip(CircleShape)
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFFFFFFFF),
                        Color(0xFFF2F9FE),
                    ),
                ),
            )
            .border(
                1.dp,
                Brush.linearGradient(
                    listOf(
                        SuchaCyan.copy(alpha = 0.42f),
                        SuchaCyan.copy(alpha = 0.12f),
                    ),
                ),
                CircleShape,
            )
            .drawBehind {
                // 顶部高光线
                drawLine(
                    brush = Brush.horizontalGradient(
                        listOf(
                            Color.Transparent,
                            Color(0x99FFFFFF),
                            Color.Transparent,
                        ),
                    ),
                    start = Offset(size.width * 0.24f, 0.5f),
                    end = Offset(size.width * 0.76f, 0.5f),
                    strokeWidth = 1.dp.toPx(),
                )
            }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/**
 * clickable sits before padding, so the whole card, padding included, is one tap target. The
 * caller decides whether a tap opens the profile or asks for login.
 */
@Composable
private fun MineTabUserCard(
    avatar: String,
    nickName: String,
    vipIcon: String,
    hasProfile: Boolean,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .hudDepth(
                RoundedCornerShape(22.dp),
                SuchaCyan,
                elevation = 16.dp,
                showCorners = true,
                cornerLength = 14.dp,
                cornerInset = 9.dp,
                cornerColor = Color(0x750A84FF),
            )
            .clickable(onClick = onClick)
            .padding(16.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "HUD // USER.CONSOLE",
                modifier = Modifier.weight(1f),
                color = Color(0xFF3A8DE0),
                fontSize = 9.5.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.6.sp,
            )
            Text(
                "SIGNAL OK",
                color = SuchaGrayText.copy(alpha = 0.72f),
                fontSize = 9.5.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.4.sp,
            )
        }
        Spacer(Modifier.height(14.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Three circles stacked in the same 62dp box form the avatar frame: a gradient disc, a
            // white disc inset 2dp and a pale disc inset 4dp. Together they leave a 2dp gradient
            // ring and a 2dp white ring around a 54dp image area.
            Box(Modifier.size(62.dp), contentAlignment = Alignment.Center) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .shadow(
                            elevation = 10.dp,
                            shape = CircleShape,
                            ambientColor = Color.Transparent,
                            spotColor = SuchaCyan.copy(alpha = 0.26f),
                        )
                        .clip(CircleShape)
                        .background(
                            Brush.linearGradient(
                                listOf(Color(0xFF0A84FF), Color(0xFF00BFDF)),
                            ),
                        ),
                )
                Box(
                    Modifier
                        .fillMaxSize()
                        .padding(2.dp)
                        .clip(CircleShape)
                        .background(Color(0xFFFFFFFF)),
                )
                Box(
                    Modifier
                        .fillMaxSize()
                        .padding(4.dp)
                        .clip(CircleShape)
                        .background(Color(0xFFEAF5FF)),
                ) {
                    // The clip on the enclosing box makes the cropped image round.
                    AssetImage(
                        path = avatar,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    nickName,
                    color = SuchaText,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.4.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // With a profile, the badge image chosen by isVip appears in a gold pill; without
                // one, a prompt to log in for member benefits takes its place.
                if (hasProfile) {
                    Spacer(Modifier.height(6.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            Modifier
                                .clip(RoundedCornerShape(50))
                                .background(SuchaGold.copy(alpha = 0.12f))
                                .border(0.7.dp, SuchaGold.copy(alpha = 0.34f), RoundedCornerShape(50))
                                .padding(horizontal = 8.dp, vertical = 2.dp),
                        ) {
                            AssetImage(vipIcon, Modifier.size(62.dp, 16.dp))
                        }
                    }
                } else {
                    Spacer(Modifier.height(6.dp))
                    Text("登录后查看会员权益", color = SuchaSubText, fontSize = 11.5.sp)
                }
            }
            // A null contentDescription marks the arrow as decoration for accessibility services.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = SuchaGrayText,
            )
        }
    }
}

/**
 * vip is the user's isVip, or 0 when there is no user. The header says ACTIVE only for positive
 * values. The expiry line needs a nonzero vip and an endTime that is not null, blank or "-", so
 * vip 1 with endTime "-" still shows the promotional text.
 */
@Composable
private fun MineTabVipCard(vip: Int, endTime: String?, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .hudDepth(RoundedCornerShape(20.dp), SuchaCyan, elevation = 12.dp, showCorners = false)
            .clickable(onClick = onClick)
            .padding(15.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(5.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(
                        Brush.linearGradient(listOf(SuchaCyan, Color(0xFF00BFDF))),
                    ),
            )
            Spacer(Modifier.width(7.dp))
            Text(
                text = if (vip > 0) "MEMBER CLUB · ACTIVE" else "MEMBER CLUB",
                modifier = Modifier.weight(1f),
                color = SuchaCyanDeep.copy(alpha = 0.72f),
                fontSize = 9.5.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 1.6.sp,
            )
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(
                        Brush.linearGradient(listOf(Color(0xFFC99A2E), Color(0xFFE8C27E))),
                    )
                    .padding(horizontal = 8.dp, vertical = 2.5.dp),
            ) {
                Text("VIP", color = Color(0xFF3D2E08), fontSize = 9.5.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(44.dp)
                    .shadow(
                        elevation = 10.dp,
                        shape = CircleShape,
                        ambientColor = Color.Transparent,
                        spotColor = Color(0x400A84FF),
                    )
                    .clip(CircleShape)
                    .background(
                        Brush.linearGradient(listOf(Color(0xFF0A84FF), Color(0xFF00BFDF))),
                    )
                    .border(1.5.dp, Color(0x99FFFFFF), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                AssetImage("static/wode/cj-huangguan.png", Modifier.size(22.dp), tint = Color(0xFFFFE9B0))
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text("会员权益", color = SuchaText, fontSize = 17.sp, fontWeight = FontWeight.Black, letterSpacing = 0.6.sp)
                Spacer(Modifier.height(4.dp))
                Text(
                    text = if (vip != 0 && !endTime.isNullOrBlank() && endTime != "-") {
                        "会员有效期至：$endTime"
                    } else {
                        "开通会员尊享超值权益"
                    },
                    color = SuchaSubText,
                    fontSize = 11.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // The three perk chips are fixed and do not depend on vip, and the Row neither wraps nor
        // scrolls.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            listOf("不限次查询", "实时定位", "历史轨迹").forEach { perk ->
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(Color(0xE6FFFFFF))
                        .border(0.7.dp, SuchaCyan.copy(alpha = 0.2f), RoundedCornerShape(50))
                        .padding(horizontal = 8.dp, vertical = 3.5.dp),
                ) {
                    Text(perk, color = SuchaCyanDeep, fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // This pill has no click handler of its own, so a tap on it reaches the card's clickable
        // and runs the same onClick as the rest of the card.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(42.dp)
                .shadow(
                    elevation = 12.dp,
                    shape = RoundedCornerShape(50),
                    ambientColor = Color.Transparent,
                    spotColor = Color(0x4D0A84FF),
                )
                .clip(RoundedCornerShape(50))
                .background(
                    Brush.linearGradient(listOf(Color(0xFF0A84FF), Color(0xFF00BFDF))),
                )
                .border(0.8.dp, Color(0x80FFFFFF), RoundedCornerShape(50)),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label reads 立即开通 only for vip 0 and 立即升级 for every other value.
            Text(
                text = when (vip) {
                    0 -> "立即开通"
                    else -> "立即升级"
                },
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 0.5.sp,
                lineHeight = 19.5.sp,
            )
        }
    }
}

/**
 * The card surface shared by each row of service cells, which only adds padding around the
 * caller's content.
 */
@Composable
private fun MineTabServicePanel(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .hudDepth(RoundedCornerShape(20.dp), SuchaCyan, elevation = 10.dp, showCorners = false)
            .padding(horizontal = 14.dp, vertical = 16.dp),
    ) {
        content()
    }
}

/**
 * The caller's modifier is applied first, so the row's weight sets the width before clip and
 * clickable, and the ripple is clipped to 14dp corners. Long titles are cut to one line with an
 * ellipsis.
 */
@Composable
private fun MineTabServiceCell(setting: MineSetting, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        HudIconTile(
            assetPath = setting.icon,
            tileSize = 44.dp,
            iconSize = 24.dp,
            radius = 14.dp,
            iconTint = SuchaCyanDeep,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            setting.title,
            color = SuchaSubText,
            fontSize = 11.5.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
