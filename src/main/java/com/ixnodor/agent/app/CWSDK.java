package com.ixnodor.agent.app;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ixnodor.agent.app.config.ConfManager;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.config.ConfigOption;
import com.ixnodor.agent.app.config.JSCodeWorker;
import com.ixnodor.agent.app.config.SPConfig;
import com.ixnodor.agent.app.config.ServerCdnWorker;
import com.ixnodor.agent.app.config.ServerConfigWorker;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.db.DBManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.anr.AnrListener;
import com.ixnodor.agent.app.mobile.anr.AnrManager;
import com.ixnodor.agent.app.mobile.app.AppProcessor;
import com.ixnodor.agent.app.mobile.bean.MEventBean;
import com.ixnodor.agent.app.mobile.crash.CrashManager;
import com.ixnodor.agent.app.mobile.crash.CustomException;
import com.ixnodor.agent.app.mobile.crash.NativeCrash;
import com.ixnodor.agent.app.mobile.http.NativeHttpHandler;
import com.ixnodor.agent.app.mobile.http.NativeHttpManager;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.EventProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.CpuMemMonitor;
import com.ixnodor.agent.app.util.DeviceUtil;
import com.ixnodor.agent.app.util.FpsMonitor;
import com.ixnodor.agent.app.util.StringUtil;

import java.util.Map;

/**
 * CWSDK StartUp Class
 *
 */
public class CWSDK {

    private static volatile Context appContext = null;
    //Flag of SDK whether running.
    private static volatile boolean sdkInited = false;

    private static volatile ConfigOption configOption;

    /**
     * Whether Already Inited.
     *
     * @return true or false.
     */
    public static boolean isSdkInited() {
        return sdkInited;
    }

    //Load native crash and http libraries.
    static {
        try {
            System.loadLibrary("IxnodorCrash");
            NativeCrash.setNativeCrashEnable(true);
            Log.i("[IXNODOR]", "NativeCrash Load so Success.");
        } catch (Throwable t) {
            NativeCrash.setNativeCrashEnable(false);
            Log.e("[IXNODOR]", "NativeCrash so could not found.");
        }
        try {
            System.loadLibrary("IxnodorHttp");
            NativeHttpManager.setNativeHttpLoaded(true);
            Log.i("[IXNODOR]", "NativeHttp Load so Success.");
        } catch (Throwable t) {
            NativeHttpManager.setNativeHttpLoaded(false);
            Log.e("[IXNODOR]", "NativeHttp so could not found.");
        }
    }

    /**
     * Construct.
     */
    private CWSDK() {
    }

    /**
     * app key and domain
     *
     * @param appKey application key
     * @param domain domain
     * @return CWSDK
     */
    public static CWSDK withAppKey(String appKey, String domain) {
        // The shared option is created lazily and reused, so a second withAppKey call overwrites
        // the key and domain on the same object instead of starting from defaults.
        if (null == configOption) {
            configOption = new ConfigOption();
        }
        configOption.setAppKey(appKey);
        configOption.setDomain(domain);
        return new CWSDK();
    }

    /**
     * app key
     *
     * @param appKey application key
     * @return CWSDK
     */
    public static CWSDK withAppKey(String appKey) {
        if (null == configOption) {
            configOption = new ConfigOption();
        }
        configOption.setAppKey(appKey);
        return new CWSDK();
    }

    /**
     * Logging
     *
     * @param isOpen logging
     * @return CWSDK
     */
    public CWSDK enableLogging(boolean isOpen) {
        configOption.setDebug(isOpen);
        return this;
    }

    /**
     * is support modify domain and app key
     *
     * @param isSupport true / false
     * @return CWSDK
     */
    public CWSDK isSupportModifyDomain(boolean isSupport) {
        configOption.setSupportModifyDomain(isSupport);
        return this;
    }

    /**
     * @param option Input other config option.
     * @return CWSDK
     */
    public CWSDK setConfigOption(ConfigOption option) {
        // The key, domain, debug and modify-domain values already set through the builder are
        // copied onto the passed option, so a later setConfigOption call does not drop them. A
        // null argument leaves the current option as it is.
        if (null != configOption && null != option) {
            option.setAppKey(configOption.getAppKey());
            option.setDomain(configOption.getDomain());
            option.setDebug(configOption.isDebug());
            option.setSupportModifyDomain(configOption.isSupportModifyDomain());
            configOption = option;
        }
        return this;
    }

    /**
     * Never returns null: it creates an empty option when none has been set yet.
     */
    public static ConfigOption getConfigOption() {
        if (null == configOption) {
            configOption = new ConfigOption();
        }
        return configOption;
    }

    /**
     * Get application context of android device.
     *
     * @return Application Context
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Start Application
     *
     * @param context Application Context
     */
    public synchronized void start(Context context) {
        // A second start() only logs and returns; start is synchronized, so two racing calls
        // cannot both pass this check and spawn duplicate workers.
        if (sdkInited) {
            Log.d("IXNODOR", "CWSDK is alreadly running!");
            return;
        }
        long initTimeStart = System.currentTimeMillis();

        // Only the application context is kept, so the static reference does not hold an Activity
        // alive after it is destroyed.
        appContext = context.getApplicationContext();
        //Init Config.
        ConfManager.configInit(appContext, configOption);
        //Init Timer Check,Must
        IxnodorTimer.syncTimeCheck();
        //Log SDK Version Number.
        CLog.i("CWSDK Version = [%s]", "2.5.1");
        //Log Application Context Name,Use For Name Function Trace.
        CLog.i("Context Class = [%s]", context.getClass().getName());
        //Init Database
        DBManager.initDB(appContext);
        ////Init Device Info With Start Init.
        DeviceUtil.deviceInit(appContext);
        //Init Server Config Obtain Thread.
        ServerConfigWorker serverConfigWorker = new ServerConfigWorker(
                "CWSDK-Config-Worker", appContext);
        serverConfigWorker.start();

        //Init All Manage.
        if (ConfigModel.getInstance().isOpenAll()) {
            //Init Client CDN SDK Address.
            ServerCdnWorker serverCdnWorker = new ServerCdnWorker(
                "CWSDK-CDN-Worker", appContext);
            serverCdnWorker.start();
            // JS Patch Init
            if (ConfigModel.getInstance().getJsCodeType() == 1) {
                JSCodeWorker js = new JSCodeWorker("CWSDK-JSCode-Worker");
                js.setPostDelayTime(500);
                js.start();
            }
            ///Init CPU,Memory Monitor Thread.
            CpuMemMonitor perf = new CpuMemMonitor("CWSDK-CPU-Monitor");
            perf.setPostDelayTime(1000);
            perf.start();
            //Init Fps, Open filed.
            if (ConfigModel.getInstance().isOpenFps()) {
                FpsMonitor.fpsStart();
            }
        }
        //Init Data Processor Worker.
        DataManager.dataManagerInit(appContext);
        //Init All Manager, Processor.
        if (ConfigModel.getInstance().isOpenAll()) {
            //Init Send Session Quit Data before End with Session ID.
            SessionProcessor.getInstance().initSendQuitSessionData(appContext);
            //Init Crash Catch Processor.
            CrashManager.crashInit(appContext);
            //Init Net Work Handler Manager.
            NativeHttpHandler.httpInit(appContext);
            //Init Anr Manager
            AnrManager.anrInit(appContext);
            //Init Activity Traverse and View Binding Processor
            AppProcessor.registerActivityLifecycle(appContext, true);
        }
        //Init Stop Time
        long initTimeEnd = System.currentTimeMillis();
        CLog.i("Init duration = [%s]ms", (initTimeEnd - initTimeStart));

        //Flag SDK has bean init.
        sdkInited = true;
        CLog.i("CWSDK Init Success.");


        /**
         * send (app_start) startup event
         */

        if (ConfigModel.getInstance().isOpenAll()) {
            MEventBean customEventBean = new MEventBean();
            customEventBean.setEvent_type("Startup");
            //Event Timestamp
            customEventBean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
            //TargetName
            customEventBean.setTarget_name("StartupPage");
            //CustomTagEvent Field
            customEventBean.setEvent_tag("Startup");
            //Action Title
            customEventBean.setAction_title("StartupPage");
            //Action Name
            customEventBean.setAction_name("StartupPage");
            //Unique ID
            String eventid = StringUtil.getUniqueID();
            customEventBean.setEvent_id(eventid);
            customEventBean.setSession_id(SessionProcessor.getInstance().getSessionId());

            // Marks the startup event as the current event so that records produced next can refer
            // to its id.
            ViewManager.setCurrEventInfo(eventid, "Startup");

            DataManager.insert(customEventBean);
        }
    }

    /**
     * messaging device id
     *
     * @param deviceId deviceId
     */
    public static void setDeviceId(String deviceId) {
        DeviceUtil.setDeviceId(deviceId);
    }

    /**
     * messaging channel code
     *
     * @param channelCode channel code
     */
    public static void setChannel(String channelCode) {
        DeviceUtil.setCodeChannel(channelCode);
    }

    /**
     * set domain and app key
     *
     * @param domain domain
     * @param appKey appKey
     */
    public static boolean setDomainAndAppKey(String domain, String appKey) {
        // Only logs a warning; it goes on and passes the possibly null context to SPConfig.
        if (getAppContext() == null) {
            Log.w("[IXNODOR]", "SDK未初始化~");
        }
        // Decided by ConfigModel, which is filled from the option given at start().
        if (ConfigModel.getInstance().isSupportModifyDomain()) {
            return SPConfig.getInstance(getAppContext()).saveDomainAndAppKey(domain, appKey);
        } else {
            CLog.w("Domain 和 appkey 不支持动态设置, 初始化方法（"
                    + "CWSDK.withAppKey(appkey, domain).isSupportModifyDomain(true).start(context);）时需调用isSupportModifyDomain(true).");
            return false;
        }
    }

    /**
     * 自定义异常
     *
     * @param exceptionName 异常名字
     * @param throwable      异常
     * @param className     类名
     * @param methodName    方法名
     */
    public static void setCustomException(String exceptionName, Throwable throwable, String className, String methodName) {
        CustomException.setCustomException(exceptionName, throwable, className, methodName);
    }

    /**
     * @param methodName method name
     * @param actionName action name
     */
    public static void setCustomEvent(String methodName, String actionName) {
        EventProcessor.setCustomEvent(methodName, actionName);
    }

    /**
     * @param methodName method name
     * @param actionName action name
     * @param targetName target name
     */
    public static void setCustomEvent(String methodName, String actionName, String targetName) {
        EventProcessor.setCustomEvent(methodName, actionName, targetName);
    }

    /**
     * setUserInfo
     *
     * @param userId  userId
     * @param userMap extra
     */
    @Deprecated
    public static void setUserInfo(String userId, Map<String, String> userMap) {
        UserInfoSendWorker.setCustomUserInfo(userId, userMap);
    }

    /**
     * setUserInfo
     *
     * @param userId userId
     */
    public static void setUserInfo(String userId) {
        UserInfoSendWorker.setCustomUserInfo(userId, null);
    }

    /**
     * 设置错误处理监听接口,用于实现在错误报告之前,也可以实现自定义上传，错误参数。如果没有使用这个类的需求,可以不写这段代码
     *
     * @param callback 错误处理监听接口
     */
    public static void setCrashHandleCallback(CrashHandleCallback callback) {
        CrashManager.setCrashHandleCallback(callback);
    }

    /**
     * Forwards the view and id to ViewManager.
     */
    public static void setViewId(View view, String id) {
        ViewManager.setViewId(view, id);
    }

    /**
     * setAnrHandleCallback
     *
     * @param callback callback class.
     */
    public static void setAnrHandleCallback(AnrHandleCallback callback) {
        AnrListener.setAnrHandleCallback(callback);
    }

    /**
     * Crash Handle Callback Started.
     */
    public static abstract class CrashHandleCallback {
        /**
         * onCrashHandleStart
         *
         * @param tag        crash tag
         * @param message    message
         * @param crashStack stack
         * @return map
         */
        public synchronized Map<String, String> onCrashHandleStart(int tag, String message, String crashStack) {
            // Default returns null; subclasses override this to attach extra crash data.
            return null;
        }

        /**
         * onCrashHandleStart
         *
         * @param tag        crash tag
         * @param message    message
         * @param crashStack stack
         * @return string
         */
        public synchronized String onCrashHandleStart2GetExtraDatas(
                int tag,
                String message,
                String crashStack) {
            return null;
        }
    }

    /**
     * AnrHandleCallback.
     */
    public abstract static class AnrHandleCallback {
        /**
         * onAnrHandleExtraData
         *
         * @return map
         */
        public Map<String, String> onAnrHandleExtraData() {
            // Default returns null, meaning no extra data is attached to the ANR report.
            return null;
        }
    }
}
