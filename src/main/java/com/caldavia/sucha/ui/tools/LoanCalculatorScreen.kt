/*
 * Renders a car-loan calculator screen in Jetpack Compose. It has three text inputs for amount,
 * term in years and annual rate, a button that computes three repayment schemes on the device, and
 * a result area. The input strings, the busy flag and the computed LoanResult live as remembered
 * state in LoanCalculatorScreen and flow down to LoanInputForm, which writes them back through
 * callbacks. Pressing the button parses the strings and runs calculateNativeLoan in a coroutine,
 * then stores its result, or stores null and shows a toast when any input is not positive. A
 * non-null result shows a three-tab selector whose index picks one LoanPlan for ResultCard and
 * ScheduleCard; a null result shows the empty card instead.
 */
package com.caldavia.sucha.ui.tools

import android.widget.Toast
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.LoanPayment
import com.caldavia.sucha.core.net.LoanPlan
import com.caldavia.sucha.core.net.LoanResult
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaTopBar
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.tech.AnimatedCounter
import com.caldavia.sucha.ui.tech.MonoText
import com.caldavia.sucha.ui.tech.StatusPill
import com.caldavia.sucha.ui.tech.cutCornerShape
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaRed
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Owns all state for the screen and decides between the empty card and the result section purely
 * from whether loanResult is null.
 */
@Composable
fun LoanCalculatorScreen(onBack: () -> Unit) {
    StatusBarAppearance(true)
    // Context and scope are taken here and passed down so the form's click handler can show a
    // toast and launch the calculation.
    val context = androidx.compose.ui.platform.LocalContext.current
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    // Inputs are kept as raw strings so the fields can hold partial or invalid text; they are
    // parsed only when the button is pressed, and these defaults give 36 monthly rows at 4.35% on
    // the first calculation.
    var amount by remember { mutableStateOf("100000") }
    var years by remember { mutableStateOf("3") }
    var rate by remember { mutableStateOf("4.35") }
    // True from the button press until the launched coroutine has stored its result; it disables
    // the button and swaps its icon for a spinner.
    var isCalculating by remember { mutableStateOf(false) }
    // Null both before the first calculation and after a calculation with invalid inputs, which
    // brings back the empty card and the READY pill.
    var loanResult by remember { mutableStateOf<com.caldavia.sucha.core.net.LoanResult?>(null) }
    // Index into the three-entry plans list below; it is not reset when a new result arrives, so
    // the selected tab survives recalculation, and it stays in range because that list always has
    // exactly three entries.
    var activePlan by remember { mutableStateOf(0) }

    val pulseTransition = rememberInfiniteTransition(label = "loanPulse")
    // Alpha swings from 0.3 to 1 over 2400 ms and back, forever; ResultCard maps it onto the
    // opacity of its green status dot.
    val pulseAlpha by pulseTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2400, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "loanPulseAlpha"
    )

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        TechBackground()
        Column(modifier = Modifier.fillMaxSize()) {
            // The pill reads READY in cyan until a result exists, then CALC DONE in green with
            // pulsing enabled.
            HudPageHeader(
                title = "车贷计算器",
                code = "LOAN.HUD",
                onBack = onBack,
                right = { StatusPill(if (loanResult == null) "READY" else "CALC DONE", color = if (loanResult == null) SuchaCyan else SuchaGreen, pulse = loanResult != null) }
            )

        // weight(1f) gives this column the height left under the header, so only the content below
        // the header scrolls.
        Column(modifier = Modifier
            .weight(1f)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp)
        ) {
            Spacer(modifier = Modifier.height(6.dp))

            // ── Input card ──
            SuchaHomeCard(padding = 16.dp, title = "LOAN.INPUT", visible = true, elevated = true) {
                LoanInputForm(
                    context = context,
                    scope = scope,
                    amount = amount,
                    years = years,
                    rate = rate,
                    onAmountChange = { amount = it },
                    onYearsChange = { years = it },
                    onRateChange = { rate = it },
                    isCalculating = isCalculating,
                    onIsCalculatingChange = { isCalculating = it },
                    onLoanResultChange = { loanResult = it }
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Copied to a local val so the null check smart-casts inside the branch; a delegated
            // state property cannot be smart-cast.
            val result = loanResult
            if (result == null) {
                // Empty state
                EmptyResult()
            } else {
                // Plan selector — cyan HUD tab
                val plans = listOf(
                    "等额本息" to result.equalPayment,
                    "等额本金" to result.equalPrincipal,
                    "先息后本" to result.equalInterest,
                )
                // Each pair in plans is a tab label and its LoanPlan, ordered equal instalment,
                // equal principal, interest first; the loop index i is the value written to
                // activePlan.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(cutCornerShape(12.dp, 5.dp))
                        .background(Color(0xCCEAF4FB))
                        .border(1.dp, SuchaCyan.copy(alpha = 0.18f), cutCornerShape(12.dp, 5.dp))
                        .padding(4.dp)
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        plans.forEachIndexed { i, (name, _) ->
                            val sel = activePlan == i
                            // Each tab takes an equal third of the row; only the selected one gets
                            // the clipped tint and border, and because clickable comes before
                            // padding the tap target covers the whole cell.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .then(
                                        if (sel) Modifier.clip(cutCornerShape(8.dp, 3.dp))
                                            .background(SuchaCyan.copy(alpha = 0.14f))
                                            .border(1.dp, SuchaCyan.copy(alpha = 0.3f), cutCornerShape(8.dp, 3.dp))
                                        else Modifier
                                    )
                                    .clickable { activePlan = i }
                                    .padding(vertical = 9.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = name,
                                    fontSize = 12.sp,
                                    color = if (sel) SuchaCyan else SuchaSubText,
                                    fontWeight = if (sel) FontWeight.Medium else FontWeight.Normal,
                                    lineHeight = 17.sp
                                )
                            }
                        }
                    }
                }

                // ResultCard and ScheduleCard below both read plans[activePlan], so switching tabs
                // redraws both from the same LoanPlan.
                Spacer(modifier = Modifier.height(14.dp))

                // ── Result card ──
                ResultCard(
                    name = plans[activePlan].first,
                    plan = plans[activePlan].second,
                    pulseAlpha = pulseAlpha
                )

                Spacer(modifier = Modifier.height(14.dp))

                // ── Schedule ──
                ScheduleCard(plan = plans[activePlan].second)
                Spacer(modifier = Modifier.height(14.dp))

                // Note
                SuchaHomeCard(padding = 14.dp, visible = true) {
                    LoanNote()
                }
            }

            Spacer(modifier = Modifier.height(28.dp))
        }
    }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Input form fields
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun LoanField(
    label: String,
    value: String,
    suffix: String,
    keyboardType: androidx.compose.ui.text.input.KeyboardType,
    onValueChange: (String) -> Unit
) {
    // Stacks a label row with a unit badge above a fixed-height input box. Every edit is forwarded
    // unfiltered through onValueChange, so any text, letters included, can reach the caller's
    // state; parsing happens only in the button handler.
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The label takes the remaining width, which pushes the unit badge to the right edge.
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                color = SuchaSubText,
                fontSize = 14.sp
            )
            // Unit badge — cut-corner HUD pill
            Box(
                modifier = Modifier
                    .clip(cutCornerShape(4.dp, 1.dp))
                    .background(SuchaCyan.copy(alpha = 0.12f))
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            ) {
                Text(
                    text = suffix,
                    color = SuchaCyan,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
                )
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // The same cut-corner shape is used for both clip and border so the outline follows the
        // clipped edge.
        val inputShape = cutCornerShape(12.dp, 4.dp)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .clip(inputShape)
                .background(Color(0xCCEAF4FB))
                .border(1.dp, SuchaCyan.copy(alpha = 0.2f), inputShape)
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // keyboardType only picks the soft keyboard layout; it does not restrict pasted or
            // typed characters.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(
                    color = SuchaText,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
                ),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                singleLine = true,
                cursorBrush = SolidColor(SuchaCyan)
            )
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Result card
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun ResultCard(name: String, plan: com.caldavia.sucha.core.net.LoanPlan, pulseAlpha: Float) {
    // Shows the selected plan: a first-month payment figure, then rounded total interest, total
    // repayment and the number of instalments.
    SuchaHomeCard(padding = 18.dp, title = "RESULT.01  LOAN", visible = true, elevated = true) {
        Column {
            // Header row — title + status pill
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "测算结果",
                    color = SuchaText,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.weight(1f))
                // Status pill — green
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Dot opacity maps pulseAlpha's 0.3 to 1 range onto 0.545 to 1 (0.35 + 0.65 ×
                    // 0.3 = 0.545), so the dot never fades out completely.
                    Box(
                        modifier = Modifier
                            .size(6.dp)
                            .clip(CircleShape)
                            .background(SuchaGreen.copy(alpha = 0.35f + 0.65f * pulseAlpha))
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(text = "计算完成", color = Color(0xFF0B7F5F), fontSize = 11.sp)
                }
            }

            Spacer(Modifier.height(6.dp))
            Text(
                text = "当前方案 · $name",
                color = SuchaSubText,
                fontSize = 12.sp
            )
            Spacer(Modifier.height(16.dp))

            // Monthly payment hero value
            if (plan.monthlyPayments.isNotEmpty()) {
                // This figure and its divider are drawn only when the plan has rows; any result
                // from calculateNativeLoan has at least 12, since years must be positive.
                Text(text = "首月月供", color = SuchaSubText, fontSize = 12.sp)
                Spacer(Modifier.height(5.dp))
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        text = "¥",
                        color = SuchaCyan,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace,
                        modifier = Modifier.padding(bottom = 4.dp)
                    )
                    // Shows the first row's payment, which differs by plan: for 100000 at 4.35%
                    // over 3 years it is about 2968 for equal instalments, 3140.28 for equal
                    // principal (2777.78 + 362.50) and only 362.50 for interest first, whose first
                    // month is interest only. The Double is narrowed to Float for the counter.
                    AnimatedCounter(
                        target = plan.monthlyPayments.firstOrNull()?.payment?.toFloat() ?: 0f,
                        color = SuchaCyan,
                        fontSize = 34f,
                        decimals = 2,
                        glowAlpha = 0.5f,
                        glowColor = SuchaCyan
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "CNY",
                        color = SuchaGrayText,
                        fontSize = 10.sp,
                        fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace,
                        letterSpacing = 1.5.sp,
                        modifier = Modifier.padding(bottom = 7.dp)
                    )
                }
                // Horizontal divider
                Spacer(Modifier.height(16.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(0.6f.dp)
                        .background(
                            androidx.compose.ui.graphics.Brush.horizontalGradient(
                                listOf(androidx.compose.ui.graphics.Color.Transparent, SuchaCyan.copy(alpha = 0.2f), androidx.compose.ui.graphics.Color.Transparent)
                            )
                        )
                )
                Spacer(Modifier.height(14.dp))
            }

            // Three stat mini-cards
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Totals are rounded to whole yuan with roundToInt, which rounds halves upward;
                // with the defaults, equal principal gives 6706.25 interest, shown as ¥6706, and
                // interest first gives 13050.
                ResultStat(label = "总利息", value = plan.totalInterest.roundToInt(), color = SuchaRed, modifier = Modifier.weight(1f))
                ResultStat(label = "总还款", value = plan.totalRepayment.roundToInt(), color = SuchaText, modifier = Modifier.weight(1f))
                // 期数 card — cyan
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(cutCornerShape(10.dp, 4.dp))
                        .background(Color(0xCCEAF4FB))
                        .border(0.8f.dp, SuchaCyan.copy(alpha = 0.18f), cutCornerShape(10.dp, 4.dp))
                        .padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The instalment count is just the number of rows, which is years × 12 for
                        // any result from calculateNativeLoan.
                        Text(
                            text = "${plan.monthlyPayments.size} 期",
                            color = SuchaCyan,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace,
                            letterSpacing = 0.5.sp
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(text = "期数", color = SuchaGrayText, fontSize = 11.5f.sp)
                    }
                }
            }
        }
    }
}

@Composable
private fun ResultStat(label: String, value: Int, color: androidx.compose.ui.graphics.Color, modifier: Modifier = Modifier) {
    // One stat tile: the value is printed as ¥ followed by the plain integer with no grouping
    // separators, and the label sits underneath in gray.
    Box(
        modifier = modifier
            .clip(cutCornerShape(10.dp, 4.dp))
            .background(Color(0xCCEAF4FB))
            .border(0.8f.dp, SuchaCyan.copy(alpha = 0.18f), cutCornerShape(10.dp, 4.dp))
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = "¥$value",
                color = color,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace,
                letterSpacing = 0.3.sp
            )
            Spacer(Modifier.height(4.dp))
            Text(text = label, color = SuchaGrayText, fontSize = 11.5f.sp)
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Schedule table
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun ScheduleCard(plan: com.caldavia.sucha.core.net.LoanPlan) {
    // Zero card padding lets the tinted header row run edge to edge; each row adds its own 16 dp
    // horizontal inset instead.
    SuchaHomeCard(padding = 0.dp, visible = true) {
        Column {
            // Header row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0x0A0A84FF))
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                // The period column has a fixed 56 dp while the two amount columns split the rest
                // equally; header and body rows line up only while both use these same widths and
                // weights.
                Text(
                    text = "期数",
                    modifier = Modifier.width(56.dp),
                    color = SuchaGrayText,
                    fontSize = 11.5f.sp,
                    fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
                )
                Text(
                    text = "月供（元）",
                    modifier = Modifier.weight(1f),
                    color = SuchaGrayText,
                    fontSize = 10.5f.sp,
                    fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
                )
                Text(
                    text = "利息（元）",
                    modifier = Modifier.weight(1f),
                    color = SuchaGrayText,
                    fontSize = 10.5f.sp,
                    fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
                )
            }

            // Show the first 12 rows
            val visibleItems = plan.monthlyPayments.take(12)
            // Only the first 12 instalments are drawn; with the default 3-year term, rows 13 to 36
            // are left out and the footer below says so.
            visibleItems.forEachIndexed { i, p ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 11.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "${p.month} 期",
                        modifier = Modifier.width(56.dp),
                        color = SuchaGrayText,
                        fontSize = 11.sp,
                        fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
                    )
                    // String.format uses the default locale, so the decimal separator follows the
                    // device settings.
                    Text(
                        text = "%.2f".format(p.payment),
                        modifier = Modifier.weight(1f),
                        color = SuchaText,
                        fontSize = 12.sp,
                        fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
                    )
                    Text(
                        text = "%.2f".format(p.interest),
                        modifier = Modifier.weight(1f),
                        color = SuchaSubText,
                        fontSize = 12.sp,
                        fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
                    )
                }
                // The divider goes between rows only, never after the last visible one.
                if (i != visibleItems.lastIndex) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                            .height(0.5f.dp)
                            .background(Color(0x140A84FF))
                    )
                }
            }

            // Shown only when rows were cut: a 1-year term gives exactly 12 rows and no footer,
            // while 3 years gives a footer naming all 36.
            if (plan.monthlyPayments.size > 12) {
                Text(
                    text = "仅展示前 12 期，共 ${plan.monthlyPayments.size} 期",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                    color = SuchaGrayText,
                    fontSize = 12.5f.sp,
                    lineHeight = 17.5f.sp
                )
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Empty state
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun EmptyResult() {
    // Zero padding hands all spacing inside the empty card to its content.
    SuchaHomeCard(padding = 0.dp, visible = true) {
        EmptyResultNote()
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// HudPageHeader
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun HudPageHeader(title: String, code: String, onBack: () -> Unit, right: @Composable (() -> Unit)? = null) { SuchaTopBar(title, onBack, actions = { Row(verticalAlignment = Alignment.CenterVertically) { MonoText(code, SuchaCyanDeep, size = 9f, weight = FontWeight.Bold, letterSpacing = 1.8f); if (right != null) { Spacer(Modifier.width(10.dp)); right() } } }) }

// ─────────────────────────────────────────────────────────────────────────────
// SuchaHomeCard
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun SuchaHomeCard(modifier: Modifier = Modifier, padding: androidx.compose.ui.unit.Dp = 16.dp, title: String? = null, visible: Boolean = false, elevated: Boolean = false, highlighted: Boolean = false, accent: Color = SuchaCyan, content: @Composable () -> Unit) {
    // Shared card chrome; one 20 dp rounded shape is reused for shadow, clip and border so all
    // three follow the same outline.
    val shape = RoundedCornerShape(20.dp)
    // The border fades between blue and cyan tints at low alpha along a diagonal gradient.
    val borderBrush = androidx.compose.ui.graphics.Brush.linearGradient(
        listOf(
            Color(0x330A84FF),
            Color(0x1A0A84FF),
            Color(0x2600BFDF)
        )
    )
    // Modifier order matters: shadow comes before clip so it is drawn outside the clipped area,
    // background and border come after clip, and padding is last so only the content is inset.
    // elevated or highlighted raises the shadow from 12 to 16 dp and the spot-colour alpha from
    // 0.08 to 0.12.
    Column(
        modifier = modifier.fillMaxWidth()
            .shadow(
                elevation = if (elevated || highlighted) 16.dp else 12.dp,
                shape = shape,
                ambientColor = Color(0x1407182B),
                spotColor = accent.copy(alpha = if (elevated || highlighted) 0.12f else 0.08f)
            )
            .clip(shape)
            .background(androidx.compose.ui.graphics.Brush.verticalGradient(listOf(Color(0xFFFFFFFF), Color(0xFFF6FBFF))))
            .border(1.dp, borderBrush, shape)
            .drawBehind {
                // A 1 dp highlight along the top edge spans 12% to 88% of the width (x from 36 to
                // 264 on a 300 px card) and fades out at both ends; drawBehind paints it beneath
                // the content.
                drawLine(
                    brush = androidx.compose.ui.graphics.Brush.horizontalGradient(listOf(androidx.compose.ui.graphics.Color.Transparent, Color(0xB3FFFFFF), Color(0x66FFFFFF), androidx.compose.ui.graphics.Color.Transparent)),
                    start = androidx.compose.ui.geometry.Offset(size.width * 0.12f, 0.5f),
                    end = androidx.compose.ui.geometry.Offset(size.width * 0.88f, 0.5f),
                    strokeWidth = 1.dp.toPx()
                )
            }
            .padding(padding)
    ) { if (!title.isNullOrBlank()) { MonoText(title, SuchaCyanDeep, size = 9f, weight = FontWeight.Bold, letterSpacing = 2f); Spacer(Modifier.height(8.dp)) }; content() }
}

@Composable
private fun LoanNote() {}

@Composable
private fun EmptyResultNote() {}

@Composable
private fun LoanInputForm(
    context: android.content.Context,
    scope: kotlinx.coroutines.CoroutineScope,
    amount: String,
    years: String,
    rate: String,
    onAmountChange: (String) -> Unit,
    onYearsChange: (String) -> Unit,
    onRateChange: (String) -> Unit,
    isCalculating: Boolean,
    onIsCalculatingChange: (Boolean) -> Unit,
    onLoanResultChange: (com.caldavia.sucha.core.net.LoanResult?) -> Unit
) {
    // Every value comes from the caller and every change goes back through a callback, so
    // LoanCalculatorScreen stays the single owner of inputs, busy flag and result.
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {

        LoanField(
            label = "贷款金额",
            value = amount,
            suffix = "元",
            keyboardType = KeyboardType.Number,
            onValueChange = onAmountChange
        )

        // The term is parsed as an Int, so a decimal such as 2.5 fails toIntOrNull, falls back to
        // 0 and is rejected.
        LoanField(
            label = "贷款期限",
            value = years,
            suffix = "年",
            keyboardType = KeyboardType.Number,
            onValueChange = onYearsChange
        )

        // Only the rate field gets the decimal keyboard; the amount is still parsed as a Double,
        // so a decimal amount typed in is accepted.
        LoanField(
            label = "年利率",
            value = rate,
            suffix = "%",
            keyboardType = KeyboardType.Decimal,
            onValueChange = onRateChange
        )

        Spacer(Modifier.height(4.dp))

        // The busy flag is set before launching, so the disabled button ignores a second tap; the
        // result is stored before the flag is cleared, so the spinner ends only once new content
        // is in place. Alpha 0.5 dims the button while busy.
        Button(
            enabled = !isCalculating,
            onClick = {
                onIsCalculatingChange(true)
                scope.launch {
                    // Blank or unparsable text falls back to 0, which calculateNativeLoan rejects,
                    // so any bad field ends in a null result. The calculation is an ordinary
                    // function with no suspension point, so it runs to completion inside this
                    // coroutine.
                    val result = calculateNativeLoan(amount.toDoubleOrNull() ?: 0.0, years.toIntOrNull() ?: 0, rate.toDoubleOrNull() ?: 0.0)
                    if (result == null) {
                        Toast.makeText(context, "请输入有效的贷款参数", Toast.LENGTH_SHORT).show()
                    }
                    // Stored unconditionally, so an invalid attempt replaces an earlier result
                    // with null and the screen returns to its empty state.
                    onLoanResultChange(result)
                    onIsCalculatingChange(false)
                }
            },
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = SuchaCyanDeep,
            ),
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .alpha(if (isCalculating) 0.5f else 1f)
        ) {
            // While busy, a spinner replaces the search icon and the label switches to the
            // calculating text, both driven by the same flag.
            if (isCalculating) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = androidx.compose.ui.graphics.Color.White,
                    strokeWidth = 2.dp
                )
                Spacer(modifier = Modifier.width(8.dp))
            } else {
                Icon(
                    Icons.Filled.Search,
                    contentDescription = "搜索",
                    tint = androidx.compose.ui.graphics.Color.White,
                    modifier = Modifier.size(16.dp)
                )
                Spacer(modifier = Modifier.width(6.dp))
            }
            Text(
                text = if (isCalculating) "计算中..." else "开始计算",
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                color = androidx.compose.ui.graphics.Color.White
            )
        }
    }
}

/**
 * Builds all three repayment schedules month by month from the same amount, term and rate, then
 * totals each with loanPlan; returns null when any input is zero or negative.
 */
private fun calculateNativeLoan(amount: Double, years: Int, annualRate: Double): LoanResult? {
    // This also rejects the 0 fallback used for unparsable text.
    if (amount <= 0 || years <= 0 || annualRate <= 0) return null
    val months = years * 12
    // A rate of 4.35 percent per year becomes 0.0435 / 12 = 0.003625 per month.
    val monthlyRate = annualRate / 100.0 / 12.0
    // Annuity formula P·r·(1+r)^n / ((1+r)^n − 1). With P = 100000, r = 0.003625 and n = 36,
    // (1+r)^n is about 1.13913, so the payment is about 362.5 × 1.13913 / 0.13913 ≈ 2968.
    val eqAvg = if (monthlyRate == 0.0) amount / months else amount * monthlyRate * Math.pow(1 + monthlyRate, months.toDouble()) / (Math.pow(1 + monthlyRate, months.toDouble()) - 1)
    // Fixed principal share of 100000 / 36 ≈ 2777.78 per month, used by the equal-principal
    // schedule.
    val eqPrincipal = amount / months

    // Equal instalments: interest on the remaining balance, the rest repays principal
    val equalPaymentRows = mutableListOf<LoanPayment>()
    // remaining tracks the outstanding balance; because eqAvg comes from the annuity formula, it
    // ends near zero after the last month, apart from floating-point residue.
    var remaining = amount
    for (month in 1..months) {
        // Interest is taken on the balance before this month's principal is subtracted; reversing
        // the two lines would charge interest on the reduced balance. In month 1, interest is
        // 362.50, principal about 2605.5 and the new balance about 97394.5.
        val interest = remaining * monthlyRate
        remaining -= eqAvg - interest
        // The payment is the same eqAvg every month; only the split shifts, with interest falling
        // as the balance shrinks.
        equalPaymentRows.add(LoanPayment(month = month, payment = eqAvg, interest = interest))
    }

    // Equal principal: fixed principal share plus interest on the remaining balance
    val equalPrincipalRows = (1..months).map { month ->
        val interest = (amount - eqPrincipal * (month - 1)) * monthlyRate
        // The balance before month m is amount − eqPrincipal × (m − 1), so payments fall linearly:
        // month 1 is 2777.78 + 362.50 = 3140.28 and month 36 is 2777.78 + 10.07 = 2787.85. Total
        // interest comes to 0.003625 × 100000 × 37 / 2 = 6706.25.
        LoanPayment(month = month, payment = eqPrincipal + interest, interest = interest)
    }

    // Interest first: interest only, principal repaid with the last instalment
    val equalInterestRows = (1..months).map { month ->
        val interest = amount * monthlyRate
        // Interest is a flat 362.50 each month because no principal is repaid until the final row,
        // whose payment is 100000 + 362.50 = 100362.50; total interest is 36 × 362.50 = 13050.
        LoanPayment(month = month, payment = if (month == months) amount + interest else interest, interest = interest)
    }

    // All three plans share the original amount, so their totalRepayment values differ only by
    // their total interest.
    return LoanResult(
        equalPayment = loanPlan(equalPaymentRows, amount),
        equalPrincipal = loanPlan(equalPrincipalRows, amount),
        equalInterest = loanPlan(equalInterestRows, amount)
    )
}

/**
 * totalInterest sums the per-row interest, and totalRepayment adds the principal back once. For
 * each schedule built above this equals the sum of payments, up to floating-point residue; for
 * interest first, 35 × 362.50 + 100362.50 = 113050 = 100000 + 13050.
 */
private fun loanPlan(rows: List<LoanPayment>, amount: Double): LoanPlan {
    val totalInterest = rows.sumOf { it.interest }
    return LoanPlan(monthlyPayments = rows, totalInterest = totalInterest, totalRepayment = amount + totalInterest)
}
