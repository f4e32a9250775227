/*
 * Refreshes the device location and then, only when an SOS is queued, sends it using the shared
 * Compose state holders.
 */
package com.caldavia.sucha.ui.query

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.caldavia.sucha.core.loc.LocationFix

/**
 * Suspends until the location refresh finishes, so sendSos reads the fix and address it just
 * wrote. Every state holder is forwarded unchanged to those two calls.
 */
internal suspend fun runSosAfterPermission(
    context: Context,
    locating: MutableState<Boolean>,
    fix: MutableState<LocationFix?>,
    address: MutableState<String>,
    pendingSos: MutableState<Boolean>,
    sending: MutableState<Boolean>,
    mobile: MutableState<String>,
    showNoLocationConfirm: MutableState<Boolean>,
    sosPrefs: SharedPreferences,
    onRequireLogin: () -> Unit,
    sent: MutableState<Boolean>,
    historyLoading: MutableState<Boolean>,
    historyHasMore: MutableState<Boolean>,
    historyLoadMoreFailed: MutableState<Boolean>,
    history: MutableState<List<SosRecord>>,
    historyPage: MutableIntState,
    historyUnavailable: MutableState<Boolean>,
    historyLoaded: MutableState<Boolean>,
) {
    // Runs before the pending check, so even without a queued SOS the location and address state
    // get refreshed.
    refreshLocation(context, locating, fix, address)
    if (pendingSos.value) {
        // Cleared before sending, so calling this function again does not resend the same queued
        // SOS, even if sendSos fails.
        pendingSos.value = false
        sendSos(
            context = context,
            sending = sending,
            mobile = mobile,
            fix = fix,
            address = address,
            showNoLocationConfirm = showNoLocationConfirm,
            sosPrefs = sosPrefs,
            onRequireLogin = onRequireLogin,
            sent = sent,
            historyLoading = historyLoading,
            historyHasMore = historyHasMore,
            historyLoadMoreFailed = historyLoadMoreFailed,
            history = history,
            historyPage = historyPage,
            historyUnavailable = historyUnavailable,
            historyLoaded = historyLoaded,
        )
    }
}
