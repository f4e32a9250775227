/*
 * Shows a web page in the com.tencent.smtt WebView. The URL comes from the "url" intent extra or a
 * built-in default, and the cached token is appended as a query parameter. The title comes from
 * the "title" extra. The activity registers itself as the "android" JavaScript object, so page
 * scripts can start map navigation or close the screen. Links inside the page load in the same
 * view, and no presenter is involved.
 */
package com.dorlevo.powerleveling.ui.kefu;

import android.annotation.SuppressLint;
import android.util.Log;
import android.webkit.JavascriptInterface;

import butterknife.BindView;

import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.mvp.MvpActivity;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import h.t.a.j.BaseView;
import h.t.a.m.UserCache;
import h.t.a.o.MapUtils;
import h.t.a.o.ToastUtils;

public class WebViewActivity extends MvpActivity {
    @BindView(R.id.webView)
    public WebView webView;

    @Override
    public BaseView createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public int getTitleBarId() {
        return R.id.tb_vip;
    }


    @Override
    public void initData() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        WebSettings mWebSettings = webView.getSettings();
        // JavaScript must be on for the page to reach navigation and quit through the "android"
        // interface.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Geolocation data is stored under the app's private files directory.
        mWebSettings.setGeolocationDatabasePath(self().getFilesDir().getPath());
        webView.setWebViewClient(webViewClient);
        String url = getIntent().getStringExtra("url");
        Log.d(WebViewActivity.class.getSimpleName(), "Load url: " + url);
        // The token goes into the format string's placeholder. Example: extra "a/page" with token
        // T gives "a/page?token=T".
        url = String.format((url == null ? "https://support.example/addons/kefu/index/mobile" : url) + "?token=%s", UserCache.getToken());
        webView.loadUrl(url);
        // Page scripts call these methods as android.navigation(lng, lat) and android.quit().
        webView.addJavascriptInterface(this, "android");

        TitleBar titleBar = getTitleBar();
        String title = getIntent().getStringExtra("title");
        // The title is set only when the base class supplies a title bar.
        if (titleBar != null)
            titleBar.setTitle(title);
    }

    /**
     * Every navigation is loaded back into this same WebView, and returning true marks the URL as
     * handled.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            Log.d(getClass().getSimpleName(), "Load url: " + s);
            webView.loadUrl(s);
            return true;
        }
    };

    @JavascriptInterface
    public void navigation(String longitude, String latitude) {
        try {
            double doubleLongitude = Double.parseDouble(longitude);
            double doubleLatitude = Double.parseDouble(latitude);
            MapUtils.openNavigation(this, new double[]{doubleLatitude, doubleLongitude});
        } catch (Exception e) {
            ToastUtils.showToast("你似乎没有安装地图软件，无法一键导航");
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void quit() {
        finish();
    }
}
