/*
 * Builds the app's main shell: a full-screen Box shows one of four tab screens chosen by a saved
 * integer index, lays a 190dp fade-to-opaque gradient over the bottom, and floats a custom tab bar
 * above that. The index lives only in MainScreen. The tab bar and the home and guardian screens
 * change it through index callbacks, and the other navigation callbacks pass to the tab screens
 * unchanged. The bar collects the pending list from AuthzPendingStore to draw a count badge on the
 * second and fourth tabs. It also runs an endless light sweep along its top edge.
 */
package com.caldavia.sucha.ui.main

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.authz.AuthzPendingStore
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.home.HomeQueryScreen
import com.caldavia.sucha.ui.mine.MineScreen
import com.caldavia.sucha.ui.tabs.GuardianTab
import com.caldavia.sucha.ui.tabs.MallTab
import com.caldavia.sucha.ui.theme.GlassBarGradient
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaPurple
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.TabBarShape

// 底部 4 个 Tab：图标、选中图标、标签
private val TAB_SPECS = listOf(
    TabSpec("static/tech/tab/chaxun.png", "static/tech/tab/chaxun-sel.png", "\u67e5\u8be2"),
    TabSpec("static/tech/tab/shouhu.png", "static/tech/tab/shouhu-sel.png", "\u5b88\u62a4"),
    TabSpec("static/tech/tab/shangcheng.png", "static/tech/tab/shangcheng-sel.png", "\u5546\u57ce"),
    TabSpec("static/tech/tab/wode.png", "static/tech/tab/wode-sel.png", "\u6211\u7684"),
)

/**
 * MainScreen — 主壳 + 透明底浮动 Tab 栏。
 *
 * 按当前 Tab 切换内容，底部叠加一层渐变遮罩与浮动的 [SuchaTabBar]。
 */
@Composable
fun MainScreen(
    onOpenPlaceholder: (title: String) -> Unit,
    onOpenRoute: (route: String) -> Unit,
    onOpenLogin: () -> Unit,
    onLoggedOut: () -> Unit,
    onOpenKefu: () -> Unit,
) {
    val context = LocalContext.current
    // rememberSaveable keeps the selected tab across recomposition and saved-instance restore,
    // starting at 0 (the first tab). Each writer here sets it directly to an index. Nothing clamps
    // the value, so any integer a callback passes is stored as is.
    var currentTab by rememberSaveable { mutableIntStateOf(0) }

    // 占满全屏，底部居中叠加渐变遮罩与浮动 tab 栏
    Box(modifier = Modifier.fillMaxSize()) {
        // Only the branch for the current index is composed, so switching tabs drops the previous
        // screen from composition. Indices 0, 1 and 2 have their own screens, and every other
        // value, including 3, falls through to MineScreen.
        when (currentTab) {
            // Arguments are passed positionally, so their order must match HomeQueryScreen's
            // parameter list. The last lambda lets the home screen jump to another tab by writing
            // currentTab.
            0 -> HomeQueryScreen(
                onOpenRoute,
                onOpenPlaceholder,
                onOpenKefu,
                onOpenLogin,
                { idx -> currentTab = idx },
            )

            // GuardianTab also gets a tab-switch lambda, plus a lambda that always routes to
            // "guardian/detail" through onOpenRoute.
            1 -> GuardianTab(
                onOpenRoute,
                onOpenPlaceholder,
                { idx -> currentTab = idx },
                { onOpenRoute("guardian/detail") },
            )

            // MallTab receives no tab-switch callback, so from this tab only the bar can change
            // currentTab.
            2 -> MallTab(
                onOpenPlaceholder,
                onOpenRoute,
                onOpenKefu,
            )

            else -> MineScreen(
                onOpenRoute,
                onOpenPlaceholder,
                onOpenLogin,
                onLoggedOut,
                onOpenKefu,
            )
        }

        // 底部渐变遮罩：透明 → 浅色，垫在浮动 tab 栏下方
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(190.dp)
                .background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.45f to Color(0x99EAF4FB),
                        0.75f to Color(0xE6EAF4FB),
                        1f to Color(0xFFEAF4FB),
                    ),
                ),
        )

        // 浮动 tab 栏
        SuchaTabBar(
            selectedIndex = currentTab,
            onSelect = { index -> currentTab = index },
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

/**
 * Draws the floating 64dp bar with one equal-width item per TAB_SPECS entry. It holds no selection
 * state: selectedIndex comes from the caller and each click only reports its index through
 * onSelect. The bar recomposes whenever the pending list emits a new value.
 */
@Composable
private fun SuchaTabBar(
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // 取 pending 数量，驱动守护 / 我的 tab 的红点 badge
    val pendingList by AuthzPendingStore.pending.collectAsState()
    // The pending list drives the badge. A new list from AuthzPendingStore.pending recomposes the
    // bar with the updated count.
    val pendingCount = pendingList.size

    // 顶部流光：从左向右循环扫过
    val flowTx = rememberInfiniteTransition(label = "tabBarFlow")

    // X 轴：-0.25 → 1.25（按宽度比例），每轮从左侧重新开始
    val flowX by flowTx.animateFloat(
        initialValue = -0.25f, targetValue = 1.25f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 4200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "tabBarFlowX",
    )

    // 使用 navigationBarsPadding，使 tab 栏避开系统导航栏
    Box(
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding() // 根据导航栏高度动态留白
            .padding(start = 14.dp, end = 14.dp, bottom = 6.dp),
    ) {
        // The same shape feeds shadow, clip and border, so the shadow outline, the clipped glass
        // fill and the 1dp border line up.
        val tabBarShape = TabBarShape
        // Highlight shape for each item. Each item is 64dp minus 2×7dp padding = 50dp tall, so
        // 19dp corners give a rounded rectangle rather than a full pill.
        val iconShape = RoundedCornerShape(19.dp)
        // Modifier order matters here. The shadow comes before clip with clip = false so it can
        // spread outside the shape. Background and border are then drawn inside the clip, and
        // drawBehind paints its lines above them. Horizontal padding comes last, so the draw
        // lambda sees the full bar width and only the items are inset by 5dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .shadow(
                    elevation = 26.dp,
                    shape = tabBarShape,
                    clip = false,
                    ambientColor = Color(0x260B1F33),
                    spotColor = Color(0x260B1F33),
                )
                .clip(tabBarShape)
                .background(GlassBarGradient)
                .border(
                    width = 1.dp,
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color(0x400891B2), // 25%
                            Color(0x2E4F46E5), // 18%
                            Color(0x66FFFFFF), // 40%
                        ),
                    ),
                    shape = tabBarShape,
                )
                .drawBehind {
                    // W is the full bar width in pixels, because the 5dp padding is applied after
                    // this modifier. The static top line spans 6% to 94% of W and fades out at
                    // both ends.
                    val W = size.width

                    // 【顶部轨迹线】
                    drawLine(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                Color.Transparent,
                                SuchaCyan.copy(alpha = 0.3f),
                                SuchaPurple.copy(alpha = 0.2f),
                                Color.Transparent
                            )
                        ),
                        start = Offset(W * 0.06f, 0f),
                        end = Offset(W * 0.94f, 0f),
                        strokeWidth = 1f
                    )

                    // 【流动光带】两端渐隐
                    val cx = flowX * W
                    // flowX runs from -0.25 to 1.25, so the band centre cx travels from -0.25W to
                    // 1.25W. For example, with W = 1000px the centre moves from -250px to 1250px,
                    // and the band starts and ends its sweep outside the clipped bar. At 3x
                    // density the half width is 138px, so at flowX = 0.5 the band covers
                    // 362..638px.
                    val waveHalfWidth = 46.dp.toPx() // 光带单边宽度

                    // The gradient's startX/endX equal the line's endpoints, so the cyan peak sits
                    // at cx and fades to transparent at both ends. flowX is read inside the draw
                    // lambda, so each animation frame redraws the line. The 4200ms FastOutSlowIn
                    // tween with Restart makes each pass speed up, slow down, then jump back to
                    // the left.
                    drawLine(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                Color.Transparent,
                                SuchaCyan.copy(alpha = 0.55f),
                                Color.Transparent
                            ),
                            startX = cx - waveHalfWidth,
                            endX = cx + waveHalfWidth
                        ),
                        start = Offset(cx - waveHalfWidth, 0f),
                        end = Offset(cx + waveHalfWidth, 0f),
                        strokeWidth = 1.4.dp.toPx()
                    )

                    // 【底部低对比影子线】
                    drawLine(
                        color = Color(0x140B1F33), // 8% 暗色
                        start = Offset(W * 0.1f, size.height - 1f),
                        end = Offset(W * 0.9f, size.height - 1f),
                        strokeWidth = 1f
                    )
                }
                .padding(horizontal = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each spec gets weight(1f), so the four items share the row width equally. An item is
            // selected when its position equals selectedIndex, so a selectedIndex outside 0..3
            // highlights no item.
            TAB_SPECS.forEachIndexed { index, spec ->
                val selected = selectedIndex == index

                // 选中态：背景、边框与发光随 selectedIndex 切换做过渡
                val tabBg by animateColorAsState(
                    targetValue = if (selected) Color(0x140891B2) else Color.Transparent,
                    animationSpec = tween(220),
                    label = "tabItemBg$index"
                )
                // The border colour fades between transparent and about 25% cyan over 220ms,
                // alongside the background fade above. The labels include the index so each item's
                // animations stay distinct.
                val tabBorder by animateColorAsState(
                    targetValue = if (selected) Color(0x400891B2) else Color.Transparent,
                    animationSpec = tween(220),
                    label = "tabItemBorder$index"
                )
                // The glow alpha animates from 0 to 0.16 and tints the item shadow. The shadow
                // elevation itself switches at once between 12dp and 0dp, so only the colour
                // fades.
                val tabGlow by animateFloatAsState(
                    targetValue = if (selected) 0.16f else 0f,
                    animationSpec = tween(220),
                    label = "tabItemGlow$index"
                )

                // The 7dp vertical padding insets the highlight inside the bar. The shadow again
                // comes before the clip. The clickable uses a remembered interaction source and no
                // indication, so there is no ripple; the animated selection is the only feedback.
                // Tapping an already selected item still calls onSelect with the same index.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(vertical = 7.dp)
                        .shadow(
                            elevation = if (selected) 12.dp else 0.dp,
                            shape = iconShape,
                            clip = false,
                            ambientColor = SuchaCyan.copy(alpha = tabGlow),
                            spotColor = SuchaCyan.copy(alpha = tabGlow),
                        )
                        .clip(iconShape)
                        .background(tabBg)
                        .border(0.8.dp, tabBorder, iconShape)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { onSelect(index) },
                        ),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // A centred Box stacks the halo, the icon and the badge on top of each other
                    // in that order.
                    Box(contentAlignment = Alignment.Center) {
                        // 选中态时在图标背后铺一个"光圈"
                        if (selected) {
                            // The halo is composed only for the selected item, in a 26dp box
                            // behind the icon.
                            Box(
                                modifier = Modifier
                                    .size(26.dp)
                                    .drawBehind {
                                        // r = 0.72 × 26dp ≈ 18.7dp, which is larger than the box's
                                        // 13dp half size. The circle therefore spills past the
                                        // 26dp box, limited only by the item's iconShape clip.
                                        val r = size.minDimension * 0.72f
                                        // The gradient radius equals the circle radius, so the
                                        // tint reaches full transparency exactly at the circle
                                        // edge and shows no hard rim.
                                        drawCircle(
                                            brush = Brush.radialGradient(
                                                colors = listOf(
                                                    SuchaCyan.copy(alpha = 0.16f),
                                                    Color.Transparent
                                                ),
                                                center = center,
                                                radius = r
                                            ),
                                            radius = r,
                                            center = center
                                        )
                                    }
                            )
                        }

                        // 图标
                        AssetImage(
                            if (selected) spec.selectedIcon else spec.icon,
                            Modifier.size(if (selected) 24.dp else 22.dp),
                        )

                        // 守护 / 我的 Tab 红点角标（叠加在图标上方）
                        if ((index == 1 || index == 3) && pendingCount > 0) {
                            // The 16dp red dot is shifted 13dp right and 9dp up from the icon's
                            // centred position. The second and fourth items both show the same
                            // count.
                            Box(
                                modifier = Modifier
                                    .offset(x = 13.dp, y = (-9).dp)
                                    .size(16.dp)
                                    .clip(CircleShape)
                                    .background(SuchaRed),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The count is capped for display: 12 pending shows "9+" and 9
                                // shows "9". A count of 0 never reaches here because of the guard
                                // above.
                                Text(
                                    text = if (pendingCount > 9) "9+" else "$pendingCount",
                                    color = Color.White,
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1,
                                )
                            }
                        }
                    }

                    // Fixed 2dp gap between the icon stack and the label. The icon grows from 22dp
                    // to 24dp when selected.
                    Spacer(modifier = Modifier.height(2.dp))

                    // 标签
                    Text(
                        text = spec.label,
                        color = if (selected) SuchaCyanDeep else SuchaGrayText,
                        fontSize = 11.5.sp,
                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                        letterSpacing = 0.4.sp,
                        lineHeight = 16.sp,
                    )

                    // 选中态下方 14.dp 宽的渐变短线
                    if (selected) {
                        // The selected item gains this 2dp spacer and a 2dp underline, making its
                        // content 4dp taller. Arrangement.Center re-centres the column, so the
                        // icon and label shift up slightly on selection.
                        Spacer(modifier = Modifier.height(2.dp))
                        // The 14dp underline is clipped to 1dp rounded corners and filled with a
                        // cyan-deep to purple horizontal gradient.
                        Box(
                            modifier = Modifier
                                .width(14.dp)
                                .height(2.dp)
                                .clip(RoundedCornerShape(1.dp))
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(
                                            SuchaCyanDeep,
                                            SuchaPurple,
                                        ),
                                    ),
                                ),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Builds and immediately shows a toast with LENGTH_SHORT duration on the given context.
 */
private fun toastSafe(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
