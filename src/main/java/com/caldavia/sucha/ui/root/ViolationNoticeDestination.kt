/*
 * Wires the violation notice screen so back pops the stack and agreement links open agreement/{id}
 * with the title URL-encoded into the query.
 */
package com.caldavia.sucha.ui.root

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.mine.ViolationNoticeScreen

internal class ViolationNoticeDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        ViolationNoticeScreen(
            onBack = { nav.popBackStack() },
            onOpenAgreement = { id, title -> nav.navigate("agreement/$id?title=${Uri.encode(title)}") }
        )
    }
}
