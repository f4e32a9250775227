package com.caldavia.sucha.ui.query

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaGreen
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The phone-number check the phone screens use: 11 digits starting 13–19. */
fun validatePhone(value: String): String? = when {
    value.isBlank() -> "请输入手机号"
    !Regex("^1[3-9]\\d{9}$").matches(value) -> "请输入正确的手机号"
    else -> null
}

/**
 * The shared page of the free queries (号码检测, 入网时长, 在网状态, IP定位, 车牌估值): one input,
 * a query button and the result table. [queryAction] turns the trimmed input into result rows;
 * [validate] returns the message shown instead of querying, or null when the input may be sent.
 */
@Composable
fun FreePhoneQueryScreen(
    title: String,
    subtitle: String,
    iconAsset: String,
    hint: String = "请输入手机号",
    numeric: Boolean = true,
    showTrail: Boolean = true,
    maxLength: Int = 11,
    description: String,
    example: String,
    validate: (String) -> String? = ::validatePhone,
    onBack: () -> Unit,
    onOpenHistory: () -> Unit,
    onRequireLogin: () -> Unit,
    queryAction: suspend (String) -> List<ResultField>,
) {
    StatusBarAppearance(true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val query = remember { mutableStateOf("") }
    val result = remember { mutableStateOf<List<ResultField>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val runQuery = FreeQueryRunner({ query.value = it }, query, context, scope, result, queryAction, loading, onRequireLogin)

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            HudQueryHeader(
                title = title,
                english = "FREE QUERY",
                subtitle = description,
                onBack = onBack,
                trailing = if (showTrail) {
                    { Text("查询记录", color = SuchaCyan, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.clickable(onClick = onOpenHistory)) }
                } else null,
            )
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 18.dp)) {
                Spacer(Modifier.height(14.dp))
                HudCard(label = "QUERY.01  INPUT", accent = SuchaCyan, padding = 16.dp) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        HudIconCore(iconAsset, 52.dp, 26.dp)
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(subtitle, color = SuchaText, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                            Text(description, color = SuchaSubText, fontSize = 12.sp, lineHeight = 17.sp)
                        }
                    }
                    Spacer(Modifier.height(14.dp))
                    HudInputPill(
                        value = query.value,
                        onValueChange = { v -> query.value = v.take(maxLength) },
                        hint = hint,
                        keyboard = if (numeric) KeyboardType.Phone else KeyboardType.Text,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text("示例：$example", color = SuchaGrayText, fontSize = 11.sp)
                    Spacer(Modifier.height(14.dp))
                    HudPrimaryButton(
                        text = if (loading.value) "查询中…" else "立即查询",
                        loading = loading.value,
                    ) {
                        val message = validate(query.value.trim())
                        if (message != null) context.toast(message) else runQuery()
                    }
                }
                if (result.value.isNotEmpty()) {
                    Spacer(Modifier.height(22.dp))
                    HudSectionTitle("查询结果", "RESULT")
                    Spacer(Modifier.height(12.dp))
                    HudCard(accent = SuchaGreen, elevation = 14.dp) {
                        HudFieldTable(result.value)
                    }
                }
                Spacer(Modifier.height(36.dp))
            }
        }
    }
}

/**
 * The query button's action: sends the trimmed input through [queryAction] and shows its rows;
 * a 401 sends the user to login, other failures are toasted.
 */
internal fun runFreeQuery(
    onQueryChange: (String) -> Unit,
    query: MutableState<String>,
    context: Context,
    scope: CoroutineScope,
    result: MutableState<List<ResultField>>,
    queryAction: suspend (String) -> List<ResultField>,
    loading: MutableState<Boolean>,
    onRequireLogin: () -> Unit,
) {
    if (loading.value) return
    val input = query.value.trim()
    onQueryChange(input)
    loading.value = true
    result.value = emptyList()
    scope.launch {
        freePhoneQuerySubmit(queryAction, input, { result.value = it }, onRequireLogin, context) { loading.value = it }
    }
}
