/*
 * Wires the about screen like the plain about destination, but also passes openUserAgreement =
 * true.
 */
package com.caldavia.sucha.ui.root

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.mine.AboutScreen

internal class AboutWithFlagDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        // Back pops one entry; agreement taps build agreement/{id}?title= with the title
        // URL-encoded.
        AboutScreen(
            onBack = { nav.popBackStack() },
            onOpenAgreement = { id, title ->
                nav.navigate("agreement/$id?title=${Uri.encode(title)}")
            },
            openUserAgreement = true
        )
    }
}
