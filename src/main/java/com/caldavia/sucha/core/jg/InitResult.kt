/*
 * Forwards to awaitInitCallback; a null app throws NullPointerException immediately.
 */
package com.caldavia.sucha.core.jg

import android.content.Context

internal suspend fun initResult(app: Context?): Result<Unit> = awaitInitCallback(app!!)
