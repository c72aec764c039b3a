/*
 * Starts crash capture and holds the one crash callback shared with CrashUtil. crashInit
 * constructs a JavaCrash object and then calls NativeCrash.init with the context. Flutter reports
 * are forwarded to FlutterCrash, and CrashUtil.extraCallBackMessage reads the stored callback.
 */
package com.ixnodor.agent.app.mobile.crash;

import android.content.Context;
import android.text.TextUtils;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.log.CLog;

import java.io.File;
import java.io.IOException;

public class CrashManager {
    /**
     * This stays null until setCrashHandleCallback is called; a later call replaces the earlier
     * callback, and null turns the extra crash messages off.
     */
    private static CWSDK.CrashHandleCallback crashHandleCallback;

    public static void crashInit(Context context) {
        initJavaCrash();
        NativeCrash.init(context);
    }

    private static void initJavaCrash() {
        new JavaCrash();
    }

    /**
     * Creates an empty file with this name in the app's internal files directory if it is missing.
     * The File is returned even when creation failed; null comes back when context is null or name
     * is empty.
     */
    public static File getInternalFilesDirectory(Context context, String name) {
        File appCacheDir = null;
        if (context != null && !TextUtils.isEmpty(name)) {
            appCacheDir = new File(context.getFilesDir(), name);
            if (!appCacheDir.exists()) {
                try {
                    appCacheDir.createNewFile();
                } catch (IOException e) {
                    CLog.e("create the new File fail ", appCacheDir.getPath());
                }
            }
        } else {
            CLog.e("context or fileName is null.");
        }

        return appCacheDir;
    }

    public static void setFlutterCrashInfo(String stack, String crashName, String className, String methodName){

        FlutterCrash.setFlutterCrashInfo(stack, crashName, className, methodName);
    }

    public static void setCrashHandleCallback(CWSDK.CrashHandleCallback crashHandleCallback){
        CrashManager.crashHandleCallback = crashHandleCallback;
    }

    public static CWSDK.CrashHandleCallback getCrashHandleCallback(){
        return crashHandleCallback;
    }

}
