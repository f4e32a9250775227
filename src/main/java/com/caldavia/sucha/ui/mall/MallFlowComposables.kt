/*
 * Exposes six composable lambdas, each typed with the receiver scope its body needs, so they can
 * be passed as content for lazy items, rows or columns.
 */
package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object MallFlowComposables {

    /**
     * with(...) brings the object's scoped invoke extension into reach, and this lambda's own
     * LazyItemScope receiver supplies the scope it is called on.
     */
    val lambda1: @Composable LazyItemScope.() -> Unit = { with(MallFlowLambda1) { invoke() } }

    val lambda2: @Composable RowScope.() -> Unit = { with(MallFlowLambda2) { invoke() } }

    val lambda3: @Composable RowScope.() -> Unit = { with(MallFlowLambda3) { invoke() } }

    val lambda4: @Composable ColumnScope.() -> Unit = { with(MallFlowLambda4) { invoke() } }

    val lambda5: @Composable ColumnScope.() -> Unit = { with(MallFlowHudCardContent) { invoke() } }

    val lambda6: @Composable LazyItemScope.() -> Unit = { with(MallFlowItemSpacer) { invoke() } }
}
