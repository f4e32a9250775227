/*
 * Binds the about screen's title bar and content text view into an AboutMeActivity by id, and sets
 * them back to null on unbind. The one-argument constructor searches the activity's decor view, so
 * the content view must already be set. A second unbind call on the same instance throws.
 */
package com.dorlevo.powerleveling.ui.mycenter.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.R;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

public class AboutMeActivity_ViewBinding implements Unbinder {
  public AboutMeActivity target;

  @UiThread
  public AboutMeActivity_ViewBinding(AboutMeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutMeActivity_ViewBinding(AboutMeActivity target, View source) {
    this.target = target;

    target.tvSettingAgreement = Utils.findRequiredViewAsType(source, R.id.tv_setting_agreement, "field 'tvSettingAgreement'", TitleBar.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutMeActivity target = this.target;
    // A null target means unbind already ran for this instance.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSettingAgreement = null;
    target.tvContent = null;
  }
}
