/*
 * Shows the service agreement text. initData asks ServiceAgreementPresenter to load it, and
 * onAgreementLoaded renders the returned label as HTML in tvContent.
 */
package com.dorlevo.powerleveling.ui.mycenter.activity;

import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;

import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.bean.LabelBean;
import com.dorlevo.powerleveling.mvp.BaseBean;
import com.dorlevo.powerleveling.mvp.MvpActivity;

import client.shared.core.ui.mycenter.presenter.ServiceAgreementPresenter;
import client.shared.core.ui.mycenter.view.ServiceAgreementView;

public class ServiceAgreementActivity extends MvpActivity<ServiceAgreementView, ServiceAgreementPresenter> implements ServiceAgreementView {

    @BindView(R.id.tv_setting_agreement)
    public TitleBar tvSettingAgreement;
    @BindView(R.id.tvContent)
    public TextView tvContent;


    @Override
    public int getLayoutId() {
        return R.layout.activity_service_agreement;
    }

    @Override
    public ServiceAgreementPresenter createPresenter() {
        return new ServiceAgreementPresenter(this, this);
    }

    @Override
    public int getTitleBarId() {
        return R.id.tv_setting_agreement;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        presenter.loadAgreement();
    }

    @Override
    public void onAgreementLoaded(LabelBean data) {
        // The "\r\n" pairs are swapped for <br> so that line breaks survive Html.fromHtml. For
        // example, "x\r\ny" renders on two lines, while bare "\n" characters collapse into spaces.
        tvContent.setText(Html.fromHtml(data.getLabel().replace("\r\n", "<br>")));
    }

    /**
     * A failed load is silently dropped, leaving tvContent with whatever text the layout gives it.
     */
    @Override
    public void onErrorResult(BaseBean result) {

    }
}
