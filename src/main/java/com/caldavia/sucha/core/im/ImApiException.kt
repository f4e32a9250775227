package com.caldavia.sucha.core.im

/** IM REST 错误，附带错误码 [code]。 */
class ImApiException(val code: Int, message: String) : Exception(message)
