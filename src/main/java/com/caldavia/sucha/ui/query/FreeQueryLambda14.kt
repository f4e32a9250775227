/*
 * Stores a full argument set for freeQueryBlock14 so the block can be invoked later as a plain
 * function of a composer and change flags.
 */
package com.caldavia.sucha.ui.query

import androidx.compose.runtime.Composer

// Re-invokes the captured composable block with the stored arguments.
class FreeQueryLambda14(
    private val `$headline`: String,
    private val `$subtitle`: String,
    private val `$vehicleLabel`: String,
    private val `$queryLabel`: String,
    private val `$isEmpty`: Boolean,
    private val `$queryTitle`: String,
    private val `$queryHint`: String,
    private val `$onInputChange`: (String) -> Unit,
    private val `$onQuery`: () -> Unit,
    private val `$hasResult`: Int,
    private val `$loading`: Int,
    private val `$input`: String,
    private val `$result`: String,
    private val `$queryMode`: Int,
    private val `$queryIcon`: Int,
    private val `$$changed`: Int
) : Function2<Composer?, Int, Unit> {
    /**
     * The stored $$changed is forwarded before the composer, while the $changed received here is
     * passed last, so the two bitmasks are not interchangeable.
     */
    override fun invoke(composer: Composer?, `$changed`: Int) {
        // Order must match freeQueryBlock14's parameters, since many adjacent arguments share a
        // type and a swap would still compile.
        freeQueryBlock14(
            `$headline`,
            `$subtitle`,
            `$vehicleLabel`,
            `$queryLabel`,
            `$isEmpty`,
            `$queryTitle`,
            `$queryHint`,
            `$onInputChange`,
            `$onQuery`,
            `$hasResult`,
            `$loading`,
            `$input`,
            `$result`,
            `$queryMode`,
            `$queryIcon`,
            `$$changed`,
            composer,
            `$changed`
        )
    }
}
