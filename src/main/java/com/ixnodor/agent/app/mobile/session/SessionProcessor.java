/*
 * Tracks one app session through a lazily created singleton. The constructor runs sessionInit,
 * which sets an id and start time, raises the static isInit flag and stores a start record. Later
 * calls build end records from that start time. checkSessionEnd keeps a snapshot in SPQuitSession,
 * and initSendQuitSessionData moves any saved snapshot into the "session_infos" table.
 * finishSession writes the final end record and clears the snapshot. The end-side methods do
 * nothing while isInit is false.
 */
package com.ixnodor.agent.app.mobile.session;

import android.content.Context;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.config.SPQuitSession;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.db.DBManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MSessionBean;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

public class SessionProcessor {
    /**
     * Values stored as is_setup: a session begun after reset() records 0, and the first session
     * records 1.
     */
    private static final int STARTUP_RESTART = 0;
    private static final int STARTUP_START = 1;

    /**
     * Static and public, so it gates every instance method and can be changed from outside the
     * class.
     */
    public static volatile boolean isInit = false;

    private static Object lock = new Object();
    /**
     * Being volatile lets the double-checked lock in getInstance publish a fully constructed
     * object.
     */
    private static volatile SessionProcessor instance = null;

    private long startedMilli = 0;
    private int isStartup = STARTUP_START;

    private MSessionBean endSession;
    private String sessionId = "";

    private SessionProcessor() {
        sessionInit();
    }

    public static SessionProcessor getInstance() {
        if (instance == null) {
            synchronized (SessionProcessor.class) {
                if (instance == null) {
                    instance = new SessionProcessor();
                }
            }
        }
        return instance;
    }

    /**
     * When the clock is synced, the diff is subtracted from the local start time kept by
     * sessionInit. If the session has not started, the current time is used.
     */
    public long getSessionStartTime() {
        if (startedMilli > 0) {
            return IxnodorTimer.isSynced() ?
                    startedMilli - IxnodorTimer.getDiff() :
                    startedMilli;
        }
        return IxnodorTimer.isSynced() ?
                IxnodorTimer.getIxnodorTimeMilli() - IxnodorTimer.getDiff() :
                IxnodorTimer.getIxnodorTimeMilli();
    }


    public int getSessionStartup() {
        return isStartup;
    }

    public String getSessionId() {
        // sessionInit normally sets the id. If it is still empty, a new unique id is generated and
        // kept for later calls.
        if (sessionId.isEmpty()) {
            sessionId = StringUtil.getUniqueID();
        }
        return sessionId;
    }

    public void finishSession(boolean isDirectSqlite) {
        if(!isInit){
            return;
        }
        ViewManager.resetView();
        MSessionBean s = new MSessionBean();
        s.setSession_id(getSessionId());
        s.setIs_setup(isStartup);
        // The end record carries 0 as its start time and keeps the real start in sesStart, the
        // reverse of the start record written by sessionInit.
        s.setStartMilli(0);
        s.setEndMilli(IxnodorTimer.getIxnodorTimeMilli());
        s.setSesStart(startedMilli);
        s.setDuration(s.getEndMilli() - startedMilli);
        // A clock that moved back gives a negative span: a start of 10000 and a current time of
        // 9500 give -500, which is stored as duration 0 with end 10000.
        if (s.getDuration() <= 0) {
            s.setDuration(0);
            s.setEndMilli(startedMilli);
        }
        // isDirectSqlite picks DataManager.insertToSqlite instead of DataManager.insert.
        if (isDirectSqlite) {
            DataManager.insertToSqlite(s);
        } else {
            DataManager.insert(s);
        }
        SPQuitSession.getInstance(CWSDK.getAppContext().getApplicationContext()).clearSP();
        CLog.i("session finish ", s.getSession_id() + "session startTime:" + s.getStartMilli());
    }


    /**
     * 发送上一次的退出Session
     *
     * @param context
     */
    public void initSendQuitSessionData(Context context) {
        if(!isInit){
            return;
        }
        try {
            String session = SPQuitSession.getInstance(context.getApplicationContext()).getEndSessionData();
            // Only a non-empty saved string is inserted, stamped with the current time, and the
            // stored copy is cleared right after.
            if (!StringUtil.isEmpty(session)) {
                CLog.i("Pre Quit Session Data = [%s]", session);
                DBManager.insert(session, "session_infos", IxnodorTimer.getIxnodorTimeMilli());
                SPQuitSession.getInstance(context.getApplicationContext()).clearSP();
            }
        } catch (Exception ex) {
            CLog.e("InitSendQuitSessionData Exception = ", ex);
        }
    }

    public void checkSessionEnd(Context context) {
        if(!isInit){
            return;
        }
        try {
            // One bean is reused across calls, so each call refreshes it with the current id,
            // start and end time before saving it.
            if (endSession == null) {
                endSession = new MSessionBean();
            }
            endSession.setSession_id(getSessionId());
            endSession.setIs_setup(isStartup);
            endSession.setStartMilli(0);
            endSession.setSesStart(startedMilli);
            endSession.setEndMilli(IxnodorTimer.getIxnodorTimeMilli());
            endSession.setDuration(endSession.getEndMilli() - startedMilli);
            // The same negative-span clamp as finishSession: the duration becomes 0 and the end
            // time becomes the start time.
            if (endSession.getDuration() <= 0) {
                endSession.setDuration(0);
                endSession.setEndMilli(startedMilli);
            }
            SPQuitSession.getInstance(context.getApplicationContext()).saveSP(endSession);
        } catch (Exception ex) {
            CLog.e("checkSessionEnd Exception = ", ex);
        }
    }

    /**
     * Clears the init flag and the start time and marks the next session as a restart, so a later
     * sessionInit records is_setup 0 with a new id and start time.
     */
    private void reset() {
        isInit = false;
        startedMilli = 0;
        isStartup = STARTUP_RESTART;
    }


    /**
     * Runs only once until reset(). It generates a new id, stores the local start time, which
     * correctTime and getSessionStartTime shift by the clock diff, and records a start bean with
     * a zero end time and zero duration.
     */
    public void sessionInit() {
        if (!isInit) {
            CLog.i("session init.");
            sessionId = StringUtil.getUniqueID();
            long tMilli = IxnodorTimer.getIxnodorTimeMilli();
            startedMilli = tMilli;
            isInit = true;
            MSessionBean s = new MSessionBean();
            s.setIs_setup(isStartup);
            s.setSession_id(sessionId);
            s.setStartMilli(startedMilli);
            s.setSesStart(startedMilli);
            s.setEndMilli(0);
            s.setDuration(0);
            DataManager.insert(s);
        }
    }

}
