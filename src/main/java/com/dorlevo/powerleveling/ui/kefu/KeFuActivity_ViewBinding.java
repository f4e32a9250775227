/*
 * Fills the five view fields of KeFuActivity by finding their ids in a root view, and sets them
 * back to null in unbind. A binding is single-use: after unbind it keeps no target, and a second
 * unbind throws.
 */
package com.dorlevo.powerleveling.ui.kefu;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.dorlevo.powerleveling.R;

import e.b.CallSuper;
import e.b.UiThread;

import f.c.Utils;

public class KeFuActivity_ViewBinding implements Unbinder {
    public KeFuActivity target;

    @UiThread
    public KeFuActivity_ViewBinding(KeFuActivity target) {
        // When no root view is given, the activity window's decor view is used, so every id in the
        // activity layout can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public KeFuActivity_ViewBinding(KeFuActivity target, View source) {
        this.target = target;

        // Each lookup names the field it fills, so a missing or wrongly typed view is reported
        // against that field.
        target.recylerView1 = Utils.findRequiredViewAsType(source, R.id.recylerView1, "field 'recylerView1'", RecyclerView.class);
        target.recylerView2 = Utils.findRequiredViewAsType(source, R.id.recylerView2, "field 'recylerView2'", RecyclerView.class);
        target.editContent = Utils.findRequiredViewAsType(source, R.id.editContent, "field 'editContent'", EditText.class);
        target.btnSend = Utils.findRequiredViewAsType(source, R.id.btnSend, "field 'btnSend'", Button.class);
        target.ivRenGong = Utils.findRequiredViewAsType(source, R.id.ivRenGong, "field 'ivRenGong'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        KeFuActivity target = this.target;
        // The target is cleared before the fields, so any later unbind call fails with
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recylerView1 = null;
        target.recylerView2 = null;
        target.editContent = null;
        target.btnSend = null;
        target.ivRenGong = null;
    }
}
