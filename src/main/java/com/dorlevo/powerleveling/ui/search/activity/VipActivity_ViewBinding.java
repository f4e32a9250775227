/*
 * Connects VipActivity's view fields to the views in its layout and later releases them. The
 * one-argument constructor searches under the window's decor view and the two-argument one under a
 * given root. Each lookup is required, so a missing id or a view of another type stops binding
 * with an exception. unbind clears every field it set and may run only once.
 */
package com.dorlevo.powerleveling.ui.search.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.R;

/**
 * 会员页面的viewBinding
 */
public class VipActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, which marks the binding as cleared.
   */
  public VipActivity activity;

  @UiThread
  public VipActivity_ViewBinding(VipActivity activity) {
    // Uses the whole window as the search root, so the layout must already be set on the activity.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public VipActivity_ViewBinding(VipActivity activity, View source) {
    this.activity = activity;

    activity.tbVip = Utils.findRequiredViewAsType(source, R.id.tb_vip, "field 'tbVip'", TitleBar.class);
    activity.rlvVip = Utils.findRequiredViewAsType(source, R.id.rlv_vip, "field 'rlvVip'", RecyclerView.class);
    activity.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    activity.tvTimeStart = Utils.findRequiredViewAsType(source, R.id.tv_time_start, "field 'tvTimeStart'", TextView.class);
    activity.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", TextView.class);
    activity.tvPay = Utils.findRequiredViewAsType(source, R.id.tv_pay, "field 'tvPay'", TextView.class);
    activity.viewFlipper = Utils.findRequiredViewAsType(source, R.id.view_flipper_notice, "field 'viewFlipper'", ViewFlipper.class);
    activity.cbService = Utils.findRequiredViewAsType(source, R.id.cb_service, "field 'cbService'", CheckBox.class);
    activity.vipProtocol = Utils.findRequiredViewAsType(source, R.id.vip_protocol, "field 'vipProtocol'", TextView.class);
    activity.vipProtocolContainer = Utils.findRequiredViewAsType(source, R.id.vip_protocol_container, "field 'vipProtocolContainer'",
            LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipActivity activity = this.activity;
    if (activity == null) {
      // A second unbind finds the activity already cleared and throws.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.tbVip = null;
    activity.rlvVip = null;
    activity.tvTime = null;
    activity.tvTimeStart = null;
    activity.webView = null;
    activity.tvPay = null;
    activity.viewFlipper = null;
    activity.cbService = null;
    activity.vipProtocol = null;
    activity.vipProtocolContainer = null;
  }
}
