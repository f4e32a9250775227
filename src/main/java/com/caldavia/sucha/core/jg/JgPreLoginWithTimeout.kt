package com.caldavia.sucha.core.jg

import android.content.Context
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 对单次 [jgPreLoginAttempt] 包 6 秒超时，超时返回 `null`。
 *
 * 用 [withTimeoutOrNull] 而非 `withTimeout`：后者超时会抛 `TimeoutCancellationException`，
 * 前者超时只返回 `null`。
 */
internal suspend fun jgPreLoginWithTimeout(app: Context): Result<Unit>? =
    withTimeoutOrNull(6_000) { jgPreLoginAttempt(app) }
