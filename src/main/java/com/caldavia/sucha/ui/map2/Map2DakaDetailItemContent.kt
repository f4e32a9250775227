/*
 * Renders one row of a clock-in detail list and turns taps into changes to state the caller owns.
 * An instance holds the whole item list, three MutableState holders and a photo callback, and is
 * invoked once per index as lazy-list item content. selectedIds is read during composition, so a
 * click that writes to it recomposes the row with its new highlight and star. The row body and the
 * star button run the same toggle-and-recenter action, while the thumbnail only forwards the
 * item's image URL and time to onOpenPhoto.
 */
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.caldavia.sucha.core.net.ClockInItem
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGold
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaText

// 单个打卡明细条目内容：
//   外层 Row：图片缩略图 + 文本列(时间/地址/坐标) + 星标按钮
//   点击整行(或★按钮) → 切换 selectedIds 中的 item.id，并把地图中心设为该条目坐标
//   点击缩略图 → onOpenPhoto
class Map2DakaDetailItemContent(
  private val items: List<ClockInItem>,
  private val selectedIds: MutableState<Set<Long>>,
  private val centerLat: MutableState<Double>,
  private val centerLon: MutableState<Double>,
  private val onOpenPhoto: (url: String, title: String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
  /**
   * Implementing the composable function type lets the object itself be passed where item content
   * taking a LazyItemScope and an index is expected; the scope is not used.
   */
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    // The index must lie within items, or this throws.
    val item = items[index]
    // Drives the background, the border alpha and the star, and is read in composition so that
    // changes to selectedIds recompose this row.
    val selected = selectedIds.value.contains(item.id)
     Row(
       modifier =
         Modifier.fillMaxWidth()
           .clip(cutCornerShape(12.dp, 5.dp))
           .background(if (selected) SuchaCyan.copy(alpha = 0.08f) else Color(0xB3FFFFFF))
           .border(
             0.8.dp,
             SuchaCyan.copy(alpha = if (selected) 0.45f else 0.16f),
             cutCornerShape(12.dp, 5.dp),
           )
           .clickable {
             // Uses the selection seen when the row was composed, not a fresh read at click time.
             val wasSelected = selected
             // Toggles membership by set arithmetic and assigns a new set so the change is
             // observed: with {3, 7} selected, tapping item 7 leaves {3} and tapping item 5 gives
             // {3, 7, 5}.
             selectedIds.value = selectedIds.value.let { s ->
               if (wasSelected) s - item.id else s + item.id
             }
             // The map recenters on every tap, whether the item was just selected or deselected.
             centerLat.value = item.latitude
             centerLon.value = item.longitude
           }
           .padding(8.dp),
       horizontalArrangement = Arrangement.Start,
       verticalAlignment = Alignment.CenterVertically,
     ) {
       // The thumbnail's own clickable handles taps on it, so opening the photo does not also
       // toggle the row. The item's createTime is passed as the title.
       Box(
         modifier =
           Modifier.size(56.dp)
             .clip(RoundedCornerShape(9.dp))
             .background(
               Brush.verticalGradient(
                 listOf(Color(0xFFD7EEFF), Color(0xFFEAF5FF))
               )
             )
             .clickable { onOpenPhoto(item.img, item.createTime) },
         contentAlignment = Alignment.Center,
       ) {
         // A blank or whitespace-only URL shows a bundled asset icon instead of loading an image.
         if (item.img.isNotBlank()) {
           // Crop fills the 56 dp square without leaving empty bands.
           AsyncImage(
             model = item.img,
             contentDescription = "打卡照片",
             modifier = Modifier.fillMaxSize(),
             contentScale = ContentScale.Crop,
           )
         } else {
           AssetImage(
             path = "static/tech/round/map/xiangjidaka.png",
             modifier = Modifier.size(26.dp),
           )
         }
       }
       Spacer(Modifier.width(10.dp))
       // weight(1f) gives the text column the width left after the thumbnail, the spacer and the
       // star button. Long addresses therefore ellipsize at two lines instead of pushing the star
       // out.
       Column(
         modifier = Modifier.weight(1f),
         verticalArrangement = Arrangement.Top,
         horizontalAlignment = Alignment.Start,
       ) {
         Text(
           text = item.createTime.ifBlank { "时间未知" },
           color = SuchaText,
           fontSize = 12.sp,
           fontWeight = FontWeight.Medium,
         )
         Spacer(Modifier.height(2.dp))
         Text(
           text = item.address.ifBlank { "（未解析地址）" },
           color = SuchaGrayText,
           fontSize = 10.5.sp,
           maxLines = 2,
           overflow = TextOverflow.Ellipsis,
         )
         Spacer(Modifier.height(2.dp))
         // The GCJ-02 suffix is fixed text, and the coordinates are not converted here.
         Text(
           text = "${map2FmtCoord(item.latitude)}, ${map2FmtCoord(item.longitude)} · GCJ-02",
           color = SuchaCyanDeep.copy(alpha = 0.65f),
           fontSize = 9.5.sp,
           fontFamily = FontFamily.Monospace,
         )
       }
       // The star mirrors the selection rather than keeping a separate flag.
       val starred = selected
       Box(
         modifier =
           Modifier.size(30.dp)
             .clip(RoundedCornerShape(50))
             .background(
               if (starred) SuchaCyan.copy(alpha = 0.16f) else Color(0x140A6FD6)
             )
             .clickable {
               val wasSelected = starred
               // This is the same toggle and recenter as the row body, so a change to one must be
               // made to both.
               selectedIds.value = selectedIds.value.let { s ->
                 if (wasSelected) s - item.id else s + item.id
               }
               centerLat.value = item.latitude
               centerLon.value = item.longitude
             },
         contentAlignment = Alignment.Center,
       ) {
         // Shows a gold filled star when selected and a gray outlined star when not.
         Text(
           text = if (starred) "★" else "☆",
           color = if (starred) SuchaGold else SuchaGrayText,
           fontSize = 15.sp,
         )
       }
     }
   }
}
