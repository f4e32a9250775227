package com.caldavia.sucha.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.ui.tech.StatusPill
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaSubText
import com.caldavia.sucha.ui.theme.SuchaText

/** The page behind the `placeholder?title=` route: the title and a note that it is not open yet. */
@Composable
fun PlaceholderScreen(title: String, onBack: () -> Unit) {
    StatusBarAppearance(true)
    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            SuchaTopBar(title = title, onBack = onBack)
            Column(
                Modifier.weight(1f).fillMaxWidth().padding(horizontal = 26.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                StatusPill("MODULE.PENDING", color = SuchaCyan, pulse = true)
                Spacer(Modifier.height(16.dp))
                Text("「$title」暂未开放", color = SuchaText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Text("该功能将在后续版本开放", color = SuchaSubText, fontSize = 12.sp, textAlign = TextAlign.Center)
            }
        }
    }
}
