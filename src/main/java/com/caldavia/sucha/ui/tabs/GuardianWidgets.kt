package com.caldavia.sucha.ui.tabs

import androidx.compose.foundation.ExperimentalFoundationApi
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.authz.AuthzPendingStore
import com.caldavia.sucha.ui.authz.LocatedFriendsSource
import com.caldavia.sucha.ui.authz.MyLocatableFriend
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreenDeep
import com.caldavia.sucha.ui.theme.SuchaOrange
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 演示守护对象：没有真实授权对象时展示。 */
internal val guardedPeople = listOf(
    GuardedPerson("妈妈", "家人 · 演示", "138****0001", true, "2 分钟前", "在家附近，状态正常", 82, "静止", "GCJ-02 39.90870, 116.39750", 39.9087, 116.3975, isDemo = true),
    GuardedPerson("小宝", "孩子 · 演示", "139****0002", true, "刚刚", "放学路上，正在步行", 64, "步行", "GCJ-02 31.23040, 121.47370", 31.2304, 121.4737, isDemo = true),
)

/** 重新读取我可定位的守护对象（我的请求中已授权且有坐标的）。 */
internal fun loadAll(scope: CoroutineScope, locatedFriends: MutableState<List<MyLocatableFriend>?>) {
    scope.launch {
        locatedFriends.value = runCatching { LocatedFriendsSource.loadMyLocatableFriends() }.getOrNull() ?: emptyList()
    }
}

/** 守护对象卡片翻页：每页一人，带定位 / 轨迹 / SOS / 围栏 / 记录 / 删除。 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun GuardianPersonPager(
    people: List<GuardedPerson>,
    onLocate: (GuardedPerson) -> Unit,
    onTrack: (GuardedPerson) -> Unit,
    onSos: (GuardedPerson) -> Unit,
    onFence: (GuardedPerson) -> Unit,
    onHistory: (GuardedPerson) -> Unit,
    onUnbind: (GuardedPerson) -> Unit,
) {
    val pager = rememberPagerState { people.size }
    Column {
        HorizontalPager(pager, pageSpacing = 12.dp) { page ->
            val p = people[page]
            SuchaCard(padding = 14.dp, highlight = !p.isDemo) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(44.dp).clip(CircleShape).background(SuchaCyan.copy(alpha = 0.14f)), contentAlignment = Alignment.Center) {
                        Text(p.name.take(1), color = SuchaCyanDeep, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        Text(p.name, color = SuchaText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text(p.relation, color = SuchaSubText, fontSize = 11.5.sp)
                    }
                    Text(if (p.online) "在线" else "离线", color = if (p.online) SuchaGreenDeep else SuchaGrayText, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.height(8.dp))
                Text(p.status, color = SuchaText, fontSize = 13.sp)
                Text(p.location, color = SuchaSubText, fontSize = 11.5.sp, fontFamily = FontFamily.Monospace)
                Text("${p.motion} · ${p.lastSeen}" + if (p.battery > 0) " · 电量 ${p.battery}%" else "", color = SuchaGrayText, fontSize = 11.sp)
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    GuardianAction("定位", SuchaCyanDeep, Modifier.weight(1f)) { onLocate(p) }
                    GuardianAction("轨迹", SuchaCyanDeep, Modifier.weight(1f)) { onTrack(p) }
                    GuardianAction("SOS", SuchaRed, Modifier.weight(1f)) { onSos(p) }
                    GuardianAction("围栏", SuchaCyanDeep, Modifier.weight(1f)) { onFence(p) }
                }
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    GuardianAction("定位记录", SuchaSubText, Modifier.weight(1f)) { onHistory(p) }
                    if (!p.isDemo) GuardianAction("删除", SuchaRed, Modifier.weight(1f)) { onUnbind(p) }
                }
            }
        }
        if (people.size > 1) {
            Row(Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.Center) {
                repeat(people.size) { i ->
                    Box(Modifier.padding(horizontal = 3.dp).size(6.dp).clip(CircleShape).background(if (i == pager.currentPage) SuchaCyan else SuchaCyan.copy(alpha = 0.25f)))
                }
            }
        }
    }
}

@Composable
private fun GuardianAction(text: String, color: Color, modifier: Modifier, onClick: () -> Unit) {
    Box(
        modifier.clip(RoundedCornerShape(10.dp)).background(color.copy(alpha = 0.08f)).clickable(onClick = onClick).padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = color, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
}

/** 分组标题：中文标题、英文代号与右侧计数。 */
@Composable
internal fun SectionTitleRow(title: String, code: String, trailing: String) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
        Text(title, color = SuchaText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(8.dp))
        Text(code, color = SuchaCyanDeep, fontSize = 9.sp, fontFamily = FontFamily.Monospace, modifier = Modifier.weight(1f))
        Text(trailing, color = SuchaSubText, fontSize = 12.sp)
    }
}

/** 守护页顶部卡片：守护人数与「发起定位」。 */
@Composable
internal fun GuardianHeroCard(count: Int, onStart: () -> Unit) {
    SuchaCard(padding = 16.dp, highlight = true, showCorners = true) {
        Text("亲友守护", color = SuchaText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text("GUARDIAN · 已守护 $count 人", color = SuchaCyanDeep, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
        Spacer(Modifier.height(6.dp))
        Text("对方同意授权后，可随时查看位置、轨迹与求救信息", color = SuchaSubText, fontSize = 12.sp)
        Spacer(Modifier.height(12.dp))
        Box(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(50)).background(SuchaCyan).clickable(onClick = onStart).padding(vertical = 11.dp),
            contentAlignment = Alignment.Center,
        ) { Text("发起定位", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
    }
}

/** 待处理授权提示。 */
@Composable
internal fun GuardianPendingAuthCard(count: Int, onOpen: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(SuchaOrange.copy(alpha = 0.1f))
            .border(0.8.dp, SuchaOrange.copy(alpha = 0.35f), RoundedCornerShape(14.dp)).clickable(onClick = onOpen).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("有 $count 条定位授权请求待处理", color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Text("去处理 ›", color = SuchaOrange, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/** 合规使用提示卡。 */
@Composable
internal fun LegalUseCard(onOpenViolationNotice: () -> Unit) {
    SuchaCard(padding = 14.dp, onClick = onOpenViolationNotice) {
        Text("合法使用提示", color = SuchaText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text("仅可在对方明确同意后查看其位置；严禁用于跟踪、骚扰等违法用途。查看违规须知 ›", color = SuchaSubText, fontSize = 12.sp, lineHeight = 17.sp)
    }
}
