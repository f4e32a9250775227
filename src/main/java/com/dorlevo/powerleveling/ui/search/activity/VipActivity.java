/*
 * Shows the VIP purchase screen. It loads price options, a notice ticker, a service agreement and
 * a page label, and drives a purchase from order creation to payment. initView creates the WeChat
 * API object, then initViews builds the adapter and requests data, and only after that does
 * setListeners attach click handlers, because the item listener needs the adapter. Presenter
 * callbacks reach the screen through the VipView methods: showPriceList and item taps set
 * selectedPrice, the pay button sends it to buyVip, createOrder asks for a share URL, and
 * onShareUrl opens the pay dialog. The notice request posts its rows to the main thread, and the
 * user-info request after a purchase writes UserCache and closes the screen.
 */
package com.dorlevo.powerleveling.ui.search.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.app.core.account.AccountManager;
import com.app.core.account.UserCache;
import com.app.core.helper.AppManager;
import com.app.core.helper.ColorDivider;
import com.app.core.helper.EventBinder;
import com.app.core.helper.view.BaseView;
import com.app.core.helper.view.ToastHelper;
import com.app.core.http.ApiClient;
import com.app.core.ui.dialog.PayDialog;
import com.app.core.ui.vip.contract.VipView;
import com.app.core.ui.vip.listener.NoticeClickListener;
import com.app.core.ui.vip.presenter.VipPresenter;
import com.app.core.util.DateUtil;
import com.app.core.util.DensityUtils;
import com.app.core.util.JsonUtils;
import com.app.core.util.ObjectUtils;
import com.app.core.util.TimeFormatUtil;
import com.app.core.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.MyApplication;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.bean.LabelBean;
import com.dorlevo.powerleveling.bean.OrderBean;
import com.dorlevo.powerleveling.bean.SearchVFBean;
import com.dorlevo.powerleveling.bean.ShareUrlBean;
import com.dorlevo.powerleveling.bean.UserBean;
import com.dorlevo.powerleveling.bean.UserInfoBean;
import com.dorlevo.powerleveling.bean.VipPriceBean;
import com.dorlevo.powerleveling.bean.VipServiceBean;
import com.dorlevo.powerleveling.helper.pay.WxPayBean;
import com.dorlevo.powerleveling.mvp.BaseBean;
import com.dorlevo.powerleveling.mvp.MvpActivity;
import com.dorlevo.powerleveling.ui.login.activity.LoginActivity;
import com.dorlevo.powerleveling.ui.text.TextActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class VipActivity extends MvpActivity<VipView, VipPresenter> implements VipView, BaseView {


    /**
     * Each bound view field below is assigned by VipActivity_ViewBinding from its layout id and
     * set back to null by its unbind, so the fields hold views only between those two calls.
     */
    @BindView(R.id.tb_vip)
    public TitleBar tbVip;
    @BindView(R.id.rlv_vip)
    public RecyclerView rlvVip;
    @BindView(R.id.tv_time)
    public TextView tvTime;
    @BindView(R.id.tv_time_start)
    public TextView tvTimeStart;
    @BindView(R.id.web_view)
    public TextView webView;
    @BindView(R.id.tv_pay)
    public TextView tvPay;
    @BindView(R.id.view_flipper_notice)
    public ViewFlipper viewFlipper;
    @BindView(R.id.cb_service)
    public CheckBox cbService;

    @BindView(R.id.vip_protocol)
    public TextView vipProtocol;

    @BindView(R.id.vip_protocol_container)
    public LinearLayout vipProtocolContainer;


    public List<VipPriceBean> priceList = new ArrayList<>();
    /**
     * Raw-typed adapter over VipPriceBean rows; it is created in initViews and must exist before
     * setListeners attaches the item click handler.
     */
    public BaseQuickAdapter adapter;
    /**
     * The price option that the pay button submits; showPriceList presets it to the first row and
     * each item tap replaces it, and it stays null until a list arrives.
     */
    public VipPriceBean selectedPrice;
    /**
     * Created in initView with the app's WeChat id and reused by startWxPay, which also registers
     * the app id sent with each payment.
     */
    public IWXAPI wxApi;
    /**
     * Holds at most one countdown: startCountdown cancels the previous one before replacing it,
     * and onDestroy cancels it so no tick updates views afterwards.
     */
    public CountDownTimer countDownTimer;


    private void setListeners() {

        // Checks run in order: agreement first, then a selected price, and only then is the
        // purchase requested.
        tvPay.setOnClickListener(v -> {

            // 校验协议
            if (vipProtocolContainer.getVisibility()==View.VISIBLE){
                // The agreement is enforced only while its container is visible, which
                // showServiceProtocol sets only for a check value of "1" or "0"; otherwise paying
                // needs no tick.
                if (!cbService.isChecked()){
                    ToastUtils.show("请先同意会员服务协议");
                    return;
                }
            }

            if (ObjectUtils.isEmpty(selectedPrice)) {
                ToastUtils.show("请先选择要购买的vip");
                return;
            }

            if (ObjectUtils.isNotEmpty(selectedPrice)) {
                // Sends the chosen row's discount price, VIP type and duration together with the
                // cached token.
                presenter.buyVip(UserCache.getToken(), selectedPrice.getDiscountPrice(), selectedPrice.getVipType(), selectedPrice.getVipTime());
            }

        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {

                // The listener's adapter argument is the price adapter, so its data is the
                // VipPriceBean list.
                List<VipPriceBean> list = (List<VipPriceBean>) adapter.getData();
                selectedPrice = list.get(position);

                // Marks only the tapped row as selected and clears every other row, so exactly one
                // row carries the flag; the full refresh below redraws both the old and the new
                // selection.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelected(i == position);
                }
                VipActivity.this.adapter.notifyDataSetChanged();
            }
        });
    }


    private void initViews() {

        EventBinder.with(this).bind(this);

        // Binds each VipPriceBean row to item_vip; both user-type branches hand the row to
        // renderPriceItem.
        adapter = new BaseQuickAdapter<VipPriceBean, BaseViewHolder>(R.layout.item_vip) {
            @Override
            public void convert(@NotNull BaseViewHolder helper, VipPriceBean item) {

                if (UserCache.getUserType().equals("0")) {
                    renderPriceItem(helper, item);
                } else {
                    renderPriceItem(helper, item);
                }
            }
        };
        // Transparent ColorDivider with two 8 dp sizes, which spaces the cells without drawing a
        // visible line.
        rlvVip.addItemDecoration(new ColorDivider(getResources().getColor(R.color.transparent), DensityUtils.dp2px(this, 8), DensityUtils.dp2px(this, 8)));

        // Price list type sent to loadPriceList: 2 with a single column when price mode is "1" and
        // user type is "0", otherwise 1 with three columns and the label view hidden.
        int type = 1;
        if (UserCache.getPriceMode().equals("1") && UserCache.getUserType().equals("0")) {
            type = 2;
            rlvVip.setLayoutManager(new GridLayoutManager(this, 1));
        } else {
            // INVISIBLE keeps the label's space in the layout; showLabel makes it visible again.
            webView.setVisibility(View.INVISIBLE);
            rlvVip.setLayoutManager(new GridLayoutManager(this, 3));
        }
        rlvVip.setAdapter(adapter);

        // 加载公告
        loadNotices();


        // 加载协议
        presenter.loadServiceProtocol();

        // 加载vip列表
        presenter.loadPriceList(UserCache.getToken(), type);

    }

    /**
     * Refreshes the cached profile with the token header. On code 200 it writes each field to
     * UserCache, using an empty string for empty values, and closes the screen if it is not
     * destroyed.
     */
    private void fetchUserInfo() {
        String url = ApiClient.getInstance().getBaseUrl() + "/api/we_chat/info";
        ApiClient.getInstance().getClient().newCall(new Request.Builder()
                .url(url)
                .addHeader("token", UserCache.getToken())
                .get()
                .build())
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // Runs on OkHttp's background thread, so this callback touches only
                        // UserCache and finish, not views.
                        UserBean bean = JsonUtils.fromJson(response.body().string(), UserBean.class);
                        if (bean.getCode() == 200) {
                            UserCache.setNickname(ObjectUtils.isNotEmpty(bean.getData().getNickname()) ? bean.getData().getNickname() : "");
                            UserCache.setAvatar(ObjectUtils.isNotEmpty(bean.getData().getAvatar()) ? bean.getData().getAvatar() : "");
                            UserCache.setPhone(ObjectUtils.isNotEmpty(bean.getData().getPhone()) ? bean.getData().getPhone() : "");
                            UserCache.setTime(ObjectUtils.isNotEmpty(bean.getData().getTime()) ? bean.getData().getTime() : "");
                            UserCache.setSmallVip(ObjectUtils.isNotEmpty(bean.getData().getSmallVip()) ? bean.getData().getSmallVip() : "");
                            UserCache.setBigVip(ObjectUtils.isNotEmpty(bean.getData().getBigVip()) ? bean.getData().getBigVip() : "");
                            if (!isDestroyed()) {
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("TAG", "onFailure: " + e.getMessage());
                    }
                });
    }

    /**
     * Fetches the purchase notices without a token and fills the ViewFlipper with one row per
     * entry.
     */
    private void loadNotices() {
        String url = ApiClient.getInstance().getBaseUrl() + "/api/we_chat/advertising";
        ApiClient.getInstance().getClient().newCall(new Request.Builder()
                .url(url)
                .get()
                .build())
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        SearchVFBean bean = JsonUtils.fromJson(response.body().string(), SearchVFBean.class);
                        // If parsing gives null or the code is not 200, nothing is added to the
                        // flipper.
                        if (bean == null || bean.getCode() != 200) {
                            return;
                        }


                        // Views may be changed only on the main thread, so the rows are built
                        // inside runOnUiThread, and only while the activity is not destroyed.
                        if (!isDestroyed()) {
                            runOnUiThread(() -> {

                                List<String> labels = new ArrayList<>();
                                List<String> values = new ArrayList<>();

                                if (bean == null || bean.getData() == null) {
                                    return;
                                }
                                for (int i = 0; i < bean.getData().size(); i++) {
                                    // Concatenating with "" makes each entry a String; a null
                                    // label or value becomes the text "null".
                                    labels.add("" + bean.getData().get(i).getLabel());
                                    values.add("" + bean.getData().get(i).getValue());
                                }


                                if (ObjectUtils.isNotEmpty(labels) &&
                                        labels.size() > 0) {
                                    for (int i = 0; i < labels.size(); i++) {
                                        View view = LinearLayout.inflate(VipActivity.this, R.layout.item_flipper, null);
                                        TextView textView = view.findViewById(R.id.tv_item_flipper);
                                        textView.setTextColor(Color.parseColor("#FF8A00"));
                                        // Shows the value, then the first seven characters of the
                                        // label masked with "****". For example, label
                                        // "abcdefghij" gives "abcdefg****". A shorter label is
                                        // shown whole before the mask.
                                        textView.setText(ObjectUtils.isEmpty(labels.get(i)) ? "" : values.get(i) + "恭喜" + labels.get(i).substring(0, Math.min(7, labels.get(i).length())) + "****购买VIP成功");

                                        // Inside this lambda, this refers to the activity itself.
                                        textView.setOnClickListener(new NoticeClickListener(this));
                                        viewFlipper.addView(view);

                                        Log.e("TAG", "getScrollBarSize: " + viewFlipper.getScrollBarSize());

                                        // 只有一条公告时再添加一次，让翻页有两项可切换
                                        if (labels.size() == 1 && viewFlipper.getChildCount() == 1) {
                                            // With one notice, i drops from 0 to -1, the loop adds
                                            // the same notice again, the child count becomes 2 and
                                            // the loop ends. This happens only when the flipper
                                            // started empty.
                                            i--;
                                        }
                                    }
                                    // Each notice stays on screen for 5000 ms before the flipper
                                    // moves to the next one.
                                    viewFlipper.setFlipInterval(5000);
                                    viewFlipper.startFlipping();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("TAG", "onFailure: " + e.getMessage());
                    }
                });
    }

    /**
     * 保存用户信息
     */
    private void saveUserInfo(UserInfoBean bean) {
        // Uses the same empty-to-"" mapping as fetchUserInfo, applied to the UserInfoBean passed
        // to onUserInfo.
        UserCache.setNickname(ObjectUtils.isNotEmpty(bean.getNickname()) ? bean.getNickname() : "");
        UserCache.setAvatar(ObjectUtils.isNotEmpty(bean.getAvatar()) ? bean.getAvatar() : "");
        UserCache.setPhone(ObjectUtils.isNotEmpty(bean.getPhone()) ? bean.getPhone() : "");
        UserCache.setTime(ObjectUtils.isNotEmpty(bean.getTime()) ? bean.getTime() : "");
        UserCache.setSmallVip(ObjectUtils.isNotEmpty(bean.getSmallVip()) ? bean.getSmallVip() : "");
        UserCache.setBigVip(ObjectUtils.isNotEmpty(bean.getBigVip()) ? bean.getBigVip() : "");

    }

    /**
     * Fills one price cell. The title shows only when the row has a VIP time, the old price is
     * crossed out, the type text follows the VIP type, and the selection flag drives the selected
     * state and the bottom marker.
     */
    private void renderPriceItem(BaseViewHolder helper, VipPriceBean item) {
        TextView title = helper.getView(R.id.tv_item_vip_title);
        LinearLayout linearLayout = helper.getView(R.id.ll_content);
        TextView tvOldPrice = helper.getView(R.id.tv_item_vip_oldprice);
        TextView tvPrice = helper.getView(R.id.tv_item_vip_price);

        if (ObjectUtils.isNotEmpty(item)) {

            title.setText(ObjectUtils.isEmpty(item.getVipTime()) ? "" : item.getTitle());

            // 折扣价格
            helper.setText(R.id.tv_item_vip_price, !ObjectUtils.isEmpty(item.getDiscountPrice()) ? item.getDiscountPrice() : "");

            // 原价
            helper.setText(R.id.tv_item_vip_oldprice, !ObjectUtils.isEmpty(item.getCurrentPrice()) ? "原价:" + item.getCurrentPrice() : "原价:");
            tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            // 是否开通会员
            if (ObjectUtils.isNotEmpty(item.getVipType())) {
                // Type "1" reads as opening a membership and "2" as upgrading to the higher tier;
                // other values set no type text here.
                switch (item.getVipType()) {
                    case "1":
                        helper.setText(R.id.tv_item_vip_type, "开通会员");
                        break;
                    case "2":
                        helper.setText(R.id.tv_item_vip_type, "升级高级会员");
                        break;
                }
            }

            if (ObjectUtils.isNotEmpty(item.isSelected())) {
                // Only the selected row shows the bottom marker and has the selected view state on
                // its title and container.
                if (item.isSelected()) {
                    title.setSelected(true);
                    linearLayout.setSelected(true);
                    helper.setVisible(R.id.tv_item_vip_bottom, true);
                } else {
                    title.setSelected(false);
                    linearLayout.setSelected(false);
                    helper.setVisible(R.id.tv_item_vip_bottom, false);
                }
            }


        }
    }


    /**
     * Opens the full-width pay dialog for a created order. Both pay buttons close it first, then
     * either restart login when no token is cached or ask the presenter to pay by order number.
     */
    private void showPayDialog(ShareUrlBean shareUrlBean, OrderBean orderBean) {

        new PayDialog.Builder(this, shareUrlBean)
                .setWidth(DensityUtils.getScreenWidth(this))
                .setListener(new PayDialog.Listener() {
                    @Override
                    public void onPayClick(Dialog dialog) {
                        dialog.dismiss();


                        // Without a token the account is cleared, AppManager.finishAll runs and
                        // login opens, so no payment is attempted.
                        if (ObjectUtils.isEmpty(UserCache.getToken())) {
                            AccountManager.clearAccount();
                            AppManager.getInstance().finishAll();
                            startActivityClass(LoginActivity.class);
                            finish();
                        } else {
                            presenter.payOrder(orderBean.getOrderNo());

                        }
                    }

                    @Override
                    public void onAlternatePayClick(Dialog dialog) {

                        dialog.dismiss();

                        if (ObjectUtils.isEmpty(UserCache.getToken())) {
                            AccountManager.clearAccount();
                            AppManager.getInstance().finishAll();
                            startActivityClass(LoginActivity.class);
                            finish();
                        } else {
                            // Same token check as above, but the order goes to the presenter's
                            // alternate payment call.
                            presenter.payOrderAlternate(orderBean.getOrderNo());

                        }
                    }
                })
                .show();
    }

    @Override
    public void startCountdown(long seeTime) {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(seeTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Whole seconds left are formatted by TimeFormatUtil; the spans below need that
                // text to contain 时, 分 and 秒 in that order.
                String formatTime = TimeFormatUtil.formatDuration(millisUntilFinished / 1000);
                SpannableString spannableString = new SpannableString(formatTime);
                BackgroundColorSpan colorSpan1 = new BackgroundColorSpan(Color.parseColor("#FF0000"));
                BackgroundColorSpan colorSpan2 = new BackgroundColorSpan(Color.parseColor("#FF0000"));
                BackgroundColorSpan colorSpan3 = new BackgroundColorSpan(Color.parseColor("#FF0000"));

                int end1 = formatTime.indexOf("时");
                int end2 = formatTime.indexOf("分");
                int end3 = formatTime.indexOf("秒");

                // For a text such as "02时05分09秒" the markers sit at 2, 5 and 8, which gives red
                // spans over [0,2), [3,5) and [6,8): the hour, minute and second digits.
                spannableString.setSpan(colorSpan1, 0, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(colorSpan2, end1 + 1, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(colorSpan3, end2 + 1, end3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


                tvTime.setText(spannableString);
            }

            @Override
            public void onFinish() {


                // When time runs out, the countdown text is cleared and the start label shows the
                // end message.
                tvTime.setText("");
                tvTimeStart.setText("倒计时结束！！");

            }
        }.start();
    }

    @Override
    public void onBuySuccess() {

        ToastUtils.show("购买vip成功");

        // Waits 800 ms on the main looper before refreshing the user data; fetchUserInfo then
        // closes the screen on success.
        new Handler(Looper.getMainLooper()).postDelayed(this::fetchUserInfo, 800);


    }

    @Override
    public VipPresenter createPresenter() {
        // The activity is passed for both constructor arguments.
        return new VipPresenter(this, this);
    }

    @Override
    public void showServiceProtocol(VipServiceBean bean) {


        // Only check values "1" and "0" show the agreement: "1" pre-ticks the box and "0" leaves
        // it unticked. Any other value keeps the agreement hidden and not required.
        if ("1".equals(bean.getCheck())||"0".equals(bean.getCheck())) {


            // 是否勾选协议
            if ("1".equals(bean.getCheck())) {
                cbService.setChecked(true);
            }else {
                cbService.setChecked(false);
            }



            // The click opens TextActivity with a fixed title and the agreement text from the
            // bean.
            vipProtocol.setOnClickListener(v -> {
                Intent intent = new Intent(this, TextActivity.class);

                intent.putExtra("title", "会员服务协议");
                intent.putExtra("text", bean.getText());

                startActivity(intent);
            });
            vipProtocolContainer.setVisibility(android.view.View.VISIBLE);

        }


    }

    @Override
    public void showPriceList(List<VipPriceBean> list) {
        // 设置页面的VIP金额
        // 数据是否返回
        // 如果没有返回 则不要往下执行
        if (!ObjectUtils.isNotEmpty(list) ||
                list.size() <= 0) {
            // 数据没有加载成功
            return;
        }

        // A null or empty list was ignored above; otherwise the first row is preselected so that
        // paying works without a tap.
        list.get(0).setSelected(true);
        selectedPrice = list.get(0);


        adapter.setList(list);

    }

    @Override
    public void showToast(String text) {
        ToastHelper.showToast(this, text);
    }

    @Override
    public void initData() {

        if (ObjectUtils.isNotEmpty(UserCache.getUserType())) {


            if (UserCache.getUserType().equals("0")) {

                if (ObjectUtils.isNotEmpty(UserCache.getVipTime())) {

                    // 判断是否过期


                    long vipInValida = DateUtil.toMillis(UserCache.getVipTime(), "yyyy-MM-dd hh:mm:ss");

                    if (System.currentTimeMillis() < vipInValida) {

                        presenter.loadVipInfo("2");
                    } else {
                        presenter.loadVipInfo("1");

                    }
                } else {

                    presenter.loadVipInfo("1");
                }


            } else {
                presenter.loadVipInfo("1");
            }
        } else {
            presenter.loadVipInfo("1");
        }


    }

    @Override
    public void onUserInfo(UserInfoBean bean) {
        if (ObjectUtils.isNotEmpty(bean)) {
            saveUserInfo(bean);

            finish();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    public int getTitleBarId() {
        return R.id.tb_vip;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        // The WeChat API object must exist before a payment reaches startWxPay, and initViews
        // creates the adapter that setListeners needs, so these calls keep this order.
        wxApi = WXAPIFactory.createWXAPI(this, MyApplication.wechatAppId);
        initViews();
        setListeners();
        presenter.loadPageInfo();
    }

    @Override
    public void showLabel(LabelBean bean) {

        // initViews may have hidden this view, so it is made visible again once a label arrives.
        webView.setText(bean.getLabel());

        webView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops further onTick calls from writing to tvTime after the screen
        // is gone.
        super.onDestroy();


        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;


    }

    @Override
    public void onBuyFailed() {
        ToastUtils.show("购买vip失败");
    }

    @Override
    public void onBuyCancelled() {
        ToastUtils.show("购买vip取消");
    }

    @Override
    public void onShareUrl(ShareUrlBean shortUrlBean, OrderBean orderBean) {
        showPayDialog(shortUrlBean, orderBean);
    }

    @Override
    public void startWxPay(WxPayBean bean) {
        // A null bean sends nothing to WeChat.
        if (!ObjectUtils.isNotEmpty(bean)) {
            return;
        }


        // The app id from the server is registered before the request is sent.
        wxApi.registerApp(bean.getAppid());

        PayReq req = new PayReq();

        req.appId = bean.getAppid();
        req.partnerId = bean.getPartnerid();
        req.prepayId = bean.getPrepayid();
        // Fixed package value used by the WeChat app payment request; the other fields come from
        // the prepay data, and the timestamp is sent as text.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = bean.getNoncestr();
        req.timeStamp = String.valueOf(bean.getTimestamp());
        req.sign = bean.getSign();

        wxApi.sendReq(req);
    }

    @Override
    public void createOrder(OrderBean bean) {

        // Only an order with an order number goes on to the share URL request, which passes the
        // whole order along with the token.
        if (!(ObjectUtils.isNotEmpty(bean) && ObjectUtils.isNotEmpty(bean.getOrderNo()))) {
             return;
        }else {
            presenter.loadShareUrl(UserCache.getToken(), bean);
        }

    }

    /**
     * BaseView callbacks that this screen leaves empty.
     */
    @Override
    public void onBeanLoaded(BaseBean bean) {

    }

    @Override
    public void onBeanReceived(BaseBean bean) {

    }

    @Override
    public void onBeanFailed(BaseBean bean) {
    }

    @Override
    public void onBeanSaved(BaseBean bean) {

    }

    @Override
    public void onBeanUpdated(BaseBean bean) {

    }

    @Override
    public void onBeanDeleted(BaseBean bean) {

    }

    @Override
    public void onBeanCleared(BaseBean bean) {

    }

}
