/*
 * Sends feedback text from a logged-in user. The submit click rejects empty text. If no token is
 * stored, it clears the account data and sends the user to the login screen. Otherwise it hands
 * the token and the text to the presenter, and onFeedbackSuccess shows a thank-you toast and
 * closes the screen.
 */
package com.dorlevo.powerleveling.ui.mycenter.activity;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.mvp.BaseBean;
import com.dorlevo.powerleveling.mvp.MvpActivity;
import com.dorlevo.powerleveling.ui.login.activity.LoginActivity;

import app.lib.core.manager.AppManager;
import app.lib.core.user.AccountManager;
import app.lib.core.user.UserCache;
import app.lib.core.module.mycenter.view.ContactView;
import app.lib.core.module.mycenter.presenter.ContactPresenter;
import app.lib.core.util.ObjectUtils;
import app.lib.core.util.ToastUtils;

public class ContactActivity extends MvpActivity<ContactView, ContactPresenter> implements ContactView {
    @BindView(R.id.tb_contact_us)
    public TitleBar tbContactUs;
    @BindView(R.id.et_contact_us)
    public EditText etContactUs;
    @BindView(R.id.tv_sumbit)
    public TextView tvSumbit;

    @Override
    public ContactPresenter createPresenter() {
        return new ContactPresenter(this,this);
    }

    @Override
    public int getTitleBarId() {
        // This is the same id as tbContactUs, so that bound field serves as the title bar.
        return R.id.tb_contact_us;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        tvSumbit.setOnClickListener(v -> {
            if(ObjectUtils.isEmpty(etContactUs.getText().toString())){
                ToastUtils.showShort("内容不能为空");
                return;
            }
            //未登录时清除账号信息并跳转登录
            if (ObjectUtils.isEmpty(UserCache.getToken())) {
                // The return below keeps submitFeedback from running with an empty token. This
                // activity finishes after LoginActivity has been started.
                AccountManager.clearAccount();
                AppManager.getInstance().finishAllActivity();
               startActivityClass(LoginActivity.class);
                finish();
                return;
            }
            // The token is passed first and the feedback text second.
            presenter.submitFeedback(UserCache.getToken(),etContactUs.getText().toString());
        });
    }



    @Override
    public void onFailure(BaseBean msg) {
    }

    @Override
    public void onFeedbackSuccess() {
        ToastUtils.showLong("感谢你提出宝贵的意见");
        // The screen closes only on success, so the typed text stays in place otherwise.
        finish();
    }
}
