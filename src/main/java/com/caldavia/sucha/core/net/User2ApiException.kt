package com.caldavia.sucha.core.net

/** 业务异常，[code] 为接口返回的错误码 */
class User2ApiException(val code: Int, message: String) : Exception(message)
