package com.caldavia.sucha.ui.query

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.loc.LocationFix

/**
 * Runs the record step from the permission launcher's callback.
 */
suspend fun onPermissionGranted(
    context: Context,
    recording: MutableState<Boolean>,
    lastRecordedFix: MutableState<LocationFix?>,
    lastRecordedText: MutableState<String?>,
    refreshing: MutableState<Boolean>,
    allPoints: MutableState<List<TrackRow>>,
    initialLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    onRequireLogin: () -> Unit,
    visibleCount: MutableIntState,
    selected: MutableState<TrackRow?>,
) = doRecord(
    context, recording, lastRecordedFix, lastRecordedText, refreshing,
    allPoints, initialLoading, error, onRequireLogin, visibleCount, selected,
)
