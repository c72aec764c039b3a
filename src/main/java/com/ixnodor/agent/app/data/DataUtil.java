/*
 * Builds what every upload needs: a POST connection to a given URL, optionally marked as gzip. It
 * also builds an MBasicBean header filled with the app key, device, OS, CPU, memory, storage,
 * battery and user id as they stand at the time of the call.
 */
package com.ixnodor.agent.app.data;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.bean.MBasicBean;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.CpuMemMonitor;
import com.ixnodor.agent.app.util.DeviceUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class DataUtil {

	// 获取数据的连接
	public static HttpURLConnection getConn(String url) {

		HttpURLConnection connection = null;
		URL urlServlet = null;

		// Any failure, such as a malformed URL, yields null, which callers treat as a failed send.
		try {
			// 服务器地址
			urlServlet = new URL(url);
			
			connection = (HttpURLConnection) urlServlet.openConnection();
			connection.setRequestMethod("POST");// 设置以Post方式提交数据
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// The 8000 ms bound applies to connecting; reads keep the connection's default
			// timeout.
			connection.setConnectTimeout(8000);
			connection.setRequestProperty("Content-Type", "application/json");
			
		} catch (Exception e) {
			connection = null;
		}
		return connection;
	}

	public static HttpURLConnection getGzipConn(String url) {
		HttpURLConnection connection = getConn(url);
		if (connection != null) {
			// Only the header is added; callers must gzip the body themselves, as resend does.
			connection.setRequestProperty("Content-Encoding", "gzip");
		}
		return connection;
	}

	public static MBasicBean createBasicBean() {

		// Values are sampled at call time, so each batch carries a fresh snapshot;
		// handleCrossDaySend later replaces current_time.
		MBasicBean bean = new MBasicBean();
		bean.setAccess(DeviceUtil.getAccess());
		bean.setApp_key(ConfigModel.getInstance().getAppKey());
		bean.setOs(DeviceUtil.getOs());
		bean.setBranch(DeviceUtil.getOsVersion());
		bean.setCurrent_time(IxnodorTimer.getIxnodorTimeMilli());
		bean.setResolution(DeviceUtil.getScreen());
		bean.setMemFree(DeviceUtil.getAvailableMemSize());
		bean.setMemUsed(CpuMemMonitor.getMemUsed());
		bean.setCpuUsed(CpuMemMonitor.getCpuUsedPercent());
		bean.setDevice_name(DeviceUtil.getDeviceName());
		bean.setDevice_version(DeviceUtil.getDeviceVersion());
		bean.setVersion(DeviceUtil.getAppVersion());
		bean.setPackageName(DeviceUtil.getAppPackageName());
		bean.setIs_new(DeviceUtil.getIsNew());
		bean.setCpu_model(DeviceUtil.getCpuArch());
		bean.setCpu_arch(DeviceUtil.getCpuArch());
		bean.setOperator(DeviceUtil.getOperator());
		bean.setDevice_type(DeviceUtil.getDeviceType());
		bean.setRoot(DeviceUtil.getOsRoot());
		bean.setChannel(DeviceUtil.getChannel());
		bean.setOrientation(DeviceUtil.getOrientation());
		bean.setDumpEnergy(DeviceUtil.getDumpEnergy());
		bean.setUsefulSpace(DeviceUtil.getSDCardMemory()); // 存储空间
		
		// uid and vip_id tie the data to the device and to the user id set through
		// setCustomUserInfo or saved in preferences, which is an empty string when none exists.
		bean.setUid(DeviceUtil.getDeviceUUID());
		bean.setDev_val(DeviceUtil.getDeviceUUIDValue());
		bean.setIs_tracking(true);
		
		// user info
		bean.setVip_id(UserInfoSendWorker.getUserInfoID());

		return bean;
	}
}
