package com.caldavia.sucha.core.net

/**
 * 拆包规则：
 *   [Mall2Envelope] 顶层 code==200 → 返回 data；否则抛 [ApiException]，
 *   text 为空白时使用默认提示。
 */
inline fun <T> Mall2Envelope<T>.unwrap2(): T {
    // Only code 200 succeeds, and any other code throws even when data is present.
    if (code == 200) return data as T
    val msg = text.ifBlank { "请求失败($code)" }
    throw ApiException(code, msg)
}
