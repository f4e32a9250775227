/*
 * Groups a list of DefaulterCase entries under one subject; both default to empty.
 */
package com.caldavia.sucha.core.net

data class DefaulterResult(
    val subject: String = "",
    val cases: List<DefaulterCase> = emptyList()
)
