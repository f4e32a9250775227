/*
 * Loads authorization data from AuthzRepository and maps it to map-facing models. load converts
 * every entry on page one of loadMyAuth, and loadSafely wraps load in a Result.
 * loadMyLocatableFriends merges two pages of request history and keeps authorized records with
 * coordinates that parse. It then keeps one record per display name.
 */
package com.caldavia.sucha.ui.authz

/**
 * Data source that converts AuthzRepository results to LocatedFriend models.
 */
object LocatedFriendsSource {

    /**
     * Load located friends from the first page of AuthzRepository.loadMyAuth.
     * Every returned entry is converted, whatever its state.
     */
    suspend fun load(now: Long = System.currentTimeMillis()): List<LocatedFriend> {
        val response = AuthzRepository.loadMyAuth(page = 1)
        return response.entries.map { entry ->
            entry.toLocatedFriend(now)
        }
    }

    /**
     * Safe version that catches errors.
     */
    suspend fun loadSafely(now: Long = System.currentTimeMillis()): Result<List<LocatedFriend>> {
        // Any exception from load, including repository failures, becomes a Result.failure instead
        // of being thrown.
        return runCatching { load(now) }
    }

    /**
     * 从我的请求记录（前两页）中加载可在地图上定位的已授权好友/手机。
     *
     * 只保留状态为已授权且带有可解析座标的记录，
     * 按请求 ID 从新到旧排序后按显示名称去重，同一对象只保留最新的一条。
     */
    suspend fun loadMyLocatableFriends(now: Long = System.currentTimeMillis()): List<MyLocatableFriend> {
        val records = buildList {
            // The two pages are requested one after the other, and page-one records come first.
            addAll(AuthzRepository.loadRequestHistory(page = 1).records)
            addAll(AuthzRepository.loadRequestHistory(page = 2).records)
        }
        // The descending sort runs before distinctBy, which keeps the first occurrence, so the
        // newest request per display name survives. For example, IDs 7 and 9 with the same name
        // keep 9.
        return records
            .mapNotNull { record ->
                val latitude = record.latitude.toDoubleOrNull()
                val longitude = record.longitude.toDoubleOrNull()
                // A record is kept only if it is AUTHORIZED at now and both coordinate strings
                // parse as doubles.
                val isVisibleOnMap = record.visualState(now) == AuthzVisualState.AUTHORIZED &&
                    latitude != null && longitude != null
                if (!isVisibleOnMap) return@mapNotNull null
                MyLocatableFriend(
                    requestId = record.requestId,
                    requestType = record.requestType,
                    displayName = record.accountMasked,
                    latitude = latitude,
                    longitude = longitude,
                    authEndTime = record.authEndTime,
                    remainingText = record.remainingText(now)
                )
            }
            .sortedByDescending { friend -> friend.requestId }
            .distinctBy { friend -> friend.displayName }
    }
}
