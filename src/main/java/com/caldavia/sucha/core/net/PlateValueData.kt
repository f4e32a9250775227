/*
 * Serializable record of six text fields; each defaults to empty, so absent keys still decode.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.Serializable

@Serializable
data class PlateValueData(
    val no: String = "",
    val plate: String = "",
    val score: String = "",
    val returnScore: String = "",
    val comment: String = "",
    val address: String = "",
)
