/*
 * Renders the home screen: a background image, a scrolling column of sections driven by
 * HomeViewModel's state flow, and a kefu icon overlaid at the top right. HomeScreen collects the
 * state once and passes both the view model and the state snapshot down to the section
 * composables. It picks the car-info or no-car body by showCarInfo, and the video or other section
 * by tabIndex. Menu entries are laid out four per row, either as a plain grid or as pages of eight
 * with indicator dots. Oil-price cells use the sign of each rate string to pick an icon, a prefix
 * and a color.
 */
package com.caldavia.sucha.ui.home

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import com.caldavia.sucha.core.net.OilPrice
import com.caldavia.sucha.model.MenuItem
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.SectionTitle
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.theme.SuchaBg
import com.caldavia.sucha.ui.theme.SuchaBlueLight
import com.caldavia.sucha.ui.theme.SuchaCardBg
import com.caldavia.sucha.ui.theme.SuchaText

@Composable
fun HomeScreen(
    onOpenMenu: (MenuItem) -> Unit,
    onOpenKefu: () -> Unit,
    onRequireLogin: () -> Unit,
    onOpenVideo: (String) -> Unit,
    isLogin: Boolean
) {
    // Read here because LocalContext is only reachable in composable scope; the context is handed
    // to VipBanner.
    val ctx = LocalContext.current
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so
    // recompositions keep reusing the same HomeViewModel.
    val vm: HomeViewModel = viewModel()
    // collectAsState subscribes to the flow, and each emission recomposes this function with the
    // new snapshot.
    val state by vm.state.collectAsState()
    StatusBarAppearance(darkIcons = true)

    Box(Modifier.fillMaxSize().background(SuchaBg)) {
        // Drawn first inside the Box, so the list in the following Column paints over it.
        AssetImage("static/home/homeBg.png", modifier = Modifier.fillMaxWidth().height(269.dp), contentScale = ContentScale.FillWidth)

        Column(Modifier.fillMaxSize()) {
            // Pushes the list's start 194dp down, so the list overlaps only the lower 75dp (269 -
            // 194) of the 269dp background image.
            Spacer(Modifier.height(194.dp))
            // The 92dp bottom padding lets the last item scroll above the bottom 92dp of the
            // screen.
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 92.dp)) {
                item { HomeHeader(vm, onOpenMenu, state) }
                // The car-info branch adds two list items; the no-car branch adds one.
                if (state.showCarInfo) {
                    item { CarInfoHeader(vm, onOpenMenu) }
                    item { CarInfoBody(vm, onOpenMenu, state) }
                } else {
                    item { NoCarBody(vm, onOpenMenu, state) }
                }
                item { VipBanner(isLogin, onRequireLogin, vm, ctx) }
                item { MenuSection(vm, state) }
                // Only index 0 shows VideoSection; every other value, including out-of-range ones,
                // falls through to OtherSection.
                if (state.tabIndex == 0) item { VideoSection(state, onOpenVideo) } else item { OtherSection(state) }
            }
        }

        // Declared after the Column in the same Box, so it draws on top of the list and receives
        // taps there first.
        Box(
            Modifier.align(Alignment.TopEnd)
                .padding(top = 50.dp, end = 24.dp)
                .size(21.5.dp)
                .clickable { onOpenKefu() }
        ) {
            AssetImage("static/home/kefu.png", modifier = Modifier.fillMaxSize())
        }
    }
}

@Composable
private fun FeatureCard(title: String, content: @Composable () -> Unit) {
    // Modifier order matters: the first paddings act as outer margins, clip and background shape
    // the card, and the last padding insets the content inside the card.
    Column(
        Modifier.padding(horizontal = 15.dp)
            .padding(bottom = 14.dp)
            .fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(SuchaCardBg)
            .padding(top = 16.dp, bottom = 9.dp)
    ) {
        SectionTitle(title, Modifier.padding(start = 16.dp).padding(bottom = 9.dp))
        content()
    }
}

@Composable
private fun MenuGrid(state: HomeUiState, list: List<MenuItem>, onOpenMenu: (MenuItem) -> Unit) {
    Column(Modifier.padding(horizontal = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Splits the list into rows of four; for example, 10 items give rows of 4, 4 and 2, and an
        // empty list gives no rows.
        list.chunked(4).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                row.forEach { item -> Box(Modifier.weight(1f)) { MenuCell(item) { onOpenMenu(item) } } }
                // Fills short rows with weighted spacers, so a row of 2 cells keeps each cell at a
                // quarter of the width instead of stretching to halves.
                repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun MenuCell(item: MenuItem, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(bottom = 16.dp).clickable(onClick = onClick), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Box {
            AssetImage(item.icon, Modifier.size(52.dp))
            // Free items get a badge pushed 6dp right and 4dp up past the icon's top-right corner.
            if (item.free) Box(Modifier.align(Alignment.TopEnd).offset(6.dp, (-4).dp).background(SuchaBlueLight, RoundedCornerShape(8.dp)).padding(horizontal = 6.dp, vertical = 1.dp)) { Text("限免", color = Color.White, fontSize = 10.5.sp) }
        }
        Spacer(Modifier.height(6.dp))
        Text(item.displayName, color = SuchaText, fontSize = 14.sp)
    }
}

@Composable
private fun CarPager(list: List<MenuItem>, onOpen: (MenuItem) -> Unit) {
    // Returns before any remember call, so an empty list renders nothing and creates no pager
    // state.
    if (list.isEmpty()) return
    // Recomputed only when the list changes; for example, 19 items give pages of 8, 8 and 3.
    val pages = remember(list) { list.chunked(8) }
    // pageCount is a lambda, so the pager reads pages.size whenever it needs the count.
    val state = rememberPagerState(pageCount = { pages.size })
    Column(Modifier.fillMaxWidth()) {
    // Each page holds at most eight items, that is two rows of four, inside the fixed 186dp
    // height.
    HorizontalPager(state = state, modifier = Modifier.fillMaxWidth().height(186.dp)) { idx ->
        Column(Modifier.padding(horizontal = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            pages[idx].chunked(4).forEach { row ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    row.forEach { item -> Box(Modifier.weight(1f)) { MenuCell(item) { onOpen(item) } } }
                    // Pads the last row of a page the same way MenuGrid does, so partial rows keep
                    // quarter-width cells.
                    repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
        // Page indicator dots
        if (pages.size > 1) {
            Row(Modifier.fillMaxWidth().padding(top = 6.dp, bottom = 4.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                // Reads state.currentPage, so the dots recompose as the page changes; the current
                // dot widens to 14dp and takes the accent color, and the rest stay 6dp.
                repeat(pages.size) { i ->
                    Box(Modifier.padding(horizontal = 3.dp).size(if (i == state.currentPage) 14.dp else 6.dp, 6.dp).clip(RoundedCornerShape(3.dp)).background(if (i == state.currentPage) SuchaBlueLight else Color(0xFFC9DDEA)))
                }
            }
        }
    }
}

@Composable
private fun HomeTabRow(tab: Int, price: OilPrice?, updateText: String, provinces: List<String>, onSelectTab: (Int) -> Unit, onSelectProvince: (String) -> Unit) {
    // Local UI state: it survives recomposition but is not stored in the view model; it is cleared
    // on dismiss or on selection.
    var openProvince by remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().padding(horizontal = 25.dp).padding(bottom = 15.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        HomeTabItem(selected = tab == 0, label = "使用教程", icon = "static/home/shiyongjiaocheng.png") { onSelectTab(0) }
        Spacer(Modifier.width(9.dp))
        HomeTabItem(selected = tab == 1, label = "今日油价", icon = "static/home/jinriyoujia.png") { onSelectTab(1) }
        Spacer(Modifier.weight(1f))
        // The update date and the province chip appear only while tab 1 is selected.
        if (tab == 1) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // With no price loaded, "--" stands in for the date before the suffix.
                Text("${price?.updateDate ?: "--"}更新", color = Color(0xFF5A7189), fontSize = 11.sp)
                Spacer(Modifier.width(8.dp))
                AssetImage("static/home/weizhi.png", Modifier.size(10.dp, 14.5.dp))
                Spacer(Modifier.width(4.dp))
                Box {
                    Row(
                        modifier = Modifier.height(20.dp).clip(RoundedCornerShape(12.dp)).background(SuchaBlueLight).padding(horizontal = 11.dp).clickable { openProvince = true },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Text(updateText, color = Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.width(2.dp))
                        AssetImage("static/home/xiangshangsanjiao.png", Modifier.size(7.5.dp, 4.5.dp))
                    }
                    // Placed in the same Box as the chip, so the menu anchors to it.
                    DropdownMenu(expanded = openProvince, onDismissRequest = { openProvince = false }) {
                        // Closes the menu before reporting the chosen province to the caller.
                        provinces.forEach { p -> DropdownMenuItem(text = { Text(p) }, onClick = { openProvince = false; onSelectProvince(p) }) }
                    }
                }
            }
        }
    }
}

@Composable
private fun HomeTabItem(selected: Boolean, label: String, icon: String, onClick: () -> Unit) {
    Box(Modifier.clickable(onClick = onClick)) {
        // The selected tab shows its image; an unselected tab shows its text label.
        if (selected) AssetImage(icon, Modifier.size(56.dp, 18.5.dp))
        else Text(label, color = SuchaText, fontSize = 11.5.sp)
    }
}

@Composable
private fun OilPriceCard(price: OilPrice?) {
    Row(
        Modifier.padding(horizontal = 15.dp).padding(bottom = 12.dp)
            .fillMaxWidth().height(97.dp).clip(RoundedCornerShape(10.dp)).background(SuchaCardBg)
            .padding(top = 16.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null price passes empty strings, which OilColumn renders as a "--" price and a "0.00元"
        // rate.
        OilColumn("92#", price?.oil92 ?: "", price?.oil92Rate ?: "", Modifier.weight(1f))
        OilColumn("95#", price?.oil95 ?: "", price?.oil95Rate ?: "", Modifier.weight(1f))
        OilColumn("98#", price?.oil98 ?: "", price?.oil98Rate ?: "", Modifier.weight(1f))
    }
}

@Composable
private fun OilColumn(label: String, price: String, rate: String, modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = SuchaText, fontSize = 14.sp)
        Spacer(Modifier.height(7.dp))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
            // Null for non-numeric text such as "" or "-". Kotlin accepts a leading "+", so
            // "+0.15" parses to 0.15.
            val numRate = rate.toDoubleOrNull()
            // Zero and unparseable rates share the unchanged icon; only the sign of a parsed value
            // selects the up or down icon.
            val iconPath = when {
                numRate == null -> "static/home/youjiaweibian.png"
                numRate > 0 -> "static/home/youjiashangzhang.png"
                numRate < 0 -> "static/home/youjiajiangjia.png"
                else -> "static/home/youjiaweibian.png"
            }
            AssetImage(iconPath, Modifier.size(14.dp, 8.dp))
            Spacer(Modifier.width(2.dp))
            // For example, "0.15" and "+0.15" both become "+0.15元" (removePrefix avoids a doubled
            // "+"), "-0.1" stays "-0.1元", and "" or "-" become "0.00元".
            val rateText = when {
                rate.isEmpty() || rate == "-" -> "0.00元"
                numRate != null && numRate > 0 -> "+${rate.removePrefix("+")}元"
                else -> "${rate}元"
            }
            // A rise is red, a fall is green, and zero or unparseable rates use the dark text
            // color.
            val rateColor = when {
                numRate == null -> Color(0xFF0B1F33)
                numRate > 0 -> Color(0xFFDC2626)
                numRate < 0 -> Color(0xFF0F9D76)
                else -> Color(0xFF0B1F33)
            }
            Text(rateText, color = rateColor, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, lineHeight = 16.sp)
        }
        Spacer(Modifier.height(7.dp))
        // ifBlank also catches whitespace-only prices, so anything without visible digits shows
        // "￥--".
        Text("￥${price.ifBlank { "--" }}", color = SuchaText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}
