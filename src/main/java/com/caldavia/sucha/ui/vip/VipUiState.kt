/*
 * Immutable state of the VIP screen; the getters below derive the chosen plan and VIP level from
 * the stored user and plan list each time they are read.
 */
package com.caldavia.sucha.ui.vip

import com.caldavia.sucha.core.net.PayTypeData
import com.caldavia.sucha.core.net.UserInfo
import com.caldavia.sucha.core.net.VipItem
import com.caldavia.sucha.core.net.VipMemberRow

/** VIP 页状态。 */
data class VipUiState(
    val user: UserInfo? = null,
    val vipType: Int = 1,
    val vipList: List<VipItem> = emptyList(),
    val tip: String = "",
    val selectedId: Long = 0,
    val members: List<VipMemberRow> = emptyList(),
    val payType: PayTypeData = PayTypeData(),
    val loadingList: Boolean = true,
    val busy: Boolean = false,
    val errorMessage: String? = null,
) {
    /**
     * Falls back to the first plan when selectedId (0 by default) matches none, and is null only
     * when vipList is empty.
     */
    val selected: VipItem? get() = vipList.find { it.id == selectedId } ?: vipList.firstOrNull()
    val isVip: Int get() = user?.isVip ?: 0
    val hasHigh: Boolean get() = user?.isVip == 2
}
