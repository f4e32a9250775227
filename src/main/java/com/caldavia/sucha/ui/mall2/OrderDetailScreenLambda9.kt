/*
 * Holds an order detail, a flag, eight no-argument callbacks and an Int named changed. It acts as
 * a two-argument function that forwards all of these, plus the Composer and Int it receives, to
 * orderDetailScreenLambda9.
 */
package com.caldavia.sucha.ui.mall2

import androidx.compose.runtime.Composer
import com.caldavia.sucha.core.net.Mall2OrderDetail

internal class OrderDetailScreenLambda9(
    private val detail: Mall2OrderDetail,
    private val flag: Boolean,
    private val onAction1: Function0<Unit>,
    private val onAction2: Function0<Unit>,
    private val onAction3: Function0<Unit>,
    private val onAction4: Function0<Unit>,
    private val onAction5: Function0<Unit>,
    private val onAction6: Function0<Unit>,
    private val onAction7: Function0<Unit>,
    private val onAction8: Function0<Unit>,
    private val changed: Int,
) : Function2<Composer?, Int?, Unit> {
    override fun invoke(p1: Composer?, p2: Int?) {
        // The stored values come first in constructor order, and the call's own Composer and Int
        // go last.
        orderDetailScreenLambda9(detail, flag, onAction1, onAction2, onAction3, onAction4, onAction5, onAction6, onAction7, onAction8,
            changed, p1, p2)
    }
}
