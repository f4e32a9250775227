/*
 * Holds the login screen in one StateFlow and runs three sign-in paths: phone with SMS code,
 * one-key login through JgOneKeyLogin, and WeChat authorization. Each path checks the current
 * snapshot and sets loading. It then gets a token from the backend in viewModelScope and saves it
 * to Session before fetching user info. It ends by setting loggedIn or an error. Only a successful
 * sendCode starts the 60-second countdown, whose job is replaced on restart and cancelled in
 * onCleared. On failure the code and one-key paths clear Session, while the WeChat path clears it
 * only when Session is not logged in.
 */
package com.caldavia.sucha.ui.login

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.jg.JgOneKeyLogin
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.LoginBody
import com.caldavia.sucha.core.net.OneClickLoginBody
import com.caldavia.sucha.core.net.SendCodeBody
import com.caldavia.sucha.core.net.UserInfo
import com.caldavia.sucha.core.net.WxLoginBody
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.core.wechat.WeChatAuth
import com.caldavia.sucha.core.wechat.WxAuthEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class LoginViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * All writes go through update with a copy, so each change keeps the other fields of the
     * snapshot.
     */
    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    /**
     * Kept so a new countdown can cancel the running one instead of two loops writing countdown at
     * once.
     */
    private var countdownJob: Job? = null

    fun onPhoneChange(value: String) {
        // Keeps digits only and at most 11, e.g. "138-0013-8000x" becomes "13800138000"; any edit
        // also hides the current error.
        _state.update { it.copy(phone = value.filter(Char::isDigit).take(11), error = null) }
    }

    fun onCodeChange(value: String) {
        // Same filtering as the phone, capped at 6 digits.
        _state.update { it.copy(code = value.filter(Char::isDigit).take(6), error = null) }
    }

    fun toggleAgree() {
        _state.update { it.copy(agree = !it.agree) }
    }

    fun clearError() = _state.update { it.copy(error = null) }
    fun clearNotice() = _state.update { it.copy(notice = null) }

    /** 发送验证码 */
    fun sendCode() {
        // The snapshot is read once, and the request below sends this phone even if the field is
        // edited while it runs.
        val s = _state.value
        // Ignored while a send is in flight or the countdown is still above zero, so repeated taps
        // send nothing.
        if (s.sending || s.countdown > 0) return
        // Only the length is checked; onPhoneChange already guarantees digits.
        if (s.phone.length != 11) {
            _state.update { it.copy(error = "手机号格式不正确") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(sending = true) }
            // Any exception from the call or from unwrap becomes the error text, falling back to a
            // fixed message when it has none.
            runCatching {
                Api.service.sendCode(SendCodeBody(s.phone)).unwrap()
            }.onSuccess {
                _state.update { it.copy(sending = false, notice = "验证码已发送") }
                // The countdown starts only after the backend accepted the request.
                startCountdown()
            }.onFailure { e ->
                _state.update { it.copy(sending = false, error = e.message ?: "验证码发送失败") }
            }
        }
    }

    /** 手机号 + 验证码登录 */
    fun login() {
        val s = _state.value
        // The loading flag blocks a second login while one is running; the code is only checked
        // for being non-empty, not for having 6 digits.
        if (s.loading) return
        if (s.phone.length != 11) {
            _state.update { it.copy(error = "手机号格式不正确") }
            return
        }
        if (s.code.isEmpty()) {
            _state.update { it.copy(error = "请输入验证码") }
            return
        }
        if (!s.agree) {
            _state.update { it.copy(error = "请先阅读并同意《服务协议》和《隐私条款》") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(loading = true) }
            runCatching {
                val data = Api.service.login(LoginBody(s.phone, s.code)).unwrap()
                val token = data?.token.orEmpty()
                // A missing or empty token throws here, so onFailure shows this message instead of
                // reporting success.
                check(token.isNotEmpty()) { "登录失败：未返回 token" }
                // 先写入 token，再拉取用户信息。
                Session.saveLogin(token)
                // The inner runCatching swallows user-info failures, so login still succeeds even
                // if userInfoJson stays unset.
                runCatching {
                    Api.service.getUserInfo().unwrap()?.let { userInfo ->
                        Session.userInfoJson = Api.rawJson.encodeToString(UserInfo.serializer(), userInfo)
                    }
                }
            }.onSuccess {
                _state.update { it.copy(loading = false, loggedIn = true) }
            }.onFailure { e ->
                Session.clear()
                // Clearing Session on failure leaves no half-finished login behind.
                _state.update { it.copy(loading = false, error = e.message ?: "登录失败") }
            }
        }
    }

    // ===== 极光一键登录 =====
    fun oneKeyLogin() {
        val s = _state.value
        if (s.loading) return
        if (!s.agree) {
            _state.update { it.copy(error = "请先阅读并同意《服务协议》和《隐私条款》") }
            return
        }

        viewModelScope.launch {
            // The old error is hidden as soon as a new attempt starts.
            _state.update { it.copy(loading = true, error = null) }
            val ctx = getApplication<Application>().applicationContext

            Log.i(TAG, "===== 一键登录开始 =====")
            runCatching {
                // 0. 环境预检，不通过则直接给出可读提示
                JgOneKeyLogin.checkEnvironment(ctx)?.let { envHint ->
                    Log.w(TAG, "环境预检不通过：$envHint")
                    // return@launch leaves the whole coroutine from inside runCatching, so the
                    // outer onFailure is skipped; failOneKeyLogin has already set the state.
                    failOneKeyLogin(envHint); return@launch
                }

                // 1. 初始化 SDK
                JgOneKeyLogin.init(ctx).onFailure { e ->
                    val envHint = JgOneKeyLogin.checkEnvironment(ctx)
                    // The hint is chosen in order: the environment hint, then the exception
                    // message, then the generic text.
                    val hint = envHint ?: e.message ?: "一键登录初始化失败，请稍后重试或使用验证码登录"
                    Log.e(TAG, "init 失败：${e.message}；最终提示=$hint")
                    failOneKeyLogin(hint); return@launch
                }.onSuccess { Log.i(TAG, "init 成功") }

                // 1.5 控制台开关确认
                if (!JgOneKeyLogin.checkVerifyEnable(ctx)) {
                    // When the verify switch is reported off, the user sees verifyEnableHint and
                    // the flow stops before preLogin.
                    val hint = JgOneKeyLogin.verifyEnableHint(ctx)
                    Log.w(TAG, "checkVerifyEnable=false：$hint"); failOneKeyLogin(hint); return@launch
                }

                // 2. 预取号（失败只记录，不阻断 loginAuth）
                JgOneKeyLogin.preLogin(ctx)
                    .onFailure { Log.w(TAG, "preLogin 未成功（继续 loginAuth）：${it.message}") }

                // 3. 拉起授权页
                val preToken = JgOneKeyLogin.loginAuth(ctx)
                    .onFailure { e ->
                        Log.w(TAG, "loginAuth 失败：${e.message}")
                        // getOrThrow below is reached only on success, because every failure has
                        // already returned from the launch.
                        failOneKeyLogin(e.message ?: "一键登录失败，请重试"); return@launch
                    }.getOrThrow()

                // 4. 校验返回 cryptograph，再交业务后端换取 token。
                val cryptograph = JgOneKeyLogin.verifyLoginToken(ctx, preToken).onFailure { e ->
                    Log.e(TAG, "loginTokenVerify 失败：${e.message}")
                    failOneKeyLogin(e.message ?: "一键登录校验失败，请重试"); return@launch
                }.getOrThrow()

                // Only the length of the cryptograph is logged, not its content.
                Log.i(TAG, "调用后端 /api/onClickLogin（cryptograph 长度=${cryptograph.length}）")
                // The envelope is kept before unwrap so its code and msg can be logged even when
                // unwrap then throws.
                val envelope = Api.service.oneClickLogin(OneClickLoginBody(cryptograph))
                Log.i(TAG, "后端 /api/onClickLogin 返回 code=${envelope.code} msg=${envelope.msg}")
                val data = envelope.unwrap()
                val token = data?.token.orEmpty()
                check(token.isNotEmpty()) { "一键登录失败：服务端未返回 token" }
                Session.saveLogin(token)
                Log.i(TAG, "保存业务 token 成功，拉取用户信息")
                // As in login(), a user-info failure does not fail the login; here it is also
                // logged.
                runCatching {
                    Api.service.getUserInfo().unwrap()?.let { userInfo ->
                        Session.userInfoJson = Api.rawJson.encodeToString(UserInfo.serializer(), userInfo)
                    }
                }.onFailure { e -> Log.w(TAG, "拉取用户信息失败（不影响登录）：${e.message}") }

                // Unlike login(), success is set inside the try block; any exception before this
                // line lands in onFailure below.
                _state.update { it.copy(loading = false, loggedIn = true) }
                Log.i(TAG, "===== 一键登录成功 =====")
            }.onFailure { e ->
                Log.e(TAG, "一键登录异常", e)
                // This catches what was not handled above, such as network errors, unwrap failures
                // or the missing-token check.
                failOneKeyLogin(e.message ?: "一键登录失败，请重试")
            }
        }
    }

    /**
     * Shared exit for every one-key failure: it logs, clears Session and ends loading with the
     * message as the error.
     */
    private fun failOneKeyLogin(message: String) {
        Log.e(TAG, "一键登录失败：$message")
        Session.clear()
        _state.update { it.copy(loading = false, error = message) }
    }

    companion object {
        private const val TAG = "JGLogin"
        /**
         * 180_000 ms gives the WeChat callback three minutes before the wait times out.
         */
        private const val WECHAT_WAIT_TIMEOUT_MS = 180_000L
    }

    // ===== 微信登录 =====
    /**
     * 发起微信登录：调起微信客户端 -> 等待回调携带的授权码 -> 换取 token 后交后端登录。
     */
    fun wechatLogin() {
        val s = _state.value
        if (s.loading) return
        if (!s.agree) {
            _state.update { it.copy(error = "请先阅读并同意《服务协议》和《隐私条款》") }
            return
        }
        // Checked before loading is set, so a missing client never shows a spinner.
        if (!WeChatAuth.isInstalled()) {
            _state.update { it.copy(error = "请先安装微信客户端后重试") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            // 1. 先开始限时等待回调事件，再拉起微信
            val awaitEvent = async {
                // withTimeout throws once the three minutes pass, and first() completes on the
                // first event of either kind.
                withTimeout(WECHAT_WAIT_TIMEOUT_MS) { WeChatAuth.events.first() }
            }
            // 2. 拉起微信授权页
            if (!WeChatAuth.sendAuth()) {
                // Cancelling the waiter stops it from running on for up to three minutes after
                // WeChat failed to open.
                awaitEvent.cancel()
                _state.update { it.copy(loading = false, error = "调起微信失败，请稍后重试") }
                return@launch
            }
            // 3. 等待回调，超时或失败视为 null
            val event = runCatching { awaitEvent.await() }.getOrNull()
            if (event == null) {
                _state.update { it.copy(loading = false, error = "微信登录超时，请重试") }
                return@launch
            }
            // The when covers both event kinds; an Error ends the flow with its own message, and a
            // Code carries on with the authorization code.
            val code = when (event) {
                is WxAuthEvent.Error -> {
                    _state.update { it.copy(loading = false, error = event.message) }
                    return@launch
                }
                is WxAuthEvent.Code -> event.code
            }
            // exchangeCode returns a Result; getOrThrow turns its failure into an exception caught
            // by this runCatching.
            runCatching {
                // 4. 用授权码换取 access token 与 OpenID
                val token = WeChatAuth.exchangeCode(code).getOrThrow()
                // 5. 交后端换取业务 token
                val data = Api.service.wxLogin(WxLoginBody(token.accessToken, token.openId)).unwrap()
                val t = data?.token.orEmpty()
                // An empty token fails the login with this message before anything is saved.
                check(t.isNotEmpty()) { "微信登录失败：未返回 token" }
                Session.saveLogin(t)
                runCatching {
                    Api.service.getUserInfo().unwrap()?.let { ui ->
                        Session.userInfoJson = Api.rawJson.encodeToString(UserInfo.serializer(), ui)
                    }
                }
            }.onSuccess {
                _state.update { it.copy(loading = false, loggedIn = true) }
            }.onFailure { e ->
                if (!Session.isLoggedIn) Session.clear()
                // When Session.isLoggedIn is already true, nothing is cleared; the error is shown
                // in either case.
                _state.update { it.copy(loading = false, error = e.message ?: "微信登录失败") }
            }
        }
    }

    /**
     * Counts 60, 59 … 1, holding each value about one second, then writes 0, so the resend button
     * is locked for about a minute.
     */
    private fun startCountdown() {
        // Cancelling first means a restart begins again at 60 instead of running a second loop.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            var t = 60
            while (t > 0) {
                _state.update { it.copy(countdown = t) }
                delay(1000)
                t--
            }
            _state.update { it.copy(countdown = 0) }
        }
    }

    override fun onCleared() {
        // Stops the countdown loop when the ViewModel is discarded.
        countdownJob?.cancel()
        super.onCleared()
    }
}
