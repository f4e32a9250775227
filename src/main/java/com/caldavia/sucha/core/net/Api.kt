package com.caldavia.sucha.core.net

/** 解包：code == 200 返回 data，否则抛 [ApiException]。 */
fun <T> ApiEnvelope<T>.unwrap(): T? {
    // Blank msg gets a fallback text that includes the code.
    if (code != 200) throw ApiException(code, msg.ifBlank { "请求失败($code)" })
    // A 200 reply may still return null data.
    return data
}
