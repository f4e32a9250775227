/*
 * Binds MainActivity's public view fields to views looked up by id, either under the activity's
 * decor view or under a given root, and clears them all again on unbind.
 */
package com.dorlevo.powerleveling.ui.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import com.dorlevo.powerleveling.R;

import e.b.i_2;
import e.b.y0;

import f.c.g_2;

public class MainActivity_ViewBinding implements Unbinder {
    public MainActivity target;

    @y0
    public MainActivity_ViewBinding(MainActivity target) {
        // Without an explicit root, the views are looked up under the activity window's decor
        // view.
        this(target, target.getWindow().getDecorView());
    }

    @y0
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // Each binding passes the view id, a field label and the expected view class, and assigns
        // the result to the matching field of target. Those fields must stay non-private for this
        // class to compile.
        target.container = g_2.f(source, R.id.container, "field 'container'", FrameLayout.class);
        target.rbtHomeLocation = g_2.f(source, R.id.rbt_home_location, "field 'rbtHomeLocation'", RadioButton.class);
        target.rbtHomeSearch = g_2.f(source, R.id.rbt_home_search, "field 'rbtHomeSearch'", RadioButton.class);
        target.rbtHomeMycenter = g_2.f(source, R.id.rbt_home_mycenter, "field 'rbtHomeMycenter'", RadioButton.class);
        target.layoutCenter = g_2.f(source, R.id.layoutCenter, "field 'layoutCenter'", LinearLayout.class);
        target.radioGroup = g_2.f(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
        target.activityWithViewPager = g_2.f(source, R.id.activity_with_view_pager, "field 'activityWithViewPager'", ConstraintLayout.class);
    }

    @Override
    @i_2
    public void unbind() {
        MainActivity target = this.target;
        // unbind works only once: target is nulled first, so a second call throws instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.rbtHomeLocation = null;
        target.rbtHomeSearch = null;
        target.rbtHomeMycenter = null;
        target.layoutCenter = null;
        target.radioGroup = null;
        target.activityWithViewPager = null;
    }
}
