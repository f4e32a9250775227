/*
 * Holds the pending authorization requests for the whole process as a StateFlow. Callers replace
 * the entire list with update or empty it with clear, collectors of pending receive each new list,
 * and count reads the current size.
 */
package com.caldavia.sucha.ui.authz

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 全局：待处理的授权请求列表。 */
object AuthzPendingStore {
    private val _pending = MutableStateFlow<List<AuthzEntry>>(emptyList())
    val pending: StateFlow<List<AuthzEntry>> = _pending.asStateFlow()

    /** 当前待处理请求数量。 */
    val count: Int get() = _pending.value.size

    /** 用最新列表全量替换待处理集合。 */
    fun update(entries: List<AuthzEntry>) {
        // StateFlow emits nothing when the new list equals the current one.
        _pending.value = entries
    }

    /** 清空缓存。 */
    fun clear() {
        _pending.value = emptyList()
    }
}
