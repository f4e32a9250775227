/*
 * Shows a fixed two-column grid of map tools, where tapping a tile hands that tool's route string
 * to the caller's onOpen callback, so the caller handles navigation. Map2ToolsScreen stacks a
 * header, a hint line, the scrolling grid and a footnote over a background, and it keeps no state
 * of its own. ToolTile draws one card from a single Map2Tool. The grid's order comes directly from
 * the map2Tools list.
 */
package com.caldavia.sucha.ui.map2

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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.tech.HudCorners
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/**
 * The order of this list is the grid order, filled row by row. With two columns, the six entries
 * make three rows.
 */
private val map2Tools = listOf(
    Map2Tool("天气预报", "当前定位实况 + 4 天预报", "WEATHER", "static/map/tianqiyubao.png", "map2/weather"),
    Map2Tool("量天尺", "地图点选测距 / 测面积", "MEASURE", "static/map/hongmengliangtianchi.png", "map2/measure"),
    Map2Tool("罗盘", "方向传感器 + 12 款样式", "COMPASS", "static/map/luopan.png", "map2/compass"),
    Map2Tool("打卡地图", "打卡照片与轨迹地图", "CHECK-IN MAP", "static/tech/round/map/xiangjidaka.png", "map2/daka"),
    Map2Tool("围栏进出历史", "家人进出围栏记录", "FENCE LOG", "static/tech/round/map/dianziweilan.png", "map2/fence/history"),
    Map2Tool("水印相机", "拍照加时间/位置水印", "WATERMARK", "static/tech/round/home/dingweixiangji.png", "camera"),
)

/**
 * onBack goes only to the header, and onOpen goes only to the tiles. Nothing is remembered between
 * recompositions.
 */
@Composable
fun Map2ToolsScreen(onBack: () -> Unit, onOpen: (String) -> Unit) {
    StatusBarAppearance(true)
    Box(Modifier.fillMaxSize()) {
        // The background is the first child of the Box, so everything after it draws on top of it.
        TechBackground()
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The trailing lambda passed here is empty.
            Map2Header("地图工具", "MAP.TOOLBOX", onBack) { }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    "原版位置 tab 的地图工具入口，全部复用腾讯地图 SDK + Locator 2.0",
                    color = SuchaSubText,
                    fontSize = 11.5.sp,
                )
            }
            Spacer(Modifier.height(12.dp))
            // weight(1f) gives the grid whatever height the header, hint, spacers and footnote
            // leave over. This keeps the footnote at the bottom and lets the grid scroll when the
            // tiles do not fit.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 18.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Items have no explicit key, so they are identified by position. Each click
                // forwards the tapped tool's route unchanged.
                items(map2Tools) { tool ->
                    ToolTile(tool) { onOpen(tool.route) }
                }
            }
            // The footnote names two routes, map2/locate and map2/photo, that have no tile in this
            // grid. Both routes take query parameters.
            Map2Footnote(
                "手机定位 / 实时位置地图：入口在「定位记录」列表的对应记录上（路由 map2/locate?...）。" +
                    "水印照片查看：入口在相机拍照完成页 / 打卡地图的照片上（路由 map2/photo?url=...）。",
                modifier = Modifier.padding(horizontal = 18.dp),
            )
            // This spacer keeps the footnote off the bottom edge of the screen.
            Spacer(Modifier.height(18.dp))
        }
    }
}

/**
 * Draws a card with the icon at the left, the code at the right, and the title and subtitle below.
 * The whole card is the tap target for onClick.
 */
@Composable
private fun ToolTile(tool: Map2Tool, onClick: () -> Unit) {
    val shape = RoundedCornerShape(18.dp)
    // Modifier order matters here. clip comes before background so the gradient follows the 18 dp
    // rounded shape, and the border reuses that same shape. clickable comes before padding, so
    // taps anywhere in the 14 dp inset still count.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                Brush.verticalGradient(listOf(Color(0xFAFFFFFF), Color(0xF0EEF7FE)))
            )
            .border(
                0.9.dp,
                Brush.linearGradient(listOf(SuchaCyan.copy(alpha = 0.34f), SuchaCyan.copy(alpha = 0.10f))),
                shape,
            )
            .clickable { onClick() }
            .padding(14.dp),
    ) {
        Column(Modifier.fillMaxWidth()) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // This is a fixed 42 dp icon well that centres a 28 dp image. Its clip and border
                // share one 13 dp corner radius, so they line up.
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .clip(RoundedCornerShape(13.dp))
                        .background(
                            Brush.verticalGradient(listOf(Color(0xFFEAF5FF), Color(0xFFD7EEFF)))
                        )
                        .border(0.8.dp, SuchaCyan.copy(alpha = 0.24f), RoundedCornerShape(13.dp)),
                    contentAlignment = Alignment.Center,
                ) { AssetImage(tool.icon, Modifier.size(28.dp)) }
                // The weighted spacer takes up all free width in the row, which pushes the code
                // text against the right edge.
                Spacer(Modifier.weight(1f))
                Text(
                    tool.code,
                    color = SuchaCyanDeep.copy(alpha = 0.6f),
                    fontSize = 9.5.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 0.8.sp,
                )
            }
            Spacer(Modifier.height(9.dp))
            Text(tool.title, color = SuchaText, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(3.dp))
            Text(tool.subtitle, color = SuchaGrayText, fontSize = 10.5.sp, lineHeight = 14.sp)
        }
        // HudCorners is the last child of the Box, so it draws over the text. It sits inside the
        // card's 14 dp padding, like the Column does.
        HudCorners(SuchaCyan.copy(alpha = 0.4f), 13.dp, stroke = 1.dp, radius = 1.dp)
    }
}
