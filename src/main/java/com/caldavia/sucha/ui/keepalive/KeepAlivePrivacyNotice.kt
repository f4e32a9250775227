/*
 * Composable block showing privacy terms for always-on location: a top-aligned column of bulleted
 * lines, a small gap, then a smaller grey footnote.
 */
package com.caldavia.sucha.ui.keepalive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.theme.SuchaGrayText

internal val keepAlivePrivacyNotice: @Composable () -> Unit = {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The bullets cover several points. Location is used only for one's own device or for
            // guarding family members with their consent, and it goes only to the app's location
            // server. A running notification stays visible, and battery use rises.
            PrivacyLine(
                "·",
                text = "常驻定位仅用于本人设备 / 亲友守护场景，请确保已获得被定位方明确同意。"
            )
            PrivacyLine("·", text = "位置仅上传至速查定位服务器，用于轨迹记录与守护查看，不会提供给无关第三方。")
            PrivacyLine("·", text = "开启后系统任务栏会常驻「定位守护运行中」通知，可在通知栏或本页一键停止。")
            PrivacyLine("·", text = "持续定位会增加耗电；关闭开关或系统强制停止后不再上报。")
            Spacer(Modifier.height(6.dp))
            // Points users to the autostart and background-run guidance when vendor ROM limits
            // stop the service.
            Text(
                text = "如因厂商 ROM 后台限制导致中断，请按上方「自启动 / 后台运行」指引设置。",
                color = SuchaGrayText,
                fontSize = 11.sp,
                lineHeight = 17.sp,
            )
        }
    }
