/*
 * Shows a text label loaded by its presenter. initData asks the presenter to load the label, and
 * the presenter reports back through showLabel, which writes the label into tvContent. The
 * presenter receives this activity both as its context and as the view it calls back.
 */
package com.dorlevo.powerleveling.ui.mycenter.activity;

import android.widget.TextView;

import butterknife.BindView;

import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.bean.LabelBean;
import com.dorlevo.powerleveling.mvp.BaseBean;
import com.dorlevo.powerleveling.mvp.MvpActivity;
import app.lib.core.module.mycenter.view.AboutMeView;
import app.lib.core.module.mycenter.presenter.AboutMePresenter;

public class AboutMeActivity extends MvpActivity<AboutMeView, AboutMePresenter> implements AboutMeView {


    @BindView(R.id.tv_setting_agreement)
    public TitleBar tvSettingAgreement;
    @BindView(R.id.tvContent)
    public TextView tvContent;

    @Override
    public void initView() {

    }

    @Override
    public AboutMePresenter createPresenter() {
        return new AboutMePresenter(this,this);
    }

    @Override
    public int getTitleBarId() {
        // This is the same id that tvSettingAgreement is bound to, so that field is the title bar
        // the base class uses.
        return R.id.tv_setting_agreement;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_me;
    }

    @Override
    public void initData() {
        presenter.loadLabel();
    }


    @Override
    public void showLabel(LabelBean bean) {
        tvContent.setText(bean.getLabel());
    }

    @Override
    public void onFailure(BaseBean msg) {

    }
}
