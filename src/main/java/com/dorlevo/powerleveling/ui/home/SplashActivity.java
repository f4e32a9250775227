/*
 * Shows the splash layout for one second, then opens MainActivity when a login token is cached
 * (registering a push alias first) or LoginActivity otherwise, and finishes itself. Whenever the
 * font scale is not 1, it also resets the resource configuration to defaults, so the system font
 * size does not change its layout.
 */
package com.dorlevo.powerleveling.ui.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.dorlevo.powerleveling.R;
import com.dorlevo.powerleveling.ui.login.activity.LoginActivity;

import common.app.base.data.UserCache;
import common.app.base.util.ObjectUtils;
import common.app.base.util.StatusBarUtils;

import java.util.Random;

public class SplashActivity extends AppCompatActivity {

    public ImageView backImage;

    private final Handler mHandler = new Handler();

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // When fontScale differs from 1, the whole configuration is replaced with defaults, not
        // just the font scale, and the same Resources object is returned. With a scale of 1
        // nothing is changed.
        if (res.getConfiguration().fontScale != 1) {
            //非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the default reset through getResources when the new configuration carries a
        // non-default font scale.
        if (newConfig.fontScale != 1)//非默认值
        {
            getResources();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this, false, false, R.color.white);
        setContentView(R.layout.activity_splash);
        backImage = findViewById(R.id.ivBack);
        // Runs after 1000 ms. The finish call at the end keeps the splash screen off the back
        // stack.
        mHandler.postDelayed(() -> {
            if (ObjectUtils.isNotEmpty(UserCache.getLoginToken())) {
                // A random int is passed as the sequence number for the push alias call.
                JPushInterface.setAlias(getApplicationContext(), new Random().nextInt(), UserCache.getPushAlias());
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
            finish();
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending routing callback so it cannot start an activity after this one is
        // destroyed, for example when the user leaves within the first second.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
