package com.ixnodor.agent.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.base.AbstractRetryThread;
import com.ixnodor.agent.app.config.ConfigModel;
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
	
	private static SharedPreferences userIdSp;
	
	private static MUserinfo user_info = null;
	
	private static String userInfoID = null;
	
	/**
	 * Returns the in-memory id once set; before that reads the stored id, or "" when none or on
	 * error.
	 */
	public static String getUserInfoID() {
		try {
			if(userInfoID == null) {
				if(userIdSp == null) {
					userIdSp = CWSDK.getAppContext().getSharedPreferences("com.ixnodor.sdk.mobile.sdk_config_user_id", Context.MODE_PRIVATE);
				}
				
				// The stored value is not cached in userInfoID, so preferences are read on every
				// call until an id is set.
				return userIdSp.getString("user_id", "");
			}
			
			return userInfoID;
		} catch (Exception ex) {
			CLog.w("get user info exception = ", ex);
		}
		
		return "";
	}
	
	/**
	 * The new info is sent by the worker on its next cycle; the id persists across restarts.
	 */
	public static void setCustomUserInfo(String user_id, Map<String, String> ext_user_info) {
		
		user_info = new MUserinfo();
		user_info.setId(user_id);
		user_info.setExt_user_info(ext_user_info);
		
		userInfoID = user_id;
		
		saveUserId(user_id);
	}
	
	private static void saveUserId(String user_id) {
		try {
			if(userIdSp == null) {
				userIdSp = CWSDK.getAppContext().getSharedPreferences("com.ixnodor.sdk.mobile.sdk_config_user_id", Context.MODE_PRIVATE);
			}
			
			// commit() writes synchronously on the calling thread.
			userIdSp.edit().putString("user_id", user_id).commit();
		} catch (Exception ex) {
			CLog.w("save user info exception = ", ex);
		}
	}
	
	private static void resetCustomUserInfo() {
		if(user_info != null) {
			user_info = null;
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
		// Fixed 10-second cycle, independent of config.
		return 10000L;
	}
	
	@Override
	public boolean preProcess() {
		
		if(user_info != null) {
			
			String appKey = ConfigModel.getInstance().getAppKey();
			if (appKey == null || appKey.equals("")) {
				return false;
			}
			
			user_info.setApp_key(appKey);
			user_info.setUid(StringUtil.isEmpty(user_info.getUid()) ? DeviceUtil.getDeviceUUID() : user_info.getUid());
			
			return true;
		}
		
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
			// Depends on preProcess having confirmed user_info is not null.
			String request = user_info.toString();
			
			CLog.i("UserInfo Request Data = [%s]", request);
			// Uses the platform default charset for the body.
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
			// Clears pending info only after success, so failures resend next cycle.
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
