package com.ixnodor.agent.app.mobile.crash;

import android.content.Context;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.util.DeviceUtil;

import java.io.File;

/**
 * Native crash capture through libIxnodorCrash. It starts only when the library was loaded and
 * crash collection is on, and only once per process.
 */
public class NativeCrash {
    private static volatile boolean nativeCrashEnable = false;
    private static volatile boolean inited = false;

    public static void setNativeCrashEnable(boolean enable) {
        nativeCrashEnable = enable;
    }

    public static synchronized void init(Context context) {
        if (inited || !nativeCrashEnable || !ConfigModel.getInstance().isCollect(CollectionType.CRASH_TYPE)) {
            return;
        }
        File logDir = new File(context.getFilesDir(), "ixnodor_native_crash");
        logDir.mkdirs();
        int r = NativeHandler.getInstance().initialize(context, ConfigModel.getInstance().getAppKey(),
                DeviceUtil.getAppVersion(), logDir.getAbsolutePath(), true, true,
                50, 50, 200, false, false, true, true, true, 10, null);
        inited = r == 0;
        CLog.i("NativeCrash init = [%s]", r);
    }
}
