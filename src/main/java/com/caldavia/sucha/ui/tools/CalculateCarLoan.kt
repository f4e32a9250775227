/*
 * Sends the amount, term and rate to the car loan endpoint, then puts the parsed result into
 * Compose state on success or shows a toast on failure.
 */
package com.caldavia.sucha.ui.tools

import android.content.Context
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.LoanBody
import com.caldavia.sucha.core.net.LoanResult
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.ui.common.toast

internal suspend fun calculateCarLoan(
    amount: Double,
    term: Int,
    rate: Double,
    result: MutableState<LoanResult?>,
    context: Context,
    loading: MutableState<Boolean>,
) {
    runCatching {
        // A failed cast to LoanResult also throws inside runCatching, so it takes the toast path.
        Api.service.carLoan(LoanBody(amount, term, rate)).unwrap() as LoanResult
    }
        .onSuccess { result.value = it }
        .onFailure { context.toast(it.message ?: "\u8ba1\u7b97\u5931\u8d25") }
    // Runs after either branch, so the loading flag is cleared even when the request fails.
    loading.value = false
}
