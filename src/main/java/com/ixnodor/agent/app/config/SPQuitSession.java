/*
 * Records the last session snapshot in a private SharedPreferences file so that it survives the
 * process ending. The constructor opens the file and reads the stored text and time once into
 * fields. saveSP writes only to disk, so the getters keep returning what was read at creation
 * until the setters change it. clearSP empties the file without touching those fields.
 */
package com.ixnodor.agent.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.constant.SDKConst.SPConst;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MSessionBean;
import com.ixnodor.agent.app.util.IxnodorTimer;

public class SPQuitSession {

    private static volatile SPQuitSession instance = null;
    private Context mContext = null;
    private SharedPreferences sp = null;

    /**
     * An empty string and 0 mean that no snapshot was stored.
     */
    private String endSessionData = "";
    private long endTime = 0;

    private SPQuitSession(Context context) {
        this.mContext = context.getApplicationContext();
        initSP(this.mContext);
        parseFromSP();
    }

    public static SPQuitSession getInstance(Context context) {

        if (instance == null) {
            // Shares the SPConfig.class monitor with the other preference singletons.
            synchronized (SPConfig.class) {
                if (instance == null) {
                    instance = new SPQuitSession(context);
                }
            }
        }
        return instance;
    }

    private void initSP(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(SPConst.SDK_SP_END_SESSION, Context.MODE_PRIVATE);
        }
    }

    /**
     * Returns false and keeps the defaults when reading throws; the constructor does not check the
     * result.
     */
    private boolean parseFromSP() {

        try {
            endSessionData = sp.getString(SPConst.SDK_SP_END_SESSION_DATA, "");
            endTime = sp.getLong(SPConst.SDK_SP_END_SESSION_TIME, 0);
        } catch (Exception ex) {
            CLog.e("parseFromSP Exception = ", ex);
            return false;
        }

        return true;
    }

    public void saveSP(MSessionBean sessionBean) {

        // A null bean is ignored, so the previously stored snapshot stays.
        if (null == sessionBean) {
            return;
        }

        try {
            // Corrects the bean's times using the timer's sync state and offset first, so both the
            // stored text and the effective time use the corrected values.
            sessionBean.correctTime(
                    IxnodorTimer.isSynced(),
                    IxnodorTimer.getDiff()
            );

            SharedPreferences.Editor editor = sp.edit();

            editor.putString(
                    SPConst.SDK_SP_END_SESSION_DATA,
                    sessionBean.toString()
            );

            editor.putLong(
                    SPConst.SDK_SP_END_SESSION_TIME,
                    sessionBean.getEffectiveTime()
            );

            editor.commit();
        } catch (Exception ex) {
            CLog.e("saveSP Exception = ", ex);
        }
    }

    public void clearSP() {
        // Removes every key in the file, data and time alike, with a synchronous commit.
        sp.edit().clear().commit();
    }

    public String getEndSessionData() {
        return endSessionData;
    }

    public void setEndSessionData(String endSessionData) {
        this.endSessionData = endSessionData;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
