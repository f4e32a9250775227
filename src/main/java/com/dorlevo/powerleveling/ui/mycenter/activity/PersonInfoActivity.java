/*
 * Shows the signed-in user's profile (avatar, nickname, phone and a WeChat binding label) and lets
 * the user replace the avatar or go on to the nickname and phone screens. Profile data comes in
 * through onUserInfoResult after the presenter.getUserInfo calls in initView, onResume and the
 * phone row click. The int passed with that call (0 or 1) returns as OPT and decides whether a
 * follow-up screen opens. An avatar change runs from the click, through a choice dialog, a confirm
 * dialog, a permission callback and a picker with request code 101, to onActivityResult,
 * uploadAvatar, onUploadResponse, onUploadResult and finally updateAvatar. Whenever the cached
 * token is empty, the screen clears account data, finishes all activities and opens login.
 */
package com.dorlevo.powerleveling.ui.mycenter.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.hjq.bar.TitleBar;
import com.luck.picture.lib.entity.LocalMedia;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.bean.UploadImageBean;
import com.dorlevo.powerleveling.bean.UserInfoBean;
import com.dorlevo.powerleveling.mvp.BaseBean;
import com.dorlevo.powerleveling.mvp.MvpActivity;
import com.dorlevo.powerleveling.ui.login.activity.LoginActivity;
import com.dorlevo.powerleveling.widget.CircleImageView;

import client.shared.core.account.AccountManager;
import client.shared.core.account.UserCache;
import client.shared.core.common.AppManager;
import client.shared.core.common.MediaConfig;
import client.shared.core.ui.dialog.AvatarChoiceDialog;
import client.shared.core.ui.dialog.ConfirmDialog;
import client.shared.core.ui.mycenter.presenter.PersonInfoPresenter;
import client.shared.core.ui.mycenter.view.PersonInfoView;
import client.shared.core.util.ObjectUtils;
import client.shared.core.util.ToastUtils;
import h.n.a.a.i0;
import h.u.b.d_2;

import java.util.List;

public class PersonInfoActivity extends MvpActivity<PersonInfoView, PersonInfoPresenter> implements PersonInfoView, View.OnClickListener {
    @BindView(R.id.tb_person_info)
    public TitleBar tbPersonInfo;
    @BindView(R.id.ll_avaral)
    public LinearLayout llAvaral;
    @BindView(R.id.ll_nickName)
    public LinearLayout llNickName;
    @BindView(R.id.ll_phone)
    public LinearLayout llPhone;
    @BindView(R.id.ll_bind_wechat)
    public LinearLayout llBindWechat;
    @BindView(R.id.iv_avaral)
    public CircleImageView ivAvaral;
    @BindView(R.id.tv_nick_name)
    public TextView tvNickName;
    @BindView(R.id.tv_phone)
    public TextView tvPhone;
    @BindView(R.id.tv_bind_wechat)
    public TextView tvBindWechat;


    /**
     * Holds the last profile received in onUserInfoResult and stays null until the first result
     * arrives. The phone row click uses it to choose between opening BindPhoneActivity and
     * fetching the profile first.
     */
    public UserInfoBean userInfo;
    /**
     * Created in initView before any click listener is set, so the permission dialogs always find
     * it. Both dialogs pass Manifest permission names to q and continue only from the boolean
     * handed to the d6 callback.
     */
    public d_2 permissions;

    @Override
    public int getLayoutId() {
        return R.layout.activity_person_info;
    }

    @Override
    public PersonInfoPresenter createPresenter() {
        return new PersonInfoPresenter(this, this);
    }

    @Override
    public int getTitleBarId() {
        return R.id.tb_person_info;
    }

    @Override
    public void initView() {
        permissions = new d_2(this);
        bindClickListeners();
        // OPT 0 only refreshes the labels and the cached userInfo; no follow-up screen opens.
        presenter.getUserInfo(UserCache.getToken(), 0);
    }

    private void bindClickListeners() {
        llAvaral.setOnClickListener(this);
        llNickName.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        llBindWechat.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    /**
     * Used by the avatar choice dialog. It only shows the storage prompt, and the gallery opens
     * later from the permission callback.
     */
    public static void pickAvatarFromGallery(PersonInfoActivity activity) {
        activity.showGalleryPermissionDialog();

    }

    private void showGalleryPermissionDialog() {
        new ConfirmDialog.Builder(this)
                .setMessage("需要您授予App读取存储的权限以选择照片作为头像，是否继续？")
                .setCancelText("取消")
                .setConfirmText("确定")
                .setListener((dialog, confirm) -> {
                    if (confirm) {
                        // The gallery opens only when the callback reports true; refusing or
                        // cancelling ends the flow with no message.
                        permissions.q(Manifest.permission.READ_EXTERNAL_STORAGE)
                                .d6(bool -> {
                                    if (bool) {
                                        openGalleryPicker();
                                    }
                                });
                    }
                }).show();
    }

    public static void pickAvatarFromCamera(PersonInfoActivity activity) {
        activity.showCameraPermissionDialog();
    }

    private void showCameraPermissionDialog() {
        new ConfirmDialog.Builder(this)
                .setMessage("需要您授予App相机权限与存储权限拍摄照片作为头像，是否继续？")
                .setCancelText("取消")
                .setConfirmText("确定")
                .setListener((dialog, confirm) -> {
                    if (confirm) {
                        // Camera and storage-write permissions are requested together, and the
                        // camera opens only if the callback reports true.
                        permissions.q(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .d6(bool -> {
                                    if (bool) {
                                        openCamera();
                                    }
                                });
                    }
                }).show();
    }

    /**
     * Request code 101 is the one onActivityResult accepts, so camera and gallery results share a
     * single handler.
     */
    private void openCamera() {
        i0.a(this)
                .k(h.n.a.a.s0.b.y())
                .y0(1)
                .k(true)
                .y(101);
    }

    private void openGalleryPicker() {
        i0.a(this)
                .l(h.n.a.a.s0.b.u())
                .y0(1)
                .V0(1)
                .v0(true)
                .G(".png")
                .S(true)
                .Q(true)
                .u1(true)
                .z1(1, 1)
                .C(true)
                .C0(100)
                .F(MediaConfig.getInstance())
                .y(101);
    }

    /**
     * An empty avatar keeps whatever image is already shown. A relative path is prefixed with the
     * fixed image host, so "/a/1.png" becomes host + "/a/1.png"; a value starting with "http" is
     * loaded unchanged.
     */
    private void showUserInfo(UserInfoBean userInfoBean) {
        String avaralUrl = "";
        if (ObjectUtils.isNotEmpty(userInfoBean.getAvatar())) {
            avaralUrl = userInfoBean.getAvatar();
            if (!avaralUrl.startsWith("http") && !avaralUrl.startsWith("https"))
                avaralUrl = "https://images.example" + avaralUrl;
            Glide.with(this)
                    .load(avaralUrl)
                    .into(ivAvaral);
        }
        // Values that ObjectUtils reports empty are shown as an empty string.
        tvNickName.setText(ObjectUtils.isEmpty(userInfoBean.getNickname()) ? "" : userInfoBean.getNickname());
        tvPhone.setText(!ObjectUtils.isEmpty(userInfoBean.getPhone()) ? userInfoBean.getPhone() : "");
        if (ObjectUtils.isNotEmpty(userInfoBean.getBindWx())) {
            // Only "1" and "0" change the label; any other value keeps the previous text.
            switch (userInfoBean.getBindWx()) {
                case "1":
                    tvBindWechat.setText("已绑定");
                    break;
                case "0":
                    tvBindWechat.setText("未绑定");
            }
        }
    }

    @Override
    public void onAvatarUpdated() {
        ToastUtils.show("修改头像成功");
    }

    @Override
    public void onSuccess(BaseBean data) {

    }

    /**
     * Accepts only a RESULT_OK result for request code 101 with non-empty data. The first picked
     * item is previewed at once and its d() value goes to uploadAvatar, so the preview appears
     * before the server has answered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @e.b.i0 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 101 && ObjectUtils.isNotEmpty(data)) {
            List<LocalMedia> result = i0.i(data);
            if (ObjectUtils.isNotEmpty(result) && result.size() > 0 && ObjectUtils.isNotEmpty(result.get(0).x())) {
                Glide.with(this)
                        .load(result.get(0).d())
                        .into(ivAvaral);
                presenter.uploadAvatar(result.get(0).d());
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_avaral:
                showAvatarChoiceDialog();
                break;
            case R.id.ll_nickName:
                startActivityClass(ChangeNickNameActivity.class);
                break;
            // With a cached profile, BindPhoneActivity opens only when no phone is set, and the
            // row does nothing otherwise. Without a cached profile, the profile is fetched with
            // OPT 1 so that onUserInfoResult makes the same check once data arrives.
            case R.id.ll_phone:
                if (ObjectUtils.isNotEmpty(userInfo)) {
                    if (ObjectUtils.isEmpty(userInfo.getPhone())) {
                        startActivityClass(BindPhoneActivity.class);
                    }
                } else {
                    presenter.getUserInfo(UserCache.getToken(), 1);
                }

                break;
            case R.id.ll_bind_wechat:

                break;
        }
    }

    private void showAvatarChoiceDialog() {
        new AvatarChoiceDialog.Builder(this)
                .setListener(new AvatarChoiceDialog.OnChoiceListener() {
                    @Override
                    public void onCameraClick(Dialog dialog) {
                        dialog.dismiss();
                        PersonInfoActivity.pickAvatarFromCamera(PersonInfoActivity.this);
                    }

                    @Override
                    public void onGalleryClick(Dialog dialog) {
                        dialog.dismiss();
                        PersonInfoActivity.pickAvatarFromGallery(PersonInfoActivity.this);
                    }
                }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the screen, so a token cleared elsewhere sends the user to
        // login. Otherwise the profile is reloaded, which picks up a nickname or phone changed on
        // the screens opened from here.
        if (ObjectUtils.isEmpty(UserCache.getToken())) {
            AccountManager.clear();
            AppManager.getInstance().finishAll();
            startActivityClass(LoginActivity.class);
        } else {
            presenter.getUserInfo(UserCache.getToken(), 0);
        }
    }

    @Override
    public void onErrorResult(BaseBean result) {
        // The server message is shown only when a result object is present; a null result is
        // dropped without a message.
        if (ObjectUtils.isNotEmpty(result)) {
            ToastUtils.show(result.getMsg());
        }

    }

    @Override
    public void onUserInfoResult(UserInfoBean result, int OPT) {
        // Labels are filled before userInfo is replaced. OPT 1 repeats the phone-row decision for
        // a click that came before any profile was cached.
        if (ObjectUtils.isNotEmpty(result)) {
            showUserInfo(result);
            userInfo = result;
            if (ObjectUtils.isNotEmpty(OPT))
                switch (OPT) {
                    case 1:
                        if (ObjectUtils.isEmpty(result.getPhone())) {
                            startActivityClass(BindPhoneActivity.class);
                        }
                        break;
                    case 2:
                        result.getBindWx().equals("1");
                        break;
                }
        }
    }

    @Override
    public void onUploadResult(UploadImageBean result) {
        // This is the second step of the avatar change: the file name from the upload is sent to
        // updateAvatar together with the current token. A result without a file name stops here,
        // and an empty token at this point logs the user out instead.
        if (ObjectUtils.isNotEmpty(result) && ObjectUtils.isNotEmpty(result.getFileName())) {
            if (ObjectUtils.isEmpty(UserCache.getToken())) {
                AccountManager.clear();
                AppManager.getInstance().finishAll();
                startActivityClass(LoginActivity.class);
            } else {
                presenter.updateAvatar(result.getFileName(), UserCache.getToken());
            }
        }
    }

    @Override
    public void onUploadResponse(BaseBean data) {
        // Code 1 marks a successful upload, and only then is the data cast to UploadImageBean. Any
        // other code shows the failure toast, and the preview set in onActivityResult stays on
        // screen.
        if (data.getCode()==1){
            onUploadResult((UploadImageBean) data.getData());
        }else {
            ToastUtils.show("修改头像失败");
        }
    }
}
