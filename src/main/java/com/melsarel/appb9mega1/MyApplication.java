/*
 * Wires an agent SDK into application startup: each lifecycle override calls an AppProcessor hook
 * before its framework super call, and onCreate also configures and starts CWSDK before
 * super.onCreate.
 */
package com.melsarel.appb9mega1;

import android.app.Application;
import android.content.Context;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.mobile.app.AppProcessor;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        AppProcessor.appCreateStart(this, null);
        CWSDK.withAppKey("YOUR_APP_KEY", "https://apm-int.ixnodor.com") //滴 设置项目的appkey 和 collector 地址
                .enableLogging(true)// 滴 打开SDK 日志
                .start(getApplicationContext());
        super.onCreate();

    }
    @Override
    public void attachBaseContext(Context base) {
        // Runs before super.attachBaseContext, which is earlier in startup than onCreate.
        AppProcessor.appAttachStart();
        super.attachBaseContext(base);
    }
}
