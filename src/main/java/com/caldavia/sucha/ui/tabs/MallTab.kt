package com.caldavia.sucha.ui.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.core.net.GoodsItem
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.mall.GlassField
import com.caldavia.sucha.ui.mall.GlassStroke
import com.caldavia.sucha.ui.mall.MallBackdrop
import com.caldavia.sucha.ui.mall.MallHudCard
import com.caldavia.sucha.ui.mall.MallPrice
import com.caldavia.sucha.ui.mall.MallTextPill
import com.caldavia.sucha.ui.mall.SBCyan
import com.caldavia.sucha.ui.mall.SBFaint
import com.caldavia.sucha.ui.mall.SBText
import com.caldavia.sucha.ui.mall.MallNeonButton

/**
 * The Mall tab: a search header with shortcuts, then the goods grid in two columns, loading the
 * next page as the end comes near. 「我的」 in the header opens a panel of the user's mall pages.
 */
@Composable
fun MallTab(
    onOpenPlaceholder: (String) -> Unit,
    onOpenRoute: (String) -> Unit,
    onOpenKefu: () -> Unit,
) {
    val vm: MallViewModel = viewModel()
    val state = vm.state.collectAsState()
    val showMore = remember { mutableStateOf(false) }
    val gridState = rememberLazyGridState()
    LaunchedEffect(gridState) {
        snapshotFlow {
            (gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) to gridState.layoutInfo.totalItemsCount
        }.collect(LoadMoreCollector(vm))
    }
    val header = remember(vm) { MallHeaderContent(vm, onOpenRoute, onOpenKefu, state, showMore) }
    val footer = remember { GridFooterItem(state) }
    val items = state.value.items
    val itemContent = GridItemContentFn(items, onOpenRoute)
    Box(Modifier.fillMaxSize()) {
        MallBackdrop()
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            state = gridState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 14.dp, end = 14.dp, bottom = 110.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item(key = "header", span = { GridItemSpan(maxLineSpan) }) { header() }
            items(
                count = items.size,
                key = GridKeyFn({ _, item -> item.id }, items),
                span = GridSpanFn({ _, _, _ -> GridItemSpan(1) }, items),
                contentType = GridContentTypeFn(items),
                itemContent = { index -> itemContent(this, index) },
            )
            item(key = "footer", span = { GridItemSpan(maxLineSpan) }) { footer(this) }
        }
    }
    if (showMore.value) {
        SuchaDialog(
            onDismiss = { showMore.value = false },
            title = { Text("我的商城") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    listOf(
                        "我的订单" to "mall/orders", "购物车" to "mall/cart", "我的收藏" to "mall/collect",
                        "浏览足迹" to "mall/browse", "收货地址" to "mall/address", "电子发票" to "mall/invoice",
                    ).forEach { (label, route) ->
                        MallTextPill(label) { showMore.value = false; onOpenRoute(route) }
                    }
                }
            },
        )
    }
}

/** The tab's header: search field and button, then the shortcut pills. */
@Composable
fun MallHeader(
    keyword: String,
    onKeyword: (String) -> Unit,
    onSearch: () -> Unit,
    onOpenOrders: () -> Unit,
    onOpenCollect: () -> Unit,
    onOpenKefu: () -> Unit,
    onOpenMine: () -> Unit,
    onOpenAddress: () -> Unit,
    onOpenBrowse: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().statusBarsPadding().padding(top = 12.dp, bottom = 4.dp)) {
        Text("智查商城", color = SBText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            val shape = RoundedCornerShape(50)
            Box(
                Modifier.weight(1f).height(42.dp).clip(shape).background(GlassField).border(1.dp, GlassStroke, shape)
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                if (keyword.isEmpty()) Text("搜索商品", color = SBFaint, fontSize = 14.sp)
                BasicTextField(
                    value = keyword, onValueChange = onKeyword, singleLine = true,
                    textStyle = TextStyle(color = SBText, fontSize = 14.sp), cursorBrush = SolidColor(SBCyan),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Spacer(Modifier.width(10.dp))
            MallNeonButton("搜索", Modifier.width(76.dp), onClick = onSearch)
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MallTextPill("订单", onClick = onOpenOrders)
            MallTextPill("收藏", onClick = onOpenCollect)
            MallTextPill("足迹", onClick = onOpenBrowse)
            MallTextPill("地址", onClick = onOpenAddress)
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MallTextPill("客服", onClick = onOpenKefu)
            MallTextPill("我的", onClick = onOpenMine)
        }
    }
}

/** One goods card of the grid: picture, name, price and sales. */
@Composable
fun GoodsCard(item: GoodsItem, index: Int, onClick: () -> Unit) {
    MallHudCard(shape = RoundedCornerShape(16.dp), padding = 10.dp, onClick = onClick) {
        Box(Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(12.dp)).background(GlassField)) {
            if (item.pic.isNotBlank()) AssetImage(item.pic, Modifier.fillMaxSize())
        }
        Spacer(Modifier.height(8.dp))
        Text(item.name, color = SBText, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.Bottom) {
            MallPrice(item.price, fontSize = 16f)
            Spacer(Modifier.weight(1f))
            Text("已售${item.saleNum}", color = SBFaint, fontSize = 11.sp)
        }
    }
}

/** The grid's last row: loading, or the end of the list. */
@Composable
fun GridFooter(loading: Boolean, noMore: Boolean) {
    Box(Modifier.fillMaxWidth().padding(vertical = 14.dp), contentAlignment = Alignment.Center) {
        when {
            loading -> Text("加载中…", color = SBFaint, fontSize = 12.sp)
            noMore -> Text("— 没有更多了 —", color = SBFaint, fontSize = 12.sp)
        }
    }
}
