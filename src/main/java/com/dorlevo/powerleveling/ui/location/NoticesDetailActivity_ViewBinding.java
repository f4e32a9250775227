/*
 * Binds NoticesDetailActivity's title bar and WebView fields to their views and clears them again
 * on unbind. findRequiredViewAsType looks up each id under the source view and casts the result,
 * using the quoted field name in its error message.
 */
package com.dorlevo.powerleveling.ui.location;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hjq.bar.TitleBar;
import com.dorlevo.powerleveling.R;

public class NoticesDetailActivity_ViewBinding implements Unbinder {
  public NoticesDetailActivity target;

  @UiThread
  public NoticesDetailActivity_ViewBinding(NoticesDetailActivity target) {
    // The one-argument form searches the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoticesDetailActivity_ViewBinding(NoticesDetailActivity target, View source) {
    this.target = target;

    target.tbNoticeDetail = Utils.findRequiredViewAsType(source, R.id.tb_notice_detail, "field 'tbNoticeDetail'", TitleBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoticesDetailActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tbNoticeDetail = null;
    target.webView = null;
  }
}
