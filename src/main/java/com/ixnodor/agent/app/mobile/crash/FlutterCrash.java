/*
 * Stores a crash reported from Flutter and closes the current session. The record is built from
 * the given stack, name, class and method plus session, view and launch state, and marked as crash
 * type 3. It goes through CrashUtil.extraCallBackMessage and then DataManager.insertToSqlite,
 * after which the session is finished and SPQuitView data is cleared.
 */
package com.ixnodor.agent.app.mobile.crash;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.config.SPQuitView;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.mobile.app.AppProcessor;
import com.ixnodor.agent.app.mobile.bean.MCrashBean;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.mobile.view.ViewProcessor;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.DeviceUtil;

/**
 * 用来处理 flutter 异常 stackTrace 数据
 */
public class FlutterCrash {

    public static void setFlutterCrashInfo(String stack, String crashName, String className, String methodName){

        MCrashBean mtb = new MCrashBean();
        mtb.setClass_name(className);
        mtb.setMethod_name(methodName);
        mtb.setLineNum("");
        // The timer is read separately for collect time, timestamp and session end, so these
        // values can differ slightly.
        mtb.setCollect_time(IxnodorTimer.getIxnodorTimeMilli());
        mtb.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
        mtb.setSession_id(SessionProcessor.getInstance().getSessionId());
        mtb.setSession_start(SessionProcessor.getInstance().getSessionStartTime());
        mtb.setSession_end(IxnodorTimer.getIxnodorTimeMilli());
        mtb.setSession_setup(SessionProcessor.getInstance().getSessionStartup());
        String trackDetails = stack == null ? "" : stack.replace("\"", "'");
        mtb.setTrack_details(trackDetails);
        mtb.setCrash_name(crashName);
        // Type 3 is set before the callback runs, so the callback receives it as the crash type.
        mtb.setCrash_type(3);
        mtb.setCrash_app_version(DeviceUtil.getAppVersion());
        mtb.setEvent_id(ViewManager.getCurrEventId());
        mtb.setView_id(ViewManager.getCurrViewId());
        mtb.setIs_launch(ViewManager.getAppIsLaunch());
        mtb.setIs_foreground(ViewProcessor.getForeground());
        mtb.setPackage_name(CWSDK.getAppContext().getPackageName());
        mtb.setWeb_url(H5Util.webUrl.equals("")? "":H5Util.webUrl);
        mtb.setStart_id(ViewManager.getAppIsLaunch()==1?AppProcessor.getStartId():"");
        CrashUtil.extraCallBackMessage(mtb);

        // A non-empty start id means a launch was still in progress, and it is ended with 1 before
        // the record is saved.
        if(!"".equals(mtb.getStart_id())){
            AppProcessor.appStartupEnded(1);
        }

        DataManager.insertToSqlite(mtb);
        // The session is finished and SPQuitView cleared only after the insert, so the stored
        // record keeps the session values read above.
        SessionProcessor.getInstance().finishSession(true);
        SPQuitView.getInstance(CWSDK.getAppContext()).clearSP();
    }

}
