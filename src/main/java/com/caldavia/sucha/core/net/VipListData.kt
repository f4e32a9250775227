/*
 * Serializable holder for a tip string and a VipItem list; missing fields decode as empty.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class VipListData(
    val tip: String = "",
    val list: List<VipItem> = emptyList(),
)
