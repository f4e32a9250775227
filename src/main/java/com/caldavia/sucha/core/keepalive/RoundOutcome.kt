/*
 * Result of one keep-alive round: success with a fix summary, or degraded with a reason.
 */
package com.caldavia.sucha.core.keepalive

/**
 * 一轮保活的结果。
 * - [Success]   成功，带修复摘要。
 * - [Degraded]  未达标，带原因。
 */
internal sealed interface RoundOutcome {
    data class Success(val fixSummary: String) : RoundOutcome
    data class Degraded(val reason: String) : RoundOutcome
}
