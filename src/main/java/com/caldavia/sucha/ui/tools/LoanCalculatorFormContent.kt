/*
 * Renders a loan calculator form as a composable function object: a header, fields for amount,
 * term in years and annual rate, a calculate button and a disclaimer. Every value, the loading
 * flag and the result live in MutableState holders supplied by the caller, so the caller owns and
 * can observe them. On click the three texts are parsed; if all succeed, a coroutine on the given
 * scope calls RepoProvider.repo.calculateLoan, stores the result or toasts the error, then clears
 * loading.
 */
package com.caldavia.sucha.ui.tools

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.LoanResult
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.GradientButton
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 贷款计算表单：本金 + 期限(年) + 年利率 */
private class LoanCalculatorFormContent(
    private val context: Context,
    private val scope: CoroutineScope,
    private val amount: MutableState<String>,
    private val term: MutableState<String>,
    private val rate: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val result: MutableState<LoanResult?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                AssetImage("static/tech/round/home/chedaijisuanqi.png", Modifier.size(44.dp))
                Spacer(Modifier.width(12.dp))
                Column {
                    Text("贷款参数", color = SuchaText, fontSize = 17.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
                    Spacer(Modifier.height(3.dp))
                    Text("填写金额、期限与年利率", color = SuchaSubText, fontSize = 12.sp)
                }
            }
            Spacer(Modifier.height(16.dp))
            LoanField("贷款金额", amount.value, "元", KeyboardType.Decimal) { amount.value = it.filter { c -> c.isDigit() || c == '.' } }
            Spacer(Modifier.height(14.dp))
            // Digits only, so the term is a whole number of years; an empty or Int-overflowing
            // string parses to null.
            LoanField("贷款期限", term.value, "年", KeyboardType.Number) { term.value = it.filter { c -> c.isDigit() } }
            Spacer(Modifier.height(14.dp))
            LoanField("年利率", rate.value, "%", KeyboardType.Decimal) { rate.value = it.filter { c -> c.isDigit() || c == '.' } }
            Spacer(Modifier.height(20.dp))
            // Disabled while loading, so a second request cannot start before the first finishes.
            GradientButton(
                text = if (loading.value) "计算中…" else "开始计算",
                modifier = Modifier.fillMaxWidth(),
                enabled = !loading.value,
                loading = loading.value
            ) {
                val a = amount.value.toDoubleOrNull()
                val y = term.value.toIntOrNull()
                val r = rate.value.toDoubleOrNull()
                // Returns from the click lambda only; nothing is launched and loading stays false.
                if (a == null || y == null || r == null) { toast(context, "请输入正确的金额/期限/利率"); return@GradientButton }
                // Set before launching so the button disables on the next recomposition.
                loading.value = true
                scope.launch {
                    runCatching { RepoProvider.repo.calculateLoan(a, y, r) }
                        .onSuccess { result.value = it }
                        .onFailure { toast(context, it.message ?: "计算失败") }
                    // Runs after both outcomes because runCatching captures the exception instead
                    // of letting it end the coroutine.
                    loading.value = false
                }
            }
            Spacer(Modifier.height(10.dp))
            // This form only writes result and never reads it, so the disclaimer is shown whether
            // or not a result exists.
            Text("结果仅供参考，以实际贷款合同为准", color = SuchaGrayText, fontSize = 12.5.sp, lineHeight = 17.5.sp)
        }
    }
}
