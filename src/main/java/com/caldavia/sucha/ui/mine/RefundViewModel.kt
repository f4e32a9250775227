/*
 * Backs a refund screen. load fetches the user's current refund detail and exposes it, along with
 * a loading flag, through two state flows. uploadImage reads a picked image from a content Uri,
 * sends it as a multipart upload and reports the returned url. submit posts the application and
 * reloads the detail when it succeeds. Every network call runs in viewModelScope, and failures
 * from the call or from unwrap are caught and passed to callbacks instead of being rethrown.
 */
package com.caldavia.sucha.ui.mine

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.RefundApplyBody
import com.caldavia.sucha.core.net.RefundDetail
import com.caldavia.sucha.core.net.unwrap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class RefundViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Null means no refund on record, and it also covers the empty detail that load filters out.
     */
    private val _detail = MutableStateFlow<RefundDetail?>(null)
    val detail: StateFlow<RefundDetail?> = _detail.asStateFlow()

    /**
     * Starts true so the screen shows loading before the first load, and load sets it to false on
     * every path, even when the user is logged out.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    fun load() {
        if (!Session.isLoggedIn) {
            _loading.value = false
            return
        }
        viewModelScope.launch {
            _loading.value = true
            runCatching { Api.service.refundDetail() }
                .onSuccess { env ->
                    runCatching { env.unwrap() }
                        .onSuccess {
                            // A detail without id, status and reason counts as no refund.
                            _detail.value = if (it == null || (it.id <= 0L && it.status <= 0 && it.refundReason.isBlank())) null else it
                        }
                    // Set to false after any response, even when unwrap fails, in which case the
                    // previous detail stays as it was.
                    _loading.value = false
                }
                .onFailure {
                    _loading.value = false
                }
        }
    }

    fun uploadImage(uri: Uri, onDone: (url: String?) -> Unit) {
        viewModelScope.launch {
            // Reading runs on the IO dispatcher. If the resolver returns no stream or the read
            // throws, bytes is null and onDone gets null.
            val bytes = withContext(Dispatchers.IO) {
                runCatching {
                    getApplication<Application>().contentResolver.openInputStream(uri)?.use { it.readBytes() }
                }.getOrNull()
            }
            if (bytes == null) {
                onDone(null)
                return@launch
            }
            runCatching {
                val part = MultipartBody.Part.createFormData(
                    "file",
                    "refund_${System.currentTimeMillis()}.jpg",
                    bytes.toRequestBody("image/*".toMediaType()),
                )
                // Sent as a plain text category field next to the file part.
                val category = "android".toRequestBody("text/plain".toMediaType())
                Api.service.uploadOss(part, category)
            }
                .onSuccess { env ->
                    runCatching { env.unwrap() }
                        .onSuccess { onDone(it?.url) }
                        .onFailure { onDone(null) }
                }
                .onFailure { onDone(null) }
        }
    }

    fun submit(
        name: String,
        phone: String,
        amount: String,
        reason: String,
        pic: List<String>,
        onDone: (msg: String, ok: Boolean) -> Unit,
    ) {
        viewModelScope.launch {
            runCatching {
                Api.service.applyRefund(
                    RefundApplyBody(
                        name,
                        phone,
                        amount,
                        reason,
                        pic,
                    ),
                )
            }.onSuccess { env ->
                runCatching { env.unwrap() }
                    .onSuccess {
                        onDone("提交成功，请等待审核", true)
                        // Reloads so the detail flow shows the application that was just created.
                        load()
                    }
                    .onFailure {
                        // Uses a fixed failure text when the exception has no message.
                        onDone(it.message ?: "提交失败", false)
                    }
            }.onFailure {
                onDone(it.message ?: "提交失败", false)
            }
        }
    }
}
