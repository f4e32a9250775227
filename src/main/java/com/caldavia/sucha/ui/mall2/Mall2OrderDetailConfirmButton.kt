/*
 * Confirm button for the order-detail dialog: a click passes the dialog's current target string to
 * doAction, and does nothing while that target is null.
 */
package com.caldavia.sucha.ui.mall2

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight

import com.caldavia.sucha.core.net.Mall2OrderDetail
import com.caldavia.sucha.ui.mall.SBCyan
import com.caldavia.sucha.ui.mall.SBRed

/**
 * AlertDialog 确认按钮：按 dialog 当前目标调 doAction；
 * busy 时禁用并显示「处理中…」，delete / cancel 用红色，其余用青色。
 */
@Composable
internal fun Mall2OrderDetailConfirmButton(
    detail: State<Mall2OrderDetail>,
    orderSn: String,
    vm: Mall2OrderDetailViewModel,
    context: android.content.Context,
    onBack: () -> Unit,
    id: Long,
    dialog: androidx.compose.runtime.MutableState<String?>,
    busy: State<Boolean>
) = TextButton(onClick = { dialog.value?.let { doAction(vm, detail, orderSn, context, onBack, id, dialog, it) } }, enabled = !busy.value) {
    // Both busy and dialog are read during composition, so the label and color recompose whenever
    // either changes; a null target shows cyan.
    Text(if (busy.value) "处理中…" else "确定",
         color = if (dialog.value == "delete" || dialog.value == "cancel") SBRed else SBCyan,
         fontWeight = FontWeight.SemiBold)
}
