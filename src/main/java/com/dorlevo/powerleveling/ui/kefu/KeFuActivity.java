/*
 * Runs a support chat screen with a list of preset questions, a chat history list, a text box with
 * a send button, and an image button that leads either to a web page or to a VIP prompt. initView
 * builds both lists and wires the buttons, and initData asks the presenter for questions and
 * history. The presenter reports back through onQuestionsLoaded, onHistoryLoaded and
 * onMessageSent, and those callbacks fill the adapters. The adapters are created in
 * initRecyclerViews, so these callbacks depend on initView having run first. A separate
 * asynchronous request in loadPlatformInfo can later change whether the image button is shown.
 */
package com.dorlevo.powerleveling.ui.kefu;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.bean.TextBean;
import com.dorlevo.powerleveling.mvp.BaseBean;
import com.dorlevo.powerleveling.mvp.MvpActivity;
import com.dorlevo.powerleveling.ui.search.activity.VipActivity;

import e.b.NonNull;

import h.e.a.d.a.BaseQuickAdapter;
import h.t.a.k.ApiClient;
import h.t.a.m.UserCache;
import h.t.a.n.b.VipDialog;
import h.t.a.n.e.ChatAdapter;
import h.t.a.n.e.ChatHistoryBean;
import h.t.a.n.e.KeFuPresenter;
import h.t.a.n.e.KeFuView;
import h.t.a.n.e.QuestionBean;
import h.t.a.o.DateUtil;
import h.t.a.o.JsonUtils;
import h.t.a.o.ObjectUtils;
import h.t.a.o.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;

import q.Call;
import q.Callback;
import q.Request;
import q.Response;

public class KeFuActivity extends MvpActivity<KeFuView, KeFuPresenter> implements KeFuView {

    /**
     * Lists the preset questions. This and the other bound fields are assigned by
     * KeFuActivity_ViewBinding.
     */
    @BindView(R.id.recylerView1)
    public RecyclerView recylerView1;

    @BindView(R.id.recylerView2)
    public RecyclerView recylerView2;

    @BindView(R.id.editContent)
    public EditText editContent;

    @BindView(R.id.btnSend)
    public Button btnSend;

    @BindView(R.id.ivRenGong)
    public ImageView ivRenGong;

    /**
     * Each question row puts the item's content into tvQuestion. The adapter is created in
     * initRecyclerViews.
     */
    public BaseQuickAdapter<QuestionBean.Item, BaseViewHolder> adapter;

    /**
     * Holds the chat history shown in recylerView2.
     */
    public ChatAdapter chatAdapter;

    /**
     * Builds the question adapter, which turns a tap into selectQuestion, and the chat adapter,
     * which is anchored to the bottom.
     */
    private void initRecyclerViews() {
        adapter = new BaseQuickAdapter<QuestionBean.Item, BaseViewHolder>(R.layout.item_question) {
            @Override
            public void convert(@NonNull BaseViewHolder helper, QuestionBean.Item item) {
                helper.setText(R.id.tvQuestion, item.getContent());
            }
        };
        recylerView1.setLayoutManager(new LinearLayoutManager(this));
        recylerView1.setAdapter(adapter);
        // The lambda's adapter parameter shadows the field. The tapped item's id is sent with the
        // cached token.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            presenter.selectQuestion(UserCache.getToken(),
                    ((QuestionBean.Item) adapter.getData().get(position)).getId());
        });
        chatAdapter = new ChatAdapter();
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short history against the bottom edge, next to the input
        // box.
        llManager.setStackFromEnd(true);
        recylerView2.setLayoutManager(llManager);
        recylerView2.setAdapter(chatAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ke_fu;
    }

    @Override
    public int getTitleBarId() {
        return R.id.tb_vip;
    }

    @Override
    public KeFuPresenter createPresenter() {
        return new KeFuPresenter(this, this);
    }

    @Override
    public void initData() {
        // Both requests use the cached token, and their results arrive separately through
        // onQuestionsLoaded and onHistoryLoaded.
        this.presenter.loadQuestions(UserCache.getToken());
        this.presenter.loadHistory(UserCache.getToken());
    }

    @Override
    public void initView() {
        initRecyclerViews();
        btnSend.setOnClickListener(v -> {
            String content = editContent.getText().toString();
            // Only an empty string is rejected here, so whitespace-only text such as " " is still
            // sent.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showToast("请输入内容！！");
                return;
            }
            presenter.sendMessage(UserCache.getToken(), content);
        });
        // This is the starting visibility, based only on the VIP flag. loadPlatformInfo may later
        // turn the button on.
        ivRenGong.setVisibility(UserCache.isVip() ? View.VISIBLE : View.GONE);
        ivRenGong.setOnClickListener(v -> {
            // When level and grade both differ from "0", the dialog is always shown. Otherwise, a
            // stored VIP end time that is not yet past opens WebViewActivity. Example: level "0"
            // with an end time one day ahead opens the web page.
            if (!UserCache.getLevel().equals("0") && !UserCache.getGrade().equals("0")) {
                showVipDialog();
            } else {
                if (ObjectUtils.isNotEmpty(UserCache.getVipEndTime())) {
                    long endMillis = DateUtil.parseToMillis(UserCache.getVipEndTime(), "yyyy-MM-dd hh:mm:ss");
                    // An end time exactly equal to the current time still counts as valid, because
                    // the comparison is >=.
                    if (endMillis >= System.currentTimeMillis()) {
                        startActivityClass(WebViewActivity.class);
                    } else {
                        showVipDialog();
                    }
                } else {
                    showVipDialog();
                }
            }
        });
        loadPlatformInfo(18);
    }

    // For type 18 the label "1" also shows the manual service button
    private void loadPlatformInfo(int platformType) {
        // The platform type becomes the type query parameter on the base URL, for example
        // ".../api/we_chat/plat?type=18".
        String url = ApiClient.getInstance().getBaseUrl() + "/api/we_chat/plat?type=" + platformType;
        Request request = new Request.Builder()
                .n("platform", "huawei")
                .n("version", "1.6")
                .url(url)
                .g()
                .build();
        // The request runs asynchronously. On failure it is only logged, and the button keeps the
        // visibility set in initView.
        ApiClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TAG", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A parse error or missing data throws inside the try block and is printed,
                    // which leaves the button unchanged.
                    TextBean bean = JsonUtils.fromJson(response.body().string(), TextBean.class);
                    Html.fromHtml(bean.getData().getLabel());
                    // Views may only be changed on the main thread, so the update is posted to a
                    // Handler on the main Looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        if (platformType == 18) {
                            // This can only add visibility for VIP users. A VIP stays visible, and
                            // a non-VIP becomes visible only when the label is "1"; otherwise the
                            // button is set to GONE.
                            ivRenGong.setVisibility(("1".equals(bean.getData().getLabel()) || UserCache.isVip()) ? View.VISIBLE : View.GONE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onQuestionsLoaded(QuestionBean bean) {
        // Passes the loaded question list to the question adapter.
        adapter.w1(bean.getList());
    }

    @Override
    public void onHistoryLoaded(ChatHistoryBean bean) {
        // The history list is copied, so the adapter does not hold the bean's own list.
        chatAdapter.w1(new ArrayList<>(bean.getList()));
        // An empty history returns here, because scrolling to position count - 1 would target -1.
        if (chatAdapter.getItemCount() == 0) {
            return;
        }
        recylerView2.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
    }

    /**
     * Clears the input and refreshes the questions. The history is not reloaded here.
     */
    @Override
    public void onMessageSent() {
        editContent.setText("");
        this.presenter.loadQuestions(UserCache.getToken());
    }

    /**
     * These four generic callbacks are left empty on this screen.
     */
    @Override
    public void onBeanReceived(BaseBean bean) {
    }

    @Override
    public void onBeanSaved(BaseBean bean) {
    }

    @Override
    public void onBeanFailed(BaseBean bean) {
    }

    @Override
    public void onBeanDeleted(BaseBean bean) {
    }

    @Override
    public void reloadQuestions() {
        // Same question request as in initData, using the cached token.
        this.presenter.loadQuestions(UserCache.getToken());
    }

    private void showVipDialog() {
        // Confirming the dialog opens VipActivity.
        new VipDialog(activity, () -> {
            startActivityClass(VipActivity.class);
        }).show();
    }
}
