/*
 * Adds screen chrome to BaseActivity pages. swipeBackHelper is built and configured in onCreate
 * before super.onCreate, and immersionBar is set up from initContentView once the layout exists.
 * While setting up the bar, the activity registers itself as a global layout listener on the decor
 * view, and onDestroy removes it on API 16 and above. onBackPressed and the g.b.c.b.b_2 callbacks
 * delegate to swipeBackHelper, and finishRefreshLayout takes a SmartRefreshLayout for subclasses.
 */
package com.dorlevo.powerleveling.base;

import android.os.Build;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.dorlevo.powerleveling.R;

import h.i.a.i_2;

public abstract class UIActivity extends BaseActivity implements g.b.c.b.b_2, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Created in onCreate before anything else runs, so onBackPressed and z can use it without a
     * null check.
     */
    public g.b.c.b swipeBackHelper;
    public i_2 immersionBar;

    public i_2 getImmersionBar() {
        return immersionBar;
    }

    public g.b.c.b getSwipeBackHelper() {
        return swipeBackHelper;
    }

    private void initSwipeBack() {
        // 实例化滑动返回帮助类，并设置代理
        swipeBackHelper = new g.b.c.b(this, this);
        swipeBackHelper.z(true);
        swipeBackHelper.v(true);
        swipeBackHelper.x(true);
        swipeBackHelper.y(R.drawable.bga_sbl_shadow);
        swipeBackHelper.u(true);
        swipeBackHelper.w(true);
        swipeBackHelper.A(0.3f);
        swipeBackHelper.t(false);
    }

    private i_2 initImmersionBar() {
        // The value returned by isImmersiveBar is passed to C2 here; this activity is also
        // registered as a decor-view layout listener, which onDestroy removes.
        immersionBar = i_2.Y2(this).C2(isImmersiveBar()).d1(false, 34);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        return immersionBar;
    }

    public void initStatusBar() {
        // Pages that return false from shouldSetupStatusBar never create immersionBar, so
        // getImmersionBar then returns null.
        if (shouldSetupStatusBar()) {
            initImmersionBar().P0();
            // Skipped when the page declares no title bar id.
            if (getTitleBarId() > 0) {
                i_2.a2(this,findViewById(getTitleBarId()));
            }
        }
    }

    public boolean shouldSetupStatusBar() {
        return true;
    }

    /**
     * Starts at 1; incrementRefCount adds one and resetRefCount sets it back to 1.
     */
    public int refCount = 1;

    public void incrementRefCount() {
        refCount += 1;
    }

    public void resetRefCount() {
        refCount = 1;
    }


    @Override
    public void initContentView() {
        super.initContentView();
        // Runs after the content view is set, because it looks up the title bar view by id.
        initStatusBar();
    }

    @Override
    public void onBackPressed() {
        // When swipeBackHelper.s() is true the back press is consumed here; otherwise
        // swipeBackHelper.c() runs before the normal back handling.
        if (swipeBackHelper.s()) {
            return;
        }
        swipeBackHelper.c();
        super.onBackPressed();
    }

    public boolean isImmersiveBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 初始化滑动返回（侧滑返回）
        initSwipeBack();
        // The helper exists before BaseActivity.onCreate runs initPage, so nothing in page setup
        // sees it as null.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeOnGlobalLayoutListener is only available from API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public boolean l0() {
        return false;
    }

    @Override
    public void z() {
        swipeBackHelper.B();
    }

    @Override
    public void B0() {

    }

    @Override
    public void Z0(float slideOffset) {

    }

    public void finishRefreshLayout(SmartRefreshLayout refreshLayout) {
        // A null layout is ignored, so callers can pass a view that a page may not have.
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.g();
        refreshLayout.R();
    }

    @Override
    public void onGlobalLayout() {

    }
}
