/*
 * Binds the contact screen's title bar, feedback input and submit button into a ContactActivity by
 * id, and sets them back to null on unbind. The one-argument constructor searches the activity's
 * decor view. The two-argument constructor can search any root view that holds the same ids.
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

public class ContactActivity_ViewBinding implements Unbinder {
  public ContactActivity target;

  @UiThread
  public ContactActivity_ViewBinding(ContactActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactActivity_ViewBinding(ContactActivity target, View source) {
    this.target = target;

    target.tbContactUs = Utils.findRequiredViewAsType(source, R.id.tb_contact_us, "field 'tbContactUs'", TitleBar.class);
    target.etContactUs = Utils.findRequiredViewAsType(source, R.id.et_contact_us, "field 'etContactUs'", EditText.class);
    target.tvSumbit = Utils.findRequiredViewAsType(source, R.id.tv_sumbit, "field 'tvSumbit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactActivity target = this.target;
    // Throws if unbind already ran, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tbContactUs = null;
    target.etContactUs = null;
    target.tvSumbit = null;
  }
}
