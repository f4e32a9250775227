/*
 * Shows a notice whose text arrives as the "data" string extra, rendering it in the WebView with
 * WebViewUtils.loadContent. The layout and title bar ids are supplied to MvpActivity through the
 * overrides, initView reads the extra and loads it, and initData does nothing.
 */
package com.dorlevo.powerleveling.ui.location;

import android.webkit.WebView;

import butterknife.BindView;

import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.mvp.MvpActivity;

import app.core.base.module.location.view.NoticesDetailView;
import app.core.base.module.location.presenter.NoticesDetailPresenter;
import app.core.base.util.ObjectUtils;
import app.core.base.util.WebViewUtils;

/**
 * 通知详情
 */
public class NoticesDetailActivity extends MvpActivity<NoticesDetailView, NoticesDetailPresenter> implements NoticesDetailView {

    @BindView(R.id.tb_notice_detail)
    public TitleBar tbNoticeDetail;
    @BindView(R.id.web_view)
    public WebView webView;

    public String content;


    @Override
    public NoticesDetailPresenter createPresenter() {
        return new NoticesDetailPresenter(this,this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notices_detail;
    }

    @Override
    public int getTitleBarId() {
        return R.id.tb_notice_detail;
    }

    @Override
    public void initView() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("data")) {
                content = getIntent().getStringExtra("data");
            }
        }
        // If the extra is missing, content stays null. A null or empty value skips loading and
        // leaves the WebView blank.
        if (ObjectUtils.isNotEmpty(content)) {
            WebViewUtils.loadContent(webView,content);
        }
    }

    @Override
    public void initData() {

    }
}
