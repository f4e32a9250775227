/*
 * Shows the device's position on a 2D map and fills text panels with details from each location
 * fix. Location work starts only when handleLocationPermission runs. It checks the fine and coarse
 * permissions, asks for them if neither is granted, then starts LocationUtils and calls
 * setupLocationViews. The fragment registers with LocationUtils in onResume and unregisters in
 * onPause, and onLocationUpdate then moves the camera and rewrites both detail views. On the first
 * fix with the overlay visible, onLocationUpdate also types a report into the overlay one
 * character at a time. All view changes go through mainHandler, which also drives the looping
 * scroll of sv.
 */
package com.dorlevo.powerleveling.ui.home.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.powerleveling.core.LocationPermissionEvent;
import com.powerleveling.core.base.BaseMvpFragment;
import com.powerleveling.core.manager.AccountManager;
import com.powerleveling.core.mvp.home.presenter.AMapPresenter;
import com.powerleveling.core.mvp.home.view.AMapView;
import com.powerleveling.core.util.LocationUtils;
import com.dorlevo.powerleveling.MyApplication;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.ui.home.MainActivity;

import e.b.h0;
import e.b.i0;
import e.l.d.f_2;

import h.u.b.d_2;

import s.a.a.c_2;
import s.a.a.m_2;

public class AMapFragment extends BaseMvpFragment<AMapView, AMapPresenter> implements LocationUtils.Callback, AMapView, AMapLocationListener {

    @BindView(R.id.map_view)
    public MapView mapView;
    @BindView(R.id.fl_locate)
    public FrameLayout flLocate;
    @BindView(R.id.location)
    public TextView locationTextView;
    @BindView(R.id.end)
    public TextView end;
    @BindView(R.id.location_float)
    public LinearLayout locationFloat;
    @BindView(R.id.location2)
    public TextView location2;
    @BindView(R.id.location3)
    public TextView location3;
    @BindView(R.id.close_float)
    public ImageView closeFloat;
    @BindView(R.id.sv)
    public ScrollView sv;

    /**
     * Set only by handleLocationPermission; setupLocationViews does nothing until this is true,
     * even when sv is bound.
     */
    public boolean locationPermitted = false;

    public static AMapFragment newInstance() {
        return new AMapFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_amap;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public void initData() {

    }

    @Override
    public AMapPresenter createPresenter() {
        return new AMapPresenter();
    }

    @Override
    public void initView() {

    }

    /**
     * Returns null, so no lifecycle binding object is supplied for the given argument.
     */
    @Override
    public h.w.a.c_2 bindLifecycle(Object o) {
        return null;
    }

    @Override
    public void onCreate(@i0 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the matching call on the same object in onDestroy, which runs before
        // super.onDestroy().
        c_2.f().v(this);
    }

    @Override
    public View onCreateView(@h0 LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mapView must already be bound when the superclass returns, because it is used at once
        // below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // MapView needs the host lifecycle forwarded to it: onCreate here, and onResume, onPause
        // and onDestroy in the matching fragment callbacks.
        mapView.onCreate(savedInstanceState);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The my-location dot refreshes every 2000 ms.
        myLocationStyle.interval(2000);
        AMap aMap = mapView.getMap();
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        return view;
    }

    @Override
    public void onDestroy() {
        c_2.f().A(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // autoScrollTask reposts itself every 30 ms while scrollFinished is false, so it is
        // removed here before the views go away.
        mainHandler.removeCallbacks(autoScrollTask);
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Location updates are handled only between onResume and onPause.
        LocationUtils.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        LocationUtils.addListener(this);
    }

    @m_2
    public void handleLocationPermission(LocationPermissionEvent event) {
        // The event's fields are not read; receiving it is enough to mark location as permitted.
        locationPermitted = true;
        // The prompt appears only when both fine and coarse are denied; if either is granted, the
        // else branch starts location directly.
        if (f_2.a(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && f_2.a(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // On OK both permissions are requested; if the result's b flag is true, location
            // starts, otherwise (and on Cancel) the activity switches to its search fragment.
            new e.c.b.c_2.a(requireContext()).n("需要授予App定位权限以展示位置信息，是否立即授权？").B(android.R.string.ok, (dialog, which) -> new d_2(this).r(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).d6(permission -> {
                if (permission.b) {
                    LocationUtils.init(MyApplication.getInstance());
                    LocationUtils.start();
                    setupLocationViews();
                } else {
                    ((MainActivity) requireActivity()).showSearchFragment();
                }
            })).r(android.R.string.cancel, (dialog, which) -> ((MainActivity) requireActivity()).showSearchFragment()).O();
        } else {
            LocationUtils.init(MyApplication.getInstance());
            LocationUtils.start();
            setupLocationViews();
        }
    }

    @Override
    public void onLocationUpdate(AMapLocation aMapLocation) {
        // 定位成功回调信息，设置相关消息
        postToMain(() -> {
            // The check covers a posted runnable that runs after unbind has set mapView to null.
            if (mapView != null) {
                // Zoom level 18 centres the map closely on the fix.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 18);
                mapView.getMap().moveCamera(cameraUpdate);
            }
            String info2 = "城市(CITY)：" + aMapLocation.getCity() +
                    "\n城市代码(CITY CDDE)：" + aMapLocation.getCityCode() +
                    "\n行政区(DISTRICT)：" + aMapLocation.getDistrict() +
                    "\nPOI名(POI NAME)：" + aMapLocation.getPoiName() +
                    "\n方位(BEARING)：" + aMapLocation.getBearing() +
                    "\n海拔(ALTITUDE)： " + aMapLocation.getAltitude() +
                    "\n地址(ADDRESS)：" + aMapLocation.getAddress();
            location2.setText(info2);
            // City, district, street and POI name are joined with no separators, followed by
            // longitude and latitude on their own lines.
            String info3 = aMapLocation.getCity() +
                    aMapLocation.getDistrict() +
                    aMapLocation.getStreet() +
                    aMapLocation.getPoiName() +
                    "\n经度：" + aMapLocation.getLongitude() +
                    "\n纬度：" + aMapLocation.getLatitude();
            location3.setText(info3);
        });
        // initialInfoShown lets the typed report run at most once per fragment instance, and only
        // while flLocate is visible (setupLocationViews shows it).
        if (flLocate.getVisibility() == View.VISIBLE && !initialInfoShown) {
            initialInfoShown = true;
            String initInfo = "定位基础模块初始化成功：SUCCESS\n" +
                    "GPS初始化成功：SUCCESS\n" +
                    "卫星定位扫描成功：SUCCESS\n" +
                    "当前经度LON：" + aMapLocation.getLongitude() +
                    "\n当前纬度LAT：" + aMapLocation.getLatitude() +
                    "\n坐标类型COORD_TYPE：" + aMapLocation.getCoordType() +
                    "\n定位方式PROVIDER：" + aMapLocation.getProvider() +
                    "\n位置类型LOCATE_TYPE：" + aMapLocation.getLocationType() +
                    "\n当前速度SPEED：" + aMapLocation.getSpeed() +
                    "\n是否调整IS_OFFSET：" + aMapLocation.isOffset() +
                    "\n最近修复IS_FIX_LAST_LOCATION：" + aMapLocation.isFixLastLocation() +
                    "\n当前国别COUNTRY：" + aMapLocation.getCountry() +
                    "\n城市代码CITY_CODE：" + aMapLocation.getCityCode() +
                    "\n当前城市CITY：" + aMapLocation.getCity() +
                    "\n方位地址ADDRESS：" + aMapLocation.getAddress() +
                    "\n定位方式LOCATE_TYPE：" + aMapLocation.getLocationType() + "\n";
            // Uppercasing changes only the Latin letters, such as labels, provider and place
            // names; the Chinese text is unaffected.
            initInfo = initInfo.toUpperCase();

            String finalInitInfo = initInfo;
            // Reveals the text one character at a time, then hides the overlay
            AsyncTask.execute(() -> {
                for (int i = 1; i <= finalInitInfo.length(); i++) {
                    final int k = i;
                    postToMain(() -> {
                        locationTextView.setText(finalInitInfo.substring(0, k));
                        if (k >= finalInitInfo.length()) {
                            end.setVisibility(View.VISIBLE);
                            mainHandler.postDelayed(() -> flLocate.setVisibility(View.GONE), 3000);
                        }
                    });
                    try {
                        Thread.sleep(32);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            });
        }
    }

    /**
     * Left empty because fixes reach this fragment through LocationUtils' onLocationUpdate
     * instead.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

    }

    private void postToMain(Runnable runnable) {
        // Lets callbacks from any thread touch views safely on the main looper.
        mainHandler.post(runnable);
    }

    public boolean initialInfoShown = false;

    public boolean scrollFinished = false;

    /**
     * Moves sv down 30 px every 30 ms, about 1000 px per second, until scrollFinished becomes
     * true.
     */
    public Runnable autoScrollTask = new Runnable() {
        public void run() {
            if (sv != null) {
                sv.scrollBy(0, 30);
            }
            if (!scrollFinished) {
                mainHandler.postDelayed(this, 30);
            }
        }
    };

    public void setupLocationViews() {
        if (sv != null && locationPermitted) {
            // The "init___" flag is read and then cleared, so the overlay appears once each time
            // the flag is stored as true; if the flag is absent, the default is false and the
            // overlay never appears.
            if (AccountManager.getBoolean(requireContext(), "init___", false)) {
                flLocate.setVisibility(View.VISIBLE);
                AccountManager.putBoolean(requireContext(), "init___", false);
            }
            closeFloat.setOnClickListener(v -> locationFloat.setVisibility(View.GONE));
            sv.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // The bottom is reached when the child's height equals scrollY plus the viewport
                // height, e.g. 2000 = 1400 + 600; jumping back to 0 makes the auto-scroll loop.
                boolean scroll2Bottom = sv.getChildAt(0).getMeasuredHeight() == scrollY + sv.getHeight();
                if (scroll2Bottom) {
                    sv.scrollTo(0, 0);
                }
            });
            // Removing the task first keeps repeated calls from running two loops at once, which
            // would double the scroll speed.
            mainHandler.removeCallbacks(autoScrollTask);
            mainHandler.post(autoScrollTask);
        }
    }

    /**
     * Created when the fragment is constructed, so it exists before any lifecycle callback;
     * everything posted to it runs on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
}
