/*
 * Immutable entry holding title, description and route text; badge is optional and defaults to
 * null.
 */
package com.caldavia.sucha.ui.query2

internal data class FeatureItem(
    val title: String,
    val desc: String,
    val route: String,
    val badge: String? = null,
)
