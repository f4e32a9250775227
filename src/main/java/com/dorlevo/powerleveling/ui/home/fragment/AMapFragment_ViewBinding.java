/*
 * Attaches the views of AMapFragment's layout to its public fields by id and clears them again.
 * The constructor gives each field the result of f.c.g_2.f for its id, a field description and the
 * expected view class. unbind nulls every field and the stored target.
 */
package com.dorlevo.powerleveling.ui.home.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.amap.api.maps2d.MapView;
import com.dorlevo.powerleveling.R;

import e.b.i_2;
import e.b.y0;

public class AMapFragment_ViewBinding implements Unbinder {
  public AMapFragment target;

  @y0
  public AMapFragment_ViewBinding(AMapFragment target, View source) {
    this.target = target;

    target.mapView = f.c.g_2.f(source, R.id.map_view, "field 'mapView'", MapView.class);
    target.flLocate = f.c.g_2.f(source, R.id.fl_locate, "field 'flLocate'", FrameLayout.class);
    target.locationTextView = f.c.g_2.f(source, R.id.location, "field 'locationTextView'", TextView.class);
    target.end = f.c.g_2.f(source, R.id.end, "field 'end'", TextView.class);
    target.locationFloat = f.c.g_2.f(source, R.id.location_float, "field 'locationFloat'", LinearLayout.class);
    target.location2 = f.c.g_2.f(source, R.id.location2, "field 'location2'", TextView.class);
    target.location3 = f.c.g_2.f(source, R.id.location3, "field 'location3'", TextView.class);
    target.closeFloat = f.c.g_2.f(source, R.id.close_float, "field 'closeFloat'", ImageView.class);
    target.sv = f.c.g_2.f(source, R.id.sv, "field 'sv'", ScrollView.class);
  }

  @Override
  @i_2
  public void unbind() {
    AMapFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, mapView and sv are null; the fragment's null checks in onLocationUpdate and
    // autoScrollTask handle that case.
    target.mapView = null;
    target.flLocate = null;
    target.locationTextView = null;
    target.end = null;
    target.locationFloat = null;
    target.location2 = null;
    target.location3 = null;
    target.closeFloat = null;
    target.sv = null;
  }
}
