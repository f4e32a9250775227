/*
 * A 200 code returns data even when it is null; a blank msg is replaced by fallback text that
 * includes the code.
 */
package com.caldavia.sucha.core.net

/** 解包统一响应信封；code != 200 时抛 [User2ApiException] */
fun <T> User2Envelope<T>.unwrap2(): T? {
    if (code != 200) throw User2ApiException(code, msg.ifBlank { "请求失败($code)" })
    return data
}
