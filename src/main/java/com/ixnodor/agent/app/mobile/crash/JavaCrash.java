/*
 * Installs a process-wide default uncaught-exception handler when the object is constructed, and
 * keeps whatever handler was installed before so it can pass the crash on. When a throwable goes
 * uncaught, the handler builds an MCrashBean from the throwable's stack (formatted by CrashUtil)
 * and from the current session, view, app and H5 state. It stores the record in SQLite, clears the
 * temporary SharedPreferences data and finishes the session, then gives the throwable to the
 * previous handler. Any exception raised while recording is swallowed, so the handoff to the
 * previous handler always happens.
 */
package com.ixnodor.agent.app.mobile.crash;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.config.SPQuitView;
import com.ixnodor.agent.app.constant.CollectionType;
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

/**
 * desc  : Java层面抛出的常规异常类的信息
 */

public class JavaCrash {

    /**
     * Constructing the object is the whole setup, and each construction wraps the handler that is
     * current at that moment.
     */
    public JavaCrash() {
        handleJavaException();
    }



    private void handleJavaException() {
        // Read before the replacement so the new handler can forward to it; it is null when no
        // default handler was set, and then nothing is forwarded.
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        CLog.i("oldHandler = [%s]", oldHandler);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                CLog.i("Java Crash enter.");

                try {
                    // When crash collection is off, no crash record is written, but the
                    // session is still closed so it ends at the crash.
                    if (!ConfigModel.getInstance().isCollect(CollectionType.CRASH_TYPE)) {
                        SessionProcessor.getInstance().finishSession(true);
                    } else {
                        ExceBean ee = new ExceBean();
                        CLog.i("Java Crash begin...");
                        // joinStackTrace fills ee with the printed stack and, when it finds one,
                        // the user-code class, method and line.
                        CrashUtil.joinStackTrace(ex, ee);
                        // If no line number was found, the top frame of the throwable becomes the
                        // crash location. An empty stack trace makes the [0] index throw, so no
                        // record is written, but the old handler still runs.
                        if (ee.getLineNum() == null) {
                            StackTraceElement first = ex.getStackTrace()[0];
                            ee.setLineNum("" + first.getLineNumber());
                            ee.setUserClassName(first.getClassName());// 为异常点定位
                            ee.setUserMethodName(first.getMethodName());
                        }
                        // Frames in the printed stack are separated by "||", which is why the
                        // debug log swaps that separator for line breaks.
                        String stack = ee.getPrinter().toString();
                        MCrashBean mtb = new MCrashBean();
                        if (CLog.isDebug()) {
                            CLog.e("Java Crash Stack = \r\n%s", stack.replace("||", "\r\n"));
                        }
                        mtb.setClass_name(ee.getUserClassName());
                        mtb.setMethod_name(ee.getUserMethodName());
                        mtb.setLineNum(ee.getLineNum());
                        // A single clock read is used as collect time, timestamp and session end,
                        // so all three carry the same value.
                        long collTime = IxnodorTimer.getIxnodorTimeMilli();
                        mtb.setCollect_time(collTime);
                        mtb.setTimestamp(collTime);
                        mtb.setSession_id(SessionProcessor.getInstance().getSessionId());
                        mtb.setSession_start(SessionProcessor.getInstance().getSessionStartTime());
                        mtb.setSession_end(collTime);
                        mtb.setSession_setup(SessionProcessor.getInstance().getSessionStartup());
                        // Double quotes in the stored stack text are turned into single quotes.
                        mtb.setTrack_details(stack == null ? "" : stack.replace("\"", "'"));
                        ex.getClass().getName();
                        mtb.setCrash_name(ex.getClass().getName());
                        mtb.setEvent_id(ViewManager.getCurrEventId());
                        mtb.setView_id(ViewManager.getCurrViewId());
                        mtb.setCrash_app_version(DeviceUtil.getAppVersion());
                        mtb.setIs_launch(ViewManager.getAppIsLaunch());
                        mtb.setIs_foreground(ViewProcessor.getForeground());
                        mtb.setPackage_name(CWSDK.getAppContext().getPackageName());
                        mtb.setWeb_url(H5Util.webUrl.equals("") ? "" : H5Util.webUrl);
                        // The start id is filled only when ViewManager.getAppIsLaunch() returns 1;
                        // otherwise it is empty, and the startup-ended call below is skipped.
                        mtb.setStart_id(ViewManager.getAppIsLaunch()== 1?AppProcessor.getStartId():"");
                        // Runs after every field is set and before the bean is saved.
                        CrashUtil.extraCallBackMessage(mtb);
                        if(!"".equals(mtb.getStart_id())) {
                            AppProcessor.appStartupEnded(1);
                        }
                        // Saved before finishSession, so an exception while finishing the session
                        // does not lose the record.
                        DataManager.insertToSqlite(mtb);

                        //清除临时参数文件
                        SPQuitView.getInstance(CWSDK.getAppContext()).clearSP();


                        SessionProcessor.getInstance().finishSession(true);
                    }
                } catch (Exception e) {
                    // ignored so the previous handler still runs
                }

                // call the old handler to handle the java exception.
                if (oldHandler != null) {
                    // Forwarding comes last so the record is already stored before the previous
                    // handler acts on the crash.
                    oldHandler.uncaughtException(thread, ex);
                }
            }
        });
    }
}
