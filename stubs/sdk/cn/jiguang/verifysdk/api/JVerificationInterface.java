/*
 * Stand-in for the JVerification SDK (JiGuang one-tap login by the phone's own number), which is not
 * served. One-tap login needs the mobile operator's gateway, which this machine does not have: init
 * succeeds, checkVerifyEnable reports false, and preLogin / loginAuth answer with failure codes, so
 * the app falls back to its own SMS-code and WeChat logins. Only the members the app calls.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    /** The callers count 8000 (init), 7000 (preLogin) and 6000 (loginAuth) as success. */
    private static final int CODE_INIT_SUCCESS = 8000;
    private static final int CODE_PRELOGIN_FAILED = 7001;
    private static final int CODE_LOGIN_FAILED = 6001;
    private static final String NO_GATEWAY = "no operator gateway on this device";

    private static volatile boolean initialized;
    private static volatile JVerifyUIConfig customUIConfig;

    private JVerificationInterface() {}

    public static void init(Context context, int timeout, RequestCallback<String> callback) {
        if (context == null) throw new IllegalArgumentException("context is null");
        initialized = true;
        if (callback != null) callback.onResult(CODE_INIT_SUCCESS, "init success");
    }

    /** Whether the current network can verify the phone's own number through its operator. */
    public static boolean checkVerifyEnable(Context context) { return false; }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        if (listener != null) {
            listener.onResult(CODE_PRELOGIN_FAILED, initialized ? NO_GATEWAY : "not initialized", null);
        }
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        if (listener != null) {
            listener.onResult(CODE_LOGIN_FAILED, initialized ? NO_GATEWAY : "not initialized", null, null);
        }
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) { customUIConfig = config; }
}
