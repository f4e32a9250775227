/*
 * Sets up app-wide services when the process starts. A static block installs default
 * pull-to-refresh header and footer builders. onCreate then builds the HTTP client with its
 * interceptors and initializes shared helpers. It starts the share, push, map and crash-report
 * SDKs only if the user cache records privacy consent; otherwise it switches off push data
 * collection. Lifecycle callbacks keep a list of live activities, so getTopActivity returns the
 * newest one not yet destroyed.
 */
package com.dorlevo.powerleveling;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocationClient;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import com.common.init.AppInitializer;
import com.app.core.interceptor.ActivityInterceptor;
import com.app.core.util.ToastUtils;
import com.app.core.cache.UserCache;
import com.app.core.interceptor.HeaderInterceptor;
import com.app.core.interceptor.LogInterceptor;
import com.network.http.config.NetworkBuilder;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends MultiDexApplication {
    static{
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new MaterialHeader(context));
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context,layout) ->
                //指定为经典Footer
                new ClassicsFooter(context).v(20.0F)
        );
    }
    /**
     * Assigned at the start of onCreate, so it is null until onCreate has run.
     */
    public static MyApplication instance;
    /**
     * Read by initUmengShare at startup and replaced by updateWeixinCredentials.
     */
    public static String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static String wechatAppSecret = "YOUR_WECHAT_APP_SECRET";
    /**
     * Kept in creation order by the lifecycle callbacks, so the last element is the newest live
     * activity.
     */
    public List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }
    
    /**
     * Registers one header interceptor and two result interceptors, in this order, before build()
     * applies the configuration.
     */
    private void initFramework() {
        //网络请求框架初始化
        NetworkBuilder.create()
                .addHeadInterceptor(new HeaderInterceptor())//统一的Header拦截器
                .addResultInterceptor(new ActivityInterceptor())
                .addResultInterceptor(new LogInterceptor())
                .build();
    }

    private void initComponents() {
        AppInitializer.init(this);
        ToastUtils.init(this);
    }

    private void initUmengShare() {
        UMShareAPI.get(this);
        //友盟初始化
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        // Turns off the analytics SDK's debug logging and its encryption of reported data.
        UMConfigure.setLogEnabled(false);
        UMConfigure.setEncryptEnabled(false);
        PlatformConfig.setWeixin(wechatAppId, wechatAppSecret);//微信

        // The authority must match the one this app's FileProvider is registered under, or shared
        // file URIs cannot be resolved.
        PlatformConfig.setWXFileProvider("com.dorlevo.powerleveling.fileProvider");
    }

    /**
     * Returns the live list itself, not a copy, so callers' changes affect getTopActivity.
     */
    public static List getActivities(MyApplication application) {
        return application.activities;
    }

    /**
     * Updates the stored fields and re-applies the pair to the share configuration, so later
     * WeChat shares use the new values.
     */
    public static void updateWeixinCredentials(String AppId, String AppSecret) {
        wechatAppId = AppId;
        wechatAppSecret = AppSecret;
        PlatformConfig.setWeixin(AppId, AppSecret);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        initFramework();

        initComponents();

        // Third-party SDKs start only after consent; initThirdPartySdks is public, so consent
        // given after startup can run the same setup.
        if (UserCache.hasAgreedPrivacy()) {
            initThirdPartySdks();
        }
        else {
            //关闭极光数据采集授权
            JCollectionAuth.setAuth(this, false);
        }

        // Starts tracking from an empty list before the callbacks are registered.
        activities.clear();
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            /**
             * 栈里添加activity
             */
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
                getActivities(MyApplication.this).add(activity);
            }

            /**
             * 栈里移除activity
             */
            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                getActivities(MyApplication.this).remove(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

            }
        });
    }

    /**
     * 返回栈顶activity，栈为空时返回null
     */
    public Activity getTopActivity() {
        if (activities.isEmpty()) {
            return null;
        } else {
            // For activities A, B, C created in that order, size is 3 and index 2 returns C; once
            // C is destroyed it returns B.
            Activity activity = activities.get(MyApplication.this.activities.size() - 1);
            return activity;
        }
    }

    /**
     * 初始化第三方SDk
     */
    public void initThirdPartySdks() {
        //友盟
        initUmengShare();

        //极光初始化
        JPushInterface.setDebugMode(false);

        // 极光数据采集授权
        JCollectionAuth.setAuth(this, true);
        JPushInterface.init(this);

        // 高德地图初始化
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);

        //Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }
}
