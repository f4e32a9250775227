/*
 * Supplies a Box content callback with an empty body, so the Box shows no children.
 */
package com.caldavia.sucha.ui.tech

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer

/** 空的 Box 内容。 */
internal object BoxContentLambda2 : Function3<BoxScope, Composer, Int, Unit> {
    override operator fun invoke(
        scope: BoxScope,
        composer: Composer,
        changed: Int,
    ) {
    }
}
