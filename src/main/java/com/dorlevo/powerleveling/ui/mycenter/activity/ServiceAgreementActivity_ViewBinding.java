/*
 * Assigns ServiceAgreementActivity's title bar and content view from a source view through g_2.f
 * and sets both back to null on unbind. The one-argument constructor searches the window's decor
 * view for the ids.
 */
package com.dorlevo.powerleveling.ui.mycenter.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.R;

import e.b.i_2;
import e.b.y0;

import f.c.g_2;

public class ServiceAgreementActivity_ViewBinding implements Unbinder {
  public ServiceAgreementActivity target;

  @y0
  public ServiceAgreementActivity_ViewBinding(ServiceAgreementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @y0
  public ServiceAgreementActivity_ViewBinding(ServiceAgreementActivity target, View source) {
    this.target = target;

    target.tvSettingAgreement = g_2.f(source, R.id.tv_setting_agreement, "field 'tvSettingAgreement'", TitleBar.class);
    target.tvContent = g_2.f(source, R.id.tvContent, "field 'tvContent'", TextView.class);
  }

  @Override
  @i_2
  public void unbind() {
    ServiceAgreementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields means a second unbind call throws IllegalStateException
    // instead of repeating the clearing.
    this.target = null;

    target.tvSettingAgreement = null;
    target.tvContent = null;
  }
}
