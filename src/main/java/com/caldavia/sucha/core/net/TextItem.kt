/*
 * Serializable content record; every property has a default, so kotlinx.serialization treats each
 * key as optional and fills absent ones with zero or empty strings.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class TextItem(
    /**
     * 主键
     */
    val id: Long = 0,
    /**
     * 内容类型
     */
    val type: Int = 0,
    /**
     * 标题
     */
    val title: String = "",
    /**
     * 内容
     */
    val content: String = "",
    /**
     * 平台
     */
    val platform: String = "",
)
