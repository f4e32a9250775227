package com.caldavia.sucha.ui.daka

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.ui.common.GradientButton
import com.caldavia.sucha.ui.common.SoftButton
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.SuchaCard
import com.caldavia.sucha.ui.common.SuchaTopBar
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.common.toast
import com.caldavia.sucha.ui.map2.Map2InfoRow
import com.caldavia.sucha.ui.map2.map2FmtCoord
import com.caldavia.sucha.ui.map2.map2Gcj
import com.caldavia.sucha.ui.map2.rememberMap2Fix
import com.caldavia.sucha.ui.theme.SuchaCyan
import com.caldavia.sucha.ui.theme.SuchaCyanDeep
import com.caldavia.sucha.ui.theme.SuchaGrayText
import com.caldavia.sucha.ui.theme.SuchaOrange
import kotlinx.coroutines.launch

/**
 * 打卡：当前位置（GCJ-02）+ 地址 + 可选的现场照片，提交后进入打卡记录。
 * 照片用系统相机拍一张预览图（TakePicturePreview），上传成功后随位置一起打卡。
 */
@Composable
fun DakaScreen(onBack: () -> Unit, onOpenRecords: () -> Unit) {
    StatusBarAppearance(true)
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val vm: DakaViewModel = viewModel()
    val fixState = rememberMap2Fix()
    val bitmapState = remember { mutableStateOf<Bitmap?>(null) }
    val addressState = remember { mutableStateOf<String?>(null) }
    val busyState = remember { mutableStateOf(false) }
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp ->
        if (bmp != null) bitmapState.value = bmp
    }
    // The manifest asks for CAMERA, so the system camera may only be started once it is granted.
    val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) camera.launch(null) else toast(ctx, "未授权相机权限，无法拍照")
    }
    // The address follows the latest fix; the clock-in sends whatever is shown.
    LaunchedEffect(fixState.address) { addressState.value = fixState.address }

    Box(Modifier.fillMaxSize()) {
        TechBackground()
        Column(Modifier.fillMaxSize()) {
            SuchaTopBar("打卡", onBack = onBack)
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp),
            ) {
                val fix = fixState.fix
                SuchaCard(Modifier.fillMaxWidth(), title = "当前位置") {
                    when {
                        fix != null -> {
                            val (lat, lng) = map2Gcj(fix.latitude, fix.longitude)
                            Map2InfoRow("地址", addressState.value.orEmpty())
                            Map2InfoRow("坐标", "${map2FmtCoord(lat)}, ${map2FmtCoord(lng)}", monospace = true)
                        }
                        fixState.loading -> Text("正在定位…", color = SuchaGrayText, fontSize = 13.sp)
                        else -> Text(fixState.error ?: "尚未获取到位置", color = SuchaOrange, fontSize = 13.sp)
                    }
                    Spacer(Modifier.height(8.dp))
                    SoftButton("重新定位") { fixState.refresh() }
                }
                Spacer(Modifier.height(12.dp))
                SuchaCard(Modifier.fillMaxWidth(), title = "现场照片") {
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(180.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(SuchaCyan.copy(alpha = 0.06f))
                            .border(0.8.dp, SuchaCyan.copy(alpha = 0.25f), RoundedCornerShape(14.dp))
                            .clickable {
                                if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                    camera.launch(null)
                                } else {
                                    cameraPermission.launch(Manifest.permission.CAMERA)
                                }
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        val bmp = bitmapState.value
                        if (bmp != null) {
                            Image(bmp.asImageBitmap(), "打卡照片", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                        } else {
                            Text("点击拍照（可选）", color = SuchaCyanDeep, fontSize = 13.sp)
                        }
                    }
                }
                Spacer(Modifier.height(18.dp))
            }
            Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 12.dp)) {
                GradientButton("立即打卡", Modifier.fillMaxWidth(), loading = busyState.value) {
                    val fix = fixState.fix
                    when {
                        busyState.value -> Unit
                        !Session.isLoggedIn -> toast(ctx, "请先登录")
                        fix == null -> toast(ctx, "未获取到位置，请检查定位权限")
                        else -> {
                            val (lat, lng) = map2Gcj(fix.latitude, fix.longitude)
                            busyState.value = true
                            scope.launch(block = DakaClockInTask(vm, lat, lng, bitmapState, addressState, ctx, onOpenRecords, busyState))
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                SoftButton("打卡记录", Modifier.fillMaxWidth(), onClick = onOpenRecords)
            }
        }
    }
}
