package com.caldavia.sucha.core.net

/** 业务层（code != 200）失败，携带网关返回的 code 与 msg。 */
class ApiException(val code: Int, message: String) : Exception(message)
