package com.caldavia.sucha.ui.mall

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caldavia.sucha.core.net.UserAddressItem
import com.caldavia.sucha.ui.common.SuchaDialog
import com.caldavia.sucha.ui.tech.MonoText

// Dialog for adding a new address (initial == null) or editing an existing one.
@Composable
private fun AddressFormDialog(
    initial: UserAddressItem?, onDismiss: () -> Unit,
    onSave: (String, String, String, String, Boolean) -> Unit
) {
    // State is seeded from initial only on first composition; remember has no key, so a different
    // initial passed while the dialog stays shown does not reset these fields.
    var name by remember { mutableStateOf(initial?.name ?: "") }
    var tel by remember { mutableStateOf(initial?.tel ?: "") }
    // The region field maps to the item's address, while detail maps to addressDetail.
    var region by remember { mutableStateOf(initial?.address ?: "") }
    var detail by remember { mutableStateOf(initial?.addressDetail ?: "") }
    // A new address starts marked as default; an edited one keeps its stored flag.
    var isDefault by remember { mutableStateOf(initial?.isDefaultAddress ?: true) }
    // Save hands over trimmed values in the order name, tel, region, detail, isDefault; the raw
    // untrimmed text stays in the fields.
    SuchaDialog(
        onDismiss = onDismiss,
        confirmButton = {
            TextButton(onClick = { onSave(name.trim(), tel.trim(), region.trim(), detail.trim(), isDefault) }) {
                Text("保存")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
        },
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (initial == null) "新增收货地址" else "编辑收货地址",
                    color = SBText, fontSize = 18.sp, fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.width(8.dp))
                MonoText(
                    "ADDR.EDIT",
                    SBCyan.copy(0.5f),
                    9.5f,
                    FontWeight.Medium,
                    letterSpacing = 1.2f
                )
            }
        },
        text = {
            Column {
                val f = 10.dp
                FormPill(name, "收货人姓名") { name = it }; Spacer(Modifier.height(f))
                FormPill(tel, "手机号") { tel = it }; Spacer(Modifier.height(f))
                FormPill(region, "所在地区（省市区）") { region = it }; Spacer(Modifier.height(f))
                FormPill(detail, "详细地址") { detail = it }
                Spacer(Modifier.height(14.dp))
                // The whole row toggles the flag, and the 50 percent clip keeps the click ripple
                // pill-shaped.
                Row(
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .clickable { isDefault = !isDefault },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioDot(isDefault); Spacer(Modifier.width(9.dp))
                    Text("设为默认地址", color = SBSub, fontSize = 14.sp)
                }
            }
        },
        shape = RoundedCornerShape(20.dp),
        containerColor = Color(0xFFFFFFFF)
    )
}
