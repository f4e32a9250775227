/*
 * Adds page plumbing on top of UIActivity: tracking in AppManager for the page's lifetime, title
 * bar click handling, ButterKnife binding, portrait locking, and toast and log helpers. Each
 * lifecycle override pushes the matching event, from CREATE to DESTROY, into lifecycleSubject, and
 * t, t0 and r0 build on that stream. initContentView attaches the title bar listener, binds views
 * and runs the s.a.a.c_2 step, and onDestroy undoes each of these.
 */
package com.dorlevo.powerleveling.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.MyApplication;

import app.shared.core.manager.AppManager;
import app.shared.core.util.DebugUtils;
import h.j.b.i_2;
import h.w.a.e_2;

import k.a.b0;

/**
 * 基于 Activity 实现页面封装管理
 */
public abstract class MyActivity extends UIActivity implements OnTitleBarListener, h.w.a.b<h.w.a.f.a> {

    /**
     * Set in initContentView and released in onDestroy; it stays null if initContentView never
     * ran, which the null check in onDestroy covers.
     */
    public Unbinder butterKnifeUnbinder;

    /**
     * 被观察对象
     */
    public final k.a.g1.b<h.w.a.f.a> lifecycleSubject = k.a.g1.b.n8();

    /**
     * t, t0 and r0 all read from lifecycleSubject, so they see exactly the events pushed by this
     * class's lifecycle overrides.
     */
    @NonNull
    @Override
    @CheckResult
    public b0<h.w.a.f.a> t() {
        return lifecycleSubject.b3();
    }

    @NonNull
    @Override
    @CheckResult
    public <T> h.w.a.c_2<T> t0() {
        return h.w.a.f.e_2.a(lifecycleSubject);
    }

    @NonNull
    @Override
    @CheckResult
    public <T> h.w.a.c_2<T> r0(@NonNull h.w.a.f.a event) {
        return e_2.c(lifecycleSubject, event);
    }

    public final MyApplication getMyApplication() {
        return (MyApplication) getApplication();
    }

    /**
     * 锁定竖屏
     */
    public void lockPortrait() {
        // Only an unspecified orientation is changed, so a page that already requested its own
        // orientation keeps it.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 打印测试日志
     */
    public void logDebug(Object msg) {
        // Logs only when DebugUtils.isDebug returns true; a null message is printed as the text
        // null instead of throwing.
        if (DebugUtils.isDebug(this)) {
            Log.e(getClass().getSimpleName(), msg != null ? msg.toString() : "null");
        }
    }

    /**
     * 显示吐司
     */
    public void showToastResId(int stringResId) {
        i_2.l(stringResId);
    }

    public void showToastText(CharSequence text) {
        i_2.m(text);
    }

    public void showToastObject(Object object) {
        i_2.n(object);
    }

    @Override
    public void initContentView() {
        // super.initContentView sets the layout and the status bar first, so the title bar lookup
        // and the binding below find real views; all of it completes before initPage calls
        // initView, so bound views are usable there.
        super.initContentView();
        // Uses the same check as getTitleBar, so pages without a TitleBar simply skip the
        // listener.
        if (getTitleBarId() > 0 && findViewById(getTitleBarId()) instanceof TitleBar){
            TitleBar titleBar = findViewById(getTitleBarId());
            titleBar.setOnTitleBarListener(this);
        }
        // 绑定 ButterKnife
        butterKnifeUnbinder = ButterKnife.a(this);
        // 注册失败时忽略异常
        try {
            if (!s.a.a.c_2.f().o(this)) {
                s.a.a.c_2.f().v(this);
            }
        } catch (s.a.a.e_2 throwable) {
        }
        // 锁定竖屏
        lockPortrait();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate, so the page is tracked while initPage runs; onDestroy
        // removes it as its last step.
        AppManager.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        // Emitted after super.onCreate, by which point initPage and afterCreate have already run.
        lifecycleSubject.onNext(h.w.a.f.a.CREATE);
    }

    @Override
    @CallSuper
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(h.w.a.f.a.START);
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(h.w.a.f.a.RESUME);
    }

    @Override
    @CallSuper
    public void onPause() {
        // Pause, stop and destroy are pushed before the super call, while create, start and resume
        // come after, so observers hear of teardown before the framework carries it out.
        lifecycleSubject.onNext(h.w.a.f.a.PAUSE);
        super.onPause();
    }

    @Override
    @CallSuper
    public void onStop() {
        lifecycleSubject.onNext(h.w.a.f.a.STOP);
        super.onStop();
    }

    @Override
    @CallSuper
    public void onDestroy() {
        lifecycleSubject.onNext(h.w.a.f.a.DESTROY);
        super.onDestroy();
        if (butterKnifeUnbinder != null) {
            // 解绑 ButterKnife
            butterKnifeUnbinder.a();
        }
        if (s.a.a.c_2.f().o(this)) {
            // 取消注册
            s.a.a.c_2.f().A(this);
        }
        AppManager.getInstance().removeActivity(this);
    }

    @Override
    public void onTitleClick(View v) {
        // 空实现，交给子类实现
    }

    @Override
    public void onLeftClick(View v) {
        // The left title bar button acts as back and goes through UIActivity.onBackPressed.
        onBackPressed();
    }

    @Override
    public void onRightClick(View v) {
        // 空实现，交给子类实现
    }

    @Override
    public boolean isImmersiveBar() {
        // Overrides UIActivity's false, so initImmersionBar passes true for every page built on
        // this class unless a subclass overrides it again.
        return true;
    }
}
