/*
 * Keeps crash and ANR payloads in one private SharedPreferences file so they survive until
 * EventsDatasource can copy them into the events table. The single instance is created on the
 * first getInstance call and opens the file through CWSDK's application context. Reads return null
 * and writes return false when no preferences object is available. Writes use commit, which writes
 * synchronously and reports success; insert2 relies on that result before it updates the key
 * index.
 */
package com.ixnodor.agent.app.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.log.CLog;

/**
 * 用于保存崩溃日志信息
 * 用于支持 Crash 和 ANR 数据保存到本地，以支持断点传输
 *
 */
public class IxnodorSharedPreferences {
	private static final String TAG = "IxnodorSharedPreferences";
	private static IxnodorSharedPreferences instance = null;
	/**
	 * Static, so every instance shares one preferences object, which is opened only once.
	 */
	private static SharedPreferences mSharedPreferences = null;
	
	private static final String CRASH_ANR_SHARED = "Ixnodor_Crash_ANR";
	


	private IxnodorSharedPreferences () {
		if (mSharedPreferences == null) {
			mSharedPreferences = CWSDK.getAppContext().getSharedPreferences(CRASH_ANR_SHARED, Context.MODE_PRIVATE);
		}
	}
	
	public static IxnodorSharedPreferences getInstance () {
		if (instance == null) {
			instance = new IxnodorSharedPreferences();
		}
		return instance;
	}

	public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}


	public  String getString (final String key) {
		String defaultValue = null;
		if (mSharedPreferences != null) {
			// Null is the default, so an absent key and a missing preferences object both give
			// null.
			defaultValue = mSharedPreferences.getString(key, defaultValue);
		} else {
			CLog.d( "mSharedPreferences is null.");
		}
		
		return defaultValue;
	}
	
	public boolean putString (final String key, final String value) {
		boolean isSuccess = true;
		
		if (mSharedPreferences != null) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			
			editor.putString(key, value);
			
			// commit blocks until the file is written, so the result can decide whether the next
			// write goes ahead.
			isSuccess = editor.commit();
		} else {
			CLog.d( "mSharedPreferences is null.");
			
			isSuccess = false;
		}
		
		return isSuccess;
	}

	public boolean removeKey(final String key){

		if (mSharedPreferences != null) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.remove(key);
			// Returns whether the removal was committed; EventsDatasource does not look at this
			// result.
			return editor.commit();
		}else {
			CLog.d( "mSharedPreferences is null.");
			return false;
		}
	}


}
