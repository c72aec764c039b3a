/*
 * Starts native HTTP collection only if the native library is flagged as loaded. A daemon
 * HttpNativeCollection listener thread is started first, and then nativeHttpInit receives a 1 or 0
 * debug flag and the app's package name.
 */
package com.ixnodor.agent.app.mobile.http;

import android.content.Context;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.log.CLog;

public class NativeHttpHandler {
    public static final NativeHttpHandler instance = new NativeHttpHandler();

    private NativeHttpHandler() {
    }

    public static NativeHttpHandler getInstance() {
        return instance;
    }

    public static void httpInit(Context context) {
        try {
            if (NativeHttpManager.isNativeHttpLoaded()) {
                CLog.i("Native http init...");
                Thread thread  = new HttpNativeCollection();
                thread.setDaemon(true);
                thread.start();
                nativeHttpInit(ConfigModel.getInstance().isLogDebug() ? 1 : 0,context.getPackageName());
            }
        } catch (Throwable e) {
            CLog.e("Exception = ", e);
        }
    }

    public static native void nativeHttpInit(int isDebug,String appName);
}
