/*
 * Hosts the home screen: a radio group swaps one container between a location fragment, a search
 * fragment and a personal-center fragment. The location fragment is map-backed or not depending on
 * the cached map type, and the visible fragment is tracked in currentFragment. On start the
 * activity asks the server for the latest version and compares it with a fixed local version
 * string. When the server's version is newer, it posts to updateHandler, which shows an update
 * dialog that can download the APK and launch the system installer. It also requests location
 * permission and starts the shared location service, forwards presenter lifecycle calls, and exits
 * the process on a double back press.
 */
package com.dorlevo.powerleveling.ui.home;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.amap.api.location.AMapLocation;
import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.bean.AuthEventBean;
import com.dorlevo.powerleveling.bean.UpDateAppBean;
import com.dorlevo.powerleveling.mvp.MvpActivity;
import com.dorlevo.powerleveling.ui.home.fragment.AMapFragment;
import com.dorlevo.powerleveling.ui.home.fragment.LocationFragment;
import com.dorlevo.powerleveling.ui.home.fragment.MyCenterFragment;
import com.dorlevo.powerleveling.ui.home.fragment.SearchFragment;
import com.dorlevo.powerleveling.utils.AboutMeVersionResponse;

import common.app.base.ActivityFragmentRefreshBean;
import common.app.base.data.UserCache;
import common.app.base.net.ApiClient;
import common.app.base.ui.dialog.UpdateDialog;
import common.app.base.ui.dialog.VersionDialog;
import common.app.base.ui.mvp.presenter.MainPresenter;
import common.app.base.ui.mvp.view.MainView;
import common.app.base.util.AuthEventManager;
import common.app.base.util.JsonUtils;
import common.app.base.util.LocationUtils;
import common.app.base.util.ObjectUtils;
import common.app.base.util.ToastUtils;

import e.b.h0;
import e.t.b.r_2;

import h.o.a.m.f_2;
import h.o.a.n.i.e_2;
import h.u.b.d_2;

import java.io.File;
import java.io.IOException;
import java.util.List;

import q.d0;
import q.f0;

public class MainActivity extends MvpActivity<MainView, MainPresenter> implements MainView, RadioGroup.OnCheckedChangeListener, LocationUtils.Listener {

    @BindView(R.id.container)
    public FrameLayout container;
    @BindView(R.id.rbt_home_location)
    public RadioButton rbtHomeLocation;
    @BindView(R.id.rbt_home_search)
    public RadioButton rbtHomeSearch;
    @BindView(R.id.rbt_home_mycenter)
    public RadioButton rbtHomeMycenter;
    @BindView(R.id.layoutCenter)
    public LinearLayout layoutCenter;
    @BindView(R.id.radio_group)
    public RadioGroup radioGroup;
    @BindView(R.id.activity_with_view_pager)
    public ConstraintLayout activityWithViewPager;

    /**
     * Chosen once, when the activity object is constructed, from the cached map type. A later
     * change to that setting only takes effect in a new MainActivity instance. useAMap is true
     * only when the cached value is exactly "1".
     */
    public Fragment locationFragment = useAMap() ? AMapFragment.newInstance() : LocationFragment.newInstance();

    public SearchFragment searchFragment = SearchFragment.newInstance();
    public MyCenterFragment myCenterFragment = MyCenterFragment.newInstance();

    /**
     * The tab currently shown in the container. switchFragment treats it as the outgoing fragment,
     * so every switch must update it afterwards, as onCheckedChanged and the center click do.
     */
    public Fragment currentFragment;

    public d_2 tipDialog;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means there has
     * been none yet.
     */
    public long lastBackPressTime = 0;

    /**
     * Replaced with a fresh object at the start of each checkUpdate, and read by updateHandler
     * when its message arrives.
     */
    public AboutMeVersionResponse.DataBean versionData;

    /**
     * True from the moment a download starts until its completion or failure handler clears it.
     * While true it blocks a second download and makes a reopened dialog non-cancelable.
     */
    public boolean downloading = false;

    private static File getApkFile() {
        return getDownloadApkFile();
    }

    /**
     * Points into the download folder under external storage. installApk reads this path and
     * downloadApk writes the same folder and file name, so the two must change together.
     */
    public static File getDownloadApkFile() {
        String Apkpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "download" + File.separator;
        File file = new File(Apkpath, "xingkongdingwei.apk");
        return file;
    }

    /**
     * Created while the activity is constructed, so handleMessage runs on that thread's looper.
     * checkUpdate posts here from its network callback so the dialog is built on that thread. The
     * message contents are ignored.
     */
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(@h0 Message msg) {
            super.handleMessage(msg);
            dispatchUpdate(MainActivity.this, versionData);
        }
    };


    private static void dispatchUpdate(MainActivity self, AboutMeVersionResponse.DataBean remote) {
        self.showUpdateDialog(remote);
    }

    public boolean initialized = false;

    private void initHelper() {
        presenter.init();
    }

    public static boolean useAMap() {
        return "1".equals(UserCache.getMapType());
    }

    private void startLocationService() {
        LocationUtils.init(getApplicationContext());
        LocationUtils.start();
    }

    private void requestLocationPermission() {
        // The callback starts the location service only when its flag is set and its permission
        // name is one of the two location permissions; any other result does nothing.
        tipDialog.r(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION).d6(permission -> {
            if (permission.b && (permission.a.equals(ACCESS_FINE_LOCATION) || permission.a.equals(ACCESS_COARSE_LOCATION))) {
                startLocationService();
            }
        });
    }


    /**
     * When from and to are the same, the fragment manager is left alone, but the tab side effects
     * below still run. So re-selecting the location tab posts another refresh event, and
     * re-selecting the center tab rechecks the login state.
     */
    private void switchFragment(Fragment from, Fragment to) {
        if (from != to) {
            r_2 transaction = getSupportFragmentManager().j();
            if (!to.isAdded()) { // 先判断是否被add过
                if (from != null) {
                    transaction.y(from); // 隐藏当前的fragment，add下一个到Activity中
                }
                if (to != null) {
                    transaction.g(R.id.container, to, to.getClass().getName()).q();
                }
            } else {
                if (from != null) {
                    transaction.y(from);  // 隐藏当前的fragment，显示下一个
                }

                if (to != null) {
                    transaction.T(to).q();
                }
            }
        }

        // Showing the location tab posts an ActivityFragmentRefreshBean event; showing the center
        // tab makes it recheck the login state.
        if (to == locationFragment) {
            s.a.a.c_2.f().q(new ActivityFragmentRefreshBean());
        }
        if (to == myCenterFragment) {
            myCenterFragment.checkLoginState();
        }
    }

    /**
     * 展示更新提示
     */
    private void showUpdateDialog(final AboutMeVersionResponse.DataBean data) {
        final VersionDialog dialog = new VersionDialog(activity, data.getVersion().getContent());
        // A forced update, or reopening the dialog while a download is running, makes the dialog
        // non-cancelable. Errors from setForceMode are printed and the dialog is still shown.
        if (data.getVersion().getForceUpdate() == 1 || downloading) {
            try {
                dialog.setCancelable(false);
                dialog.setForceMode();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        dialog.setListener(new VersionDialog.Listener() {
            @Override
            public void onDownload(UpdateDialog dla, TextView status) {
                // Guards against a second tap starting a parallel download. The status view stays
                // unclickable until the handler that clears downloading re-enables it.
                if (!downloading) {
                    ToastUtils.show("开始下载请稍等...");
                    downloading = true;
                    status.setClickable(false);
                    try {
                        // Removes any earlier APK at the target path before the new download
                        // writes there; a missing file or a failed delete is ignored.
                        getApkFile().delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    downloadApk(data.getVersion().getDownloadUrl(), status, dla);
                }
            }

            @Override
            public void onCancel(UpdateDialog dla) {
                // 强制更新且正在下载时不允许取消弹窗
                if (data.getVersion().getForceUpdate() == 1) {
                    if (downloading) {
                        dialog.setCancelable(false);
                    } else {
                        dla.dismiss();
                        dialog.setCancelable(true);
                    }
                } else {
                    // Optional updates close on cancel even while a download is running.
                    dla.dismiss();
                    dialog.setCancelable(true);
                }

            }
        });
        dialog.show();
        // For a version name of 1.7 the label reads "v1.7".
        dialog.getVersionView().setText("v" + data.getVersion().getVersionName());
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void onClaimSuccess(String token) {
        // The returned token is stored and the can-claim flag cleared before the search tab
        // refreshes, so the refresh sees the updated cache.
        UserCache.setToken(token);
        ToastUtils.show("领取成功");
        UserCache.setCanClaim(false);
        searchFragment.onRefresh();
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter(this, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public int getTitleBarId() {
        return 0;
    }

    public void onPauseHelper() {
        presenter.pause();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
    }

    /**
     * Installs from getDownloadApkFile. On Android 7.0 and above a FileProvider content URI is
     * needed, and its authority (package name plus ".MyFileProvider") must match the provider
     * declared in the manifest. NEW_TASK is added so the installer opens in its own task.
     */
    public void installApk() {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addCategory(Intent.CATEGORY_DEFAULT);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri fuirUri;
        //版本在7.0以上是不能直接通过uri访问的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fuirUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".MyFileProvider", getDownloadApkFile());
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件

        } else {
            fuirUri = Uri.fromFile(getDownloadApkFile());
        }
        installIntent.setDataAndType(fuirUri, "application/vnd.android.package-archive");
        startActivity(installIntent);
    }

    @Override
    public void initData() {
        // Once the group listener from initView is in place, checking this button selects the
        // search tab through onCheckedChanged.
        if (ObjectUtils.isNotEmpty(rbtHomeSearch)) {
            rbtHomeSearch.setChecked(true);
        }
    }

    /**
     * Called from the dialog's download button with the server-relative download path. The file is
     * saved as xingkongdingwei.apk in the download folder under external storage, the same path
     * installApk reads.
     */
    public void downloadApk(String supdateUrl, TextView status, UpdateDialog upd) {
        String url = "这里填写获取APK的云端服务器地址" + supdateUrl;

        final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download";
        String fileName = "/xingkongdingwei.apk";// 存放的apk文件名字
        final File file = new File(filePath + fileName);
        File files = new File(filePath);
        try {
            files.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (files.exists()) {
            files.delete();
        }

        Log.e("TAG", "https://download.example" + supdateUrl + "   ");

        // Each override below updates the status text and the downloading flag. All of them call
        // super first except the one that dismisses the dialog and installs.
        h.o.a.b.<File>h("https://download.example" + supdateUrl).C(new h.o.a.f.d_2(filePath, "xingkongdingwei.apk") {
            @Override
            public void b(f_2<File> response) {
                super.b(response);
                // Shows a retry message, clears downloading and makes status clickable again, so a
                // later tap can pass the guard in onDownload.
                status.setText("下载失败,请稍后重试");
                downloading = false;
                status.setClickable(true);
            }

            @Override
            public void c(f_2<File> response) {
                // 下载完成, 跳转安装页面
                upd.dismiss();
                downloading = false;
                installApk();
                // Status is left unclickable after installing, so this dialog cannot start a
                // second download.
                status.setClickable(false);
                status.setText("下载完成");
            }

            @Override
            public void d(e_2<File, ? extends e_2> request) {
                super.d(request);
                status.setText("正在下载:" + "0" + '%');
            }

            @Override
            public void e(h.o.a.m.e_2 progress) {
                super.e(progress);
                status.setText("正在下载:" + ((int) (progress.f * 100)) + '%');
            }

            @Override
            public void onFinish() {
                super.onFinish();
                status.setText("正在下载:" + 0 + '%');
            }
        });
    }

    @Override
    public void initView() {
        // tipDialog must exist before requestLocationPermission uses it, so this assignment has to
        // come first.
        tipDialog = new d_2(self());

        // Passing false means no "already latest" toast; only a newer server version leads to a
        // dialog.
        checkUpdate(false);

        // 如果不是高德地图，就申请权限然后自己处理定位。
        if (!useAMap()) {
            requestLocationPermission();
        }
        initHelper();

        // 如果有定位权限, 则开启地图定位
        int grantA = e.l.d.f_2.a(MainActivity.this, ACCESS_FINE_LOCATION);
        int grantB = e.l.d.f_2.a(MainActivity.this, ACCESS_COARSE_LOCATION);
        if (grantA == PackageManager.PERMISSION_GRANTED || grantB == PackageManager.PERMISSION_GRANTED) {
            startLocationService();
        }

        radioGroup.setOnCheckedChangeListener(this);

        // The location tab is shown first and recorded as current, so later switches know which
        // fragment to leave.
        currentFragment = locationFragment;
        if (getSupportFragmentManager() != null) {
            r_2 transaction = getSupportFragmentManager().j();
            transaction.D(R.id.container, locationFragment, locationFragment.getClass().getSimpleName());
            transaction.q();
        }


        // The center layout clears the search and center buttons itself and switches straight to
        // the location tab, without going through onCheckedChanged.
        layoutCenter.setOnClickListener(view -> {
            rbtHomeSearch.setChecked(false);
            rbtHomeMycenter.setChecked(false);
            switchFragment(currentFragment, locationFragment);
            currentFragment = locationFragment;
        });
    }

    /**
     * currentFragment is left unchanged here, so the next switch still treats the previously
     * recorded tab as the one to leave.
     */
    public void showSearchFragment() {
        switchFragment(currentFragment, searchFragment);
    }

    @Override
    public void onAuthEvents(List<AuthEventBean> evts) {
        // Hands the list to AuthEventManager on the UI thread, whatever thread the presenter calls
        // from.
        runOnUiThread(() -> AuthEventManager.getInstance().setEvents(evts));
    }

    /**
     * When isUpdateCheck is true, a toast is added if no newer version exists; when false, that
     * case is silent. A failed request only writes a log line.
     */
    public void checkUpdate(boolean isUpdateCheck) {
        versionData = new AboutMeVersionResponse.DataBean();
        String url = ApiClient.getInstance().getBaseUrl() + "/api/we_chat/version";

        final d0 request = new d0.a()
                .B(url)
                .g()
                .b();
        ApiClient.getInstance().getClient().a(request).Y(new q.f_2() {
            @Override
            public void a(q.e_2 call, f0 response) throws IOException {
                UpDateAppBean getUpdata = JsonUtils.fromJson(response.W().g0(), UpDateAppBean.class);

                // A body that parses to null, or that has no data, ends the check silently.
                if (getUpdata == null || getUpdata.getData() == null) {
                    return;
                }
                Log.e("TAG", getUpdata.getData().getLabel());


                // The local version is fixed here rather than read from the package, and the
                // versions are compared part by part as integers. Remote "1.7": 7 > 6, so an
                // update is offered. Remote "1.6.1": index 2 runs past the local parts, so an
                // update is offered. Remote "1.5.9" stops at 5 < 6, and remote "1.6" matches
                // fully; neither offers an update.
                String verNameThis = "1.6";
                boolean flag = false;

                String[] thisVer = verNameThis.split("\\.");
                String[] lastVer = getUpdata.getData().getValue().split("\\.");
                for (int i = 0; i < lastVer.length; i++) {
                    try {
                        if (thisVer.length <= i) {
                            flag = true;
                            break;
                        }
                        int newNum = Integer.parseInt(lastVer[i]);
                        int nowNum = Integer.parseInt(thisVer[i]);
                        if (newNum > nowNum) {
                            flag = true;
                            break;
                        } else if (nowNum > newNum) {
                            break;
                        }
                    } catch (Exception e) {
                        // A non-numeric part ends the comparison with flag still false, because
                        // any true result has already broken out of the loop.
                        break;
                    }
                }

                if (!flag) {
                    //已经是新版本
                    if (isUpdateCheck && !MainActivity.this.isDestroyed()) {
                        runOnUiThread(() -> {
                            ToastUtils.show("已是最新版本！！");
                        });
                    }
                    Log.i("Update", "无需更新，直接返回：" + getUpdata.getData().getValue());
                    return;
                }

                AboutMeVersionResponse.DataBean.Version version = new AboutMeVersionResponse.DataBean.Version();
                version.setLabel(getUpdata.getData().getLabel());
                // The forced flag is always set, so every dialog reached from this path is
                // non-cancelable. The zero delay simply queues the message on updateHandler's
                // thread, which then reads versionData.
                version.setForceUpdate(1);
                version.setVersionName(getUpdata.getData().getValue());
                versionData.setVersion(version);
                updateHandler.sendEmptyMessageDelayed(0, 0);
            }

            @Override
            public void b(q.e_2 call, IOException e) {
                Log.e("TAG", "onFailure: " + e.getMessage());
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment f = null;
        // Maps each tab button to its fragment; the result is then shown and recorded as current.
        switch (checkedId) {
            case R.id.rbt_home_location: {
                f = locationFragment;
            }
            break;
            case R.id.rbt_home_search: {
                f = searchFragment;
            }
            break;
            case R.id.rbt_home_mycenter: {
                f = myCenterFragment;
            }
            break;

            default:
                break;
        }

        switchFragment(currentFragment, f);
        currentFragment = f;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared location service and unregisters this activity as a listener when it is
        // destroyed.
        LocationUtils.stop();
        LocationUtils.removeListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press within 2000 ms of the last hint exits the process. For example, presses at
        // 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms show the hint twice. The back
        // key is always consumed.
        long curTime = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (curTime - lastBackPressTime < 2000) {
                System.exit(0);
            } else {
                Toast.makeText(getApplicationContext(), "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the presenter. onPauseHelper forwards pause the same way, but it is a
        // plain public method, not the onPause override.
        presenter.resume();
    }

}
