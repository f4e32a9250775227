/*
 * Packs every argument of a LocationScreens call into an object, so the call can be replayed later
 * as a Composer-and-Int function.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.runtime.Composer

/**
 * Holds each value unchanged. A replay therefore sees the arguments from the moment the object was
 * built.
 */
internal class LocationScreensComposableLambda(
    private val index: Int,
    private val title: String,
    private val subtitle: String,
    private val value: String,
    private val onValueChange: (String) -> Unit,
    private val hint: String,
    private val loading: Boolean,
    private val onSubmit: () -> Unit,
    private val enabled: Boolean,
    private val onPrimaryClick: () -> Unit,
    private val onSecondaryClick: () -> Unit,
    private val onTertiaryClick: () -> Unit,
    private val changedFlags: Int,
    private val changedFlags1: Int,
    private val defaultFlags: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Passes the stored values in declaration order, then the composer and the new changed value.
     * The three stored flag ints go along as separate arguments.
     */
    override fun invoke(composer: Composer, changed: Int): Unit = LocationScreens(index, title, subtitle, value, onValueChange, hint, loading, onSubmit, enabled, onPrimaryClick, onSecondaryClick, onTertiaryClick, changedFlags, changedFlags1, defaultFlags, composer, changed)
}
