/*
 * Connects each annotated field of LocationFragment to its view in the inflated layout by id, and
 * clears those fields again on unbind. Every lookup goes through Butterknife's Utils, which throws
 * when an id is missing or the view has a different type, so the layout and the fields must stay
 * in step. unbind works once; a second call throws IllegalStateException because target is already
 * cleared.
 */
package com.dorlevo.powerleveling.ui.home.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevo.powerleveling.R;
import com.tencent.smtt.sdk.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

public class LocationFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null here as its already-unbound marker.
     */
    public LocationFragment target;

    @UiThread
    public LocationFragment_ViewBinding(LocationFragment target, View source) {
        this.target = target;
        target.lineMapType = Utils.findRequiredViewAsType(source, R.id.line_map_type, "field 'lineMapType'", LinearLayout.class);
        // viewTop is bound as a plain View, so no type check is made for it.
        target.viewTop = Utils.findRequiredView(source, R.id.viewTop, "field 'viewTop'");
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        target.ivMainNoticeTag = Utils.findRequiredViewAsType(source, R.id.iv_main_notice_tag, "field 'ivMainNoticeTag'", ImageView.class);
        target.viewFlipperNotice = Utils.findRequiredViewAsType(source, R.id.view_flipper_notice, "field 'viewFlipperNotice'", ViewFlipper.class);
        target.ivLocation = Utils.findRequiredViewAsType(source, R.id.iv_location, "field 'ivLocation'", ImageView.class);
        target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
        target.flLocate = Utils.findRequiredViewAsType(source, R.id.fl_locate, "field 'flLocate'", FrameLayout.class);
        target.locationTextView = Utils.findRequiredViewAsType(source, R.id.location, "field 'locationTextView'", TextView.class);
        target.end = Utils.findRequiredViewAsType(source, R.id.end, "field 'end'", TextView.class);
        target.locationFloat = Utils.findRequiredViewAsType(source, R.id.location_float, "field 'locationFloat'", LinearLayout.class);
        target.location2 = Utils.findRequiredViewAsType(source, R.id.location2, "field 'location2'", TextView.class);
        target.closeFloat = Utils.findRequiredViewAsType(source, R.id.close_float, "field 'closeFloat'", ImageView.class);
        target.sv = Utils.findRequiredViewAsType(source, R.id.sv, "field 'sv'", ScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LocationFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields, so after unbind the fragment holds no views;
        // scrollRunnable's null check on sv depends on this.
        this.target = null;
        target.lineMapType = null;
        target.viewTop = null;
        target.webView = null;
        target.ivMainNoticeTag = null;
        target.viewFlipperNotice = null;
        target.ivLocation = null;
        target.tvLocation = null;
        target.flLocate = null;
        target.locationTextView = null;
        target.end = null;
        target.locationFloat = null;
        target.location2 = null;
        target.closeFloat = null;
        target.sv = null;
    }
}
