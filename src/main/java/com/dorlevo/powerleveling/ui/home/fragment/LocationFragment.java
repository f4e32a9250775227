/*
 * Shows a location screen built from an embedded WebView map page, a notice ticker and a floating
 * overlay of location details. Presenter callbacks fill the ticker from loaded notices, and either
 * collect saved coordinate pairs or fall back to a GPS settings check. Location updates from
 * LocationUtils arrive only between onResume and onPause. Each update pushes the current latitude
 * and longitude into the page and fills the overlay text, and the first one types an intro into
 * the overlay if it is visible. Auto scrolling of the overlay starts only once views are bound and
 * an EventBus LocationEvent has arrived; the shared destroyed flag stops the scroll loop and the
 * typing animation after onDestroy.
 */
package com.dorlevo.powerleveling.ui.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;

import com.amap.api.location.AMapLocation;
import com.dorlevo.powerleveling.LocationEvent;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.bean.LabelBean;
import com.dorlevo.powerleveling.bean.LocationBean;
import com.dorlevo.powerleveling.mvp.BaseBean;
import com.dorlevo.powerleveling.ui.location.NoticesDetailActivity;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import androidx.annotation.Nullable;

import com.dorlevo.powerleveling.base.BaseMvpFragment;
import com.dorlevo.powerleveling.cache.AccountManager;
import com.dorlevo.powerleveling.cache.UserCache;
import com.dorlevo.powerleveling.module.location.contract.LocationView;
import com.dorlevo.powerleveling.module.location.presenter.LocationPresenter;
import com.dorlevo.powerleveling.utils.StatusBarUtils;
import com.dorlevo.powerleveling.utils.LocationUtils;
import com.dorlevo.powerleveling.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts both as the MVP view that receives LocationPresenter results and as a LocationUtils
 * location listener.
 */
public class LocationFragment extends BaseMvpFragment<LocationView, LocationPresenter> implements LocationUtils.OnLocationListener, LocationView {

    @BindView(R.id.line_map_type)
    public LinearLayout lineMapType;
    @BindView(R.id.viewTop)
    public View viewTop;
    @BindView(R.id.webView)
    public WebView webView;
    @BindView(R.id.iv_main_notice_tag)
    public ImageView ivMainNoticeTag;
    @BindView(R.id.view_flipper_notice)
    public ViewFlipper viewFlipperNotice;

    public h.u.b.d_2 locationService;
    public boolean locationReceived = false;
    /**
     * Starts as true and is flipped by each tap on lineMapType in onActivityCreated.
     */
    public boolean normalMap = true;

    @BindView(R.id.iv_location)
    public ImageView ivLocation;
    @BindView(R.id.tv_location)
    public TextView tvLocation;
    @BindView(R.id.fl_locate)
    public FrameLayout flLocate;
    @BindView(R.id.location)
    public TextView locationTextView;
    public CountDownTimer countDownTimer;
    @BindView(R.id.end)
    public TextView end;
    @BindView(R.id.location_float)
    public LinearLayout locationFloat;
    @BindView(R.id.location2)
    public TextView location2;
    @BindView(R.id.close_float)
    public ImageView closeFloat;
    @BindView(R.id.sv)
    public ScrollView sv;

    public int scrollCount = 0;
    /**
     * Parallel lists filled by onLocationsLoaded: index i in each holds the same LocationBean's
     * coordinates, kept as the strings the bean returns.
     */
    public List<String> latitudes = new ArrayList<>();
    public List<String> longitudes = new ArrayList<>();

    // 每 30ms 让 sv 向下滚动一次，页面销毁后停止
    public boolean destroyed = false;
    /**
     * One post starts a loop that reposts itself until destroyed is set. Wrapping back to the top
     * is done by the scroll listener in setupFloatViews, not here.
     */
    public Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // sv is nulled by the binding's unbind; while it is null this skips scrolling but
            // still reschedules.
            if (sv != null) {
                sv.scrollBy(0, 30);
            }
            if (!destroyed) {
                mainHandler.postDelayed(this, 30);
            }
        }
    };

    // 收到 EventBus 事件后才启动悬浮窗与自动滚动
    public boolean eventReceived = false;
    /**
     * 是否已播放过介绍动画，防止 onLocationChanged 每次定位都重新播放
     */
    public boolean introShown = false;

    /**
     * Set when the location settings screen is launched, so checkGpsAndLocate opens it at most
     * once per fragment instance even if GPS stays off.
     */
    private boolean gpsSettingsOpened = false;

    public static LocationFragment newInstance() {
        return new LocationFragment();
    }

    /**
     * Loads every requested URL in this same WebView and returns true to mark it handled, so
     * navigation stays inside the page view.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    /**
     * Enables JavaScript, DOM storage and geolocation, with the geolocation database under the
     * app's files directory, and then loads the map page. Geolocation prompts are answered
     * automatically: they are granted only when the requesting origin matches the page URL's
     * scheme, host and port. When loading reaches 100 percent, the current coordinates are pushed
     * into the page.
     */
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
        webView.setWebViewClient(webViewClient);
        String url = "https://map.app.example/locate_self.html";
        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissionsCallback geolocationPermissionsCallback) {
                // The third argument false means the answer is not retained, so each prompt is
                // decided again.
                geolocationPermissionsCallback.invoke(s, isSameOrigin(s, url), false);
                super.onGeolocationPermissionsShowPrompt(s, geolocationPermissionsCallback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Pushes from onResume or location updates can arrive before the page defines
                // setLatLng, so the coordinates are sent again once loading completes.
                if (newProgress == 100) {
                    pushLatLngToWeb();
                }
            }
        });
    }

    /**
     * Compares scheme and host case-insensitively and ports exactly. Uri.getPort returns -1 when
     * no port is written, so an origin with an explicit :443 does not match a page URL that has no
     * port. Null on either side yields false.
     */
    private static boolean isSameOrigin(String origin, String pageUrl) {
        if (origin == null || pageUrl == null) {
            return false;
        }
        Uri a = Uri.parse(origin);
        Uri b = Uri.parse(pageUrl);
        return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getPort() == b.getPort();
    }

    /**
     * 主线程 Handler
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 显示悬浮窗并启动自动滚动
    public void setupFloatViews() {

        // Runs from both initView and onLocationEvent, and only gets past these guards once the
        // views are bound and the event has arrived, whichever happens last.
        if (sv==null)
            return;

        if (!eventReceived)
            return;

        // 初始化
        if (AccountManager.getBoolean(requireContext(),
                "init___", false)) {
            // A stored true init___ flag shows the locate overlay and is then reset to false, so
            // the overlay appears once for each time the flag is set.
            flLocate.setVisibility(View.VISIBLE);
            AccountManager.putBoolean(requireContext(), "init___", false);
        }

        // 关闭悬浮窗 android监听事件
        closeFloat.setOnClickListener(v -> locationFloat.setVisibility(View.GONE));

        // 监听滚动条
        sv.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX,
                oldScrollY) -> {
            // The bottom is detected by exact equality of content height with scroll offset plus
            // viewport height. Example: content 1000 and viewport 400 wraps only at scrollY 600.
            // ScrollView clamps at its maximum, so the 30 px steps still land on exactly 600.
            int offset = sv.getChildAt(0).getMeasuredHeight();
            if (offset == scrollY + sv.getHeight()) {
                sv.scrollTo(0, 0); // 滑动到底部自动返回顶部。
            }
        });

        // 开始自动滚动
        mainHandler.removeCallbacks(scrollRunnable);
        // Removing pending callbacks first keeps a single loop running when setupFloatViews is
        // called twice.
        mainHandler.post(scrollRunnable);
    }

    @Override
    public void initView() {
        // Sizes viewTop to the status bar height so the content below it starts under the bar.
        // viewTop's parent must be a RelativeLayout, or this cast fails.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTop.getLayoutParams();
        layoutParams.height = StatusBarUtils.getStatusBarHeight(getActivity());
        viewTop.setLayoutParams(layoutParams);
        setupWebView();
        // Returns early here unless a LocationEvent came first; in that case onLocationEvent runs
        // the setup later.
        setupFloatViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_loaction;
    }

    @Override
    public int getTitleId() {
        return 0;
    }

    @Override
    public void initData() {
        // Notices feed onNoticesLoaded and saved locations feed onLocationsLoaded. onResume
        // requests locations again, so onLocationsLoaded can run several times.
        presenter.getNotices();
        presenter.getLocations(UserCache.getUserId());
    }

    @Override
    public LocationPresenter createPresenter() {
        return new LocationPresenter(this, this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lineMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (normalMap) {
                    normalMap = false;
                } else {
                    normalMap = true;
                }
            }
        });
    }


    /**
     * 统一在主线程执行
     */
    private void runOnMainThread(Runnable runnable) {
        // Always posts, even on the main thread, so the runnable runs on a later loop pass and
        // never inline.
        mainHandler.post(runnable);
    }

    /**
     * 推送经纬度到 WebView
     */
    private void pushLatLngToWeb() {
        double latitude = LocationUtils.getLatitude();
        double longitude = LocationUtils.getLongitude();
        // A reading of 0 for either coordinate counts as no fix, so nothing is sent; this also
        // skips a real position exactly on the equator or the prime meridian. Example: 31.2 and
        // 121.5 become javascript:setLatLng(31.2, 121.5);.
        if (latitude != 0 && longitude != 0 && webView != null) {
            webView.loadUrl("javascript:setLatLng(" + latitude + ", " + longitude + ");");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs locateByGps only when the GPS provider is enabled, then reloads saved locations and
        // subscribes to LocationUtils updates.
        LocationManager locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gpsEnabled) {
            locateByGps();
        }

        presenter.getLocations(UserCache.getUserId());
        LocationUtils.addListener(this);
        // 每次恢复前台时推送经纬度到网页
        pushLatLngToWeb();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addListener in onResume, so no location updates reach the fragment while it
        // is paused.
        LocationUtils.removeListener(this);
    }

    private void locateByGps() {

    }

    private void startLocating() {

    }

    /**
     * Reached when no saved locations exist. If GPS is off, it opens the system location settings
     * at most once per instance.
     */
    private void checkGpsAndLocate() {
        LocationManager locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gpsEnabled) {
            locateByGps();
        } else if (!gpsSettingsOpened) {
            gpsSettingsOpened = true;
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before the view exists, means a LocationEvent can arrive early;
        // setupFloatViews handles that case with its sv null check.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // destroyed is set first so the scroll loop, the typing task and the delayed hide all see
        // it on their next check.
        destroyed = true;
        mainHandler.removeCallbacks(scrollRunnable);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 收到事件后显示悬浮窗并启动自动滚动
     */
    @Subscribe
    public void onLocationEvent(LocationEvent event) {
        // The flag is set before setup because setupFloatViews checks it; if views are not bound
        // yet, initView runs the setup later.
        eventReceived = true;
        setupFloatViews();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // 每次定位成功后推送经纬度到 WebView
        pushLatLngToWeb();

        // Building and setting the text inside the posted runnable keeps view updates on the main
        // thread, whatever thread delivers the fix.
        runOnMainThread(() -> {
            String address = "城市(CITY)：" + aMapLocation.getCity() + "\n" + "城市代码(CITY CDDE)：" + aMapLocation.getCityCode() + "\n"
                    + "行政区(DISTRICT)：" + aMapLocation.getDistrict() + "\n" + "POI名(POI NAME)：" + aMapLocation.getPoiName() + "\n"
                    + "方位(BEARING)：" + aMapLocation.getBearing() + "\n" + "海拔(ALTITUDE)： " + aMapLocation.getAltitude() + "\n"
                    + "地址(ADDRESS)：" + aMapLocation.getAddress();

            location2.setText(address);
        });

        // 只在悬浮层可见且尚未播放过时，逐字显示一次定位信息
        if (flLocate.getVisibility() == View.VISIBLE && !introShown) {
            // Set before the task starts, so a fix arriving mid-animation does not start a second
            // typing run.
            introShown = true;

            StringBuilder info = new StringBuilder();
            info.append("定位基础模块初始化成功：SUCCESS").append("\n");
            info.append("GPS初始化成功：SUCCESS").append("\n");
            info.append("卫星定位扫描成功：SUCCESS").append("\n");
            info.append("当前经度LON：" + aMapLocation.getLongitude()).append("\n");
            info.append("当前纬度LAT：" + aMapLocation.getLatitude()).append("\n");
            info.append("坐标类型COORD_TYPE：" + aMapLocation.getCoordType()).append("\n");
            info.append("定位方式PROVIDER：" + aMapLocation.getProvider()).append("\n");
            info.append("位置类型LOCATE_TYPE：" + aMapLocation.getLocationType()).append("\n");
            info.append("当前速度SPEED：" + aMapLocation.getSpeed()).append("\n");
            info.append("是否调整IS_OFFSET：" + aMapLocation.isOffset()).append("\n");
            info.append("最近修复IS_FIX_LAST_LOCATION：" + aMapLocation.isFixLastLocation()).append("\n");
            info.append("当前国别COUNTRY：" + aMapLocation.getCountry()).append("\n");
            info.append("城市代码CITY_CODE：" + aMapLocation.getCityCode()).append("\n");
            info.append("当前城市CITY：" + aMapLocation.getCity()).append("\n");
            info.append("方位地址ADDRESS：" + aMapLocation.getAddress()).append("\n");
            info.append("定位方式LOCATE_TYPE：" + aMapLocation.getLocationType()).append("\n");

            // Upper-casing fixes one snapshot for the background task and affects only Latin text;
            // for example, a null city prints as NULL.
            String hello = info.toString().toUpperCase();
            // Runs on AsyncTask's shared serial executor, so the 32 ms sleeps never block the main
            // thread. Each step posts the first i characters, so a 500-character text takes about
            // 16 seconds to type.
            AsyncTask.execute(() -> {
                for (int i = 1; i <= hello.length(); i++) {
                    if (destroyed) {
                        return;
                    }
                    int finalI = i;
                    runOnMainThread(() -> {
                        // Checked again in each posted step because steps already queued can still
                        // run after onDestroy.
                        if (destroyed) {
                            return;
                        }
                        String text = hello.substring(0, finalI);
                        locationTextView.setText(text);

                        // Only the final step, when finalI reaches the full length, shows end and
                        // schedules hiding of the overlay.
                        if (finalI >= hello.length()) {
                            end.setVisibility(View.VISIBLE);
                            // 显示完毕 3 秒后隐藏悬浮层
                            mainHandler.postDelayed(() -> {
                                if (!destroyed) {
                                    flLocate.setVisibility(View.GONE);
                                }
                            }, 3000);
                        }
                    });

                    try {
                        Thread.sleep(32);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                }
            });

        }

    }

    @Override
    public void onLocationsLoaded(List<LocationBean> list) {
        // An empty result triggers the GPS check without clearing the lists, so coordinates from
        // an earlier load remain.
        if (list.size() == 0) {
            // 如果位置信息为空，检查 GPS 并定位
            checkGpsAndLocate();
            return;
        } else {
            latitudes.clear();
            longitudes.clear();
            for (int i = 0; i < list.size(); i++) {
                // Skips any entry missing either coordinate, which keeps both lists the same
                // length.
                if (list.get(i).getLatitude() == null || list.get(i).getLatitude().equals("") ||
                        list.get(i).getLongitude() == null || list.get(i).getLongitude().equals("")) {
                    continue;
                }
                latitudes.add(list.get(i).getLatitude());
                longitudes.add(list.get(i).getLongitude());
            }
        }

        // startLocating is reached only when at least one complete pair was collected.
        if (latitudes.size() == 0) {
            return;
        }
        startLocating();
    }

    @Override
    public void onNoticesLoaded(List<LabelBean> list) {
        // 跑马灯用列表
        if (ObjectUtils.isNotEmpty(list) && list.size() > 0) {
            // Each notice becomes one ticker item; a tap opens NoticesDetailActivity with the
            // notice label, converted to a string, in the data extra. An empty value shows as
            // blank text.
            for (int i = 0; i < list.size(); i++) {
                LabelBean labelBean = list.get(i);
                View item = getLayoutInflater().inflate(R.layout.item_flipper_location, null);
                TextView title = item.findViewById(R.id.tv_item_flipper);
                title.setText(ObjectUtils.isEmpty(list.get(i).getValue()) ? "" : list.get(i).getValue());
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), NoticesDetailActivity.class);
                        intent.putExtra("data",  String.valueOf(labelBean.getLabel()));
                        startActivity(intent);
                    }
                });
                viewFlipperNotice.addView(item);
            }
            // 跑马灯样式设置
            viewFlipperNotice.setFlipInterval(5000);
            // The interval above is in milliseconds, so items change every five seconds; flipping
            // starts only after all items are added.
            viewFlipperNotice.startFlipping();
        }

    }

    @Override
    public void onSuccess(BaseBean bean) {

    }

    @Override
    public void onFailure(BaseBean bean) {

    }


}
