package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.core.net.GoodsDetail
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.tech.MonoText
import com.caldavia.sucha.ui.tech.cutCornerShape

/**
 * Goods detail: pictures, price, one choice per spec (each change asks for the SKU), quantity,
 * favourite, add to cart and buy now (the goods at the chosen SKU's prices, the SKU id and the
 * quantity). Logged out, it offers the login page instead.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun GoodsDetailScreen(
    goodsId: Long,
    onBack: () -> Unit,
    onOpenLogin: () -> Unit,
    onOpenKefu: () -> Unit,
    onBuyNow: (GoodsDetail, Long, Int) -> Unit,
) {
    StatusBarAppearance(true)
    val ctx = LocalContext.current
    val vm: GoodsDetailViewModel = viewModel()
    val state by vm.state.collectAsState()
    LaunchedEffect(goodsId) { vm.load(goodsId) }
    val detail = state.detail

    Box(Modifier.fillMaxSize()) {
        MallBackdrop()
        Column(Modifier.fillMaxSize()) {
            MallHudTopBar("商品详情", "GOODS.DETAIL", onBack) {
                MallGlassIconButton("static/shangcheng/kefu.png") { onOpenKefu() }
            }
            when {
                state.needLogin -> Box(Modifier.weight(1f)) {
                    MallEmpty("请先登录", "登录后查看商品详情", "static/tech/tab/shangcheng.png", "去登录", onOpenLogin)
                }
                state.loading && detail == null -> Box(Modifier.weight(1f)) { MallLoading("商品加载中…") }
                detail == null -> Box(Modifier.weight(1f)) {
                    MallEmpty("商品加载失败", state.errorMessage ?: "", "static/tech/tab/shangcheng.png", "重新加载", { vm.load(goodsId) })
                }
                else -> {
                    val sku = state.sku
                    val price = sku?.price?.ifBlank { null } ?: detail.price
                    val marketingPrice = sku?.marketingPrice?.ifBlank { null } ?: detail.marketingPrice
                    val stock = sku?.stock ?: detail.stock
                    Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                        val pic = (sku?.pic?.ifBlank { null } ?: detail.pic).ifBlank { detail.gallery.substringBefore(',').trim() }
                        Box(
                            Modifier.padding(horizontal = 18.dp).fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(18.dp))
                                .background(GlassField),
                        ) { if (pic.isNotBlank()) AssetImage(pic, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
                        Spacer(Modifier.height(12.dp))
                        MallHudCard(Modifier.padding(horizontal = 18.dp, vertical = 6.dp)) {
                            Row(verticalAlignment = Alignment.Bottom) {
                                MallPrice(price, fontSize = 24f)
                                if (marketingPrice.isNotBlank() && marketingPrice != price) {
                                    Spacer(Modifier.width(8.dp))
                                    Text("¥$marketingPrice", color = SBFaint, fontSize = 12.sp, textDecoration = TextDecoration.LineThrough)
                                }
                                Spacer(Modifier.weight(1f))
                                Text("已售${detail.saleNum}", color = SBFaint, fontSize = 12.sp)
                            }
                            Spacer(Modifier.height(4.dp))
                            Text("会员价 ¥$price", color = SBGold, fontSize = 12.sp)
                            Spacer(Modifier.height(8.dp))
                            Text(detail.name, color = SBText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                        }
                        detail.attrList.forEachIndexed { attrIndex, attr ->
                            MallSectionCard("", attr.attrName) {
                                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                    attr.values.forEachIndexed { valueIndex, value ->
                                        SpecChip(
                                            value.valueName.ifBlank { value.value },
                                            state.selectedSpecs[attrIndex] == valueIndex,
                                        ) { vm.selectSpec(attrIndex, valueIndex, detail) }
                                    }
                                }
                            }
                        }
                        MallSectionCard("", "购买数量") {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("库存 $stock", color = SBFaint, fontSize = 12.sp)
                                Spacer(Modifier.weight(1f))
                                SpecChip("−", false) { vm.changeQuantity(-1, stock) }
                                Box(Modifier.width(40.dp), contentAlignment = Alignment.Center) {
                                    MonoText("${state.quantity}", SBText, 14f, FontWeight.Bold)
                                }
                                SpecChip("＋", false) { vm.changeQuantity(1, stock) }
                            }
                        }
                        Spacer(Modifier.height(24.dp))
                    }
                    MallBottomBar {
                        MallTextPill(if (state.collected) "已收藏" else "收藏", active = state.collected) {
                            vm.toggleCollect { toast(ctx, it) }
                        }
                        Spacer(Modifier.width(10.dp))
                        MallOutlineButton("加入购物车", Modifier.weight(1f)) { vm.addToCart { toast(ctx, it) } }
                        Spacer(Modifier.width(10.dp))
                        MallNeonButton("立即购买", Modifier.weight(1f)) {
                            onBuyNow(detail.copy(price = price, originalPrice = marketingPrice), sku?.skuId ?: 0L, state.quantity)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SpecChip(text: String, selected: Boolean, onClick: () -> Unit) {
    val shape = cutCornerShape(8.dp, 3.dp)
    Box(
        Modifier.clip(shape).background(if (selected) SBCyan.copy(alpha = 0.12f) else GlassField)
            .border(1.dp, if (selected) SBCyan else GlassStroke, shape).clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = if (selected) SBCyan else SBText, fontSize = 13.sp) }
}
