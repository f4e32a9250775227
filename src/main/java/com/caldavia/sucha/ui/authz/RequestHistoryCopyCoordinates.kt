/*
 * Copies a latitude and longitude pair to the clipboard as text and confirms with a toast.
 */
package com.caldavia.sucha.ui.authz

import android.content.Context
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.caldavia.sucha.ui.common.toast
import java.util.Locale

internal class RequestHistoryCopyCoordinates(
    private val clipboard: ClipboardManager,
    private val context: Context,
) : (Double, Double) -> Unit {
    override fun invoke(latitude: Double, longitude: Double) {
        // Locale.US keeps the decimal point, so 39.9042 and 116.4074 become "39.904200,116.407400"
        // even where a locale would write commas.
        val text = String.format(Locale.US, "%.6f,%.6f", latitude, longitude)
        clipboard.setText(AnnotatedString(text))
        context.toast("坐标已复制")
    }
}
