/*
 * Callable object that shows a toast through the held Context each time it is invoked.
 */
package com.caldavia.sucha.ui.car

import android.content.Context
import com.caldavia.sucha.ui.common.toast

/** 记录卡片的联系客服点击：提示联系在线客服 */
internal class ContactServiceClick(private val context: Context) : () -> Unit {
    override fun invoke() {
        context.toast("可联系在线客服处理")
    }
}
