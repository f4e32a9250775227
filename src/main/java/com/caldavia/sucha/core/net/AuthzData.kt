/*
 * Unwraps envelopes: code 200 returns the data, and any other code throws ApiException with the
 * server message or a fallback that includes the code.
 */
package com.caldavia.sucha.core.net

const val AUTHZ_PLATFORM = "android"

fun <T> AuthzEnvelope<T>.authzData(): T? {
    if (code != 200) throw ApiException(code, msg.ifBlank { "请求失败($code)" })
    return data
}

fun AuthzRequestListEnvelope.authzData(): List<AuthzRequestItemDto> {
    if (code != 200) throw ApiException(code, msg.ifBlank { "请求失败($code)" })
    return data
}
