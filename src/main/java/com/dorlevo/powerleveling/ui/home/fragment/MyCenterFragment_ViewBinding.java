/*
 * Generated ButterKnife binding for MyCenterFragment. The constructor fills every @BindView field
 * of the fragment by looking up its id in the source view and checking its type. unbind reverses
 * this by setting the same fields to null. The two methods must be called in that order, and
 * unbind may run only once.
 */
package com.dorlevo.powerleveling.ui.home.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.widget.CircleImageView;

public class MyCenterFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind, which sets it to null to mark the binding as cleared.
   */
  public MyCenterFragment target;

  @UiThread
  public MyCenterFragment_ViewBinding(MyCenterFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is not of the
    // given class; the quoted field name goes into that error message.
    target.tbMyCenter = Utils.findRequiredViewAsType(source, R.id.tb_my_center, "field 'tbMyCenter'", TitleBar.class);
    target.tv_my_center_share = Utils.findRequiredViewAsType(source, R.id.tv_my_center_share, "field 'tv_my_center_share'", TextView.class);
    target.tvMyCenterService = Utils.findRequiredViewAsType(source, R.id.tv_my_center_service, "field 'tvMyCenterService'", TextView.class);
    target.tvMyCenterPrivate = Utils.findRequiredViewAsType(source, R.id.tv_my_center_private, "field 'tvMyCenterPrivate'", TextView.class);
    target.tvMyCenterContact = Utils.findRequiredViewAsType(source, R.id.tv_my_center_contact, "field 'tvMyCenterContact'", TextView.class);
    target.tvMyCenterLogout = Utils.findRequiredViewAsType(source, R.id.tv_my_center_logout, "field 'tvMyCenterLogout'", TextView.class);
    target.tvMyCenterExit = Utils.findRequiredViewAsType(source, R.id.tv_my_center_exit, "field 'tvMyCenterExit'", TextView.class);
    target.ivMyCenterAvaral = Utils.findRequiredViewAsType(source, R.id.iv_my_center_avaral, "field 'ivMyCenterAvaral'", CircleImageView.class);
    target.tvMyCenterName = Utils.findRequiredViewAsType(source, R.id.tv_my_center_name, "field 'tvMyCenterName'", TextView.class);
    target.tvMyCenterPhone = Utils.findRequiredViewAsType(source, R.id.tv_my_center_phone, "field 'tvMyCenterPhone'", TextView.class);
    target.tvVipTag = Utils.findRequiredViewAsType(source, R.id.tvVipTag, "field 'tvVipTag'", TextView.class);
    target.tvMyAboutMe = Utils.findRequiredViewAsType(source, R.id.tv_my_center_about, "field 'tvMyAboutMe'", TextView.class);
    target.tvMyCenterTime = Utils.findRequiredViewAsType(source, R.id.tv_my_center_time, "field 'tvMyCenterTime'", TextView.class);
    target.tv_my_center_updata = Utils.findRequiredViewAsType(source, R.id.tv_my_center_updata, "field 'tv_my_center_updata'", TextView.class);
    target.tvMyCenterUse = Utils.findRequiredViewAsType(source, R.id.tv_my_center_use, "field 'tvMyCenterUse'", TextView.class);
    target.tvMyCenterFaq = Utils.findRequiredViewAsType(source, R.id.tv_my_center_faq, "field 'tvMyCenterFaq'", TextView.class);
    target.llPersonInfo = Utils.findRequiredViewAsType(source, R.id.ll_person_info, "field 'llPersonInfo'", LinearLayout.class);
    target.llCoor = Utils.findRequiredViewAsType(source, R.id.ll_coor, "field 'llCoor'", LinearLayout.class);
    target.textNo = Utils.findRequiredViewAsType(source, R.id.text_no, "field 'textNo'", TextView.class);
    target.ivVipRight = Utils.findRequiredViewAsType(source, R.id.iv_vip_right, "field 'ivVipRight'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCenterFragment target = this.target;
    // A second call finds the target already null and throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so even if a later step fails, a repeat call still
    // hits the guard above.
    this.target = null;

    target.tbMyCenter = null;
    target.tv_my_center_share = null;
    target.tvMyCenterService = null;
    target.tvMyCenterPrivate = null;
    target.tvMyCenterContact = null;
    target.tvMyCenterLogout = null;
    target.tvMyCenterExit = null;
    target.ivMyCenterAvaral = null;
    target.tvMyCenterName = null;
    target.tvMyCenterPhone = null;
    target.tvVipTag = null;
    target.tvMyAboutMe = null;
    target.tvMyCenterTime = null;
    target.tv_my_center_updata = null;
    target.tvMyCenterUse = null;
    target.tvMyCenterFaq = null;
    target.llPersonInfo = null;
    target.llCoor = null;
    target.textNo = null;
    target.ivVipRight = null;
  }
}
