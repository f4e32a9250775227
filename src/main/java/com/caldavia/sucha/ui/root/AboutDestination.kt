/*
 * Binds the about screen to navigation: back pops the stack, and agreement taps open an agreement
 * route.
 */
package com.caldavia.sucha.ui.root

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.mine.AboutScreen

internal class AboutDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        // Titles are URL-encoded so characters such as & or ? stay inside the title parameter,
        // e.g. "A&B" becomes "A%26B".
        AboutScreen(
            onBack = { nav.popBackStack() },
            onOpenAgreement = { id, title ->
                nav.navigate("agreement/$id?title=${Uri.encode(title)}")
            }
        )
    }
}
