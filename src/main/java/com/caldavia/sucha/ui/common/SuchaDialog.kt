package com.caldavia.sucha.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.caldavia.sucha.ui.theme.SuchaDivider
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/**
 * The app's dialog: title, body text, and a footer row of 50dp. With both buttons the footer is
 * split in two cells (dismiss left, confirm right); with one it takes the whole row. Each cell
 * centres its content, so a button can fill its cell (fillMaxSize) or sit in the middle.
 */
@Composable
fun SuchaDialog(
    onDismiss: () -> Unit,
    confirmButton: (@Composable () -> Unit)? = null,
    dismissButton: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    shape: Shape = RoundedCornerShape(22.dp),
    containerColor: Color = Color.White,
    tonalElevation: Dp = 0.dp,
    titleContentColor: Color = SuchaText,
    textContentColor: Color = SuchaSubText,
    text: @Composable () -> Unit = {},
) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = shape, color = containerColor, tonalElevation = tonalElevation, modifier = Modifier.fillMaxWidth()) {
            Column(Modifier.fillMaxWidth()) {
                Column(Modifier.fillMaxWidth().padding(start = 22.dp, end = 22.dp, top = 22.dp, bottom = 18.dp)) {
                    if (title != null) {
                        CompositionLocalProvider(
                            LocalContentColor provides titleContentColor,
                            LocalTextStyle provides TextStyle(color = titleContentColor, fontSize = 17.sp, fontWeight = FontWeight.SemiBold),
                            content = title,
                        )
                        Spacer(Modifier.height(12.dp))
                    }
                    CompositionLocalProvider(
                        LocalContentColor provides textContentColor,
                        LocalTextStyle provides TextStyle(color = textContentColor, fontSize = 14.sp, lineHeight = 20.sp),
                        content = text,
                    )
                }
                if (confirmButton != null || dismissButton != null) {
                    Box(Modifier.fillMaxWidth().height(0.8.dp).background(SuchaDivider))
                    Row(Modifier.fillMaxWidth().height(50.dp)) {
                        if (dismissButton != null) {
                            Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.Center) { dismissButton() }
                        }
                        if (confirmButton != null && dismissButton != null) {
                            Box(Modifier.width(0.8.dp).fillMaxHeight().background(SuchaDivider))
                        }
                        if (confirmButton != null) {
                            Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.Center) { confirmButton() }
                        }
                    }
                }
            }
        }
    }
}
