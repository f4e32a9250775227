package com.caldavia.sucha.ui.mine

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.caldavia.sucha.ui.theme.SuchaCyanDeep

/** 「我的」菜单行。 */
internal data class MineEntry(
    val title: String,
    val name: String,
    val icon: String? = null,
    val vector: ImageVector? = null,
    val accent: Color = SuchaCyanDeep,
    val danger: Boolean = false
)
