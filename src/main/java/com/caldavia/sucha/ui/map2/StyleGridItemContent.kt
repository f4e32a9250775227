/*
 * Draws one cell in a grid of compass styles, where each item is a string used both as the image
 * model and as the stored style value. The cell compares its string with the shared current state
 * to decide whether it is highlighted. The active cell gets a thicker, solid cyan border and a
 * deep-cyan, semibold label. A click writes the style to the shared state, saves it through
 * Map2Prefs, then calls onBack.
 */
package com.caldavia.sucha.ui.map2

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.caldavia.sucha.core.net.Map2Prefs
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText

internal class StyleGridItemContent(
    private val items: List<*>,
    private val context: Context,
    private val onBack: () -> Unit,
    private val currentState: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The cast throws if an item is not a String, and items[index] throws if the index is out
        // of range.
        val style = items[index] as String
        // The check is plain string equality, so two equal style strings in the list would both
        // show as active.
        val active = style == currentState.value
        // Every card shares the white-to-light-blue gradient and 18dp corners. Only the border
        // marks the active card: 2dp at full cyan, against 0.9dp at 22% alpha.
        val cardModifier = Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFFFFFFFFL),
                        Color(0xFFEEF7FEL)
                    )
                )
            )
            .border(
                if (active) 2.dp else 0.9.dp,
                if (active) {
                    SuchaCyan
                } else {
                    SuchaCyan.copy(alpha = 0.22f)
                },
                RoundedCornerShape(18.dp),
            )
        // Selecting a style stores it and leaves the screen.
        val onClick = remember(style, context, onBack) {
            {
                // The shared state is set first, then the choice is saved, and onBack runs last,
                // so the new style is held in memory and stored before the screen closes.
                currentState.value = style
                Map2Prefs.setCompassImage(context, style)
                onBack()
            }
        }
        Column(
            modifier = cardModifier
                .clickable(onClick = onClick)
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The style string itself is the Coil model, so it must be something Coil can load,
            // such as a URL or file path.
            AsyncImage(
                model = style,
                contentDescription = "\u7f57\u76d8\u6837\u5f0f ${index + 1}",
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f),
                contentScale = ContentScale.Fit,
            )
            Spacer(Modifier.height(4.dp))
            val colorRes = if (active) SuchaCyanDeep else SuchaGrayText
            // Labels count from index + 1, so the first item is numbered 1. The active cell shows
            // its own fixed label instead of the number.
            Text(
                text = if (active) "\u5f53\u524d\u4f7f\u7528" else "\u6837\u5f0f ${index + 1}",
                color = colorRes,
                fontSize = 11.sp,
                fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}
