/*
 * Assigns PrivateAgreementActivity's title bar and content view from a source view through g_2.f
 * and sets both back to null on unbind. The one-argument constructor looks the ids up under the
 * window's decor view.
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

public class PrivateAgreementActivity_ViewBinding implements Unbinder {
  public PrivateAgreementActivity target;

  @y0
  public PrivateAgreementActivity_ViewBinding(PrivateAgreementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @y0
  public PrivateAgreementActivity_ViewBinding(PrivateAgreementActivity target, View source) {
    this.target = target;

    target.tvPrivateAgreement = g_2.f(source, R.id.tv_private_agreement, "field 'tvPrivateAgreement'", TitleBar.class);
    target.tvContent = g_2.f(source, R.id.tvContent, "field 'tvContent'", TextView.class);
  }

  @Override
  @i_2
  public void unbind() {
    PrivateAgreementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping target first makes a repeated unbind fail with IllegalStateException rather than
    // clearing the fields twice.
    this.target = null;

    target.tvPrivateAgreement = null;
    target.tvContent = null;
  }
}
