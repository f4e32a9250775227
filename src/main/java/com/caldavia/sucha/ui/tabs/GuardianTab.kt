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

/**
 * 守护页（底部第 2 个 tab）：我的守护对象（无则演示数据）、待处理授权、发起定位与合规提示。
 */
@Composable
fun GuardianTab(
    onOpenRoute: (String) -> Unit,
    onOpenPlaceholder: (String) -> Unit,
    onSwitchTab: (Int) -> Unit,
    onOpenDetail: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val locatedFriends = remember { mutableStateOf<List<MyLocatableFriend>?>(null) }
    val unbindTarget = remember { mutableStateOf<MyLocatableFriend?>(null) }
    val unbinding = remember { mutableStateOf(false) }
    val pendingAuthz = AuthzPendingStore.pending.collectAsState()

    LaunchedEffect(Unit) { loadAll(scope, locatedFriends) }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        LazyColumn(
            Modifier.fillMaxSize().statusBarsPadding(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 120.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item(key = "hero") { GuardianHeroCardItem(onOpenRoute, locatedFriends)(this) }
            if (pendingAuthz.value.isNotEmpty()) item(key = "pending") { GuardianPendingAuthItem(onOpenRoute, pendingAuthz)(this) }
            item(key = "count") { GuardianFriendCountItem(locatedFriends)(this) }
            item(key = "people") { GuardianTabItemContent(onOpenRoute, locatedFriends.value, unbindTarget, onOpenDetail) }
            item(key = "legal") { LegalUseCard(onOpenViolationNotice = { onOpenRoute("violation-notice") }) }
        }
    }

    unbindTarget.value?.let { target ->
        SuchaDialog(
            onDismiss = { if (!unbinding.value) unbindTarget.value = null },
            title = { Text("删除守护对象") },
            confirmButton = {
                Box(
                    Modifier.fillMaxSize().clickable(enabled = !unbinding.value) {
                        unbinding.value = true
                        scope.launch { GuardianUnbindAction(target, unbinding, unbindTarget, scope, locatedFriends)(this) }
                    },
                    contentAlignment = Alignment.Center,
                ) { Text(if (unbinding.value) "删除中…" else "确认删除", color = SuchaRed, fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                Box(Modifier.fillMaxSize().clickable(enabled = !unbinding.value) { unbindTarget.value = null }, contentAlignment = Alignment.Center) {
                    Text("取消", color = SuchaSubText)
                }
            },
        ) { Text("删除后将解除对 ${target.displayName} 的定位授权，需重新发起请求才能再次查看位置。") }
    }
}
