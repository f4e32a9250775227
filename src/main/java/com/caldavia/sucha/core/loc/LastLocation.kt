/*
 * Keeps the latest fix, its address and the time it was saved in one process-wide object. The save
 * function sets all three, and clear resets them to null, an empty address and zero.
 */
package com.caldavia.sucha.core.loc

/**
 * 最近一次成功定位的进程内缓存。
 *
 * 它只存在本次进程内，不落磁盘。
 */
object LastLocation {

    @Volatile private var savedFix: LocationFix? = null
    @Volatile private var updatedAtMillis: Long = 0L
    @Volatile private var savedAddress: String = ""

    val fix: LocationFix? get() = savedFix
    val updatedAt: Long get() = updatedAtMillis
    val address: String get() = savedAddress

    fun save(f: LocationFix, addr: String) {
        savedFix = f
        savedAddress = addr
        updatedAtMillis = System.currentTimeMillis()
    }

    fun clear() {
        savedFix = null
        savedAddress = ""
        updatedAtMillis = 0L
    }
}
