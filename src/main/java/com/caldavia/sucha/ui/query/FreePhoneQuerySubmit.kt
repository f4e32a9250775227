/*
 * Runs phoneQueryAction on the input, routes the outcome to the matching callback, then clears the
 * pending flag.
 */
package com.caldavia.sucha.ui.query

import android.content.Context
import com.caldavia.sucha.core.net.ApiException
import com.caldavia.sucha.ui.common.toast

internal suspend fun freePhoneQuerySubmit(
    phoneQueryAction: suspend (String) -> List<ResultField>,
    input: String,
    onResultFieldsChange: (List<ResultField>) -> Unit,
    onRequireLogin: () -> Unit,
    context: Context,
    onPendingChange: (Boolean) -> Unit
) {
    runCatching { phoneQueryAction(input) }
        .onSuccess { fields -> onResultFieldsChange(fields) }
        .onFailure { e ->
            // An unauthorized response asks the user to log in instead of showing an error.
            val apiErr = e as? ApiException
            if (apiErr != null && apiErr.code == 401) {
                onRequireLogin()
            } else {
                val msg = e.message
                // A null exception message falls back to a fixed toast text.
                context.toast(msg ?: "查询失败")
            }
        }
    // Reached after success or failure alike, so pending always ends false.
    onPendingChange(false)
}
