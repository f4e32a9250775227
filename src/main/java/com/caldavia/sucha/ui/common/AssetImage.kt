package com.caldavia.sucha.ui.common

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImage

/**
 * An image from the app's assets (`static/...png`), or from the network when the path is an
 * http(s) URL (user avatars). A missing asset draws nothing in the given space.
 */
@Composable
fun AssetImage(
    path: String,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    tint: Color? = null,
) {
    val colorFilter = tint?.let { ColorFilter.tint(it) }
    if (path.startsWith("http://") || path.startsWith("https://")) {
        AsyncImage(
            model = path,
            contentDescription = null,
            modifier = modifier,
            contentScale = contentScale,
            colorFilter = colorFilter,
        )
        return
    }
    val context = LocalContext.current
    val bitmap = remember(path) {
        runCatching {
            context.assets.open(path.removePrefix("/")).use { BitmapFactory.decodeStream(it) }?.asImageBitmap()
        }.getOrNull()
    }
    if (bitmap == null) {
        Spacer(modifier)
    } else {
        Image(
            bitmap = bitmap,
            contentDescription = null,
            modifier = modifier,
            contentScale = contentScale,
            colorFilter = colorFilter,
        )
    }
}

/** An asset icon of a fixed size, optionally clipped to a circle. */
@Composable
fun TechIcon(
    path: String,
    size: Dp,
    tint: Color? = null,
    round: Boolean = false,
    contentScale: ContentScale = ContentScale.Fit,
) {
    val modifier = Modifier.size(size).let { if (round) it.clip(CircleShape) else it }
    AssetImage(path, modifier, contentScale = contentScale, tint = tint)
}
