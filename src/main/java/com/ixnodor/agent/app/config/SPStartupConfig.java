/*
 * Records in private shared preferences whether the app has started before. One process-wide
 * instance reads the stored counter once, when it is constructed. isFirstStartup reports that
 * value, and saveToSP stores a nonzero marker so that later processes read a nonzero count.
 */
package com.ixnodor.agent.app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixnodor.agent.app.constant.SDKConst.SPConst;
import com.ixnodor.agent.app.log.CLog;

public class SPStartupConfig implements IConfig {
	private Context mContext = null;
	private static volatile SPStartupConfig instance = null;

	/**
	 * Starts at 1, but the constructor overwrites it from storage; the 1 survives only if reading
	 * throws.
	 */
	private int count = 1;

	private SharedPreferences sp = null;

	public static SPStartupConfig getInstance(Context context) {
		if (instance == null) {
			synchronized (SPStartupConfig.class) {
				if (instance == null) {
					instance = new SPStartupConfig(context);
				}
			}
		}
		return instance;
	}

	private SPStartupConfig(Context context) {
		mContext = context.getApplicationContext();
		init(mContext);

		parseFromSP();
	}

	private void init(Context context) {
		if (sp == null) {
			sp = context.getSharedPreferences(SPConst.SDK_SP_CONFIG_STARTUP,
					Context.MODE_PRIVATE);
		}
	}

	public boolean parse(Object srcData) {
		return true;
	}

	private boolean parseFromSP() {
		try {
			init(mContext);

			// A missing key yields 0, so a store that has never been saved reads as a first
			// startup.
			count = sp.getInt(SPConst.SDK_SP_CONFIG_STARTUP_FIRST,0);
			Log.i("[IXNODOR]","Startup first count = ["+count+"]");

		} catch (Exception ex) {
			CLog.e("SPStartupConfig parseFromSPException = ", ex);
		}
		return true;
	}

	public boolean saveToSP() {
		try{
			init(mContext);
			SharedPreferences.Editor editor = sp.edit();
			// Stores 1 when count is 0, so a new process will read 1. The field itself is not
			// changed, so isFirstStartup stays true for the rest of this process.
			editor.putInt(SPConst.SDK_SP_CONFIG_STARTUP_FIRST, count == 0 ? 1 : count);

			editor.commit();
		}catch (Exception e) {
			CLog.e("SPStartupConfig saveToSP Exception = ", e);
		}
		return true;
	}

	public boolean isFirstStartup() {
		return count == 0;
	}
}
