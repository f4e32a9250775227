package com.caldavia.sucha.ui.query

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.loc.CoordTransform
import com.caldavia.sucha.core.loc.FixTrust
import com.caldavia.sucha.core.loc.LocationFix
import com.caldavia.sucha.ui.common.MockLocationWarning
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

// The location card on the SOS screen, which shows the current fix, its coordinates,
// accuracy, source, address and a refresh action.

@Composable
private fun SosLocationCard(
    fix: LocationFix?,
    address: String,
    locating: Boolean,
    onRefresh: () -> Unit,
) {
    // Converts the WGS-84 fix to GCJ-02 once per composition. The pair is read as (latitude,
    // longitude), so second fills the longitude row and first the latitude row. A null fix leaves
    // both rows to formatCoord(null).
    val gcj = fix?.let { CoordTransform.wgs84ToGcj02(it.latitude, it.longitude) }
    HudCard(
        accent = SuchaCyan,
        label = "GPS.01  CURRENT POSITION",
        padding = 16.dp,
        showCorners = true,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            HudIconCore(
                asset = "static/tech/round/home/dingweixiangji.png",
                size = 46.dp,
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column the leftover width, keeping the state pill at the
            // row's end.
            Column(Modifier.weight(1f)) {
                Text(
                    text = "当前定位",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = SuchaText,
                    lineHeight = 22.5.sp,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = when {
                        // locating is checked before fix, so a refresh shows the fetching text
                        // even while an older fix is still held.
                        locating -> "正在获取当前位置…"
                        fix != null -> "已获取当前位置，将随求救一起发送"
                        else -> "暂未获取到定位，请点击重新定位"
                    },
                    fontSize = 12.sp,
                    color = SuchaSubText,
                    lineHeight = 17.sp,
                )
            }
            // Green only when a fix exists and no refresh is running. An old fix under refresh
            // stays orange.
            HudStatePill(
                text = if (locating) "定位中" else if (fix != null) "已定位" else "未定位",
                color = if (fix != null && !locating) SuchaGreen else SuchaOrange,
            )
        }
        Spacer(Modifier.height(12.dp))
        // Accuracy turns orange when trust is below HIGH, and source turns orange for a cached
        // fix. A blank address falls back to a locating-dependent placeholder.
        HudFieldTable(
            fields = listOf(
                ResultField("经度 GCJ-02", formatCoord(gcj?.second)),
                ResultField("纬度 GCJ-02", formatCoord(gcj?.first)),
                ResultField(
                    "定位精度",
                    fix?.accuracyText ?: if (locating) "获取中…" else "--",
                    color = if (fix != null && fix.trust != FixTrust.HIGH) SuchaOrange else null,
                ),
                ResultField(
                    "定位来源",
                    fix?.let { "${it.sourceLabel} · ${it.ageText}" } ?: "--",
                    color = if (fix?.isCached == true) SuchaOrange else null,
                ),
                ResultField(
                    "详细地址",
                    address.ifBlank { if (locating) "地址解析中…" else "暂无地址信息" },
                ),
            ),
            accent = SuchaCyan,
        )
        // 模拟位置优先提示，其次提示缓存位置
        if (fix != null && fix.isMock) {
            Spacer(Modifier.height(8.dp))
            MockLocationWarning(message = "疑似模拟位置 · 该坐标可能不可信")
        } else if (fix != null && fix.isCached) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = "当前为缓存位置（${fix.ageText}），建议点击「重新定位」获取最新坐标",
                fontSize = 12.5.sp,
                color = SuchaOrange,
                lineHeight = 17.5.sp,
            )
        }
        Spacer(Modifier.height(10.dp))
        // Clicks are disabled while locating, so onRefresh is not called again until the current
        // attempt finishes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = !locating, onClick = { onRefresh() }),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "重新定位",
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = SuchaCyan,
                lineHeight = 19.5.sp,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = if (locating) "定位中…" else "点击刷新当前位置",
                fontSize = 12.sp,
                color = SuchaGrayText,
                lineHeight = 17.sp,
            )
        }
    }
}
