package com.caldavia.sucha.ui.query

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

// Swallows taps with an empty handler
internal suspend fun PointerInputScope.detectAuthorizationSentTaps() = detectTapGestures { }
