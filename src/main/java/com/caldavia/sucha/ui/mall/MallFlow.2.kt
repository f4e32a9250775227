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
 * Data-class destinations carry their arguments as fields, so two destinations with the same
 * arguments compare equal.
 */
private sealed class Screen {
    data object Home : Screen()
    data object AllCategories : Screen()
    data class Detail(val productId: Long) : Screen()
    data class CategoryDetail(val categoryId: Long, val name: String) : Screen()
    data object Cart : Screen()
    data object Checkout : Screen()
    data object Orders : Screen()
    data object Addresses : Screen()
    data object GuestOrder : Screen()

    data class Payment(val orderId: Long, val orderNo: String, val amount: Long) : Screen()
}

@Composable
fun AddressScreen(onBack: () -> Unit, enter: Boolean) {
    StatusBarAppearance(darkIcons = true)
    val context = LocalContext.current
    val model: AddressViewModel = viewModel()
    val list by model.list.collectAsState()
    var editing by remember { mutableStateOf<UserAddressItem?>(null) }
    var editOpen by remember { mutableStateOf(false) }
    // The Unit key runs the load once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    Box(modifier = Modifier.fillMaxSize()) {
        MallBackdrop()
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            MallHudTopBar(title = "收货地址", sub = "ADDR.CONSOLE", onBack = onBack)
            // The empty state also shows before the first load returns, because the list starts
            // empty until load fills it.
            if (list.isEmpty()) {
                // The weighted box takes the space left over, so the add button below stays pinned
                // to the bottom in both branches.
                Box(modifier = Modifier.weight(1f)) {
                    MallEmpty(
                        title = "还没有收货地址",
                        sub = "添加地址后下单更方便",
                        emojiLike = "static/tech/round/mine/shouhuodizhi.png",
                    )
                }
            } else {
                Box(modifier = Modifier.weight(1f)) {
                    MallEnter(0) {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 12.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // Keying rows by id keeps each row's state with its address when
                            // another row is deleted or the list reloads.
                            items(list, key = { it.id }) { a ->
                                MallHudAddress(
                                    name = a.receiverName,
                                    phone = a.receiverPhone,
                                    addr = "${a.address}·${a.addressDetail}",
                                    isDefault = a.isDefault,
                                    onEdit = { editing = a; editOpen = true },
                                    onDel = {
                                        model.del(a.id) { err ->
                                            if (err != null) MallToast.show(context, err, MallToastKind.Error)
                                            else MallToast.show(context, "已删除", MallToastKind.Success)
                                        }
                                    },
                                )
                            }
                        }
                    }
                }
            }
            Box(modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 18.dp, vertical = 14.dp)) {
                MallNeonButton(
                    text = "新增收货地址",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        editing = null
                        editOpen = true
                    },
                )
            }
        }
        if (editOpen) {
            AddressFormDialog(
                initial = editing,
                onDismiss = { editOpen = false },
                onSave = { name, phone, region, detail, isDefault ->
                    model.save(editing?.id, name, phone, region, detail, isDefault) { err ->
                        if (err != null) {
                            MallToast.show(context, err, MallToastKind.Error)
                            // Returning before the dialog closes keeps it open with the typed
                            // values, so the user can correct them and retry after the error
                            // toast.
                            return@save
                        }
                        MallToast.show(context, "已保存", MallToastKind.Success)
                        editOpen = false
                    }
                },
            )
        }
    }
}

@Composable
private fun AddressFormDialog(
    initial: UserAddressItem?,
    onDismiss: () -> Unit,
    onSave: (String, String, String, String, Boolean) -> Unit,
) {
    // These fields are seeded from initial only when the dialog enters composition. The dialog
    // leaves composition whenever editOpen is false, so each opening starts again from the current
    // target.
    var name by remember { mutableStateOf(initial?.receiverName.orEmpty()) }
    var phone by remember { mutableStateOf(initial?.receiverPhone.orEmpty()) }
    var address by remember { mutableStateOf(initial?.address.orEmpty()) }
    var detail by remember { mutableStateOf(initial?.addressDetail.orEmpty()) }
    // A new address starts with the default switch off.
    var isDefault by remember { mutableStateOf(initial?.isDefault ?: false) }
    val colors = MallTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(text = if (initial == null) "新增地址" else "编辑地址", fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                MallTextField(value = name, onValueChange = { name = it }, label = "收货人", modifier = Modifier.fillMaxWidth())
                // Strips everything but digits and caps the result at 11, so pasting
                // "138-0013-8000x" leaves "13800138000".
                MallTextField(value = phone, onValueChange = { phone = it.filter { c -> c.isDigit() }.take(11) }, label = "手机号", keyboardType = KeyboardType.Number, modifier = Modifier.fillMaxWidth())
                MallTextField(value = address, onValueChange = { address = it }, label = "所在地区（省市区）", modifier = Modifier.fillMaxWidth())
                MallTextField(value = detail, onValueChange = { detail = it }, label = "详细地址", modifier = Modifier.fillMaxWidth())
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = "设为默认地址", fontSize = 13.sp, color = colors.text)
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
