package com.ixnodor.agent.app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ixnodor.agent.app.log.CLog;

import java.io.File;

/**
 * Device and app facts read once by deviceInit, plus the live readings (memory, storage, network,
 * battery) taken at each call. Memory and storage sizes are in bytes.
 */
public class DeviceUtil {

    private static Context mContext;
    private static String appVersion = "";
    private static String appPackageName = "";
    private static String screen = "";
    private static String operator = "";
    private static int deviceType = 1;
    private static int osRoot = 0;
    private static String channel = "";
    private static String deviceId = null;
    private static volatile int isNew = 1;
    private static DeviceUUIDProcessor uuidProcessor;

    /**
     * Reads the device once, registers the battery/clock/network receiver and resolves the device
     * id; the database must be open before this runs.
     */
    public static void deviceInit(Context context) {
        mContext = context.getApplicationContext();
        try {
            appPackageName = mContext.getPackageName();
            appVersion = mContext.getPackageManager().getPackageInfo(appPackageName, 0).versionName;
        } catch (Exception e) {
            CLog.e("App version Exception = ", e);
        }
        try {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            screen = dm.widthPixels + "*" + dm.heightPixels;
            int size = mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            deviceType = size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 2 : 1;
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
        } catch (Exception e) {
            CLog.e("Device Exception = ", e);
        }
        for (String su : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(su).exists()) {
                osRoot = 1;
            }
        }
        BroadcastListener.broadcastListenerInit(mContext);
        uuidProcessor = new DeviceUUIDProcessor(mContext);
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getAppPackageName() {
        return appPackageName;
    }

    public static String getOs() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getCpuArch() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getOperator() {
        return operator;
    }

    public static String getScreen() {
        return screen;
    }

    /**
     * @return Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2)
     */
    public static int getOrientation() {
        return mContext == null ? 0 : mContext.getResources().getConfiguration().orientation;
    }

    /**
     * @return 1 phone, 2 tablet
     */
    public static int getDeviceType() {
        return deviceType;
    }

    public static int getOsRoot() {
        return osRoot;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setCodeChannel(String channelCode) {
        channel = channelCode == null ? "" : channelCode;
    }

    /**
     * An id given by the app replaces the generated device id.
     */
    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static String getDeviceUUID() {
        if (!StringUtil.isEmpty(deviceId)) {
            return deviceId;
        }
        return uuidProcessor == null ? "" : uuidProcessor.getDeviceUuid();
    }

    public static String getDeviceUUIDValue() {
        return uuidProcessor == null ? "" : uuidProcessor.getDeviceValue();
    }

    /**
     * 1 until the first batch of this run has been delivered.
     */
    public static int getIsNew() {
        return isNew;
    }

    public static void resetIsNew() {
        isNew = 0;
    }

    public static long getAvailableMemSize() {
        try {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return mi.availMem;
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getCurrAppMemUsed() {
        Runtime rt = Runtime.getRuntime();
        return rt.totalMemory() - rt.freeMemory();
    }

    public static long getAvailableInternalMemorySize() {
        return mContext == null ? 0 : mContext.getFilesDir().getUsableSpace();
    }

    public static String getSDPath(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static long getSDCardMemory() {
        String path = getSDPath(mContext);
        return path == null ? 0 : new File(path).getUsableSpace();
    }

    /**
     * @return "WIFI", "MOBILE" or "NONE"
     */
    public static String getAccess() {
        if (mContext == null) {
            return "NONE";
        }
        int status = NetworkUtil.getConnectivityStatus(mContext);
        if (status == 1) {
            return "WIFI";
        } else if (status == 2) {
            return "MOBILE";
        }
        return "NONE";
    }

    public static boolean isNetworkConnected() {
        return mContext != null && NetworkUtil.getConnectivityStatus(mContext) != 0;
    }

    public static int getDumpEnergy() {
        return BroadcastListener.getDumpEnergy();
    }
}
