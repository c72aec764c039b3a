/*
 * Caches one JavaScript text in its own private SharedPreferences file. saveToSP stores the given
 * string, and parse loads it into ConfigModel's JS string. The file is opened through initSP, and
 * writes commit synchronously. Both public methods log any failure and still return true.
 */
package com.ixnodor.agent.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.constant.SDKConst.SPConst;
import com.ixnodor.agent.app.log.CLog;

/**
 * 保存 js 文件内容。
 *
 */

public class SPJSCode {

    private static volatile SPJSCode instance = null;
    private Context mContext = null;
    private SharedPreferences sp = null;

    private SPJSCode(Context context) {
        // Stores the application context, so the singleton holds no Activity.
        this.mContext = context.getApplicationContext();
        initSP(mContext);
    }

    public static SPJSCode getInstance(Context context) {

        if (instance == null) {
            // Locks on SPConfig.class, the same monitor the other preference singletons use, so
            // their first creations run one at a time.
            synchronized (SPConfig.class) {
                if (instance == null) {
                    instance = new SPJSCode(context);
                }
            }
        }
        return instance;
    }

    /**
     * obj is ignored. When nothing is stored, ConfigModel's current JS string is left in place.
     */
    public boolean parse(Object obj) {
        return parseFromSP();
    }

    private void initSP(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(SPConst.SDK_SP_JSCODE, Context.MODE_PRIVATE);
        }
    }

    private boolean parseFromSP() {

        try {

            initSP(this.mContext);

            String code = sp.getString(SPConst.SDK_SP_JSCODE_STR, null);

            if (code != null) {
                ConfigModel.getInstance().setJsString(code);
            }
        } catch (Exception e) {
            CLog.e("SPJSCode parseFromPS Exception = ", e);
        }

        return true;
    }

    public boolean saveToSP(String code) {

        try {

            initSP(this.mContext);

            SharedPreferences.Editor editor = sp.edit();

            // SharedPreferences treats a null string as a removal, so saving null deletes the
            // entry and the next parse leaves ConfigModel unchanged.
            editor.putString(
                    SPConst.SDK_SP_JSCODE_STR,
                    code
            );

            editor.commit();
        } catch (Exception ex) {
            CLog.e("SPJSCode saveToSP Exception = ", ex);
        }
        return true;
    }
}
