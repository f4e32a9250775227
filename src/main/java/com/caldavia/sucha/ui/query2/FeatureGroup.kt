/*
 * Immutable data class bundling a title and code with an ordered list of FeatureItem entries.
 */
package com.caldavia.sucha.ui.query2

internal data class FeatureGroup(
    val title: String,
    val code: String,
    val items: List<FeatureItem>,
)
