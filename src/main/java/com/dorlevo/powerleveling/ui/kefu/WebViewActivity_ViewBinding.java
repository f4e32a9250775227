/*
 * Fills the WebView field of WebViewActivity from the layout and clears it in unbind. A second
 * unbind throws IllegalStateException.
 */
package com.dorlevo.powerleveling.ui.kefu;

import android.view.View;

import butterknife.Unbinder;

import com.dorlevo.powerleveling.R;
import com.tencent.smtt.sdk.WebView;

import e.b.CallSuper;
import e.b.UiThread;

import f.c.Utils;

public class WebViewActivity_ViewBinding implements Unbinder {
    public WebViewActivity target;

    @UiThread
    public WebViewActivity_ViewBinding(WebViewActivity target) {
        // Defaults the search root to the activity's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WebViewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
    }
}
