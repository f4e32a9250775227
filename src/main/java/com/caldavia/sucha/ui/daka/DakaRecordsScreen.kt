package com.caldavia.sucha.ui.daka

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.caldavia.sucha.core.net.ClockInItem
import com.caldavia.sucha.ui.common.EmptyHint
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.SuchaTopBar
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.map2.map2FmtCoord
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/** 打卡记录：本人的打卡，新的在前。 */
@Composable
fun DakaRecordsScreen(onBack: () -> Unit) {
    StatusBarAppearance(true)
    val vm: DakaViewModel = viewModel()
    val list by vm.list.collectAsState()
    LaunchedEffect(Unit) { vm.loadList() }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            SuchaTopBar("打卡记录", onBack = onBack)
            if (list.isEmpty()) {
                EmptyHint("暂无打卡记录", modifier = Modifier.fillMaxWidth())
            } else {
                LazyColumn(
                    Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    items(
                        list.size,
                        key = DakaRecordsItemKey({ _, item -> item.id }, list),
                        contentType = DakaRecordsItemContentType(list),
                    ) { index -> DakaRecordsItemContent(list)(this, index) }
                }
            }
        }
    }
}

/** 一条打卡：时间、地址、坐标、照片缩略图。 */
@Composable
fun DakaLogCard(item: ClockInItem) {
    SuchaCard(Modifier.fillMaxWidth(), padding = 12.dp) {
        Row {
            if (item.img.isNotBlank()) {
                AsyncImage(
                    model = item.img,
                    contentDescription = "打卡照片",
                    modifier = Modifier.size(64.dp).clip(RoundedCornerShape(10.dp)).background(SuchaCyan.copy(alpha = 0.08f)),
                    contentScale = ContentScale.Crop,
                )
                Spacer(Modifier.width(10.dp))
            }
            Column(Modifier.weight(1f)) {
                Text(item.createTime, color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text(item.address.ifBlank { "—" }, color = SuchaSubText, fontSize = 12.sp, maxLines = 2)
                Text(
                    "${map2FmtCoord(item.latitude)}, ${map2FmtCoord(item.longitude)}",
                    color = SuchaGrayText,
                    fontSize = 10.5.sp,
                    fontFamily = FontFamily.Monospace,
                )
            }
        }
    }
}
