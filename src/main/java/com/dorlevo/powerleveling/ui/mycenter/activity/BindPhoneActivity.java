/*
 * Binds a phone number to the account reached through a token passed in the launching intent, then
 * logs the user in. The send button starts a countdown on itself and asks the presenter for a
 * code. The submit button checks the token, phone and code, then calls bindPhone. On success the
 * presenter loads user info for the same token, and onLoginSuccess stores the token and profile in
 * UserCache, closes the open activities and starts MainActivity, flagged for a VIP offer when the
 * account qualifies.
 */
package com.dorlevo.powerleveling.ui.mycenter.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.bean.UserInfoBean;
import com.dorlevo.powerleveling.mvp.BaseBean;
import com.dorlevo.powerleveling.mvp.MvpActivity;
import com.dorlevo.powerleveling.ui.home.MainActivity;

import app.lib.core.manager.AppManager;
import app.lib.core.user.UserCache;
import app.lib.core.module.mycenter.view.BindPhoneView;
import app.lib.core.module.mycenter.presenter.BindPhonePresenter;
import app.lib.core.util.ObjectUtils;
import app.lib.core.util.ToastUtils;
import app.lib.core.util.VerifyCodeTimer;

public class BindPhoneActivity extends MvpActivity<BindPhoneView, BindPhonePresenter> implements BindPhoneView {

    @BindView(R.id.tb_bind_phone)
    public TitleBar tbBindPhone;
    @BindView(R.id.et_phone)
    public EditText etPhone;
    @BindView(R.id.et_vertify_code)
    public EditText etVertifyCode;
    @BindView(R.id.tv_send_vertify_code)
    public TextView tvSendVertifyCode;
    @BindView(R.id.tv_sumbit)
    public TextView tvSumbit;

    /**
     * Read from the "token" intent extra in initView. It stays null when that extra is absent, and
     * then submit does nothing.
     */
    public String token;

    @Override
    public void initView() {
        if (getIntent() != null && getIntent().hasExtra("token")) {
            token = getIntent().getStringExtra("token");
        }
        //点击事件监听
        bindListeners();
    }

    //绑定监听事件
    private void bindListeners() {
        //发送验证码
        tvSendVertifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ObjectUtils.isEmpty(etPhone.getText().toString())) {
                    ToastUtils.showShort("电话号码不能为空");
                    return;
                }
                // The arguments give a 60000 ms total and a 1000 ms step, so the timer runs as 60
                // one-second ticks on tvSendVertifyCode.
                VerifyCodeTimer timer = new VerifyCodeTimer(tvSendVertifyCode, getResources().getColor(R.color.blue_4794ff), 60000, 1000);
                timer.start();
                presenter.sendVerifyCode(etPhone.getText().toString());
            }

        });

        //点击提交
        tvSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a token there is no account to bind, so submit returns without showing
                // any message.
                if(ObjectUtils.isEmpty(token)){
                    return;
                }
                if (ObjectUtils.isEmpty(etPhone.getText().toString())) {
                    ToastUtils.showShort("电话号码不能为空");
                    return;
                }
                if (ObjectUtils.isEmpty(etVertifyCode.getText().toString())) {
                    ToastUtils.showShort("验证码不能为空");
                    return;
                }
                if(ObjectUtils.isEmpty(token)){
                    return;
                }
                presenter.bindPhone(token, etVertifyCode.getText().toString(), etPhone.getText().toString());
            }
        });

    }

    @Override
    public BindPhonePresenter createPresenter() {
        return new BindPhonePresenter(this, this);
    }

    @Override
    public int getTitleBarId() {
        return R.id.tb_bind_phone;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onSendCodeResult(BaseBean msg) {
    }

    @Override
    public void onBindSuccess() {
        ToastUtils.showShort("绑定手机号码成功");
        if(ObjectUtils.isNotEmpty(token)){
            // Login continues only when a token exists, and the result comes back through
            // onLoginSuccess.
            presenter.loadUserInfo(token);
        }
    }

    @Override
    public void onBindError(BaseBean msg) {
        if (ObjectUtils.isNotEmpty(msg)) {
            ToastUtils.showLong(msg.getMsg());
        }
    }

    @Override
    public void onSubmitError(BaseBean msg) {
        if (ObjectUtils.isNotEmpty(msg)) {
            ToastUtils.showLong(msg.getMsg());
        }
    }

    @Override
    public void onLoginSuccess(UserInfoBean bean) {
        if (ObjectUtils.isNotEmpty(bean)) {
            // The token from the intent becomes the stored session token, together with the
            // profile fields that saveUserInfo writes.
            UserCache.setToken(token);
            saveUserInfo(bean);
            AppManager.getInstance().finishAllActivity();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // The vipActivity extra is set only when all of these hold: vipActivity is 1, the
            // offer has not been shown yet, bigVip is not "0", and the account is less than a day
            // old. createtime is in seconds, so with createtime 1000 and a current time of 87000,
            // 1000 + 86400 = 87400 > 87000 and the extra is added. The shown marker is saved even
            // when the age test then fails.
            int vipActivity = bean.getVipActivity();
            Log.e("Login", "Platform huawei");
            //活动开启、尚未展示过且大VIP标识不为0
            if (vipActivity == 1 && !UserCache.isVipActivityShown() && !"0".equals(bean.getBigVip())) {
                //需要保存这条信息
                UserCache.setVipActivityShown();
                //判断时间差
                long createTime = bean.getCreatetime();
                //当前时间戳
                long current = System.currentTimeMillis() / 1000;
                //判断时间是否在一天内
                if (createTime + 60 * 60 * 24 > current)
                    intent.putExtra("vipActivity", true);
            }
            startActivity(intent);
            finish();
        }
    }

    private void saveUserInfo(UserInfoBean bean) {
        // Values that ObjectUtils considers empty are stored as empty strings. The two flags at
        // the end are stored exactly as the bean gives them.
        UserCache.setNickname(ObjectUtils.isNotEmpty(bean.getNickname()) ? bean.getNickname() : "");
        UserCache.setAvatar(ObjectUtils.isNotEmpty(bean.getAvatar()) ? bean.getAvatar() : "");
        UserCache.setPhone(ObjectUtils.isNotEmpty(bean.getPhone()) ? bean.getPhone() : "");
        UserCache.setTime(ObjectUtils.isNotEmpty(bean.getTime()) ? bean.getTime() : "");
        UserCache.setSmallVip(ObjectUtils.isNotEmpty(bean.getSmallVip()) ? bean.getSmallVip() : "");
        UserCache.setBigVip(ObjectUtils.isNotEmpty(bean.getBigVip()) ? bean.getBigVip() : "");
        UserCache.setIsAmap(bean.getIsAmap());
        UserCache.setIsOppoSendSms(bean.getIsOppoSendSms());
    }

    @Override
    public void onVerifyCodeSent(String msg) {
        // The message passed in is ignored, and a fixed success text is shown instead.
        ToastUtils.showShort("发送验证码成功");
    }

}
