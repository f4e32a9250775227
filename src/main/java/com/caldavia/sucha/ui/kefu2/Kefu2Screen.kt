/*
 * Renders the online customer-service screen: a top bar with a status tag, a scrollable block with
 * two service entries (phone and web chat), and a bottom bar that repeats both actions. State
 * comes from the info, loading and error flows of Kefu2ViewModel, which are collected here and
 * re-read on each recomposition. load() starts once on first composition and runs again from the
 * retry pill. Every phone action goes through dial, and every web action passes KEFU2_H5_URL to
 * the caller's onOpenUrl.
 */
package com.caldavia.sucha.ui.kefu2

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.mall.BrandBrush
import com.caldavia.sucha.ui.theme.GlassFillSoft
import com.caldavia.sucha.ui.mall.MallBackdrop
import com.caldavia.sucha.ui.mall.MallBottomBar
import com.caldavia.sucha.ui.mall.MallEnter
import com.caldavia.sucha.ui.mall.MallHudTopBar
import com.caldavia.sucha.ui.mall.MallNeonButton
import com.caldavia.sucha.ui.mall.MallOutlineButton
import com.caldavia.sucha.ui.mall.MallTextPill
import com.caldavia.sucha.ui.mall.NeonPriceTag
import com.caldavia.sucha.ui.mall.SBCyan
import com.caldavia.sucha.ui.mall.SBGold
import com.caldavia.sucha.ui.mall.SBGreen
import com.caldavia.sucha.ui.mall.SBText
import com.caldavia.sucha.ui.tech.cutCornerShape

// 网页客服链接
const val KEFU2_H5_URL = "https://support.example/addons/kefu/index/index"

/**
 * 在线客服界面。
 * 展示服务入口,支持拨打客服电话 / 进入网页客服。
 */
@Composable
fun Kefu2Screen(
    onBack: () -> Unit,
    onOpenUrl: (String) -> Unit
) {
    StatusBarAppearance(darkIcons = true)
    val context = LocalContext.current
    val vm: Kefu2ViewModel = viewModel()
    val info by vm.info.collectAsState()
    val loading by vm.loading.collectAsState()
    val error by vm.error.collectAsState()

    // Keyed on Unit, so load runs once when the screen enters composition, not on every
    // recomposition. After that, only the retry pill reloads.
    LaunchedEffect(Unit) { vm.load() }

    // A null info gives an empty string. The phone row then shows its placeholder text, and dial
    // shows a toast instead of opening the dialer.
    val phone = info?.phonenumber.orEmpty()

    Box(Modifier.fillMaxSize()) {
        MallBackdrop()
        Column(Modifier.fillMaxSize()) {
            MallHudTopBar(
                title = "在线客服",
                code = "KEFU.CONSOLE",
                onBack = onBack
            ) {
                // Loading takes priority over online status: while loading, the tag reads SYNCING
                // in cyan, even if the earlier info says online. Otherwise, isOnline true gives
                // ONLINE in green, and false or null info gives STANDBY in gold. The colour chain
                // below follows the same order.
                val sText = if (loading) "SYNCING" else if (info?.isOnline == true) "ONLINE" else "STANDBY"
                val sColor = if (loading) SBCyan else if (info?.isOnline == true) SBGreen else SBGold
                NeonPriceTag(sText, sColor)
            }

            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp)
            ) {
                MallEnter(0) {
                    Column {
                        Spacer(Modifier.height(14.dp))
                        // The loading note, the error block and the entries are independent, so
                        // they can all show at once. The entries stay visible during loading and
                        // after an error, using whatever phone value is current.
                        if (loading) {
                            Text("正在加载客服信息…", color = SWSubTone, fontSize = 12.sp)
                            Spacer(Modifier.height(10.dp))
                        }
                        // A blank error string counts as no error. A non-blank one shows its text
                        // and a retry pill that calls load again.
                        error.takeIf { it.isNotBlank() }?.let {
                            Text(it, color = SBGold, fontSize = 12.sp)
                            Spacer(Modifier.height(6.dp))
                            MallTextPill(text = "重试", onClick = { vm.load() })
                            Spacer(Modifier.height(10.dp))
                        }
                        ServiceEntryRow(
                            code = "TEL",
                            name = "客服电话",
                            desc = phone.ifBlank { "暂无客服电话" },
                            actionText = "拨打",
                            accent = SBCyan,
                            onClick = { dial(phone, context) }
                        )
                        Spacer(Modifier.height(10.dp))
                        ServiceEntryRow(
                            code = "H5",
                            name = "网页客服",
                            desc = "在线文字咨询",
                            actionText = "进入",
                            accent = SBGreen,
                            onClick = { onOpenUrl(KEFU2_H5_URL) }
                        )
                    }
                }
            }

            MallBottomBar {
                MallOutlineButton(
                    text = "拨打客服电话",
                    modifier = Modifier.width(140.dp),
                    onClick = { dial(phone, context) }
                )
                // The weighted spacer takes the leftover width, which pushes the two fixed-width
                // buttons to opposite ends of the bar.
                Spacer(Modifier.weight(1f))
                MallNeonButton(
                    text = "进入网页客服",
                    modifier = Modifier.width(160.dp),
                    brush = BrandBrush,
                    onClick = { onOpenUrl(KEFU2_H5_URL) }
                )
            }
        }
    }
}

// 副文本颜色
private val SWSubTone = androidx.compose.ui.graphics.Color(0xFF6C8398)

/**
 * Blank numbers stop here with a toast before any intent is built. ACTION_DIAL only opens the
 * dialer with the number filled in and never places the call. runCatching turns a failed
 * startActivity, such as no app handling tel: URIs, into a toast instead of a crash.
 */
private fun dial(phone: String, context: Context) {
    if (phone.isBlank()) {
        toast(context, "暂无客服电话")
        return
    }
    runCatching {
        // The phone text goes into the tel: URI unchanged, with no trimming or reformatting.
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }.onFailure {
        toast(context, "无法调起拨号")
    }
}

// 服务入口行:代号图标 + 名称/说明 + 操作按钮
@Composable
private fun ServiceEntryRow(
    code: String,
    name: String,
    desc: String,
    actionText: String,
    accent: androidx.compose.ui.graphics.Color,
    onClick: () -> Unit
) {
    // Clip and border use the same 14dp rounded shape, so the gradient fill and the outline share
    // the same corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Brush.verticalGradient(listOf(Color(0xE6FFFFFF), Color(0xCCF2F9FE))))
            .border(1.dp, SBCyan.copy(alpha = 0.20f), RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // cutCornerShape is called with the same arguments for clip and border, so the outline
        // follows the clipped edge of the code badge.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(cutCornerShape(cut = 10.dp, r = 3.dp))
                .background(GlassFillSoft)
                .border(1.dp, SBCyan.copy(alpha = 0.30f), cutCornerShape(cut = 10.dp, r = 3.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text(code, color = SBCyan, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column the remaining width, so the action pill keeps its place
        // at the right edge however long the name or description is.
        Column(Modifier.weight(1f)) {
            Text(name, color = SBText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            Text(desc, color = SWSubTone, fontSize = 11.5.sp, lineHeight = 17.sp)
        }
        Spacer(Modifier.width(10.dp))
        // The pill only forwards the click to the caller's onClick and adds no handling of its
        // own.
        MallTextPill(
            text = actionText,
            onClick = { onClick() }
        )
    }
}
