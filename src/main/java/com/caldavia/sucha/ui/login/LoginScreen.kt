/*
 * Renders the login screen and coordinates its state. The LoginViewModel's state flow supplies
 * loading, errors, notices, agreement and the logged-in flag, while local Compose state tracks
 * code mode, which login is pending, a timed toast and an agreement gate. Any action that needs
 * consent goes through requireAgreement, which either runs it at once or parks it and opens the
 * gate dialog; confirming the gate ticks the agreement and then runs the parked action. One-key
 * login goes through startOneKeyLoginInScope, which either calls the view model directly or asks
 * for READ_PHONE_STATE first. OneKeyLoginContent and PhoneLoginContent are stateless layouts fed
 * entirely by their caller.
 */
package com.caldavia.sucha.ui.login

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.common.TechBackground
import com.caldavia.sucha.ui.theme.SuchaGrayText
import kotlinx.coroutines.delay

/**
 * 登录页。两种方式：① 本机号码一键登录 ② 短信验证码登录。
 *
 * 点「一键登录」先申请 READ_PHONE_STATE 权限；协议未勾选时先弹协议确认框，
 * 确认后再执行原本要做的动作。
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onOpenAgreement: (orgType: Int, title: String) -> Unit,
) {
    val context = LocalContext.current
    val viewModel: LoginViewModel = viewModel()
    // The State object is kept alongside the delegated value so it can be handed to
    // LoginMainCardContent and read through state.value at the moment an action fires, not as a
    // value captured at composition.
    val uiStateHolder = viewModel.state.collectAsState()
    val uiState by uiStateHolder

    StatusBarAppearance(darkIcons = true)

    val codeMode = remember { mutableStateOf(false) }
    // Records which login flow the user started. It is reset to None by the loading effect further
    // down whenever loading becomes false.
    val pendingHolder = remember { mutableStateOf(LoginPending.None) }
    var pending by pendingHolder
    val toastHolder = remember { mutableStateOf<LoginToastMsg?>(null) }
    var toast by toastHolder
    // 退场动画期间仍显示最后一条提示
    var lastToast by remember { mutableStateOf<LoginToastMsg?>(null) }
    // A counter that gives every toast a fresh id. Because the dismissal timer is keyed on the id,
    // two identical messages in a row (ids 3 then 4) still restart the timer instead of sharing
    // one.
    var toastSeq by remember { mutableStateOf(0L) }
    // 协议确认门 + 待执行动作
    val showAgreementGateHolder = remember { mutableStateOf(false) }
    var showAgreementGate by showAgreementGateHolder
    val pendingActionHolder = remember { mutableStateOf<(() -> Unit)?>(null) }
    var pendingAction by pendingActionHolder
    val scrollState = rememberScrollState()
    val horizontalMargin = 22.dp

    // Keyed on loggedIn, so onLoginSuccess fires once each time the flag turns true, not on every
    // recomposition.
    LaunchedEffect(uiState.loggedIn) { if (uiState.loggedIn) onLoginSuccess() }
    // Turns each non-null error into an error toast and then asks the view model to clear it.
    // lastToast is updated too, so the text stays available after toast goes back to null.
    LaunchedEffect(uiState.error) {
        uiState.error?.let {
            toastSeq += 1
            toast = LoginToastMsg(id = toastSeq, message = it, isError = true)
            lastToast = toast
            viewModel.clearError()
        }
    }
    // Same path as errors, but the toast is built with isError = false. That gives it the shorter
    // display time used below.
    LaunchedEffect(uiState.notice) {
        uiState.notice?.let {
            toastSeq += 1
            toast = LoginToastMsg(id = toastSeq, message = it, isError = false)
            lastToast = toast
            viewModel.clearNotice()
        }
    }
    // Auto-hides each toast after 4200 ms for errors or 2600 ms for notices. The id check before
    // clearing means only the same toast that started this timer is removed, never a newer one.
    LaunchedEffect(toast?.id) {
        val msg = toast ?: return@LaunchedEffect
        val delayMs = if (msg.isError) 4200L else 2600L
        delay(delayMs)
        if (toast?.id == msg.id) toast = null
    }
    LaunchedEffect(uiState.loading) { if (!uiState.loading) pending = LoginPending.None }

    // Hides the gate and also drops the parked action. Otherwise a later confirmation could run an
    // action the user had already backed out of.
    fun dismissGate() {
        showAgreementGate = false
        pendingAction = null
    }

    // Back presses close the gate only while it is visible. At all other times normal back
    // handling applies.
    BackHandler(enabled = showAgreementGate) { dismissGate() }

    // 一键登录所需的电话状态权限
    val phonePermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        // The result callback ignores the granted flag. Once the permission dialog returns, it
        // clears any old error and starts one-key login.
        viewModel.clearError()
        viewModel.oneKeyLogin()
    }
    Box(Modifier.fillMaxSize()) {
        TechBackground()

        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .imePadding(),
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // weight(1f) gives this scrolling column all the height left over after the footer
                // and bottom spacer. The footer therefore stays pinned at the bottom while the
                // card scrolls above it.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(scrollState),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Spacer(Modifier.height(30.dp))
                    LoginSimpleBrand()
                    Spacer(Modifier.height(26.dp))

                    // 互斥：一键登录 / 短信验证码登录，收纳在同一张主卡里。
                    LoginMainCard(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = horizontalMargin)
                            .animateContentSize(),
                    ) {
                        // Builds the card content from the view model, the state holders and the
                        // permission launcher, then calls its invoke inside the card. The
                        // MutableState holders are passed, not their values, so the content can
                        // both read and write the screen's shared state.
                        with(
                            LoginMainCardContent(
                                viewModel, uiStateHolder, onOpenAgreement, context, phonePermissionLauncher,
                                codeMode, toastHolder, pendingHolder, pendingActionHolder, showAgreementGateHolder,
                            ),
                        ) { invoke() }
                    }
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = "ENC · AES-256    PRIV · SAFE    SERVICE · 7×24",
                        color = SuchaGrayText.copy(alpha = 0.9f),
                        fontSize = 8.5.sp,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 0.8.sp,
                        maxLines = 1,
                    )
                    Spacer(Modifier.height(8.dp))
                }
                LoginFooter(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(horizontalMargin),
                    updateVersion = "2.2.5",
                    onUpdate = onLoginSuccess,
                )
                Spacer(Modifier.height(6.dp))
            }
        }
        // Visibility follows toast, but the body reads lastToast. This keeps the message on screen
        // during the exit animation after toast has been set to null.
        AnimatedVisibility(
            visible = toast != null,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .imePadding(),
            enter = fadeIn(animationSpec = tween(180)) +
                    slideInVertically(animationSpec = tween(220)) { it / 2 },
            exit = fadeOut(animationSpec = tween(150)) +
                    slideOutVertically(animationSpec = tween(180)) { it / 2 },
        ) {
            // lastToast is null only before the first toast has been shown. In that case nothing
            // is drawn.
            val msg = lastToast ?: return@AnimatedVisibility
            Box(
                Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(start = horizontalMargin, end = horizontalMargin, bottom = 46.dp),
            ) {
                LoginGlassToast(text = msg.message, isError = msg.isError)
            }
        }

        // 协议确认门：确认后自动勾选协议，再执行被拦下的动作
        if (showAgreementGate) {
            // On confirm, toggleAgree is called only when agree is still false, because it flips
            // the flag and would untick an existing agreement. The parked action is cleared before
            // it runs, so it cannot run twice.
            LoginAgreementGateDialog(
                onDismiss = { dismissGate() },
                onConfirmed = {
                    showAgreementGate = false
                    if (!uiState.agree) viewModel.toggleAgree()
                    toast = null
                    pendingAction?.also { pendingAction = null; it() }
                },
                onOpenAgreement = onOpenAgreement,
            )
        }
    }
}

/**
 * If agree is already true, the action runs immediately. Otherwise it is stored and the gate is
 * opened. Only one action is kept, so a second call before confirmation replaces the first.
 */
internal fun requireAgreement(
    state: State<LoginUiState>,
    pendingAction: MutableState<(() -> Unit)?>,
    showAgreementGate: MutableState<Boolean>,
    action: () -> Unit,
) {
    if (state.value.agree) {
        action()
    } else {
        pendingAction.value = action
        showAgreementGate.value = true
    }
}

/**
 * pending is set to OneKey before the permission check. The one-key state therefore applies even
 * while the system permission dialog is open. With READ_PHONE_STATE granted, oneKeyLogin is called
 * directly; without it, the launcher requests the permission and its callback starts the login.
 */
internal fun startOneKeyLoginInScope(
    context: Context,
    viewModel: LoginViewModel,
    phonePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    pending: MutableState<LoginPending>,
) {
    pending.value = LoginPending.OneKey
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
        == PackageManager.PERMISSION_GRANTED
    ) viewModel.oneKeyLogin()
    else phonePermissionLauncher.launch(Manifest.permission.READ_PHONE_STATE)
}

/**
 * Both the one-key button and the WeChat button are enabled only when busy is false. oneKeyLoading
 * and wechatLoading are passed separately, so each button can show its own progress.
 */
@Composable
internal fun OneKeyLoginContent(
    busy: Boolean,
    oneKeyLoading: Boolean,
    wechatLoading: Boolean,
    agreed: Boolean,
    onOneKeyLogin: () -> Unit,
    onWechatLogin: () -> Unit,
    onToggleAgree: () -> Unit,
    onOpenAgreement: (Int, String) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        LoginPhoneStatus(Modifier.fillMaxWidth())
        Spacer(Modifier.height(16.dp))
        LoginPrimaryButton(
            "本机号码一键登录",
            onOneKeyLogin,
            Modifier,
            LoginGlyphType.Shield,
            oneKeyLoading,
            !busy,
            54.dp,
            16f,
            "OPERATOR · SECURE AUTH",
        )
        Spacer(Modifier.height(14.dp))
        LoginAgreementRow(agreed, onToggleAgree, onOpenAgreement)
        Spacer(Modifier.height(12.dp))
        LoginWechatButton(wechatLoading, !busy, onWechatLogin)
    }
}

/**
 * Holds no state of its own. Phone and code text are shown as given and every edit goes back
 * through onPhoneChanged and onCodeChanged. The send-code button is passed as the code field's
 * trailing content, so it sits inside that field and shows sending and countdown.
 */
@Composable
internal fun PhoneLoginContent(
    phone: String,
    code: String,
    sending: Boolean,
    countdown: Int,
    busy: Boolean,
    loading: Boolean,
    wechatLoading: Boolean,
    agreed: Boolean,
    onPhoneChanged: (String) -> Unit,
    onCodeChanged: (String) -> Unit,
    onSendCode: () -> Unit,
    onLogin: () -> Unit,
    onWechatLogin: () -> Unit,
    onToggleAgree: () -> Unit,
    onOpenAgreement: (Int, String) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        LoginInputField(phone, onPhoneChanged, "请输入 11 位手机号", LoginGlyphType.Phone)
        Spacer(Modifier.height(10.dp))
        LoginInputField(code, onCodeChanged, "请输入 6 位验证码", LoginGlyphType.Lock) {
            LoginSendCodeButton(sending, countdown, onSendCode)
        }
        Spacer(Modifier.height(13.dp))
        // enabled is !busy, the same rule as the WeChat button below. loading only drives this
        // button's own progress display.
        LoginPrimaryButton(
            "登录",
            onLogin,
            Modifier,
            LoginGlyphType.Lock,
            loading,
            !busy,
            54.dp,
            16f,
            "SMS · VERIFY CODE",
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "未注册手机号将自动创建账号",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 2.dp),
            color = SuchaGrayText,
            fontSize = 11.5.sp,
            textAlign = TextAlign.Center,
            lineHeight = 16.sp,
        )
        Spacer(Modifier.height(12.dp))
        LoginAgreementRow(agreed, onToggleAgree, onOpenAgreement)
        Spacer(Modifier.height(14.dp))
        LoginWechatButton(wechatLoading, !busy, onWechatLogin)
    }
}
