/*
 * Records one timed event per call. insertCommonEvent stamps the calling thread and the current
 * view and event ids from ViewManager onto a new interaction bean, then hands it to DataManager.
 * It also keeps the bean in the shared list while the app is still loading or hot-starting. Any
 * Exception or Error raised along the way is logged and swallowed, so callers never see a failure.
 */
package com.ixnodor.agent.app.mobile.interaction;

import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.app.AppProcessor;
import com.ixnodor.agent.app.mobile.bean.MInteractionBean;
import com.ixnodor.agent.app.mobile.view.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps every recorded interaction in one static synchronized list shared by all callers and
 * threads; entries are only ever added here, never removed.
 */
public class InteractionManager {
    private static List<MInteractionBean> interactionInfo = Collections.synchronizedList(new ArrayList<MInteractionBean>());

    public static void insertCommonEvent(long start,long dur,String cname,String mname,String eventType){
        MInteractionBean me;
        try {
            me = new MInteractionBean();
            me.setStartTimeMilli(start);
            me.setDurationTimeMilli(dur);
            me.setClassName(cname);
            me.setMethodName(mname);
            Thread th = Thread.currentThread();
            me.setThreadID(th.getId());
            me.setThreadName(th.getName());
            // The thread type is true only for the thread whose id is 1.
            me.setThreadType(th.getId() == 1);
            me.setEventType(eventType);
            me.setViewClassName(ViewManager.getCurrViewName());
            me.setView_id(ViewManager.getCurrViewId());
            me.setEvent_id(ViewManager.getCurrEventId());
            DataManager.insert(me);
            // Every event goes to DataManager. The list only collects events raised before app
            // load ends, or at any time during a hot start.
            if (!AppProcessor.appLoadEnded||AppProcessor.appHotStart) {
                interactionInfo.add(me);
            }
        }catch (Exception ex){
            CLog.e("Exception = ",ex);
        }catch (Error e){
            CLog.e("Error = ",e);
        }
    }


    /**
     * Returns the live list, not a copy. Under the Collections.synchronizedList contract, a caller
     * that iterates it must hold the list's own lock.
     */
    public static List getInteractionInfo() {
        return interactionInfo;
    }
}
