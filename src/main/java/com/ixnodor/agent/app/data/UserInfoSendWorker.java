/*
 * Holds a pending custom user record and uploads it on a 10 second cycle. setCustomUserInfo stores
 * the record and saves its id to shared preferences. preProcess fills in the app key and a device
 * uid, and sendUserInfo posts the record and clears it on success, so nothing more is sent until
 * the next set. getUserInfoID supplies the id to DataUtil for every batch header.
 */
package com.ixnodor.agent.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.base.AbstractRetryThread;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.SDKConst.SPConst;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MUserinfo;
import com.ixnodor.agent.app.util.DeviceUtil;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public class UserInfoSendWorker extends AbstractRetryThread {
	
	/**
	 * Preferences file created lazily by whichever of getUserInfoID or saveUserId runs first, then
	 * reused.
	 */
	private static SharedPreferences userIdSp;
	
	/**
	 * Pending record awaiting upload; null when nothing is pending.
	 */
	private static MUserinfo userInfo = null;
	
	/**
	 * Id set in this process; while it is null, getUserInfoID falls back to the saved preference.
	 */
	private static String userInfoID = null;
	
	public static String getUserInfoID() {
		try {
			if(userInfoID == null) {
				if(userIdSp == null) {
					userIdSp = CWSDK.getAppContext().getSharedPreferences(SPConst.SDK_SP_CONFIG_USER_ID, Context.MODE_PRIVATE);
				}
				
				// Returns the saved id, or an empty string when none was saved, without caching it
				// in userInfoID.
				return userIdSp.getString("user_id", "");
			}
			
			return userInfoID;
		} catch (Exception ex) {
			CLog.w("get user info exception = ", ex);
		}
		
		return "";
	}
	
	public static void setCustomUserInfo(String userId, Map<String, String> extUserInfo) {
		
		userInfo = new MUserinfo();
		userInfo.setId(userId);
		userInfo.setExt_user_info(extUserInfo);
		
		userInfoID = userId;
		
		saveUserId(userId);
	}
	
	private static void saveUserId(String userId) {
		try {
			if(userIdSp == null) {
				userIdSp = CWSDK.getAppContext().getSharedPreferences(SPConst.SDK_SP_CONFIG_USER_ID, Context.MODE_PRIVATE);
			}
			
			// commit writes synchronously, so the id survives a restart and getUserInfoID can
			// return it then.
			userIdSp.edit().putString("user_id", userId).commit();
		} catch (Exception ex) {
			CLog.w("save user info exception = ", ex);
		}
	}
	
	/**
	 * Clears only the pending record; userInfoID and the saved id remain for batch headers.
	 */
	private static void resetCustomUserInfo() {
		if(userInfo != null) {
			userInfo = null;
		}
	}

	public UserInfoSendWorker(String servicename) {
		super(servicename);
	}

	@Override
	public boolean process() throws Exception {
		return sendUserInfo();
	}

	/*
	 * 用户信息发送的周期间隔
	 */
	@Override
	public long getCycleInterval() {
		CLog.i("UserInfo submitInterval = [%s]ms", 10000);
		return 10000L;
	}
	
	@Override
	public boolean preProcess() {
		
		if(userInfo != null) {
			
			String appKey = ConfigModel.getInstance().getAppKey();
			if (appKey == null || appKey.equals("")) {
				return false;
			}
			
			userInfo.setApp_key(appKey);
			// A uid already set on the record is kept; otherwise the device UUID is used.
			userInfo.setUid(StringUtil.isEmpty(userInfo.getUid()) ? DeviceUtil.getDeviceUUID() : userInfo.getUid());
			
			return true;
		}
		
		// Returns false when no record is pending or no app key is configured.
		return false;
	}
	
	
	// send userinfo to Server
	private boolean sendUserInfo() {

		HttpURLConnection conn = DataUtil.getConn(ConfigModel.getInstance().getUserInfoUrl());
		if (conn == null) {
			return false;
		}
		
		try {
			
			OutputStream os = conn.getOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(os);
			// Depends on preProcess having confirmed userInfo is not null.
			String request = userInfo.toString();
			
			CLog.i("UserInfo Request Data = [%s]", request);
			// The body is the record's string form in the platform default charset, sent without
			// gzip.
			bos.write(request.getBytes());
			
			bos.flush();
			bos.close();
			os.close();

			// 获取服务器返回信息
			InputStream is = conn.getInputStream();
			byte[] by = new byte[128];
			StringBuilder sb = new StringBuilder();
			int c = -1;
			while ((c = is.read(by)) != -1) {
				sb.append(new String(by, 0, c));
			}
			is.close();

			CLog.i("UserInfo Data is submitted successfully.");
			CLog.i("UserInfo Data Response : %s", sb.toString());
			// The record is cleared only after the response is read, so a failed post leaves it
			// pending for the next cycle.
			resetCustomUserInfo();
			return true;

		} catch (Exception e) {
			CLog.e("Exception = ", e);
			return false;
		} catch (Error e) {
			CLog.e("Error = ", e);
			return false;
		} finally {
			conn.disconnect();
		}
	}
}
