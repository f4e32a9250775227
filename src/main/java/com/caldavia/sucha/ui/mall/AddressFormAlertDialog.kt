/*
 * A private composable dialog for adding or editing a delivery address, with the title switching
 * on whether initial is null. Each of the five fields lives in local Compose state that is seeded
 * once from initial and edited in place. The caller gets nothing until the save text is tapped,
 * which hands the current values to onSave. The dialog never closes itself, so the caller must
 * hide it from onSave or onDismiss.
 */
package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.core.net.UserAddressItem
import com.caldavia.sucha.ui.common.StatusBarAppearance

/**
 * onSave receives, in order, receiver name, phone, region, detail and the default flag. No field
 * is checked for emptiness here, so blank values reach the caller unchanged.
 */
@Composable
private fun AddressFormDialog(
    initial: UserAddressItem?,
    onDismiss: () -> Unit,
    onSave: (String, String, String, String, Boolean) -> Unit,
) {
    // remember has no key, so these values are read from initial only on first composition. A
    // different initial passed while the dialog stays shown does not reset the fields. A null
    // initial starts every text field empty.
    var name by remember { mutableStateOf(initial?.receiverName.orEmpty()) }
    var phone by remember { mutableStateOf(initial?.receiverPhone.orEmpty()) }
    var address by remember { mutableStateOf(initial?.address.orEmpty()) }
    var detail by remember { mutableStateOf(initial?.addressDetail.orEmpty()) }
    // A null initial or a null isDefault both start the switch off.
    var isDefault by remember { mutableStateOf(initial?.isDefault ?: false) }
    val colors = MallTheme.colors
    // A back press or a tap outside goes to onDismiss, which also drops any edits.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(text = if (initial == null) "新增地址" else "编辑地址", fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                MallTextField(value = name, onValueChange = { name = it }, label = "收货人", modifier = Modifier.fillMaxWidth())
                // Only digits are kept, then at most 11. Pasting "+86 138-0000-0000" gives 13
                // digits, which are cut to "86138000000".
                MallTextField(value = phone, onValueChange = { phone = it.filter { c -> c.isDigit() }.take(11) }, label = "手机号", keyboardType = KeyboardType.Number, modifier = Modifier.fillMaxWidth())
                MallTextField(value = address, onValueChange = { address = it }, label = "所在地区（省市区）", modifier = Modifier.fillMaxWidth())
                MallTextField(value = detail, onValueChange = { detail = it }, label = "详细地址", modifier = Modifier.fillMaxWidth())
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = "设为默认地址", fontSize = 13.sp, color = colors.text)
                    // Toggling only changes local state, and the caller sees it only when save is
                    // tapped.
                    Switch(checked = isDefault, onCheckedChange = { isDefault = it })
                }
            }
        },
        confirmButton = {
            Text(
                text = "保存",
                color = MallTheme.colors.neon2,
                modifier = Modifier.clickableSimple { onSave(name, phone, address, detail, isDefault) },
            )
        },
        dismissButton = { Text(text = "取消", color = colors.sub, modifier = Modifier.clickableSimple(onDismiss)) },
        containerColor = colors.card2,
        titleContentColor = colors.text,
        textContentColor = colors.text2,
        shape = RoundedCornerShape(14.dp),
    )
}
