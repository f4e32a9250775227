package com.caldavia.sucha.ui.map2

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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.loc.distanceMetersBetween
import com.caldavia.sucha.ui.common.LoadingView
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.map.TencentMapView
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaText

/**
 * 地图页 · 量天尺：以当前位置为中心，在地图上依次点选各点，测折线距离或围成的面积。
 * 距离按相邻两点直线距离累加；面积用 [map2PolygonAreaM2]，至少 3 个点。
 */
@Composable
fun Map2MeasureScreen(onBack: () -> Unit) {
    val fixState = rememberMap2Fix()
    // Each point is (latitude, longitude) in GCJ-02, the map's own coordinates.
    val points = remember { mutableStateListOf<Pair<Double, Double>>() }
    var areaMode by remember { mutableStateOf(false) }

    val distance = points.zipWithNext { a, b ->
        distanceMetersBetween(a.first, a.second, b.first, b.second).toDouble()
    }.sum()

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            Map2Header("量天尺", "MAP.MEASURE", onBack) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    MeasureModeTab("测距", !areaMode) { areaMode = false }
                    MeasureModeTab("测面积", areaMode) { areaMode = true }
                }
            }
            val fix = fixState.fix
            if (fix == null) {
                Spacer(Modifier.height(30.dp))
                Map2GlassCard(Modifier.fillMaxWidth().padding(horizontal = 18.dp), contentPadding = 20.dp) {
                    if (fixState.loading) {
                        LoadingView(message = "正在获取当前位置…")
                    } else {
                        Map2EmptyHint(
                            title = fixState.error ?: "尚未获取到位置",
                            sub = "量天尺以当前位置为地图中心，请允许定位权限后重试",
                            image = "static/map/hongmengliangtianchi.png",
                            actionText = "重新定位",
                            onAction = { fixState.refresh() },
                        )
                    }
                }
            } else {
                val (lat, lon) = map2Gcj(fix.latitude, fix.longitude)
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    TencentMapView(
                        lng = lon,
                        lat = lat,
                        zoom = 16f,
                        modifier = Modifier.fillMaxSize(),
                        markers = points.toList(),
                        isNightMap = false,
                        showMarker = false,
                        onMapClick = { p -> points.add(p.latitude to p.longitude) },
                    )
                }
                Column(
                    Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(horizontal = 18.dp, vertical = 12.dp),
                ) {
                    Map2GlassCard(Modifier.fillMaxWidth()) {
                        Column(Modifier.fillMaxWidth()) {
                            Map2InfoRow("已选点", "${points.size} 个", monospace = true)
                            Map2InfoRow("距离", if (points.size < 2) "—" else map2FmtDistance(distance), monospace = true)
                            if (areaMode) {
                                Map2InfoRow(
                                    "面积",
                                    if (points.size < 3) "至少选 3 个点" else map2FmtArea(map2PolygonAreaM2(points)),
                                    valueColor = SuchaCyanDeep,
                                    monospace = true,
                                )
                            }
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        MeasureAction("撤销", points.isNotEmpty(), Modifier.weight(1f)) { points.removeAt(points.lastIndex) }
                        MeasureAction("清空", points.isNotEmpty(), Modifier.weight(1f)) { points.clear() }
                    }
                    Spacer(Modifier.height(8.dp))
                    Map2Footnote(if (areaMode) "依次点选地块各角点，自动闭合计算面积（亩 / 平方米）。" else "依次点选路线各点，累计相邻两点的直线距离。")
                }
            }
        }
    }
}

@Composable
private fun MeasureModeTab(text: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) SuchaCyan.copy(alpha = 0.16f) else SuchaCyan.copy(alpha = 0.04f))
            .border(0.7.dp, SuchaCyan.copy(alpha = if (selected) 0.5f else 0.2f), RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) {
        Text(
            text,
            color = if (selected) SuchaCyanDeep else SuchaGrayText,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

@Composable
private fun MeasureAction(text: String, enabled: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Box(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .background(SuchaCyan.copy(alpha = if (enabled) 0.10f else 0.04f))
            .border(0.8.dp, SuchaCyan.copy(alpha = 0.26f), RoundedCornerShape(12.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = if (enabled) SuchaText else SuchaGrayText, fontSize = 13.sp, fontFamily = FontFamily.Default)
    }
}
