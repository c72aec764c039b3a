/*
 * Keeps the last view snapshot in a private SharedPreferences file so that it outlives the
 * process. The constructor opens the file and reads the saved text and time once into fields.
 * saveSP writes only to disk, so getEndViewData and getEndTime keep the values read at creation
 * until a setter replaces them. clearSP wipes the file but leaves those fields alone.
 */
package com.ixnodor.agent.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.constant.SDKConst.SPConst;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MViewBean;
import com.ixnodor.agent.app.util.IxnodorTimer;

public class SPQuitView {

    private static volatile SPQuitView instance = null;
    private Context mContext = null;
    private SharedPreferences sp = null;

    /**
     * "" and 0 stand for no saved view.
     */
    private String endViewData = "";
    private long endTime = 0;

    private SPQuitView(Context context) {
        this.mContext = context.getApplicationContext();
        initSP(this.mContext);
        parseFromSP();
    }

    public static SPQuitView getInstance(Context context) {

        if (instance == null) {
            // Uses the same SPConfig.class monitor as the other preference singletons.
            synchronized (SPConfig.class) {
                if (instance == null) {
                    instance = new SPQuitView(context);
                }
            }
        }
        return instance;
    }

    private void initSP(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(SPConst.SDK_SP_END_VIEW, Context.MODE_PRIVATE);
        }
    }

    /**
     * On an exception it returns false and the fields keep their defaults; the constructor does
     * not check the result.
     */
    private boolean parseFromSP() {

        try {
            endViewData = sp.getString(SPConst.SDK_SP_END_VIEW_DATA, "");
            endTime = sp.getLong(SPConst.SDK_SP_END_VIEW_TIME, 0);
        } catch (Exception ex) {
            CLog.e("parseFromSP Exception = ", ex);
            return false;
        }

        return true;
    }

    public void saveSP(MViewBean viewBean) {

        // A null bean returns at once, leaving the previous snapshot on disk.
        if (null == viewBean) {
            return;
        }

        try {
            // The time correction runs before toString and getEffectiveTime, so both stored values
            // reflect the timer's sync state and offset.
            viewBean.correctTime(
                    IxnodorTimer.isSynced(),
                    IxnodorTimer.getDiff()
            );

            SharedPreferences.Editor editor = sp.edit();

            editor.putString(
                    SPConst.SDK_SP_END_VIEW_DATA,
                    viewBean.toString()
            );

            editor.putLong(
                    SPConst.SDK_SP_END_VIEW_TIME,
                    viewBean.getEffectiveTime()
            );

            editor.commit();
        } catch (Exception ex) {
            CLog.e("saveSP Exception = ", ex);
        }
    }

    public void clearSP() {
        // Clears both the data and the time keys in one synchronous commit.
        sp.edit().clear().commit();
    }

    public String getEndViewData() {
        return endViewData;
    }

    public void setEndViewData(String endViewData) {
        this.endViewData = endViewData;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
