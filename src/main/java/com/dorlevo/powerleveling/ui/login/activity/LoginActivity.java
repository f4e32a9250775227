/*
 * Signs a user in by one of three routes: phone number plus SMS code, WeChat authorization through
 * the Umeng share SDK, or carrier one-click login through PhoneNumberAuthHelper. Each route ends
 * in a LoginPresenter call, and the LoginView callbacks implemented here handle what comes back. A
 * login token is stored in UserCache and used to request user info. Once that info arrives, it is
 * saved to UserCache and MainActivity starts while this screen finishes. At start the screen may
 * ask for privacy consent, and it fetches WeChat credentials for MyApplication.
 */
package com.dorlevo.powerleveling.ui.login.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.hjq.bar.TitleBar;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.dorlevo.powerleveling.MyApplication;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.bean.LoginBean;
import com.dorlevo.powerleveling.bean.LoginWechatBean;
import com.dorlevo.powerleveling.bean.UserInfoBean;
import com.dorlevo.powerleveling.bean.WeixinConfig;
import com.dorlevo.powerleveling.bean.YiJianBean;
import com.dorlevo.powerleveling.mvp.BaseBean;
import com.dorlevo.powerleveling.mvp.MvpActivity;
import com.dorlevo.powerleveling.ui.home.MainActivity;
import com.dorlevo.powerleveling.ui.mycenter.activity.BindPhoneActivity;
import com.dorlevo.powerleveling.ui.mycenter.activity.PrivateAgreementActivity;
import com.dorlevo.powerleveling.ui.mycenter.activity.ServiceAgreementActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import app.core.base.api.ApiService;
import app.core.base.manager.AppManager;
import app.core.base.net.ApiClient;
import app.core.base.net.ApiObserver;
import app.core.base.cache.AccountManager;
import app.core.base.cache.UserCache;
import app.core.base.module.login.view.LoginView;
import app.core.base.module.login.presenter.LoginPresenter;
import app.core.base.util.NetworkUtils;
import app.core.base.util.ObjectUtils;
import app.core.base.util.LogUtils2;
import app.core.base.util.ToastUtils;
import app.core.base.util.VerifyCodeTimer;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener. setClickListeners sends the six clickable views to
 * onClick, which switches on the view id.
 */
public class LoginActivity extends MvpActivity<LoginView, LoginPresenter> implements LoginView, View.OnClickListener {

    @BindView(R.id.tb_login)
    public TitleBar tbLogin;
    @BindView(R.id.et_phone)
    public EditText etPhone;
    @BindView(R.id.tv_send_vertify_code)
    public TextView tvSendVertifyCode;
    @BindView(R.id.et_vertify_code)
    public EditText etVertifyCode;
    @BindView(R.id.tv_my_center_private_agreement)
    public TextView tvMyCenterPrivateAgreement;
    @BindView(R.id.tv_my_center_service_agreement)
    public TextView tvMyCenterServiceAgreement;
    @BindView(R.id.cb_login_agree)
    public CheckBox cbLoginAgree;
    @BindView(R.id.tv_sumbit)
    public TextView tvSumbit;
    @BindView(R.id.tv_my_center_login)
    public TextView tvMyCenterLogin;
    @BindView(R.id.tv_my_tel_login)
    public TextView tvMyTelLogin;

    /**
     * Created in initView. The Umeng listeners show and close it, so they depend on initView
     * having run first.
     */
    public ProgressDialog progressDialog;
    /**
     * Set by startOneClickLogin and read inside its token listener to hide the loading state,
     * close the login page or request a token.
     */
    public PhoneNumberAuthHelper authHelper;

    //TokenResultListener
    public TokenResultListener tokenListener;


    /**
     * Handles the WeChat OAuth step that onClick starts. Only onComplete goes further, handing the
     * platform to getPlatformInfo2 for profile data. Error and cancel just close the progress
     * dialog and show a toast.
     */
    public UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(progressDialog);

            LogUtils2.log("授权开始");
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            LogUtils2.log("授权完成");

            //拿到授权信息
            SocializeUtils.safeCloseDialog(progressDialog);
            ToastUtils.show("成功了");

            getPlatformInfo2(share_media);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            SocializeUtils.safeCloseDialog(progressDialog);

            LogUtils2.log("授权失败" + throwable);
            ToastUtils.show("失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            SocializeUtils.safeCloseDialog(progressDialog);

            LogUtils2.log("授权开始取消");
            ToastUtils.show("取消");
        }
    };
    public boolean isWechatLoginPending;


    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter(this, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public int getTitleBarId() {
        return R.id.tb_login;
    }

    @Override
    public void initView() {
        progressDialog = new ProgressDialog(this);
        tvMyCenterPrivateAgreement.setText("<<隐私条款>>");
        tvMyCenterServiceAgreement.setText("<<服务协议>>");

        setClickListeners();

      // The presenter is asked for the privacy status only while UserCache has no recorded
      // agreement. After tv_ok in the privacy dialog sets that flag, later starts skip this call.
      if (!UserCache.isPrivacyAgreed())   presenter.getPrivacyStatus();

        initWeixinConfig();

        AccountManager.putBoolean(LoginActivity.this, "init___", true);
    }

    @Override
    public void initData() {

    }

    /*拉取微信登录的参数*/
    private void initWeixinConfig() {
        // Requests WeChat credentials. On success, the appid and appserver from the response go to
        // MyApplication.updateWeixinCredentials. On failure, nothing is done, so MyApplication is
        // left untouched.
        ApiClient.create(ApiService.class)
                .getWeixinConfig()
                .I5(k.a.f1.b.d())
                .a4(k.a.s0.d.a.c())
                .a(new ApiObserver<WeixinConfig>(this, false) {
                    @Override
                    public void onSuccess(BaseBean<WeixinConfig> o) {
                        MyApplication.updateWeixinCredentials(
                                o.getData().appid, o.getData().appserver);
                    }

                    @Override
                    public void onFailure(BaseBean<WeixinConfig> o) {
                    }
                });
    }

    /*初始化点击事件*/
    private void setClickListeners() {
        tvMyCenterPrivateAgreement.setOnClickListener(this);
        tvMyCenterServiceAgreement.setOnClickListener(this);
        tvSumbit.setOnClickListener(this);
        tvSendVertifyCode.setOnClickListener(this);
        tvMyCenterLogin.setOnClickListener(this);
        tvMyTelLogin.setOnClickListener(this);
    }

    /**
     * This callback and the result, failure and error message callbacks below all toast the server
     * message, and they do nothing when the bean is empty.
     */
    @Override
    public void onRequestFailed(BaseBean object) {
        if (ObjectUtils.isNotEmpty(object)) ToastUtils.show(object.getMsg());
    }

    @Override
    public void onIgnoredResult(BaseBean object) {

    }

    @Override
    public void onUserInfoLoaded(UserInfoBean bean, String token) {
        if (ObjectUtils.isNotEmpty(bean)) {
            // The JPush alias is the user's phone number. The int argument is a new random value
            // on every login.
            JPushInterface.setAlias(getApplicationContext(),new Random().nextInt(),bean.getPhone());
            saveUserInfo(bean, token);

            // Other activities are finished before MainActivity starts, and finish() below closes
            // this one as well, so the login screen does not stay behind MainActivity.
            AppManager.getInstance().finishAllActivity();

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);

            int vipActivity = bean.getVipActivity();

            Log.e("Login","Platform huawei");

            // The VIP extra needs vipActivity 1, no earlier showing recorded, and bigVip other
            // than "0" (null also passes). The shown flag is set before the age test, so it is
            // used up even when the account is too old. Example in seconds: createtime 1,000,000
            // plus 86,400 gives 1,086,400. At a current time of 1,050,000 the extra is set; at
            // 1,100,000 it is not.
            if (vipActivity == 1 && !UserCache.isVipActivityShown() && !"0".equals(bean.getBigVip())) {
                UserCache.markVipActivityShown();
                if (bean.getCreatetime() + 24 * 60 * 60 > System.currentTimeMillis() / 1000) {
                    intent.putExtra("vipActivity", true);
                }
            }

            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to UMShareAPI so that WeChat authorization started by doOauthVerify
        // or getPlatformInfo can reach its UMAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSendCodeSuccess() {
        ToastUtils.show("发送验证码成功");
    }

    @Override
    public void onLogin(LoginBean object) {
        // Delegates to onLoginSuccess, which stores the token and then requests user info.
        onLoginSuccess(object);
    }

    @Override
    public void onResultMessage(BaseBean object) {
        if (ObjectUtils.isNotEmpty(object)) ToastUtils.show(object.getMsg());
    }

    @Override
    public void onFailureMessage(BaseBean object) {
        if (ObjectUtils.isNotEmpty(object)) ToastUtils.show(object.getMsg());
    }

    @Override
    public void onErrorMessage(BaseBean object) {
        if (ObjectUtils.isNotEmpty(object)) ToastUtils.show(object.getMsg());
    }

    @Override
    public void onWechatLogin(LoginWechatBean bean) {
        // A bindPhone of "0" goes straight to loading user info with the token. "1" opens
        // BindPhoneActivity with the token as an extra. Any other value, or an empty bean, does
        // nothing here, but the success toast below is shown in every case.
        if (ObjectUtils.isNotEmpty(bean) && ObjectUtils.isNotEmpty(bean.getBindPhone())) {
            switch (bean.getBindPhone()) {
                case "0":
                    presenter.getUserInfo(bean.getToken());
                    break;
                case "1":
                    //需要绑定手机号
                    Intent intent = new Intent(this, BindPhoneActivity.class);
                    intent.putExtra("token", bean.getToken());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
        ToastUtils.show("微信登录成功");
    }

    @Override
    public void showPrivacyDialog(String privacyFlag) {

        // Skipped once the activity is destroyed. The dialog work is posted with runOnUiThread so
        // that this callback can arrive on any thread.
        if (!isDestroyed()) {
            runOnUiThread(() -> {
                // The dialog appears only when the flag is null or "1". Any other value shows
                // nothing.
                if (privacyFlag == null || "1".equals(privacyFlag)) {
                    AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).setView(R.layout.dialog_privacy).create();
                    // The dialog cannot be cancelled, so back cannot close it. The user must pick
                    // tv_cancel, which also finishes this activity, or tv_ok.
                    dialog.setCancelable(false);
                    // Handlers are attached in the show listener because the dialog_privacy views
                    // are only installed once the dialog is shown. Before that, findViewById would
                    // return null.
                    dialog.setOnShowListener(dialogInterface -> {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.findViewById(R.id.tv_cancel).setOnClickListener(view -> {
                            dialog.dismiss();
                            finish();
                        });
                        dialog.findViewById(R.id.tv_ok).setOnClickListener(view -> {
                            // The agreement is saved before initThirdPartySdks runs, so the next
                            // initView skips the privacy request.
                            UserCache.setPrivacyAgreed(true);
                            MyApplication.getInstance().initThirdPartySdks();
                            dialog.dismiss();
                        });
                        dialog.findViewById(R.id.tv_protocol).setOnClickListener(view -> startActivityClass(ServiceAgreementActivity.class));
                        dialog.findViewById(R.id.tv_privacy).setOnClickListener(view -> startActivityClass(PrivateAgreementActivity.class));
                    });
                    dialog.show();
                }
            });
        }
    }

    @Override
    public void onLoginSuccess(LoginBean o) {
        ToastUtils.show("登录成功");

        // The token is stored, or "" when it is missing, before user info is requested.
        // saveUserInfo later overwrites it only with a non-empty token.
        UserCache.setToken(ObjectUtils.isNotEmpty(o.getToken()) ? o.getToken() : "");

        if (ObjectUtils.isNotEmpty(o) && ObjectUtils.isNotEmpty(o.getToken())) {
            presenter.getUserInfo(o.getToken());
        }

    }

    /**
     * 校验登录需要的字段是否合法
     *
     * @return true=合法 false=不合法
     */
    private boolean checkLoginInput() {
        // Checks run in the order phone, code, agreement. The first failure shows a toast and
        // returns false, so only one message appears at a time.
        if (ObjectUtils.isEmpty(etPhone.getText().toString())) {
            ToastUtils.show("电话号码不能为空");
            return false;
        } else if (ObjectUtils.isEmpty(etVertifyCode.getText().toString())) {
            ToastUtils.show("验证码不能为空");
            return false;
        } else if (!cbLoginAgree.isChecked()) {
            ToastUtils.show("请查看隐私条款和服务协议");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_my_center_login://微信登录
                // WeChat login needs the agreement box first and then an installed WeChat.
                // authorize is read before the install check but is only used after it passes.
                if (!cbLoginAgree.isChecked()) {
                    ToastUtils.show("请查看隐私条款和服务协议");
                    return;
                }
                Log.e("TAG", "" + UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN));

                boolean authorize = UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.WEIXIN);
                LogUtils2.log("登录" + authorize);
                if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    ToastUtils.show("未安装微信，无法微信登录！");
                    return;
                }
                // An account that is already authorized goes straight to the profile lookup.
                // Otherwise doOauthVerify runs, and authListener.onComplete continues to
                // getPlatformInfo2.
                if (!authorize) {
                    UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
                } else {
                    // 直接获取信息
                    getPlatformInfo2(SHARE_MEDIA.WEIXIN);
                }
                break;
            case R.id.tv_sumbit://登录
                // Login is sent only when checkLoginInput passes. The phone number is not checked
                // with isValidPhone on this path, unlike the send-code path.
                if (checkLoginInput())
                    presenter.login(etPhone.getText().toString(), etVertifyCode.getText().toString());
                break;
            case R.id.tv_send_vertify_code://发送验证码
                String s = etPhone.getText().toString();
                if (ObjectUtils.isEmpty(s)) {
                    ToastUtils.showText("电话号码不能为空");
                    return;
                }
                if (!isValidPhone(s)) {
                    ToastUtils.showText("手机号不正确");
                    return;
                }
                // The countdown on the button starts before sendVerifyCode is called, so the
                // button counts down whatever the request's outcome. The 60000 and 1000 values are
                // passed straight to VerifyCodeTimer.
                new VerifyCodeTimer(tvSendVertifyCode, getResources().getColor(R.color.blue_4794ff), 60000, 1000).start();
                presenter.sendVerifyCode(etPhone.getText().toString());
                break;
            case R.id.tv_my_center_private_agreement://隐私协议
                startActivityClass(PrivateAgreementActivity.class);
                break;
            case R.id.tv_my_center_service_agreement://服务协议
                startActivityClass(ServiceAgreementActivity.class);
                break;
            case R.id.tv_my_tel_login://网络认证
                // Mobile data is checked before the agreement box, and startOneClickLogin runs
                // only when both pass. Each failed check has its own toast.
                if (NetworkUtils.isMobileDataEnabled(this)) {
                    if (!cbLoginAgree.isChecked()) {
                        ToastUtils.show("请查看隐私条款和服务协议");
                    } else {
                        startOneClickLogin();
                    }
                } else {
                    ToastUtils.show("移动数据没有开启！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the profile for the given platform. Only onComplete goes further: for WeChat it
     * passes uid as openid, together with name, icon URL, gender and a null phone, to
     * presenter.wechatLogin. Error and cancel only close the progress dialog.
     */
    private void getPlatformInfo2(SHARE_MEDIA platform) {
        UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                SocializeUtils.safeShowDialog(progressDialog);
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                SocializeUtils.safeCloseDialog(progressDialog);

                StringBuilder sb = new StringBuilder();
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    sb.append(key)
                            .append(" : ")
                            .append(map.get(key))
                            .append("\n");
                }
                // Missing name, gender or icon URL become "". A missing uid throws, so wechatLogin
                // is not called and a failure message is shown.
                JSONObject info = new JSONObject(map);
                LogUtils2.log("获取微信的信息");
                try {
                    String openid = info.getString("uid");
                    String name = info.optString("name");
                    String gender = info.optString("gender");
                    String iconurl = info.optString("iconurl");
                    String phone = null;

                    if (platform == SHARE_MEDIA.WEIXIN) {
                        presenter.wechatLogin(openid, name, iconurl, gender, phone);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show("获取微信信息失败");
                }


            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                SocializeUtils.safeCloseDialog(progressDialog);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                SocializeUtils.safeCloseDialog(progressDialog);
            }
        });

    }

    /**
     * 保存用户信息
     *
     * @param user  用户对象
     */
    private void saveUserInfo(UserInfoBean user, String token) {

        //保存token
        if (ObjectUtils.isNotEmpty(token)) UserCache.setToken(token);

        //保存用户昵称
        UserCache.setNickname(ObjectUtils.isNotEmpty(user.getNickname()) ? user.getNickname() : "");

        //保存用户头像
        UserCache.setAvatar(ObjectUtils.isNotEmpty(user.getAvatar()) ? user.getAvatar() : "");

        // Empty fields are written as "" instead of being skipped, so a value left by an earlier
        // user is overwritten. The token is the only value that keeps its old setting when the new
        // one is empty.
        UserCache.setPhone(ObjectUtils.isNotEmpty(user.getPhone()) ? user.getPhone() : "");

        UserCache.setTime(ObjectUtils.isNotEmpty(user.getTime()) ? user.getTime() : "");

        //保存小礼包状态
        UserCache.setSmallVip(ObjectUtils.isNotEmpty(user.getSmallVip()) ? user.getSmallVip() : "");

        //保存大礼包状态
        UserCache.setBigVip(ObjectUtils.isNotEmpty(user.getBigVip()) ? user.getBigVip() : "");

        //保存vip活动状态
        UserCache.setVipActivity(user.getVipActivity() == 1);

        //保存高德定位配置项
        UserCache.setIsAmap(user.getIsAmap());

        UserCache.setIsOppoSendSms(user.getIsOppoSendSms());

    }


    /**
     * 判断手机号码是否合理
     *
     * @param phone 手机号码
     * @return true合理
     */
    public boolean isValidPhone(String phone) {
        // Requires exactly eleven digits: a three-digit prefix from the listed ranges, then eight
        // digits. "13812345678" matches through 13[0-9]. "15412345678" fails because 154 is in
        // neither 15[0-3] nor 15[5-9]. The Pattern is compiled on every call.
        Pattern p = Pattern.compile("^((13[0-9])|(14[0|5|6|7|9])|(15[0-3])|(15[5-9])|(16[6|7])|" +
                "(17[2|3|5|6|7|8])|(18[0-9])|(19[1|8|9]))\\d{8}$");
        return p.matcher(phone).matches();
    }


    /**
     * 开始一键登录
     */
    private void startOneClickLogin() {

        String info = "YOUR_AUTH_SDK_INFO";

        // The listener is registered before setAuthSDKInfo and checkEnvAvailable run. Both of its
        // callbacks parse the JSON string into a YiJianBean and branch on its code.
        authHelper = PhoneNumberAuthHelper.getInstance(LoginActivity.this, tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {

                Log.e("yijianlogin", "onTokenSuccess");

                YiJianBean yiJianBean = new Gson().fromJson(s, YiJianBean.class);

                //获取token成功
                if ("600000".equals(yiJianBean.getCode())) {
                    // For code "600000", the loading state is hidden and the login page closed
                    // before the token is passed to presenter.oneClickLogin.
                    authHelper.hideLoginLoading();

                    //一键登录成功，退出授权页
                    authHelper.quitLoginPage();
                    presenter.oneClickLogin(yiJianBean.getToken());

                }else if ("600024".equals(yiJianBean.getCode())){
                    //拉起授权页
                    authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                            .setLogBtnText("⼀键登录")
                            .setLogBtnTextColor(Color.WHITE)
                            .setLogoHidden(false)
                            .setNavColor(Color.TRANSPARENT)
                            .setStatusBarHidden(true)
                            .setPageBackgroundDrawable(getResources().getDrawable(R.drawable.bg))
                            .setNavText("免密登录")
                            .setNavTextColor(Color.BLACK)
                            .setLogoImgDrawable(getResources().getDrawable(R.drawable.logo))
                            .setLogoHeight(80)
                            .setLogoWidth(80)
                            .setNumberColor(Color.WHITE)
                            .setStatusBarColor(Color.TRANSPARENT)
                            .setNumberSize(28)
                            .create());

                    // Reached only for code "600024". The page style is set first, then
                    // getLoginToken is called with this activity and 5000. Codes other than the
                    // two handled here do nothing in onTokenSuccess.
                    authHelper.getLoginToken(LoginActivity.this, 5000);
                }

            }

            @Override
            public void onTokenFailed(String s) {

                // Only code "600008" gets a toast. Every failure, including that one, is logged
                // with the raw string.
                YiJianBean bean = new Gson().fromJson(s, YiJianBean.class);

                //获取token失败
                if ("600008".equals(bean.getCode()))
                    ToastUtils.show("请检查数据连接是否打开，然后重试");

                Log.e("yijianlogin", "onTokenFailed:" + s);

            }
        });

        //校验当前终端是否可以使用认证能力。
        authHelper.setAuthSDKInfo(info);
        authHelper.checkEnvAvailable(2);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
