package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.tech.cutCornerShape

/** 弹窗内圆角小表单项：占位文字 + 输入栏。 */
@Composable
private fun FormPill(
    value: String,
    placeholder: String,
    onChange: (String) -> Unit,
) {
    // The same shape goes to both clip and border, so the outline follows the clipped corners.
    val shape = cutCornerShape(10.dp, 4.dp)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(shape)
            .background(glassField)
            .border(1.dp, Color(0x330A84FF), shape)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The placeholder shows only while the value is empty, and it is drawn first so the text
        // field sits on top of it in the same Box and still takes the taps.
        if (value.isEmpty()) Text(placeholder, color = SBFaint, fontSize = 13.sp)
        // singleLine keeps the text inside the fixed 48dp height.
        BasicTextField(
            value = value, onValueChange = onChange,
            singleLine = true,
            textStyle = TextStyle(color = SBText, fontSize = 14.sp),
            cursorBrush = SolidColor(SBCyan),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
