/*
 * Shared base for the app's pages. onCreate installs an InflaterFactory, then initPage runs
 * initContentView, initView, initData and initListeners in that order, followed by afterCreate;
 * subclasses supply the layout and title bar ids and these hooks. Launches pass through
 * shouldStartActivity, which refuses a repeat of the same target within 500 ms.
 * startForResultWithBundle keeps one pending ActivityResultCallback, which onActivityResult hands
 * the result to and then clears. Runnables posted with postAtTime go to the shared MAIN_HANDLER
 * with the activity as token, so onDestroy can drop them; handleEvent routes incoming JSON events
 * to AuthManager or to a locate dialog.
 */
package com.dorlevo.powerleveling.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.bean.AuthEventBean;
import com.dorlevo.powerleveling.bean.LocateEventBean;
import com.dorlevo.powerleveling.ui.kefu.WebViewActivity;

import app.shared.core.api.ApiService;
import app.shared.core.common.CustomDialog;
import app.shared.core.common.ResponseSubscriber;
import app.shared.core.data.UserCache;
import app.shared.core.network.ApiClient;
import app.shared.core.ui.dialog.ConfirmDialog;
import app.shared.core.util.AuthManager;
import app.shared.core.util.InflaterFactory;
import app.shared.core.util.LocationUtils;
import app.shared.core.util.SoundPlayer;

import java.util.Random;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * One Handler on the main looper, shared by every instance; each page posts with itself as
     * token, which lets onDestroy remove only that page's callbacks.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Built on the first showAuthDialog call and reused afterwards; authDialog is created from it
     * at the same time, so both stay null until then.
     */
    public ConfirmDialog.Builder authDialogBuilder;
    public CustomDialog authDialog;

    /**
     * 当前等待答复的位置请求
     */
    private AuthEventBean pendingAuthEvent;

    /**
     * Activity 启动管理
     */
    public ActivityResultCallback resultCallback;

    /**
     * Activity 请求码
     */
    public int requestCode;

    /**
     * 上次启动的 Activity 的名字
     */
    public String lastClassName;
    /**
     * 上次启动时间
     */
    public long lastLaunchTime;

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * 结束当前 Activity
     */
    public void finishCanceled() {
        finishWithCode(RESULT_CANCELED);
    }

    public void finishWithCode(int resultCode) {
        // 不携带 Intent 进行关闭
        finishWithResult(resultCode, null);
    }

    public void finishWithResult(int resultCode, Intent intent) {
        // 设置结果并结束当前的 Activity
        setResult(resultCode, intent);
        finish();
    }

    /**
     * finishWithResult, startIntentAndFinish and startActivityAndFinish all end here, so the soft
     * keyboard is hidden before the window closes.
     */
    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

    /**
     * 布局文件的 ID
     */
    public abstract int getLayoutId();

    public abstract int getTitleBarId();

    /**
     * Returns the view only when getTitleBarId is positive and that view really is a TitleBar; an
     * id of 0 or a different view type gives null, which setTitle checks for.
     */
    @Nullable
    public TitleBar getTitleBar() {
        return (getTitleBarId() > 0 && findViewById(getTitleBarId()) instanceof TitleBar) ? (TitleBar) findViewById(getTitleBarId()) : null;
    }

    /**
     * 初始化控件
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 初始化监听器
     */
    public void initListeners() {
        // 默认不进行任何实现
    }

    /**
     * {@link Activity#onCreate(Bundle)}
     */
    public void afterCreate(Bundle savedInstanceState) {
        // 默认不进行任何实现
    }

    @Override
    public void setTitle(int id) {
        setTitle(getText(id));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any scale other than 1 calls getResources, whose override below resets the configuration
        // to defaults, so a system font size change does not rescale this app's text.
        if (newConfig.fontScale != 1) {
            getResources();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The factory has to be set before super.onCreate, because a LayoutInflater accepts a
        // factory only once and AppCompat installs its own during onCreate.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        InflaterFactory factory = new InflaterFactory(D1());
        layoutInflater.setFactory2(factory);
        super.onCreate(savedInstanceState);
        Log.e("showActivity", getLocalClassName());
        // initPage runs first, so code in afterCreate can rely on the views, data and listeners
        // already being set up.
        initPage();
        afterCreate(savedInstanceState);
    }

    /**
     * The order matters: views can only be found after the content view is set, and listeners are
     * attached last, to views and data that already exist.
     */
    public void initPage() {
        initContentView();
        initView();
        initData();
        initListeners();
    }

    /**
     * A layout id of 0 or less skips setContentView entirely.
     */
    public void initContentView() {
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent returns the newest one when the activity is
        // reused instead of recreated.
        setIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every Runnable still queued by post2, postDelayed2 or postAtTime with this page
        // as token; messages from other pages on the shared handler stay queued.
        MAIN_HANDLER.removeCallbacksAndMessages(this);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // For example, a system scale of 1.3 is replaced by the default 1.0 before the resources
        // are returned.
        if (resources.getConfiguration().fontScale != 1) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    private void showLocateDialog(final LocateEventBean locateEventBean) {
        SoundPlayer.getInstance().play("beep");
        // The text uses the account description from the event; confirming opens WebViewActivity
        // with the event's view URL and a fixed title, and declining does nothing.
        final String msg = locateEventBean.getAccountDesc() + "已经同意了您的定位请求，是否立即前往查看？";
        new ConfirmDialog.Builder(this)
                .setMessage(msg)
                .setOnButtonClickListener((dialog, confirm) -> {
                    if (confirm) {
                        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                        intent.putExtra("title", "查看结果");
                        intent.putExtra("url", locateEventBean.getViewUrl());
                        startActivity(intent);
                    }
                })
                .setPositiveText("立即查看")
                .setNegativeText("稍后查看")
                .show();
    }

    public void showAuthDialog(final AuthEventBean model) {
        SoundPlayer.getInstance().play("beep");
        final String content = "用户【" + model.getRequester() + "】请求获取您的位置，是否同意？如果同意，请点击“同意”，您的位置将会发送给对方；如果不同意，请点击“不同意”，您的位置将不会发送给对方。";
        // 对话框只创建一次，回调需要答复最近一次的请求
        pendingAuthEvent = model;
        // The listener is attached only once and reads pendingAuthEvent rather than model, so a
        // second request that arrives before the user answers replaces the first, and only the
        // latest one gets a reply.
        if (authDialogBuilder == null) {
            authDialogBuilder = new ConfirmDialog.Builder(this)
                    .setMessage(content)
                    .setOnButtonClickListener((dialog, confirm) -> {
                        if (confirm) {
                            LocationUtils.agree(pendingAuthEvent.getRequestId(), true);
                        } else {
                            // Refusing calls respond with the current user's token, the pending
                            // request id and 0, and the reply is handled by a ResponseSubscriber
                            // bound to this activity.
                            ApiClient.create(ApiService.class).respond(UserCache.getToken(), "app", pendingAuthEvent.getRequestId(), 0).I5(k.a.f1.b.d()).a4(k.a.s0.d.a.c()).S4(new ResponseSubscriber(BaseActivity.this));
                        }
                    })
                    .setPositiveText("同意")
                    .setNegativeText("取消");
            authDialog = authDialogBuilder.create();
            // Each dismissal of the dialog calls cancel on AuthManager.
            authDialog.addOnDismissListener(dialog -> AuthManager.getInstance().cancel());
        }
        authDialogBuilder.setMessage(content);
        authDialog.show();
    }

    public final boolean post2(Runnable r) {
        return postDelayed2(r, 0);
    }

    /**
     * Negative delays are clamped to 0, so postDelayed2(r, -50) behaves like post2(r). The delay
     * becomes an absolute uptime: at uptime 10000, a delay of 200 gives 10200.
     */
    public final boolean postDelayed2(Runnable r, long delayMillis) {
        if (delayMillis < 0) {
            delayMillis = 0;
        }
        return postAtTime(r, SystemClock.uptimeMillis() + delayMillis);
    }

    public final boolean postAtTime(Runnable r, long uptimeMillis) {
        // 以 this 作为 token，便于在 onDestroy 中移除本页面的消息
        return MAIN_HANDLER.postAtTime(r, this, uptimeMillis);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a result whose request code matches the stored one reaches the callback; other
        // codes, or no pending callback, get the default handling. Clearing the callback
        // afterwards means it runs once per launch.
        if (resultCallback != null && this.requestCode == requestCode) {
            resultCallback.onResult(resultCode, data);
            // 清空监听，以免产生内存泄漏
            resultCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Expects a JSON object with an event field. Auth events go to AuthManager, locate events open
     * the locate dialog, and other values are ignored. Malformed JSON or a missing field is caught
     * and only printed, so callers get no failure signal.
     */
    public void handleEvent(String data) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(data);
            String event = jsonObject.getString("event");
            if ("auth".equals(event)) {
                AuthEventBean model = gson.fromJson(data, AuthEventBean.class);
                AuthManager.getInstance().handleAuth(model);
            }else if("locate".equals(event)) {
                LocateEventBean model = gson.fromJson(data, LocateEventBean.class);
                showLocateDialog(model);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Activity's startActivity variants also route through this overload with request code -1,
        // so the duplicate-launch filter covers plain launches as well.
        if (shouldStartActivity(intent)) {
            hideKeyboard();
            super.startActivityForResult(intent, requestCode, options);
        } else if (resultCallback != null && this.requestCode == requestCode) {
            resultCallback = null;
        }
    }

    public void startActivityAndFinish(Class<?> clazz, boolean finishCurrent) {
        startActivity(new Intent(this, clazz));
        if (finishCurrent) {
            finish();
        }
    }

    public void startActivityClass(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    public void startIntentAndFinish(Intent intent) {
        startActivity(intent);
        finish();
    }

    public void startClassAndFinish(Class<? extends Activity> clazz) {
        startIntentAndFinish(new Intent(this, clazz));
    }

    public void startForResultWithBundle(Intent intent, @Nullable Bundle options, ActivityResultCallback callback) {
        // While a callback is pending, further requests are ignored and nothing is launched; the
        // field is cleared when a result with the matching code arrives or the launch is refused.
        if (this.resultCallback == null) {
            // The callback is stored before the launch. The request code comes from nextInt(255),
            // since Math.pow(2, 8) - 1 is 255, giving 0 to 254, and onActivityResult matches
            // against that value.
            this.resultCallback = callback;
            // 请求码必须在 2 的 16 次方以内
            requestCode = new Random().nextInt((int) Math.pow(2, 8) - 1);
            startActivityForResult(intent, requestCode, options);
        }
    }

    public void startForResult(Intent intent, ActivityResultCallback callback) {
        startForResultWithBundle(intent, null, callback);
    }

    public void startClassForResult(Class<? extends Activity> clazz, ActivityResultCallback callback) {
        startForResultWithBundle(new Intent(this, clazz), null, callback);
    }

    /**
     * 是否可以启动 Activity
     *
     * @param intent 跳转意图
     */
    public boolean shouldStartActivity(Intent intent) {
        // Targets are keyed by component class name, or by action for implicit intents; an intent
        // with neither always passes and leaves the last-launch record unchanged.
        String className;
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        } else {
            if (intent.getAction() == null) {
                return true;
            }
            className = intent.getAction();
        }
        // A launch is refused only if it names the same target as the previous attempt within 500
        // ms of uptime. With taps at 1000, 1300 and 1900 ms, the first passes, the second is
        // refused, and the third passes. Refused attempts also update the record, so rapid taps
        // keep extending the window.
        boolean result = !className.equals(lastClassName) || lastLaunchTime < SystemClock.uptimeMillis() - 500;
        lastClassName = className;
        lastLaunchTime = SystemClock.uptimeMillis();
        return result;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Also writes the title into the page's TitleBar when there is one, so both setTitle
        // overloads update it.
        super.setTitle(title);
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /**
     * Unchecked cast to whatever subclass the caller expects; a wrong type argument fails with
     * ClassCastException at the call site.
     */
    public <T extends BaseActivity> T self() {
        return (T) this;
    }

    /**
     * Receives the outcome of startForResult and its variants; data is null when the launched page
     * set no result intent.
     */
    public interface ActivityResultCallback {
        /**
         * 结果回调
         *
         * @param resultCode 结果码
         * @param data       数据
         */
        void onResult(int resultCode, @Nullable Intent data);
    }

}
