/*
 * Serializable model that carries one integer switch flag decoded from JSON.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

/**
 * Backticks let the Kotlin keyword switch serve as the property name and JSON key.
 */
@Serializable
data class HuaweiSwitch(
    val `switch`: Int = 1 // 缺省值为 1
)
