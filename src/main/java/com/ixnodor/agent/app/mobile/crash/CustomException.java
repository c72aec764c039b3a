/*
 * Records an exception reported by the app as a crash row in the local database without ending the
 * session. CrashUtil.joinStackTrace flattens the cause chain into an ExceBean. That text, together
 * with session, view, launch and package state, goes into an MCrashBean that
 * DataManager.insertToSqlite stores.
 */
package com.ixnodor.agent.app.mobile.crash;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.mobile.app.AppProcessor;
import com.ixnodor.agent.app.mobile.bean.MCrashBean;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.mobile.view.ViewProcessor;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.DeviceUtil;

public class CustomException {

    public static void setCustomException(String exceptionName, Throwable exception, String className, String methodName) {

        ExceBean ee = new ExceBean();
        CrashUtil.joinStackTrace(exception, ee);
        String lineNum = ee.getLineNum();
        // When the ExceBean has no line number, the first stack frame fills in line, class and
        // method, so the exception must be non-null with at least one frame.
        if(lineNum == null){
            StackTraceElement te = exception.getStackTrace()[0];
            ee.setLineNum(te.getLineNumber() + "");
            ee.setUserClassName(te.getClassName());
            ee.setUserMethodName(te.getMethodName());
        }

        String err = ee.getPrinter().toString();

        MCrashBean mtb = new MCrashBean();
        mtb.setClass_name(className);
        mtb.setMethod_name(methodName);
        mtb.setLineNum("");
        // A single timer reading fills collect time, timestamp and session end, so these three
        // values are equal.
        long currentTime = IxnodorTimer.getIxnodorTimeMilli();
        mtb.setCollect_time(currentTime);
        mtb.setTimestamp(currentTime);
        mtb.setSession_id(SessionProcessor.getInstance().getSessionId());
        mtb.setSession_start(SessionProcessor.getInstance().getSessionStartTime());
        mtb.setSession_end(currentTime);
        mtb.setSession_setup(SessionProcessor.getInstance().getSessionStartup());
        // Double quotes in the details become single quotes.
        mtb.setTrack_details(err == null ? "" : err.replace("\"", "'"));
        mtb.setCrash_name(exception.getClass().getName());
        mtb.setEvent_id(ViewManager.getCurrEventId());
        mtb.setView_id(ViewManager.getCurrViewId());
        mtb.setCrash_app_version(DeviceUtil.getAppVersion());
        mtb.setIs_launch(ViewManager.getAppIsLaunch());
        mtb.setIs_foreground(ViewProcessor.getForeground());
        mtb.setPackage_name(CWSDK.getAppContext().getPackageName());
        mtb.setWeb_url(H5Util.webUrl.equals("") ? "" : H5Util.webUrl);
        // The start id is set only while getAppIsLaunch is 1. Unlike FlutterCrash, this path sets
        // no crash type, requests no callback extras and leaves the session open.
        mtb.setStart_id(ViewManager.getAppIsLaunch() == 1 ? AppProcessor.getStartId() : "");

        DataManager.insertToSqlite(mtb);
    }
}
