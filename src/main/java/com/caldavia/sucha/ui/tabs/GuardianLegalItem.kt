/*
 * Wraps the legal-use card as a lazy-list item body and forwards its violation-notice tap to a
 * route callback.
 */
package com.caldavia.sucha.ui.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

private class GuardianLegalItem(
    private val onOpenRoute: (String) -> Unit
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        // Each tap passes this fixed route name to the caller.
        LegalUseCard(onOpenViolationNotice = { onOpenRoute("violation-notice") })
    }
}
