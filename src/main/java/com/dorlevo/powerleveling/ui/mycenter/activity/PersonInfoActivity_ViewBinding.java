/*
 * Assigns each view field of PersonInfoActivity from a source view and sets them all back to null
 * on unbind. Each assignment passes g_2.f the source view, the view id, a field description and
 * the expected class.
 */
package com.dorlevo.powerleveling.ui.mycenter.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.widget.CircleImageView;

import e.b.i_2;
import e.b.y0;

import f.c.g_2;

public class PersonInfoActivity_ViewBinding implements Unbinder {
  public PersonInfoActivity target;

  @y0
  public PersonInfoActivity_ViewBinding(PersonInfoActivity target) {
    // The ids are looked up under the whole window's decor view, so the activity's layout must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @y0
  public PersonInfoActivity_ViewBinding(PersonInfoActivity target, View source) {
    this.target = target;

    target.tbPersonInfo = g_2.f(source, R.id.tb_person_info, "field 'tbPersonInfo'", TitleBar.class);
    target.llAvaral = g_2.f(source, R.id.ll_avaral, "field 'llAvaral'", LinearLayout.class);
    target.llNickName = g_2.f(source, R.id.ll_nickName, "field 'llNickName'", LinearLayout.class);
    target.llPhone = g_2.f(source, R.id.ll_phone, "field 'llPhone'", LinearLayout.class);
    target.llBindWechat = g_2.f(source, R.id.ll_bind_wechat, "field 'llBindWechat'", LinearLayout.class);
    target.ivAvaral = g_2.f(source, R.id.iv_avaral, "field 'ivAvaral'", CircleImageView.class);
    target.tvNickName = g_2.f(source, R.id.tv_nick_name, "field 'tvNickName'", TextView.class);
    target.tvPhone = g_2.f(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvBindWechat = g_2.f(source, R.id.tv_bind_wechat, "field 'tvBindWechat'", TextView.class);
  }

  @Override
  @i_2
  public void unbind() {
    PersonInfoActivity target = this.target;
    // Clearing target before nulling the fields makes a second unbind throw IllegalStateException
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tbPersonInfo = null;
    target.llAvaral = null;
    target.llNickName = null;
    target.llPhone = null;
    target.llBindWechat = null;
    target.ivAvaral = null;
    target.tvNickName = null;
    target.tvPhone = null;
    target.tvBindWechat = null;
  }
}
