/*
 * Implements () -> Unit, so an instance serves directly as a click callback that writes the
 * record's number into the shared mobile state.
 */
package com.caldavia.sucha.ui.query

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.ui.common.toast

@Suppress("ktlint:standard:function-naming")
/**
 * 历史记录的填号操作：从记录里提取数字（最多 11 位）填回求救手机号字段，并 Toast 提示，
 * 供复用该号码再次发送。
 */
internal class SosMobileCopyAction(
    private val record: SosRecord,
    private val context: Context,
    private val mobile: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Keeps only the digits, then the first 11 of them, so "+86 138-0013-8000" becomes
        // "86138001380".
        mobile.value = record.mobile.filter { it.isDigit() }.take(11)
        toast(context, "已填入求救号码，点击 SOS 按钮再次发送")
    }
}
