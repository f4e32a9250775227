/*
 * Builds the customer-service screen body as one vertical column: an animated HUD card, a contact
 * section holding a web-chat row and a phone row, and an in-app live chat card. The service info,
 * loading and error state holders go to the HUD content along with the view model and context. The
 * phone string alone decides how the phone row looks. The web-chat row does not open anything
 * itself and hands its fixed URL to onOpenWebChat.
 */
package com.caldavia.sucha.ui.kefu2

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caldavia.sucha.core.net.Mall2CustomerService
import com.caldavia.sucha.ui.mall.MallDivider
import com.caldavia.sucha.ui.mall.MallHudCard
import com.caldavia.sucha.ui.mall.MallSectionCard
import com.caldavia.sucha.ui.mall.SBCyan
import com.caldavia.sucha.ui.mall.SBFaint
import com.caldavia.sucha.ui.mall.SBGreen

/**
 * 客服2 页面主体：HUD + 联系方式 +「App 内实时会话」。
 */
@Composable
internal fun Kefu2ServiceContent(
    info: State<Mall2CustomerService?>,
    phone: String,
    loading: State<Boolean>,
    error: State<String?>,
    vm: Kefu2ViewModel,
    context: Context,
    onOpenWebChat: (String) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(8.dp))
        MallHudCard(
            shape = RoundedCornerShape(22.dp),
            contentPadding = 20.dp,
            animated = true
        ) { KefuHudContent(info, phone, loading, error, vm, context) }

        Spacer(Modifier.height(12.dp))
        MallSectionCard(title = "", subtitle = "联系方式") {
            // The web-chat row is tagged in green and, on click, passes its hard-coded URL to the
            // caller's callback.
            ServiceEntryRow(
                icon = "网",
                title = "网页在线客服",
                desc = "网页版客服会话（H5），消息实时回复",
                action = "推荐",
                actionColor = SBGreen
            ) { onOpenWebChat("https://chat.example/addons/kefu/index/index") }
            // The divider, padded by equal spacers above and below, separates the two contact
            // rows.
            Spacer(Modifier.height(12.dp)); MallDivider(); Spacer(Modifier.height(12.dp))
            // A blank phone, such as "" or "  ", shows the fallback text, the "暂无" label and the
            // faint color. A number such as "400123" is shown as the description, with "拨打" in
            // cyan.
            val phoneDesc = phone.ifBlank { "暂无客服电话，可先使用网页客服" }
            val phoneAction = if (phone.isNotBlank()) "拨打" else "暂无"
            val phoneColor = if (phone.isNotBlank()) SBCyan else SBFaint
            // On click, this row passes phone and context to dial.
            ServiceEntryRow(
                icon = "电",
                title = "拨打客服电话",
                desc = phoneDesc,
                action = phoneAction,
                actionColor = phoneColor
            ) { dial(phone, context) }
        }

        Spacer(Modifier.height(12.dp))
        MallSectionCard(title = "", subtitle = "App 内实时会话") {
            MallS2KefuLiveChatCard()
        }

        // The larger bottom spacer leaves room below the last card.
        Spacer(Modifier.height(22.dp))
    }
}
