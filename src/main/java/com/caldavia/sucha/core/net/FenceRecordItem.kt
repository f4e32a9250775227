package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * 围栏出入记录项。
 */
@Serializable
data class FenceRecordItem(
    val id: Long = 0L,
    val recordTime: String = "",
    val phone: String = "",
    val type: Int = 0,
    val fenceId: Long = 0L,
    val fenceName: String = ""
) {
    /** type=0 表示进入 */
    val isEnter: Boolean
        get() = type == 0
}
