/*
 * Holds the user's clock-in records and submits new clock-ins with an optional photo. loadList
 * fetches the records into a StateFlow that the UI observes. uploadAndClockIn first compresses and
 * uploads the bitmap, then posts the clock-in with the returned image URL. Each clock-in outcome
 * is reported through onDone as a message and a success flag, and a success also calls loadList to
 * refresh.
 */
package com.caldavia.sucha.ui.daka

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.ClockInBody
import com.caldavia.sucha.core.net.ClockInItem
import com.caldavia.sucha.core.net.unwrap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.io.FileOutputStream

class DakaViewModel(app: Application) : AndroidViewModel(app) {
    private val _list = MutableStateFlow<List<ClockInItem>>(emptyList())
    val list: StateFlow<List<ClockInItem>> = _list.asStateFlow()

    fun loadList() {
        // Without a login no request is made, and the list keeps its last value.
        if (!Session.isLoggedIn) return
        viewModelScope.launch {
            // Failures are dropped silently, so on error the list is left unchanged.
            runCatching { Api.service.clockInList() }
                .onSuccess { _list.value = it.rows }
        }
    }

    fun uploadAndClockIn(bitmap: Bitmap?, latitude: Double, longitude: Double, address: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            // Stays empty when there is no bitmap or the upload returns no URL, so the clock-in is
            // still sent without an image.
            var url = ""
            if (bitmap != null) {
                val file = withContext(Dispatchers.IO) {
                    // The file is written on the IO dispatcher at JPEG quality 88, and its name
                    // comes from the current millisecond.
                    File(getApplication<Application>().cacheDir, "daka_${System.currentTimeMillis()}.jpg").also { f ->
                        FileOutputStream(f).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 88, it) }
                    }
                }
                // If the upload throws, onDone reports failure and the launch returns, so no
                // clock-in is posted.
                runCatching {
                    val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/jpeg".toMediaType()))
                    val param = "android".toRequestBody("text/plain".toMediaType())
                    Api.service.uploadOss(part, param)
                }.onSuccess { res -> url = res.unwrap()?.url ?: "" }
                .onFailure { onDone(it.message ?: "图片上传失败", false); return@launch }
            }
            val nickName = Session.userInfo()?.nickName ?: ""
            // Success needs both the call and unwrap to succeed; only then is the list reloaded.
            runCatching { Api.service.clockIn(ClockInBody(latitude, longitude, address, "", url, nickName)) }
                .onSuccess { res ->
                    runCatching { res.unwrap() }
                        .onSuccess { onDone("打卡成功", true); loadList() }
                        .onFailure { onDone(it.message ?: "打卡失败", false) }
                }
                .onFailure { onDone(it.message ?: "打卡失败", false) }
        }
    }
}
