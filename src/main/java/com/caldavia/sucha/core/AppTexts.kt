package com.caldavia.sucha.core

import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.GetTextBody
import com.caldavia.sucha.core.net.unwrap

/**
 * 静态文案管理，按 type 拉取并缓存。
 *
 * 用法：
 *  - 进入页面时调用 [fetch]，把该页用到的 type 都列进去；
 *  - UI 渲染用 [cached] 取值，拉到就显示，没拉到回退到调用处写的兜底。
 */
object AppTexts {

    /** 远端返回内容为空时写入缓存的占位标记，按未命中处理。 */
    private const val REMOTE_MISS = "\u0000__EMPTY__"

    /**
     * Blank or REMOTE_MISS entries count as misses, so fetch asks the server again for them on
     * every call.
     */
    private val cache = mutableMapOf<Int, String>()

    /** 取某 type 的文案；未拉到/为空则返回 [fallback]。 */
    fun cached(type: Int, fallback: String): String =
        cache[type]?.takeIf { it.isNotBlank() && it != REMOTE_MISS } ?: fallback

    fun cachedOrEmpty(type: Int): String = cached(type, "")

    /** 顺序拉取一批 type，已缓存命中的跳过。网络或解析失败静默吞掉，保持原值。 */
    suspend fun fetch(vararg types: Int) {
        for (type in types) {
            if (cache[type]?.isNotBlank() == true && cache[type] != REMOTE_MISS) continue
            runCatching {
                // A network error is caught by runCatching and leaves the existing
                // cache entry unchanged.
                val data = Api.service.getText(GetTextBody(type)).unwrap()
                val content = data?.content
                cache[type] = if (content.isNullOrBlank()) REMOTE_MISS else content
            }
        }
    }
}
