/*
 * Looks up the login screen's views under a root view and stores them in the matching public
 * fields of a LoginActivity, then sets those fields back to null on unbind. The one-argument
 * constructor passes the window's decor view as the root to the two-argument constructor, which
 * does every lookup. Each lookup throws if the id is absent or the view has another class. Call
 * unbind at most once per instance, because it nulls the target and a second call throws.
 */
package com.dorlevo.powerleveling.ui.login.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.R;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind. A null value here means the bindings were already
   * cleared.
   */
  public LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The activity's content view must already be set, since every lookup searches the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each field is found by id under source. The quoted field text goes into the error raised
    // when the id is absent or the view is of another class.
    target.tbLogin = Utils.findRequiredViewAsType(source, R.id.tb_login, "field 'tbLogin'", TitleBar.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etVertifyCode = Utils.findRequiredViewAsType(source, R.id.et_vertify_code, "field 'etVertifyCode'", EditText.class);
    target.tvSendVertifyCode = Utils.findRequiredViewAsType(source, R.id.tv_send_vertify_code, "field 'tvSendVertifyCode'", TextView.class);
    target.tvSumbit = Utils.findRequiredViewAsType(source, R.id.tv_sumbit, "field 'tvSumbit'", TextView.class);
    target.cbLoginAgree = Utils.findRequiredViewAsType(source, R.id.cb_login_agree, "field 'cbLoginAgree'", CheckBox.class);
    target.tvMyCenterServiceAgreement = Utils.findRequiredViewAsType(source, R.id.tv_my_center_service_agreement, "field 'tvMyCenterServiceAgreement'", TextView.class);
    target.tvMyCenterPrivateAgreement = Utils.findRequiredViewAsType(source, R.id.tv_my_center_private_agreement, "field 'tvMyCenterPrivateAgreement'", TextView.class);
    target.tvMyCenterLogin = Utils.findRequiredViewAsType(source, R.id.tv_my_center_login, "field 'tvMyCenterLogin'", TextView.class);
    target.tvMyTelLogin = Utils.findRequiredViewAsType(source, R.id.tv_my_tel_login, "field 'tvMyTelLogin'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are nulled, so a repeated call reaches the null
    // check above and throws.
    this.target = null;

    target.tbLogin = null;
    target.etPhone = null;
    target.etVertifyCode = null;
    target.tvSendVertifyCode = null;
    target.tvSumbit = null;
    target.cbLoginAgree = null;
    target.tvMyCenterServiceAgreement = null;
    target.tvMyCenterPrivateAgreement = null;
    target.tvMyCenterLogin = null;
    target.tvMyTelLogin = null;
  }
}
