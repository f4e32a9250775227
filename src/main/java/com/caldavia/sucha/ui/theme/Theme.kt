/*
 * Defines the app's shared look as top-level values: ARGB colors, gradient brushes, corner shapes,
 * Material color schemes and typography, plus a few drawing helpers. Many constants reuse the same
 * ARGB value under different names, and the schemes and brushes refer back to the named colors.
 * SuchaTheme applies one of the two schemes and the typography through MaterialTheme. hudCutShape
 * builds its outline from the measured size each time it is asked. The two shadow modifiers pass
 * one color to both the ambient and spot shadow, and rpx converts by halving the value into dp.
 */
package com.caldavia.sucha.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.ranges.coerceIn

// ========================= 苏查颜色体系 =========================

val SuchaBg = Color(0xFFCFE3F4)
val SuchaBg2 = Color(0xFFDCEBF7)
val SuchaBgDeep = Color(0xFFB7D3EA)
/**
 * The three HUD page colors feed DeepSpaceGradient from top to bottom; the middle and bottom
 * values equal SuchaBg and SuchaBgDeep.
 */
val SuchaHudPageTop = Color(0xFFD8EAF7)
val SuchaHudPageMid = Color(0xFFCFE3F4)
val SuchaHudPageBottom = Color(0xFFB7D3EA)
val SuchaCardBg = Color(0xFFFBFDFF)
val SuchaCardBg2 = Color(0xFFEDF6FD)
val SuchaFieldBg = Color(0xFFE2EFF9)
val SuchaText = Color(0xFF07182B)
val SuchaSubText = Color(0xFF3F566D)
val SuchaGrayText = Color(0xFF6C8398)
val SuchaDivider = Color(0xFFD3E4F5)
val SuchaBorder = Color(0xFFC3DDF7)

val SuchaBlue = Color(0xFF0A84FF)
val SuchaBlueLight = Color(0xFF4DA3FF)
val SuchaBlueDeep = Color(0xFF0868CC)
val SuchaBlueSoft = Color(0xFFE6F0FF)
/**
 * SuchaCyan has the same value as SuchaBlue, so primary and secondary in LightColors resolve to
 * one color.
 */
val SuchaCyan = Color(0xFF0A84FF)
val SuchaCyanDeep = Color(0xFF0A6FD6)
val SuchaPurple = Color(0xFF7C5CFA)
val SuchaCyanSoft = Color(0xFFE3F1FF)
val SuchaGreen = Color(0xFF10C48F)
val SuchaGreenDeep = Color(0xFF079A6F)
val SuchaOrange = Color(0xFF9A4406)
val SuchaGold = Color(0xFFC99A2E)
val SuchaRed = Color(0xFFF0445C)
val SuchaOrangeHot = Color(0xFFF26B1D)
val SuchaRedSoft = Color(0xFFFFE4E8)
val SuchaGreenSoft = Color(0xFFE2F8F1)
val SuchaGoldSoft = Color(0xFFF9F0DC)
val SuchaPurpleDeep = Color(0xFF6B4CF0)
val SuchaPurpleSoft = Color(0xFFEFEAFF)

/**
 * SuchaHudDim, SuchaHudTextDim and SuchaGrayText share one value, so changing one name does not
 * change the others.
 */
val SuchaHudDim = Color(0xFF6C8398)
/**
 * The leading byte of each Color literal is alpha, so these HUD values are translucent tints of
 * the brand blue or the text color. SuchaHudLine is also the last stop of NeonBorder.
 */
val SuchaHudLine = Color(0x3D0A84FF)
val SuchaGridLine = Color(0x1607182B)
val SuchaHudCard = Color(0xFAFFFFFF)
val SuchaHudCard2 = Color(0xF2FFFFFF)
val SuchaHudCorner = Color(0x800A84FF)
val SuchaHudGrid = Color(0x1607182B)
val SuchaHudScan = Color(0x1A0A84FF)
val SuchaHudCyan = Color(0x400A84FF)
val SuchaHudPurple = Color(0x347C5CFA)
val SuchaHudTextDim = Color(0xFF6C8398)
val SuchaTactical = Color(0xFF4E6A80)

// ========================= 玻璃主题追加色 =========================
val GlassFill = Color(0xFAFFFFFF)          // 透光玻璃卡片底
/**
 * GlassFill and GlassFillSoft repeat SuchaHudCard and SuchaHudCard2, and together they make up
 * GlassCardGradient.
 */
val GlassFillSoft = Color(0xF2FFFFFF)      // 二级玻璃卡片底
val GlassFillStrong = Color(0x1F0A84FF)    // 强调玻璃底
val GlassInner = Color(0x110A84FF)         // 内层玻璃色
val GlassBorder = Color(0x330A84FF)        // 玻璃描边
val GlassBorderStrong = Color(0x520A84FF)  // 强玻璃描边
val GlassHighlight = Color(0x66FFFFFF)     // 玻璃高光

val AuroraCyanGlow = Color(0x1F0A84FF)
val AuroraPurpleGlow = Color(0x1F7C5CFA)

// ========================= 渐变 =========================
val BrandGradient = Brush.linearGradient(listOf(SuchaBlue, Color(0xFF00BFDF)))
/**
 * The linear brushes here set no start or end, so Compose draws them diagonally from the top-left
 * to the bottom-right of the painted bounds. The vertical variant instead runs top to bottom.
 */
val BrandGradientVertical = Brush.verticalGradient(listOf(SuchaBlue, Color(0xFF00BFDF)))
val DeepBrandGradient = Brush.linearGradient(listOf(SuchaBlueDeep, SuchaBlue))
val WarmGradient = Brush.linearGradient(listOf(SuchaGold, Color(0xFFB45309)))
val GoldGradient = Brush.linearGradient(listOf(Color(0xFFB8860B), Color(0xFFE3C27A)))
val PageGradient = Brush.verticalGradient(listOf(Color(0xFFF2F9FE), Color(0xFFE4F0F9), Color(0xFFD4E7F5)))
val VipCardGradient = Brush.linearGradient(listOf(Color(0xFF4F46E5), Color(0xFF0891B2)))
val NeonBorder = Brush.linearGradient(listOf(GlassBorderStrong, Color(0x337C5CFA), SuchaHudLine))

/**
 * The first and last stops are the same color, so both ends of the sweep match.
 */
val HoloGradient = Brush.linearGradient(
    listOf(Color(0xFF0891B2), Color(0xFF4F46E5), Color(0xFF6366F1), Color(0xFF0891B2))
)

// ========================= 玻璃渐变 =========================
// 强霓虹描边渐变
val NeonBorderStrong = Brush.linearGradient(
    listOf(Color(0x8C0A84FF), Color(0x527C5CFA), Color(0x737C5CFA), Color(0x8C0A84FF))
)

// 玻璃卡片底色渐变
val GlassCardGradient = Brush.verticalGradient(listOf(GlassFill, GlassFillSoft))

// 深空背景渐变
val DeepSpaceGradient = Brush.verticalGradient(listOf(SuchaHudPageTop, SuchaHudPageMid, SuchaHudPageBottom))

// 极光光晕（径向）
val AuroraCyanGradient = Brush.radialGradient(listOf(Color(0x140891B2), Color(0x0A4F46E5), Color.Transparent))
/**
 * Each radial brush ends in Color.Transparent, so the glow fades out at its outer edge with no
 * visible boundary.
 */
val AuroraPurpleGradient = Brush.radialGradient(listOf(Color(0x144F46E5), Color(0x0A6366F1), Color.Transparent))

// HUD 渐变
val HudBorderGradient = Brush.linearGradient(
    0f to Color(0x660891B2),
    0.5f to Color(0x4D4034D6),
    1f to Color(0x660891B2)
)
val HudCardGradient = Brush.verticalGradient(listOf(Color(0xFFFFFFFF), Color(0xFFF4FAFE)))
/**
 * The explicit stops keep the blue-to-cyan blend off center: the middle color sits at 55% of the
 * length, not at 50%.
 */
val HudButtonGradient = Brush.linearGradient(
    0f to SuchaBlue,
    0.55f to Color(0xFF00A8E8),
    1f to Color(0xFF00BFDF)
)
val HudTopLineGradient = Brush.horizontalGradient(
    listOf(Color.Transparent, Color(0x8C0891B2), Color(0x664F46E5), Color.Transparent)
)
/**
 * This brush is transparent at both ends and strongest in the middle, giving a line that fades out
 * horizontally.
 */
val HudScanLineGradient = Brush.horizontalGradient(listOf(Color.Transparent, Color(0xA60891B2), Color.Transparent))
/**
 * The five stops are symmetric, so the band peaks at its vertical center and vanishes at the top
 * and bottom.
 */
val ScanBandGradient = Brush.verticalGradient(
    listOf(Color.Transparent, Color(0x0A0891B2), Color(0x1F0891B2), Color(0x0A0891B2), Color.Transparent)
)

// ========================= 形状 =========================
val CardShape: Shape = RoundedCornerShape(24.dp)
val CardShapeLarge: Shape = RoundedCornerShape(28.dp)
val CardShapeSmall: Shape = RoundedCornerShape(18.dp)
/**
 * An integer argument is a percentage, and 50% of the smaller side gives fully round ends at any
 * height.
 */
val PillShape: Shape = RoundedCornerShape(50)
val TabBarShape: Shape = RoundedCornerShape(28.dp)

/**
 * Any role left unset here keeps the default from lightColorScheme.
 */
val LightColors = lightColorScheme(
    primary = SuchaCyan,
    onPrimary = Color.White,
    primaryContainer = SuchaCyanSoft,
    onPrimaryContainer = SuchaCyanDeep,

    secondary = SuchaBlue,
    onSecondary = Color.White,
    secondaryContainer = SuchaBlueSoft,
    onSecondaryContainer = SuchaBlueDeep,

    tertiary = SuchaGold,
    onTertiary = Color.White,
    tertiaryContainer = SuchaGoldSoft,
    onTertiaryContainer = Color(0xFF7A5A12),

    background = SuchaBg,
    onBackground = SuchaText,
    surface = SuchaCardBg,
    onSurface = SuchaText,
    surfaceVariant = SuchaCardBg2,
    onSurfaceVariant = SuchaSubText,

    error = SuchaRed,
    onError = Color.White,

    outline = SuchaBorder,
)

/**
 * This scheme uses its own literals, not the Sucha constants, so changing a named color affects
 * only the light theme.
 */
val DarkColors = darkColorScheme(
    primary = Color(0xFF00E5FF),
    onPrimary = Color(0xFF04121C),
    primaryContainer = Color(0xFF0A2433),
    onPrimaryContainer = Color(0xFFF2F7FF),

    secondary = Color(0xFF2F7BFF),
    onSecondary = Color.White,

    tertiary = Color(0xFF8B5CF6),

    background = Color(0xFF03060C),
    onBackground = Color(0xFFF2F7FF),
    surface = Color(0xFF0B1526),
    onSurface = Color(0xFFF2F7FF),
    surfaceVariant = Color(0xFF101C30),
    onSurfaceVariant = Color(0xFF9FB3CC),

    error = Color(0xFFFF7A8A),

    outline = Color(0xFF22384D),
)

// ========================= 字体 =========================
val SuchaTypography = Typography(
    displaySmall = TextStyle(fontSize = 28.sp, color = SuchaText, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp),
    headlineSmall = TextStyle(fontSize = 26.sp, color = SuchaText, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp),
    titleLarge = TextStyle(fontSize = 22.sp, color = SuchaText, fontWeight = FontWeight.Bold, letterSpacing = 0.4.sp),
    titleMedium = TextStyle(fontSize = 18.sp, color = SuchaText, fontWeight = FontWeight.SemiBold, letterSpacing = 0.4.sp),
    titleSmall = TextStyle(fontSize = 17.sp, color = SuchaText, fontWeight = FontWeight.SemiBold, letterSpacing = 0.3.sp),
    bodyLarge = TextStyle(fontSize = 16.sp, color = SuchaText, letterSpacing = 0.3.sp),
    bodyMedium = TextStyle(fontSize = 14.sp, color = SuchaText, letterSpacing = 0.2.sp),
    bodySmall = TextStyle(fontSize = 12.sp, color = SuchaSubText, letterSpacing = 0.2.sp)
)

// ========================= 玻璃栏渐变 =========================
val GlassBarGradient = Brush.verticalGradient(listOf(Color(0xFFFFFFFF), Color(0xFFF6FBFE)))

/**
 * HUD 斜切角卡片
 * - 左上角、右下角斜切，右上角、左下角圆角
 */
fun hudCutShape(radius: Dp = 24.dp, cut: Dp = 12.dp): Shape = object : Shape {
    // The outline is recomputed for each size it is asked about. The top-left and bottom-right
    // corners are cut straight, while the other two are bent with quadratic curves, not circular
    // arcs.
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        // Both sizes are clamped to half the smaller side, so features from opposite ends of an
        // edge never cross. For example, radius 24.dp at density 2 is 48 px, and on a 200×60 px
        // box it becomes 30 px.
        val r = with(density) { radius.toPx() }.coerceIn(0f, size.minDimension / 2f)
        val c = with(density) { cut.toPx() }.coerceIn(0f, size.minDimension / 2f)

        // The path runs clockwise from the end of the top-left cut. With width 200, height 60, r
        // 30 and c 24 it goes (24,0) → (170,0) → curve → (200,30) → (200,36) → (176,60) → (30,60)
        // → curve → (0,30) → (0,24).
        val path = Path().apply {
            moveTo(c, 0f)
            lineTo(size.width - r, 0f)
            // The control point is the square corner itself, which pulls the curve toward the
            // corner.
            quadraticTo(size.width, 0f, size.width, r)
            lineTo(size.width, size.height - c)
            lineTo(size.width - c, size.height)
            lineTo(r, size.height)
            quadraticTo(0f, size.height, 0f, size.height - r)
            lineTo(0f, c)
            // close() draws the straight top-left cut from (0,c) back to the start at (c,0).
            close()
        }
        // A generic outline is used because the shape is neither a rectangle nor a rounded
        // rectangle, and clipping, borders and shadows all follow this path.
        return Outline.Generic(path)
    }
}

/**
 * 柔和阴影（轻量级）
 */
fun Modifier.softShadow(
    elevation: Dp = 12.dp,
    shape: Shape = CardShape,
    color: Color = Color(0x1A0B1F33)
): Modifier = this.shadow(
    elevation = elevation,
    shape = shape,
    ambientColor = color,
    spotColor = color
)

/**
 * 发光阴影
 */
fun Modifier.neonGlow(
    elevation: Dp = 14.dp,
    shape: Shape = CardShape,
    color: Color = Color(0x380891B2)
): Modifier = this.shadow(
    elevation = elevation,
    shape = shape,
    ambientColor = color,
    spotColor = color
)

/**
 * The flag defaults to false, so the light scheme applies unless a caller passes true; the system
 * dark setting is not read here.
 */
@Composable
fun SuchaTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // Only the color scheme depends on the flag. The typography, including its fixed SuchaText and
    // SuchaSubText colors, is the same in both modes.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = SuchaTypography,
        content = content
    )
}

// rpx -> Dp
fun rpx(v: Float) = (v / 2f).dp
