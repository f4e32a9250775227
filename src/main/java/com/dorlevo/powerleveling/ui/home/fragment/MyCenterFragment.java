/*
 * Drives the "my center" screen: it binds the profile and menu views, asks the presenter for data,
 * and redraws the screen from the user info the presenter hands back through the MyCenterView
 * callbacks. Each user-info result is first written into UserCache, and the VIP display is then
 * chosen from those cached values, so the cache write has to come before the display logic. Menu
 * clicks go through one onClick switch that opens other screens, shows confirm dialogs, or starts
 * requests. onResume and checkLoginState send a user with no cached token to the login screen and
 * close the host activity; otherwise they ask for fresh user info.
 */
package com.dorlevo.powerleveling.ui.home.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.bean.LabelBean;
import com.dorlevo.powerleveling.bean.ShareUrlBean;
import com.dorlevo.powerleveling.bean.TextBean;
import com.dorlevo.powerleveling.bean.UserInfoBean;
import com.dorlevo.powerleveling.mvp.BaseBean;
import com.dorlevo.powerleveling.ui.home.MainActivity;
import com.dorlevo.powerleveling.ui.kefu.KeFuActivity;
import com.dorlevo.powerleveling.ui.kefu.WebViewActivity;
import com.dorlevo.powerleveling.ui.login.activity.LoginActivity;
import com.dorlevo.powerleveling.ui.mycenter.activity.PersonInfoActivity;
import com.dorlevo.powerleveling.ui.mycenter.activity.PrivateAgreementActivity;
import com.dorlevo.powerleveling.ui.mycenter.activity.ServiceAgreementActivity;
import com.dorlevo.powerleveling.ui.search.activity.VipActivity;
import com.dorlevo.powerleveling.widget.CircleImageView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.youth.banner.util.LogUtils;

import core.common.app.manager.AppManager;
import core.common.app.base.BaseMvpFragment;
import core.common.app.net.ApiClient;
import core.common.app.account.AccountManager;
import core.common.app.account.UserCache;
import core.common.app.ui.dialog.AlertDialog;
import core.common.app.ui.dialog.LabelDialog;
import core.common.app.ui.center.view.MyCenterView;
import core.common.app.ui.center.presenter.MyCenterPresenter;
import core.common.app.util.DateUtil;
import core.common.app.util.JsonUtils;
import core.common.app.util.ObjectUtils;
import core.common.app.util.ShareUtils;
import core.common.app.util.ToastUtils;
import core.common.app.util.TipsUtils;

import core.loading.view.LoadingView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 我的
 */
public class MyCenterFragment extends BaseMvpFragment<MyCenterView, MyCenterPresenter>
        implements MyCenterView, View.OnClickListener {
    @BindView(R.id.tb_my_center)
    public TitleBar tbMyCenter;
    @BindView(R.id.tv_my_center_share)
    public TextView tv_my_center_share; // 分享给朋友
    @BindView(R.id.tv_my_center_service)
    public TextView tvMyCenterService; // 服务协议
    @BindView(R.id.tv_my_center_private)
    public TextView tvMyCenterPrivate; // 隐私政策
    @BindView(R.id.tv_my_center_contact)
    public TextView tvMyCenterContact; // 联系客服
    @BindView(R.id.tv_my_center_logout)
    public TextView tvMyCenterLogout; // 注销
    @BindView(R.id.tv_my_center_exit)
    public TextView tvMyCenterExit; // 退出登录
    @BindView(R.id.iv_my_center_avaral)
    public CircleImageView ivMyCenterAvaral; // 头像
    @BindView(R.id.tv_my_center_name)
    public TextView tvMyCenterName; // 昵称
    @BindView(R.id.tv_my_center_phone)
    public TextView tvMyCenterPhone; // 手机号
    @BindView(R.id.tvVipTag)
    public TextView tvVipTag; // vip标识
    @BindView(R.id.tv_my_center_about)
    public TextView tvMyAboutMe; // 关于我们
    @BindView(R.id.tv_my_center_time)
    public TextView tvMyCenterTime; // 会员到期时间
    @BindView(R.id.tv_my_center_updata)
    public TextView tv_my_center_updata; // 版本升级
    @BindView(R.id.tv_my_center_use)
    public TextView tvMyCenterUse; // 使用教程
    @BindView(R.id.tv_my_center_faq)
    public TextView tvMyCenterFaq; // 常见问题
    @BindView(R.id.ll_person_info)
    public LinearLayout llPersonInfo; // 个人信息
    @BindView(R.id.ll_coor)
    public LinearLayout llCoor; // 商务合作
    @BindView(R.id.text_no)
    public TextView textNo;
    /**
     * Opens the tips dialog when tapped; the VIP logic makes it visible only in the non-member and
     * expired branches.
     */
    @BindView(R.id.iv_vip_right)
    public ImageView ivVipRight;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_center;
    }

    @Override
    public int getToolbarId() {
        return 0;
    }

    /**
     * Written only by setPendingId from the presenter side.
     */
    public String pendingId = null;
    /**
     * Holds the last non-empty text from onTextReceived, so an empty or null reply keeps the
     * earlier value.
     */
    public String cachedText;

    /**
     * Starts with the four default lines added in initData and is replaced by the server's VIP tip
     * lines whenever a user-info reply carries them; showTipsDialog displays whatever it holds.
     */
    public List<String> tipList = new ArrayList<>();

    public static MyCenterFragment newInstance() {
        MyCenterFragment fragment = new MyCenterFragment();
        return fragment;
    }

    /**
     * Listeners are attached before presenter.loadData so taps work as soon as the first reply
     * arrives.
     */
    @Override
    public void initData() {
        setClickListeners();
        tipList.add("成为会员可使用软件全部功能");
        tipList.add("查询设备不做限制（支持查询苹果和安卓手机）");
        tipList.add("查询信息更精准更详细（位置信息误差更小更准确）");
        tipList.add("会员专属私人客服（使用过程中有问题可以联系专属客服）");
        presenter.loadData();
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public boolean onFragmentVisible() {
        LogUtils.e("fragment可见");
        return super.onFragmentVisible();
    }

    private void setClickListeners() {
        tv_my_center_share.setOnClickListener(this);
        tvMyCenterService.setOnClickListener(this);
        tvMyCenterPrivate.setOnClickListener(this);
        tvMyCenterContact.setOnClickListener(this);
        tvMyCenterLogout.setOnClickListener(this);
        tvMyCenterExit.setOnClickListener(this);
        llPersonInfo.setOnClickListener(this);
        tvMyCenterUse.setOnClickListener(this);
        tvMyAboutMe.setOnClickListener(this);
        tvMyCenterFaq.setOnClickListener(this);
        tv_my_center_updata.setOnClickListener(this);
        ivVipRight.setOnClickListener(this);
        llCoor.setOnClickListener(this);
    }

    /**
     * A reply with fromUser false is dropped, so only a share the user started from the share row
     * opens the WeChat share sheet.
     */
    @Override
    public void onShareUrl(ShareUrlBean bean, boolean fromUser) {
        if (ObjectUtils.isEmpty(bean)) {
            return;
        }
        if (fromUser) {
            ShareUtils.share(getActivity(), bean.getShare_title(), bean.getShare_desc(), bean.getUrl(), bean.getShare_icon(), SHARE_MEDIA.WEIXIN);
        }
    }

    @Override
    public void onUserInfo(UserInfoBean bean) {
        if (ObjectUtils.isEmpty(bean)) {
            return;
        }
        updateUserView(bean);
    }

    /**
     * An empty field is stored as "" rather than left at its old value, so stale data from an
     * earlier account cannot survive; vipActivity becomes true only when the server sends exactly
     * 1.
     */
    private void saveUserInfo(UserInfoBean bean) {
        UserCache.setNickname(ObjectUtils.isNotEmpty(bean.getNickname()) ? bean.getNickname() : "");
        UserCache.setAvatar(ObjectUtils.isNotEmpty(bean.getAvatar()) ? bean.getAvatar() : "");
        UserCache.setPhone(ObjectUtils.isNotEmpty(bean.getPhone()) ? bean.getPhone() : "");
        UserCache.setTime(ObjectUtils.isNotEmpty(bean.getTime()) ? bean.getTime() : "");
        UserCache.setSmallVip(ObjectUtils.isNotEmpty(bean.getSmallVip()) ? bean.getSmallVip() : "");
        UserCache.setBigVip(ObjectUtils.isNotEmpty(bean.getBigVip()) ? bean.getBigVip() : "");
        UserCache.setVipActivity(bean.getVipActivity() == 1);
        UserCache.setAmap(bean.getIsAmap());
        UserCache.setOppoSendSms(bean.getIsOppoSendSms());
    }

    /**
     * Sets the tip list, refreshes the cache, draws avatar, name and phone, then picks one of four
     * VIP layouts: non-member, active big tier, active small tier, expired, or no expiry date.
     */
    private void updateUserView(UserInfoBean userInfo) {
        if (ObjectUtils.isEmpty(userInfo)) {
            return;
        }
        String vipTip = userInfo.getVipTip();
        if (!TextUtils.isEmpty(vipTip)) {
            // A tip such as "A\r\nB" becomes two dialog lines "A" and "B"; text split only by "\n"
            // stays a single entry.
            String[] split = vipTip.split("\r\n");
            tipList.clear();
            tipList.addAll(Arrays.asList(split));
        }

        LogUtils.e("个人中心");
        // Must run before the VIP checks below, which read the tier flags and expiry time from
        // UserCache rather than from the bean.
        saveUserInfo(userInfo); // 更新获取个人信息缓存
        String avatar = userInfo.getAvatar();
        if (ObjectUtils.isNotEmpty(avatar)) {
            String url = avatar;
            // A relative path such as "/uploads/a.png" is prefixed with the base host; a value
            // already starting with "http" is loaded as is.
            if (!avatar.startsWith("http") && !avatar.startsWith("https")) {
                String baseUrl = "https://app.example";
                url = baseUrl + avatar;
            }
            Glide.with(this).load(url).into(ivMyCenterAvaral);
        }
        tvMyCenterName.setText(ObjectUtils.isEmpty(userInfo.getNickname()) ? "" : userInfo.getNickname());
        tvMyCenterPhone.setText(!ObjectUtils.isEmpty(userInfo.getPhone()) ? userInfo.getPhone() : "");
        // showTime sets the first visibility of the time row and its label; the non-member and
        // expired branches below hide them again.
        tvMyCenterTime.setVisibility(userInfo.getShowTime() != 0 ? View.VISIBLE : View.GONE); // 是否显示会员信息
        textNo.setVisibility(userInfo.getShowTime() != 0 ? View.VISIBLE : View.GONE);
        // The user counts as a non-member only when neither cached tier flag equals "0"; if either
        // flag is "0", the expiry-date branches decide the layout.
        if (!UserCache.getSmallVip().equals("0") && !UserCache.getBigVip().equals("0")) { // 不是会员
            tvVipTag.setVisibility(View.GONE);
            tvMyCenterName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            tvMyCenterPhone.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            llPersonInfo.setBackgroundResource(R.drawable.shape_solid_001037_radius_10);
            tvMyCenterTime.setText("暂未开通会员");
            ivVipRight.setVisibility(View.VISIBLE);
            textNo.setVisibility(View.GONE);
        } else if (ObjectUtils.isNotEmpty(userInfo.getTime())) {
            // The expiry string is parsed to epoch millis; for example, an expiry still ahead of
            // now gives -1 and takes the active branch, and one already past gives 1.
            int compare = DateUtil.parseToMillis(UserCache.getTime(), "yyyy-MM-dd hh:mm:ss") >= System.currentTimeMillis() ? -1 : 1;
            if (compare < 0) { // 会员未过期
                // A big-tier flag of "0" gets the big badge, the crown icon and the big
                // background; any other value falls to the small-tier layout.
                if (UserCache.getBigVip().equals("0")) {
                    tvVipTag.setVisibility(View.GONE);
                    tvMyCenterName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_vip_tag_big, 0);
                    tvMyCenterPhone.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_vip_huangguan, 0);
                    llPersonInfo.setBackgroundResource(R.mipmap.icon_vip_back_big);
                    tvMyCenterTime.setText(userInfo.getTime());
                    ivVipRight.setVisibility(View.GONE);
                } else {
                    tvVipTag.setVisibility(View.VISIBLE);
                    // The tag's click listener is set on every refresh of this branch; in the
                    // other branches the tag is hidden, so it cannot be tapped.
                    tvVipTag.setOnClickListener(v -> navigateTo(VipActivity.class));
                    tvMyCenterName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_vip_tag_small, 0);
                    tvMyCenterPhone.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    llPersonInfo.setBackgroundResource(R.mipmap.icon_vip_back_small);
                    tvMyCenterTime.setText(userInfo.getTime());
                    ivVipRight.setVisibility(View.GONE);
                }

            } else { // 会员过期
                tvVipTag.setVisibility(View.GONE);
                tvMyCenterName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                tvMyCenterPhone.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                llPersonInfo.setBackgroundResource(R.drawable.shape_solid_001037_radius_10);
                tvMyCenterTime.setText("日期未知");
                tvMyCenterTime.setText("会员已过期");
                tvMyCenterTime.setVisibility(View.GONE);
                textNo.setVisibility(View.GONE);
                ivVipRight.setVisibility(View.VISIBLE);
            }
        } else { // 没有会员日期
            tvVipTag.setVisibility(View.GONE);
            tvMyCenterName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            tvMyCenterPhone.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            llPersonInfo.setBackgroundResource(R.drawable.shape_solid_001037_radius_10);
            tvMyCenterTime.setText("日期未知");
        }

    }

    /**
     * requireActivity throws if the fragment is detached; it is called only from a click, while
     * the view is shown.
     */
    private void showTipsDialog() {
        TipsUtils.show(requireActivity(), tipList);
    }

    @Override
    public MyCenterPresenter createPresenter() {
        return new MyCenterPresenter(this, this);
    }

    @Override
    public void onBeanReceived(BaseBean bean) {
    }

    @Override
    public void onBeanDeleted(BaseBean bean) {
    }

    @Override
    public void onRequestFailed(BaseBean bean) {
    }

    @Override
    public void onTextReceived(String text, boolean fromUser) {
        if (ObjectUtils.isNotEmpty(text)) {
            this.cachedText = text;
        }
        ObjectUtils.isNotEmpty(text);
    }

    @Override
    public void onLabelReceived(BaseBean<LabelBean> bean) {
    }

    /**
     * The order matters: account data is cleared and every open activity is finished before the
     * login screen opens, so the back button cannot return to a logged-in screen.
     */
    @Override
    public void onLogout() {
        AccountManager.clear(); // 清空账户信息
        AppManager.getInstance().finishAll(); // 清空所有Activity
        navigateTo(LoginActivity.class);
        finishActivity();
    }

    @Override
    public void setPendingId(String id) {
        this.pendingId = id;
    }

    private void loadLabelDialog() {
        // GETs the type 8 entry from the API base URL, parses it as TextBean, and shows its label
        // in a LabelDialog; a network failure is only logged.
        String url = ApiClient.getInstance().getBaseUrl() + "/api/we_chat/plat?type=8";

        Call call = ApiClient.getInstance().getClient().newCall(new Request.Builder().url(url).get().build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TAG", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                TextBean bean = JsonUtils.fromJson(string, TextBean.class);
                if (bean == null || bean.getData() == null) {
                    return;
                }
                FragmentActivity activity = getActivity();
                // The reply can arrive after the fragment has been detached, so a null activity
                // ends the callback without showing anything.
                if (activity == null) {
                    return;
                }
                // OkHttp runs enqueue callbacks on a background thread, and the dialog must be
                // built on the main thread.
                activity.runOnUiThread(() -> {
                    new LabelDialog.Builder(activity).setMessage(bean.getData().getLabel()).show();
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view registered in setClickListeners; the VIP tag gets its own
        // lambda listener instead.
        switch (v.getId()) {
            case R.id.iv_vip_right:
                showTipsDialog();
                break;
            case R.id.tv_my_center_share: // 分享给朋友
                // WeChat must be installed before the share URL is requested; the presenter's
                // reply comes back to onShareUrl with fromUser true, which opens the share sheet.
                if (UMShareAPI.get(requireActivity()).isInstall(requireActivity(), SHARE_MEDIA.WEIXIN)) {
                    presenter.getShareUrl(UserCache.getToken(), true);
                } else {
                    ToastUtils.show("未安装微信，无法微信分享！");
                }
                break;
            case R.id.tv_my_center_service: // 服务协议
                navigateTo(ServiceAgreementActivity.class);
                break;
            case R.id.tv_my_center_private: // 隐私政策
                navigateTo(PrivateAgreementActivity.class);
                break;
            case R.id.tv_my_center_contact: // 联系客服
                navigateTo(KeFuActivity.class);
                break;
            // Confirming only sends the request; the clearing and the jump to login are done in
            // onLogout.
            case R.id.tv_my_center_logout: // 注销
                new AlertDialog.Builder(requireActivity()).setMessage("注销账户后数据将会全部丢失！确定要注销账户吗？")
                        .setConfirmText("注销账户").setOnConfirmListener(dialog -> {
                    dialog.dismiss();
                    presenter.logout(UserCache.getToken());
                }).show();
                break;
            // Does the same steps as onLogout, but only on this device, with no server request.
            case R.id.tv_my_center_exit: // 退出登录
                new AlertDialog.Builder(requireActivity()).setMessage("确定要退出登录吗？")
                        .setConfirmText("退出登录").setOnConfirmListener(dialog -> {
                    dialog.dismiss();
                    AccountManager.clear(); // 清空账户信息
                    AppManager.getInstance().finishAll(); // 清空所有Activity
                    navigateTo(LoginActivity.class);
                    finishActivity();
                }).show();
                break;
            case R.id.ll_person_info: // 个人信息
                navigateTo(PersonInfoActivity.class);
                break;
            case R.id.tv_my_center_about: // 关于我们 - 申请退款
                // Uses the same non-member test as updateUserView, reading the cached tier flags,
                // so it reflects the last user-info reply.
                if (!UserCache.getSmallVip().equals("0") && !UserCache.getBigVip().equals("0")) {
                    // 没开通会员提示
                    new AlertDialog.Builder(requireActivity()).setMessage("你没有购买Vip，无法申请退款哦")
                            .setConfirmText("确定").setOnConfirmListener(dialog -> {
                        dialog.dismiss();
                    }).show();
                } else {
                    // 跳 web页
                    String apiUrl = "https://app.example";
                    Intent intent = new Intent(v.getContext(), WebViewActivity.class);
                    intent.putExtra("title", "申请退款");
                    intent.putExtra("url", apiUrl + "/index/index/sqtk");
                    startActivity(intent);
                }
                break;
            case R.id.tv_my_center_faq: // 常见问题
                navigateTo(KeFuActivity.class);
                break;
            case R.id.tv_my_center_updata: // 版本升级
                ((MainActivity) requireActivity()).checkUpdate(true);
                break;
            case R.id.tv_my_center_use: // 使用教程
                loadLabelDialog();
                break;
            case R.id.ll_coor: // 商务合作
                Intent intent = new Intent(v.getContext(), WebViewActivity.class);
                intent.putExtra("title", "商务合作");
                intent.putExtra("url", "https://app.example/addons/kefu/index/message");
                startActivity(intent);
                break;
        }
    }

    /**
     * Runs on every return to the screen, so the profile and VIP state are fetched again each
     * time.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (ObjectUtils.isEmpty(UserCache.getToken())) {
            showLoginTip();
            navigateTo(LoginActivity.class);
            finishActivity();
        } else {
            presenter.getUserInfo(UserCache.getToken());
        }
    }

    /**
     * Does the same check as onResume, but guards against a null presenter, since outside callers
     * may reach it before createPresenter has run.
     */
    public void checkLoginState() {
        if (ObjectUtils.isEmpty(UserCache.getToken())) {
            showLoginTip();
            navigateTo(LoginActivity.class);
            finishActivity();
        } else {
            if (presenter != null) {
                presenter.getUserInfo(UserCache.getToken());
            }
        }
    }

    @NonNull
    @Override
    public LoadingView createLoadingView(@NonNull Object target) {
        return null;
    }
}
