/*
 * Shared Compose pieces and helpers for the user2 screens: a top bar, headings, form cards,
 * inputs, rows, dividers, dialogs and a round avatar, plus plain functions for phone numbers,
 * errors and avatar upload. The UI pieces hold no data of their own, apart from the pick inside
 * the choice dialog, so callers own every value and get changes back through callbacks. For
 * avatars, the lambda from rememberAvatarPicker opens the system content picker and passes the
 * chosen Uri on. The caller then runs uploadAvatarImage in a coroutine to get a remote URL or
 * null, and User2Avatar draws that URL or falls back to the bundled default image when it is
 * blank.
 */
package com.caldavia.sucha.ui.user2

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.caldavia.sucha.core.net.User2Api
import com.caldavia.sucha.core.net.unwrap2
import com.caldavia.sucha.ui.common.AssetImage
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.common.SuchaTopBar
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.tech.StatusPill
import com.caldavia.sucha.ui.theme.SuchaBorder
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaFieldBg
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Asset path that User2Avatar draws whenever it is given a blank URL.
 */
const val USER2_DEFAULT_AVATAR = "static/jswzsh/user/1478@2x.png"

/**
 * When pillText is non-null the bar shows a pulsing StatusPill in its actions area and code is not
 * drawn, so the two are never visible together.
 */
@Composable
fun User2TopBar(
    title: String,
    code: String,
    onBack: () -> Unit,
    pillText: String? = null,
    pillColor: Color = SuchaCyanDeep,
) {
    SuchaTopBar(
        title = title,
        onBack = onBack,
        actions = {
            if (pillText != null) {
                StatusPill(text = pillText, pulse = true, color = pillColor)
            } else {
                Text(
                    code,
                    color = SuchaGrayText,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.6.sp,
                    lineHeight = 16.sp,
                )
            }
        },
    )
}

/**
 * A blank subtitle drops both the subtitle text and its 6dp spacer, so the title alone sets the
 * height.
 */
@Composable
fun User2Heading(title: String, subtitle: String = "", modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxWidth()) {
        Text(
            title,
            color = SuchaText,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.3.sp,
        )
        if (subtitle.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(
                subtitle,
                color = SuchaSubText,
                fontSize = 12.sp,
                lineHeight = 18.sp,
            )
        }
    }
}

/**
 * A blank title is passed to SuchaCard as null rather than as an empty string, and the content
 * lambda is wrapped in a Column so several children stack vertically.
 */
@Composable
fun User2FormCard(
    title: String = "",
    modifier: Modifier = Modifier,
    contentPadding: Dp = 18.dp,
    content: @Composable () -> Unit,
) {
    SuchaCard(
        modifier = modifier,
        padding = contentPadding,
        shape = RoundedCornerShape(20.dp),
        title = title.ifBlank { null },
        content = {
            Column {
                content()
            }
        },
    )
}

@Composable
fun User2TextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
    maxLength: Int = 0,
    trailing: (@Composable () -> Unit)? = null,
) {
    // One shape object is used for both clip and border, so the fill and the outline share the
    // same 14dp corners.
    val shape = RoundedCornerShape(14.dp)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(SuchaFieldBg)
            .border(1.dp, SuchaBorder, shape)
            .padding(horizontal = 14.dp, vertical = if (singleLine) 13.dp else 12.dp),
        verticalAlignment = if (singleLine) Alignment.CenterVertically else Alignment.Top,
    ) {
        Box(modifier = Modifier.weight(1f)) {
            // The placeholder is drawn in the same Box under the text field and only while value
            // is empty, so it disappears as soon as the caller's state holds any text.
            if (value.isEmpty()) {
                Text(placeholder, color = SuchaGrayText, fontSize = 14.sp)
            }
            // The field only ever shows value, so the caller's state stays the source of truth,
            // and truncation happens before the caller sees the text: with maxLength = 6, a pasted
            // "12345678" arrives in onValueChange as "123456".
            BasicTextField(
                value = value,
                // A maxLength of 0 or less means no length limit.
                onValueChange = { if (maxLength > 0) onValueChange(it.take(maxLength)) else onValueChange(it) },
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
                singleLine = singleLine,
                textStyle = TextStyle(color = SuchaText, fontSize = 14.sp),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                cursorBrush = SolidColor(SuchaCyan),
            )
        }
        // The optional trailing slot sits after an 8dp gap, and the weighted Box leaves it only
        // the width it needs.
        if (trailing != null) {
            Spacer(Modifier.width(8.dp))
            trailing()
        }
    }
}

@Composable
fun User2Row(
    title: String,
    subtitle: String = "",
    modifier: Modifier = Modifier,
    subtitleColor: Color = SuchaSubText,
    showArrow: Boolean = true,
    clickable: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    // The row reacts to taps only when clickable is true and onClick is set, and a non-clickable
    // row draws its subtitle in gray whatever subtitleColor was passed.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(enabled = clickable && onClick != null) { onClick?.invoke() }
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = SuchaText, fontSize = 14.sp, modifier = Modifier.weight(1f))
        if (subtitle.isNotBlank()) {
            Text(subtitle, color = if (clickable) subtitleColor else SuchaGrayText, fontSize = 14.sp, maxLines = 1)
        }
        // The arrow is controlled only by showArrow, so a non-clickable row still shows it unless
        // the caller turns it off.
        if (showArrow) {
            Spacer(Modifier.width(6.dp))
            Text(
                "›",
                color = SuchaGrayText,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
fun User2Divider(modifier: Modifier = Modifier) {
    // A horizontal gradient from transparent through SuchaBorder and back gives a 1dp line that
    // fades out at both ends.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(Brush.horizontalGradient(listOf(Color.Transparent, SuchaBorder, Color.Transparent))),
    )
}

@Composable
fun User2ChoiceDialog(
    title: String,
    options: List<Pair<String, String>>,
    initial: String? = null,
    confirmText: String = "确定",
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // The starting pick is initial, else the first option's value, else an empty string; for
    // example, with options [("m","男"),("f","女")] and initial null, the pick starts as "m".
    // Because remember has no keys, a later change to initial or options does not reset the pick
    // while the dialog stays composed.
    var picked by remember { mutableStateOf(initial ?: options.firstOrNull()?.first ?: "") }
    SuchaDialog(
        onDismiss = onDismiss,
        confirmButton = {
            Text(
                confirmText,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onConfirm(picked) }
                    .padding(vertical = 8.dp),
                color = SuchaCyanDeep,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 21.sp,
            )
        },
        dismissButton = {
            Text(
                "取消",
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onDismiss() }
                    .padding(vertical = 8.dp),
                color = SuchaSubText,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 19.5.sp,
            )
        },
        title = {
            Text(title, color = SuchaText, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Each pair is read as (value, label): the first element is what gets stored and
                // confirmed, and the second is only displayed.
                options.forEach { (value, label) ->
                    val selected = value == picked
                    // The selected row gets a tinted background, a cyan border and a check mark,
                    // and tapping any row only updates the local pick until confirm is pressed.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (selected) Color(0x140A84FF) else Color.Transparent)
                            .border(1.dp, if (selected) SuchaCyan.copy(alpha = 0.45f) else Color.Transparent, RoundedCornerShape(12.dp))
                            .clickable { picked = value }
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(label, color = if (selected) SuchaCyanDeep else SuchaText, fontSize = 14.sp, modifier = Modifier.weight(1f))
                        if (selected) {
                            Text("✓", color = SuchaCyanDeep, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                    // The spacer follows every option, including the last one.
                    Spacer(Modifier.height(6.dp))
                }
            }
        },
    )
}

@Composable
fun User2ConfirmDialog(
    title: String,
    message: String,
    confirmText: String = "确认",
    dismissText: String = "取消",
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Unlike the choice dialog it keeps no state, and both buttons only call back to the caller.
    SuchaDialog(
        onDismiss = onDismiss,
        confirmButton = {
            Text(
                confirmText,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onConfirm() }
                    .padding(vertical = 8.dp),
                color = SuchaCyanDeep,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 21.sp,
            )
        },
        dismissButton = {
            Text(
                dismissText,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onDismiss() }
                    .padding(vertical = 8.dp),
                color = SuchaSubText,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 19.5.sp,
            )
        },
        title = {
            Text(title, color = SuchaText, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        },
        text = {
            Text(message, color = SuchaSubText, fontSize = 14.sp, lineHeight = 19.5.sp)
        },
    )
}

@Composable
fun User2Avatar(
    url: String,
    size: Dp = 56.dp,
    modifier: Modifier = Modifier,
) {
    val orNull = url.takeIf { it.isNotBlank() }
    // Plain http image URLs are loaded over https instead.
    val httpsUrl = orNull?.let { imageUrl ->
        if (imageUrl.startsWith("http://")) "https://${imageUrl.removePrefix("http://")}" else imageUrl
    }.orEmpty()
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFFF2F9FF), Color(0xFFDCEEFF)),
                ),
            )
            .border(1.dp, SuchaCyan.copy(alpha = 0.35f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Both branches size the image to the avatar and crop it, so the circle clip above always
        // frames it the same way.
        if (httpsUrl.isBlank()) {
            AssetImage(
                path = USER2_DEFAULT_AVATAR,
                modifier = Modifier.size(size),
                contentScale = ContentScale.Crop,
            )
        } else {
            AsyncImage(
                model = httpsUrl,
                contentDescription = "头像",
                modifier = Modifier.size(size),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

@Composable
fun rememberAvatarPicker(onPicked: (Uri) -> Unit): () -> Unit {
    // GetContent gives null when the user backs out without choosing, and only a non-null Uri is
    // passed to onPicked.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) onPicked(uri)
    }
    return remember(launcher) {
        {
            runCatching { launcher.launch("image/*") }
            Unit
        }
    }
}

/**
 * The work runs on the IO dispatcher, and any exception becomes null, as does a stream that cannot
 * be opened or an upload result without a usable URL, so callers only need to check for null.
 */
suspend fun uploadAvatarImage(context: Context, uri: Uri): String? =
    withContext(Dispatchers.IO) {
        runCatching {
            // The whole image is read into memory before the upload, and a null stream exits
            // runCatching early with null.
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: return@runCatching null
            // With an unknown type the body is labeled image/jpeg. The extension is picked by a
            // substring test, so "image/png" gives png, "image/webp" gives webp, and "image/heic"
            // falls back to jpg.
            val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
            val ext = when {
                mime.contains("png") -> "png"
                mime.contains("webp") -> "webp"
                else -> "jpg"
            }
            // The part goes under form field "file" with a file name stamped with the current
            // epoch milliseconds, for example avatar_1700000000000.png.
            val part = MultipartBody.Part.createFormData(
                name = "file",
                filename = "avatar_${System.currentTimeMillis()}.$ext",
                body = bytes.toRequestBody(mime.toMediaType()),
            )
            // A second plain-text part with the value "android" is sent next to the file.
            val appTag = "android".toRequestBody("text/plain".toMediaType())
            val envelope = User2Api.service.uploadOss(part, appTag)
            // The returned URL is read from the unwrapped envelope, and a null unwrap yields null.
            envelope.unwrap2()?.url
        }.getOrNull()
    }

/**
 * matches needs the whole string to fit: eleven digits, starting with 1, with a second digit from
 * 3 to 9. So "13812345678" passes, while "12812345678" and a twelve-digit string fail.
 */
fun isValidPhone2(phone: String): Boolean {
    return phone.matches(Regex("^1[3-9]\\d{9}$"))
}

/**
 * When the throwable has no message or only a blank one, a fixed network-error text is shown
 * instead.
 */
fun user2ErrorText(t: Throwable): String {
    return t.message?.takeIf { it.isNotBlank() } ?: "网络异常，请稍后重试"
}

fun Context.toast2(msg: String) {
    toast(this, msg)
}

/**
 * Only strings of exactly eleven characters are masked, and then the middle four digits are
 * hidden, so "13812345678" becomes "138****5678". An eleven-character string with non-digits finds
 * no regex match and comes back unchanged, as does any other length.
 */
fun maskPhone2(phone: String): String {
    if (phone.length == 11) {
        return phone.replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2")
    }
    return phone
}
