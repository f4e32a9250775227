/*
 * Lets a logged-in user change their nickname. The submit click rejects an empty name. If no token
 * is stored, it clears the account data and sends the user to login. Otherwise it passes the token
 * and the name to the presenter, whose success callback shows a toast and closes the screen.
 */
package com.dorlevo.powerleveling.ui.mycenter.activity;

import android.widget.TextView;

import butterknife.BindView;

import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.mvp.BaseBean;
import com.dorlevo.powerleveling.mvp.MvpActivity;
import com.dorlevo.powerleveling.ui.login.activity.LoginActivity;
import com.dorlevo.powerleveling.widget.ClearEditText;

import app.lib.core.manager.AppManager;
import app.lib.core.user.AccountManager;
import app.lib.core.user.UserCache;
import app.lib.core.module.mycenter.view.ChangeNickNameView;
import app.lib.core.module.mycenter.presenter.ChangeNickNamePresenter;
import app.lib.core.util.ObjectUtils;
import app.lib.core.util.ToastUtils;

public class ChangeNickNameActivity extends MvpActivity<ChangeNickNameView,ChangeNickNamePresenter> implements ChangeNickNameView {
    @BindView(R.id.tv_setting_agreement)
    public TitleBar tvSettingAgreement;
    @BindView(R.id.et_nickname)
    public ClearEditText etNickname;
    @BindView(R.id.tv_sumbit)
    public TextView tvSumbit;

    @Override
    public ChangeNickNamePresenter createPresenter() {
        return new ChangeNickNamePresenter(this,this);
    }

    @Override
    public int getTitleBarId() {
        // This matches the id bound to tvSettingAgreement, so that field serves as this screen's
        // title bar.
        return R.id.tv_setting_agreement;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_nick_name;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        tvSumbit.setOnClickListener(v->{
            if(ObjectUtils.isEmpty(etNickname.getText().toString())){
                ToastUtils.showLong("昵称不能为空");
                return;
            }
            //未登录时清除账号信息并跳转登录
            if (ObjectUtils.isEmpty(UserCache.getToken())) {
                // The steps run in this order: clear account data, close open activities, start
                // LoginActivity, then finish this activity. The return keeps the presenter from
                // being called without a token.
                AccountManager.clearAccount();
                AppManager.getInstance().finishAllActivity();
                startActivityClass(LoginActivity.class);
                finish();
                return;
            }
            // The token is read from UserCache again; it was just checked to be non-empty.
            presenter.changeNickName(UserCache.getToken(),etNickname.getText().toString());
        });

    }



    @Override
    public void onFailure(BaseBean msg) {
    }

    @Override
    public void onChangeNickNameSuccess() {
        ToastUtils.showShort("修改昵称成功");
        finish();
    }
}
