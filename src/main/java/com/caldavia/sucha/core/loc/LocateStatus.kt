/*
 * Eight outcome categories for a location attempt, with IDLE listed first.
 */
package com.caldavia.sucha.core.loc

/** 一次定位结果的语义分类。 */
enum class LocateStatus {
    IDLE,
    OK,
    CACHED,
    NO_PERMISSION,
    SERVICE_DISABLED,
    PROVIDERS_DISABLED,
    TIMEOUT,
    FAILED
}
