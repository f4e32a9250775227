/*
 * Result of one report: success, or failure with a message and a login-expired flag.
 */
package com.caldavia.sucha.core.keepalive

/**
 * 一次上报的结果。
 */
internal sealed interface ReportResult {
    data object Success : ReportResult
    /** @param unauthorized true = 登录态失效。 */
    data class Failure(val message: String, val unauthorized: Boolean = false) : ReportResult
}
