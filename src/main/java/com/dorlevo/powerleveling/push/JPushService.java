/*
 * Receives JPush callbacks and routes their payloads to the activity at the top of the app's
 * stack. Custom messages are parsed as JSON and forwarded only when a user token is stored and
 * their "target" field equals this device's registration ID. Notification extras are forwarded
 * with no such check. While the splash or login screen is on top, forwarding waits and retries
 * every second. Otherwise the payload is posted to the main thread for BaseActivity.handleEvent.
 */
package com.dorlevo.powerleveling.push;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageService;

import com.dorlevo.powerleveling.MyApplication;
import com.dorlevo.powerleveling.base.BaseActivity;
import com.dorlevo.powerleveling.ui.home.SplashActivity;
import com.dorlevo.powerleveling.ui.login.activity.LoginActivity;

import lib.app.base.account.UserCache;

import org.json.JSONObject;

public class JPushService extends JPushMessageService {

    /**
     * Bound to the main looper, so the delayed retries and the handleEvent calls run on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 当自定义消息到达之后会触发此方法
     * @param context
     * @param customMessage 包含了消息内容、消息id、附加字段
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        try {
            // 解析消息，目标与本机注册ID一致时处理
            JSONObject object = new JSONObject(customMessage.message);
            String jiGuangRegistrationID = UserCache.getRegistrationId();
            if (!TextUtils.isEmpty(UserCache.getToken())){
                if (jiGuangRegistrationID.equals(object.getString("target"))){
                    // The whole raw message string is passed on, not the parsed object.
                    processMessage(customMessage.message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("wwwwwww","消息: "+customMessage.message);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        processMessage(notificationMessage.notificationExtras);
    }

    /**
     * 处理消息
     * @param extra
     */
    private void processMessage(String extra) {
        if (extra == null) {
            return;
        }
        Activity activity = MyApplication.getInstance().getTopActivity();
        if (activity instanceof SplashActivity || activity instanceof LoginActivity) {
            // Retries the same payload after 1000 ms. The retries repeat for as long as a splash
            // or login activity stays on top, with no limit on their number.
            handler.postDelayed(() -> processMessage(extra), 1000);
        }
        else if (activity instanceof BaseActivity) {
            // If the top activity is neither a splash or login screen nor a BaseActivity, the
            // payload is dropped.
            handler.post(() -> {
                ((BaseActivity) activity).handleEvent(extra);
            });
        }
    }

}
