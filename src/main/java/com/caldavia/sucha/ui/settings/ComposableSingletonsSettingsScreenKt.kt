/*
 * Holds one composable lambda that draws SettingsStatusChip, typed as a function of Composer and
 * Int.
 */
package com.caldavia.sucha.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$SettingsScreenKt` {
    /**
     * As an object property it is created once, so every use shares the same instance.
     */
    @Suppress("UNCHECKED_CAST")
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
            163985254,
            false,
            @Composable { SettingsStatusChip() }) as Function2<Composer, Int, Unit>
}
