/*
 * Stores a full argument set for freeQueryBlock36, including a nested content block, so it can be
 * invoked later with only a composer and change flags.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.runtime.Composer

// Re-invokes the captured composable block with the stored arguments.
class FreeQueryLambda36(
    private val `$title`: String,
    private val `$headline`: String,
    private val `$subtitle`: String,
    private val `$summary`: String,
    private val `$loading`: Boolean,
    private val `$input`: String,
    private val `$action`: Boolean,
    private val `$icon`: Int,
    private val `$label`: String,
    private val `$hint`: String,
    private val `$onInputChange`: (String) -> Unit,
    private val `$onQuery`: () -> Unit,
    private val `$onFocus`: () -> Unit,
    private val `$onBack`: () -> Unit,
    private val `$content`: Function2<Composer?, Int, Unit>,
    private val `$$changed`: Int,
    private val `$$changed1`: Int,
    private val `$$default`: Int
) : Function2<Composer?, Int, Unit> {
    /**
     * The three stored bitmasks ($$changed, $$changed1, $$default) go before the composer, and the
     * $changed received at call time comes last, so they stay apart.
     */
    override fun invoke(composer: Composer?, `$changed`: Int) {
        // Order must match freeQueryBlock36's parameters, since adjacent Strings, Booleans and
        // lambdas of one type would swap without a compile error.
        freeQueryBlock36(
            `$title`,
            `$headline`,
            `$subtitle`,
            `$summary`,
            `$loading`,
            `$input`,
            `$action`,
            `$icon`,
            `$label`,
            `$hint`,
            `$onInputChange`,
            `$onQuery`,
            `$onFocus`,
            `$onBack`,
            `$content`,
            `$$changed`,
            `$$changed1`,
            `$$default`,
            composer,
            `$changed`
        )
    }
}
