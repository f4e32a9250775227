package com.caldavia.sucha

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import com.caldavia.sucha.core.PrivacyConsent
import com.caldavia.sucha.ui.common.StatusBarAppearance
import com.caldavia.sucha.ui.consent.PrivacyConsentScreen
import com.caldavia.sucha.ui.root.SuchaRootNav
import com.caldavia.sucha.ui.splash.TechSplashScreen
import com.caldavia.sucha.ui.theme.SuchaBg
import com.caldavia.sucha.ui.theme.SuchaTheme
import com.caldavia.sucha.ui.web.AgreementScreen
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {

    /**
     * Held as Compose state so a route delivered through onNewIntent recomposes SuchaRootNav with
     * the new launch route.
     */
    private val pendingRoute = mutableStateOf<String?>(null)

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent means later reads of `intent` see this delivery rather than
        // the one that first started the activity.
        setIntent(intent)
        // Null or blank routes are ignored, so the previously pending route stays in place.
        intent.getStringExtra("next_route")?.takeIf { it.isNotBlank() }?.let {
            pendingRoute.value = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        runCatching {
            // The system splash is removed without an exit animation so the in-app splash can take
            // over. Any failure while installing it is swallowed and startup continues.
            installSplashScreen().setOnExitAnimationListener { splash ->
                splash.remove()
            }
        }

        super.onCreate(savedInstanceState)
        // Opaque ARGB colour used as the window background until Compose draws its first frame.
        val light = ColorDrawable(0xFFEAF4FB.toInt())
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
        )
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.setBackgroundDrawable(light)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // These flags exist only from API 29. Disabling enforcement keeps the transparent bars
            // free of a system contrast scrim.
            window.isNavigationBarContrastEnforced = false
            window.isStatusBarContrastEnforced = false
        }
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }
        intent?.getStringExtra("next_route")?.takeIf { it.isNotBlank() }?.let {
            pendingRoute.value = it
        }
        setContent {
            SuchaTheme {
                var agreed by remember { mutableStateOf(PrivacyConsent.isAgreed(this)) }
                val agreedAtStart = remember { agreed }
                var agreementType by remember { mutableStateOf<Pair<Int, String>?>(null) }
                // Show the in-app splash only on a fresh start after consent was given
                var splashVisible by remember {
                    mutableStateOf(savedInstanceState == null && agreed)
                }

                // This runs on first composition and again whenever consent changes. When consent
                // holds on a fresh start or is newly given, the splash is shown for 2000 ms and then
                // hidden, fading out over 200 ms.
                LaunchedEffect(agreed) {
                    if (!agreed) {
                        splashVisible = false
                    } else if (savedInstanceState != null && agreedAtStart) {
                        splashVisible = false
                    } else {
                        splashVisible = true
                        delay(2000)
                        splashVisible = false
                    }
                }

                // Dark status bar icons (a light status bar) are requested except while the splash covers the screen.
                StatusBarAppearance(darkIcons = !splashVisible)

                Box(
                    Modifier
                        .fillMaxSize()
                        .background(SuchaBg),
                ) {
                    if (agreed) {
                        SuchaRootNav(debugStartRoute = pendingRoute.value)

                        AnimatedVisibility(
                            visible = splashVisible,
                            enter = EnterTransition.None,
                            exit = fadeOut(
                                animationSpec = tween(
                                    durationMillis = 200,
                                    easing = FastOutSlowInEasing,
                                ),
                            ),
                            modifier = Modifier.fillMaxSize(),
                        ) {
                            TechSplashScreen(
                                animate = splashVisible,
                                modifier = Modifier.fillMaxSize(),
                            )
                        }
                    } else {
                        val interactionSource = remember { MutableInteractionSource() }
                        // Consumes touches so nothing behind the consent screen reacts
                        Box(
                            Modifier
                                .fillMaxSize()
                                .background(SuchaBg)
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                ) {},
                        ) {
                            // Consent is persisted and SDKs are initialised before `agreed` flips.
                            // Flipping it swaps in the main navigation and starts the splash
                            // timer.
                            val onAgree = remember(this@MainActivity) {
                                {
                                    PrivacyConsent.setAgreed(this@MainActivity)
                                    PrivacyConsent.initSdksAfterConsent(this@MainActivity)
                                    agreed = true
                                }
                            }
                            // Declining consent closes every activity in this task.
                            val onExit = remember(this@MainActivity) {
                                { finishAffinity() }
                            }
                            val onResult = remember { { tt: Int, title: String -> agreementType = tt to title } }
                            PrivacyConsentScreen(
                                onAgree = onAgree,
                                onDisagree = onExit,
                                onOpenAgreement = onResult,
                            )
                        }
                        // The agreement page is drawn after the consent box, so it sits on top of
                        // it. Clearing `agreementType` returns to the consent screen.
                        agreementType?.let { (tt, title) ->
                            Box(Modifier.fillMaxSize()) {
                                val onBack = remember { { agreementType = null } }
                                AgreementScreen(
                                    templateType = tt,
                                    pageTitle = title,
                                    onBack = onBack,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
