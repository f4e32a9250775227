/*
 * Binds the bind-phone screen's title bar, phone and code inputs, and send and submit buttons into
 * a BindPhoneActivity by id, and sets all five back to null on unbind. The one-argument
 * constructor uses the activity's decor view as the search root, so the content view must already
 * be set. A failed lookup throws with the field's name in its message.
 */
package com.dorlevo.powerleveling.ui.mycenter.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.R;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

public class BindPhoneActivity_ViewBinding implements Unbinder {
  public BindPhoneActivity target;

  @UiThread
  public BindPhoneActivity_ViewBinding(BindPhoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindPhoneActivity_ViewBinding(BindPhoneActivity target, View source) {
    this.target = target;

    target.tbBindPhone = Utils.findRequiredViewAsType(source, R.id.tb_bind_phone, "field 'tbBindPhone'", TitleBar.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etVertifyCode = Utils.findRequiredViewAsType(source, R.id.et_vertify_code, "field 'etVertifyCode'", EditText.class);
    target.tvSendVertifyCode = Utils.findRequiredViewAsType(source, R.id.tv_send_vertify_code, "field 'tvSendVertifyCode'", TextView.class);
    target.tvSumbit = Utils.findRequiredViewAsType(source, R.id.tv_sumbit, "field 'tvSumbit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindPhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared first, so a second unbind call hits the null check and throws.
    this.target = null;

    target.tbBindPhone = null;
    target.etPhone = null;
    target.etVertifyCode = null;
    target.tvSendVertifyCode = null;
    target.tvSumbit = null;
  }
}
