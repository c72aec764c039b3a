/*
 * Bridges a native crash-capture library to the agent's crash records. initialize passes device
 * facts, app identity and dump options to the native init call, and reduces its outcome to 0 or 3.
 * The native side later calls crashCallback with the path of a log file it wrote. The callback
 * reads that log into key/value pairs, takes a Java stack from the log or from the live thread
 * named in it, and builds a type-2 MCrashBean with session, view and app state. It then saves the
 * record, clears temporary preferences, finishes the session and deletes the log.
 */
package com.ixnodor.agent.app.mobile.crash;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.config.SPQuitView;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.constant.CrashConst;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.app.AppProcessor;
import com.ixnodor.agent.app.mobile.bean.MCrashBean;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.mobile.view.ViewProcessor;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.DeviceUtil;
import com.ixnodor.agent.app.util.StringUtil;

import java.util.Map;

public class NativeHandler {
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final NativeHandler instance = new NativeHandler();

    /**
     * Holds the same rethrow flag that initialize hands to the native layer.
     */
    private boolean crashRethrow;
    private Context ctx;

    /**
     * Marks the start of a section header in the stored track text; LINE separates lines, e.g.
     * "&&Java Stack||at ...||".
     */
    private static String START_PRE = "&&";
    private static String LINE = "||";

    private NativeHandler() {
    }

    /**
     * 获取NativeHandler单例对象
     *
     * @return NativeHandler单例对象
     */
    public static NativeHandler getInstance() {
        return instance;
    }

    /**
     * 加载配置文件中参数信息，调用nativeInit方法将native层的so库与java联系起来
     *
     * @param ctx Application上下文
     * @return 0（初始化成功） or 3（初始化失败）
     */
    int initialize(Context ctx, String appId, String appVersion, String nativeLogDir,
                          boolean crashEnable,
                          boolean crashRethrow,
                          int crashLogcatSystemLines,
                          int crashLogcatEventsLines,
                          int crashLogcatMainLines,
                          boolean crashDumpElfHash,
                          boolean crashDumpMap,
                          boolean crashDumpFds,
                          boolean crashDumpNetworkInfo,
                          boolean crashDumpAllThreads,
                          int crashDumpAllThreadsCountMax,
                          String[] crashDumpAllThreadsWhiteList) {
        // Context and rethrow flag are stored before the native call, so they are set even when
        // initialization fails.
        this.ctx = ctx;

        this.crashRethrow = crashRethrow;
        try {
            // The arguments are positional and must stay in the same order as the native
            // ixnodorNativeInit declaration; the debug flag is sent as 1 or 0 from the config.
            int r = ixnodorNativeInit(ConfigModel.getInstance().isLogDebug() ? 1 : 0,
                    Build.VERSION.SDK_INT,
                    Build.VERSION.RELEASE,
                    DeviceUtil.getCpuArch(),
                    Build.MANUFACTURER,
                    Build.BRAND,
                    DeviceUtil.getDeviceVersion(),
                    Build.FINGERPRINT,
                    appId,
                    appVersion,
                    ctx.getApplicationInfo().nativeLibraryDir,
                    nativeLogDir,
                    crashEnable,
                    crashRethrow,
                    crashLogcatSystemLines,
                    crashLogcatEventsLines,
                    crashLogcatMainLines,
                    crashDumpElfHash,
                    crashDumpMap,
                    crashDumpFds,
                    crashDumpNetworkInfo,
                    crashDumpAllThreads,
                    crashDumpAllThreadsCountMax,
                    crashDumpAllThreadsWhiteList);
            // Any non-zero native result is collapsed to 3, so callers only tell success (0) from
            // failure (3).
            if(0 != r) {
                return 3;
            }
        } catch (Throwable t) {
            // Catching Throwable also covers UnsatisfiedLinkError, which is thrown when the native
            // library is not loaded.
            return 3;
        }
        return 0;
    }

    /**
     * 原生层调用栈信息存放至数据库并通过Java方法回调
     *
     * @param logPath        调用栈存放的路径
     * @param emergency      noused
     * @param dumpJavaStacktrace   noused
     * @param isMainThread   noused
     * @param threadName     noused
     */
    @SuppressWarnings("unused")
    // This function is called from the C++ code.
    private static void crashCallback(String logPath, String emergency, boolean dumpJavaStacktrace,
                                      boolean isMainThread, String threadName) {
        // Only logPath is used; the other arguments from the native side are ignored.
        CLog.i("log path = [%s]", logPath);

        try {
            //check if the collect is allowed
            if(!ConfigModel.getInstance().isCollect(CollectionType.CRASH_TYPE)
                    || StringUtil.isEmpty(logPath)) {
                // Returning here skips deleting the log and, unlike the Java handler, does not
                // finish the session when collection is off.
                return;
            }
            // read the log file
            Map<String, String> crashInfo = CrashUtil.fileRead(logPath);
            //get the backtrace
            String cStack = crashInfo.get(CrashConst.NDK_STACK);
            //get the crash name
            String cStackName = crashInfo.get(CrashConst.SIGNAL);
            String javaThreadStack = crashInfo.get(CrashConst.JAVA_STACK);
            // If the log has no Java stack, the Java thread named in the log is looked up among
            // live threads instead. That stack is captured when this callback runs, not at the
            // moment of the crash.
            if(javaThreadStack==null || javaThreadStack.equals("")){
                String jThreadName = crashInfo.get(CrashConst.THREAD_NAME);
                javaThreadStack = getJavaThreadStack(jThreadName);
            }
            if(CLog.isDebug()) {
                // Debug only: a log without a "backtrace:" key has no NDK stack to print.
                CLog.e("Java Thread Stack = \r\n%s", javaThreadStack.replace("||", "\r\n"));
                CLog.e("NDK Stack info = \r\n%s", cStack == null ? "" : cStack.replace("||", "\r\n"));
            }

            // encapsulate the crash message
            MCrashBean mNativeCrash = new MCrashBean();
            // Type 2 marks the record as a native crash.
            mNativeCrash.setCrash_type(2);
            mNativeCrash.setCpu_arch(DeviceUtil.getCpuArch());
            mNativeCrash.setCrash_name(cStackName);
            mNativeCrash.setCrash_app_version(DeviceUtil.getAppVersion());
            String ndktrack = "";
            // With cStack "A||B" the stored native track is "&&native stacktrace:||A||B"; a null
            // or empty backtrace stores "".
            if(cStack!=null && !cStack.equals("")) {
                ndktrack = START_PRE + "native stacktrace:" + LINE + cStack;
            }
            mNativeCrash.setNative_track(ndktrack);
            String javatrack = "";
            // javaThreadStack is "" rather than null when no thread matched, so the track stays
            // empty in that case.
            if(javaThreadStack!=null && !javaThreadStack.equals("")) {
                javatrack = START_PRE + "Java Stack" + LINE + javaThreadStack;
            }
            mNativeCrash.setTrack_details(javatrack);
            // Each time field comes from its own clock read, so collect time, timestamp and
            // session end may differ by a few milliseconds.
            mNativeCrash.setCollect_time(IxnodorTimer.getIxnodorTimeMilli());
            mNativeCrash.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
            mNativeCrash.setSession_id(SessionProcessor.getInstance().getSessionId());
            mNativeCrash.setSession_setup(SessionProcessor.getInstance().getSessionStartup());
            mNativeCrash.setSession_start(SessionProcessor.getInstance().getSessionStartTime());
            mNativeCrash.setSession_end(IxnodorTimer.getIxnodorTimeMilli());
            mNativeCrash.setEvent_id(ViewManager.getCurrEventId());
            mNativeCrash.setView_id(ViewManager.getCurrViewId());
            mNativeCrash.setIs_launch(ViewManager.getAppIsLaunch());
            mNativeCrash.setIs_foreground(ViewProcessor.getForeground());
            mNativeCrash.setPackage_name(CWSDK.getAppContext().getPackageName());
            mNativeCrash.setWeb_url(H5Util.webUrl.equals("") ? "" : H5Util.webUrl);
            // As in the Java handler, the start id is set only when getAppIsLaunch() returns 1,
            // and a non-empty id ends the startup phase.
            mNativeCrash.setStart_id(ViewManager.getAppIsLaunch()== 1?AppProcessor.getStartId():"");
            // extra call back message
            CrashUtil.extraCallBackMessage(mNativeCrash);
            if(!"".equals(mNativeCrash.getStart_id())) {
                AppProcessor.appStartupEnded(1);
            }
            //save in the sqlite
            DataManager.insertToSqlite(mNativeCrash);

            //清除临时参数文件
            SPQuitView.getInstance(CWSDK.getAppContext()).clearSP();

            SessionProcessor.getInstance().finishSession(true);
            // delete the log file
            CrashUtil.deleteFile(logPath);
        } catch (Exception ex) {
            CLog.e("NativeStack Exception = ", ex);
        }
    }

    /**
     * 获取java Thread Stack
     * @param tname 线程名称
     * @return String java Thread Stack
     */
    public static String getJavaThreadStack(String tname){
        // Returns "" when nothing matches, when tname is null (the equals checks are then false),
        // or when any exception occurs.
        try {
            String pkgName = CWSDK.getAppContext().getPackageName();
            // A thread name equal to the package name is taken to mean the main thread, whose
            // stack is read from the main Looper's thread.
            if(pkgName.equals(tname)) {
                String stacks = printStackTrace(Looper.getMainLooper().getThread().getStackTrace());
                return stacks;
            }
            // Otherwise the first live thread whose name equals tname supplies the stack.
            Map<Thread, StackTraceElement[]> allThreadMap = Thread.getAllStackTraces();
            for (Map.Entry<Thread,StackTraceElement[]> entry:allThreadMap.entrySet()) {
                if(entry.getKey().getName().equals(tname)){
                    String stacks = printStackTrace(entry.getValue());
                    return stacks;
                }
            }
        } catch (Exception ex) {
            CLog.e("JavaStack Exception = ", ex);
        }
        return "";
    }

    // Leading "java." frames are skipped until the first other frame.
    private static String printStackTrace(StackTraceElement[] ste) {
        // Each kept frame is written as "at <frame>||".
        StringBuffer sb = new StringBuffer();
        boolean bl = false;
        for (int i = 0; i < ste.length; i++) {
            if (!bl){
                // For frames [java.lang.Thread.sleep, app.Worker.run, java.lang.Thread.run] the
                // result is "at app.Worker.run||at java.lang.Thread.run||". Once one non-"java."
                // frame is kept, every later frame is kept as well.
                if (!ste[i].toString().startsWith("java.")){
                    sb.append("at "+ste[i].toString()+LINE);
                    bl = true;
                }
            } else {
                sb.append("at "+ste[i].toString()+LINE);
            }
        }
        return sb.toString();
    }

    /**
     * so库初始化
     *
     * @param debug
     * int类型调试日志开关：1（开启） or 0（关闭）
     * @param v1
     * int类型Build.VERSION.SDK_INT
     * @param v2
     * String类型Build.VERSION.RELEASE
     * @param cpuArch
     * String类型cpuArchitecture
     * @param ro1
     * String类型Build.MANUFACTURER
     * @param ro2
     * String类型Build.BRAND
     * @param ro3
     * String类型设备版本
     * @param ro4
     * String类型Build.FINGERPRINT
     * @param appKey
     * String类型appId
     * @param appVersion
     * String类型应用版本号
     * @param apkSoPath
     * String类型ApplicationInfo.nativeLibraryDir
     * @param fileDir
     * String类型日志目录
     * @param crashEnable
     * boolean类型
     * @param crashRethrow
     * boolean类型
     * @param crashLogcatSystemLines
     * int类型
     * @param crashLogcatEventsLines
     * int类型
     * @param crashLogcatMainLines
     * int类型
     * @param crashDumpElfHash
     * boolean类型
     * @param crashDumpMap
     * boolean类型
     * @param crashDumpFds
     * boolean类型
     * @param crashDumpNetworkInfo
     * boolean类型
     * @param crashDumpAllThreads
     * boolean类型
     * @param crashDumpAllThreadsCountMax
     * int类型
     * @param crashDumpAllThreadsWhiteList
     * String[]类型
     * @return int 表示so库初始化的结果，0表示初始化成功
     */
    private static native int ixnodorNativeInit(
            int debug,
            int v1,
            String v2,
            String cpuArch,
            String ro1,
            String ro2,
            String ro3,
            String ro4,
            String appKey,
            String appVersion,
            String apkSoPath,
            String fileDir,
            boolean crashEnable,
            boolean crashRethrow,
            int crashLogcatSystemLines,
            int crashLogcatEventsLines,
            int crashLogcatMainLines,
            boolean crashDumpElfHash,
            boolean crashDumpMap,
            boolean crashDumpFds,
            boolean crashDumpNetworkInfo,
            boolean crashDumpAllThreads,
            int crashDumpAllThreadsCountMax,
            String[] crashDumpAllThreadsWhiteList
    );

    /**
     * 此方法为native方法，通知native层发生了Java崩溃
     */
    private static native void nativeNotifyJavaCrashed();

    /**
     * 此方法为native方法，测试
     * @param type
     * Native的类型
     */
    public static native void nativeTestCrash(int type);


}
