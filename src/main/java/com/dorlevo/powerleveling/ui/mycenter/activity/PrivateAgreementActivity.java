/*
 * Shows the private agreement text. initData asks PrivateAgreementPresenter to load it, and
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

import client.shared.core.ui.mycenter.presenter.PrivateAgreementPresenter;
import client.shared.core.ui.mycenter.view.PrivateAgreementView;

public class PrivateAgreementActivity extends MvpActivity<PrivateAgreementView, PrivateAgreementPresenter> implements PrivateAgreementView {
    @BindView(R.id.tv_private_agreement)
    public TitleBar tvPrivateAgreement;
    @BindView(R.id.tvContent)
    public TextView tvContent;


    @Override
    public int getLayoutId() {
        return R.layout.activity_private_agreement;
    }

    @Override
    public PrivateAgreementPresenter createPresenter() {
        return new PrivateAgreementPresenter(this, this);
    }

    @Override
    public int getTitleBarId() {
        return R.id.tv_private_agreement;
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
        // Each "\r\n" becomes <br> because Html.fromHtml treats raw line breaks as whitespace.
        // "A\r\nB" therefore shows as two lines, while a lone "\n" would still collapse into a
        // space.
        tvContent.setText(Html.fromHtml(data.getLabel().replace("\r\n", "<br>")));
    }

    /**
     * Errors are ignored, so a failed load leaves tvContent as the layout set it, with no message.
     */
    @Override
    public void onErrorResult(BaseBean result) {

    }
}
