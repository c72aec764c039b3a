/*
 * Parses the server's configuration response and copies each switch, period and domain list into
 * the ConfigModel singleton. It then persists them through SPConfig. The response is applied only
 * when its code is 1000 and its data object is non-empty; otherwise false is returned and the
 * model is left alone. A field missing from the data falls back to its own default, so a partial
 * response resets unmentioned settings to those defaults instead of keeping earlier values.
 */
package com.ixnodor.agent.app.config;

import android.content.Context;

import com.ixnodor.agent.app.constant.SDKConst.ServerConst;
import com.ixnodor.agent.app.log.CLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerConfig implements IConfig {

	private Context mContext = null;

	public ServerConfig(Context context) {
		mContext = context;
	}

	@Override
	public boolean parse(Object srcData) {

		if (srcData == null) {
			return false;
		}

		try {

			JSONObject jsonObject = new JSONObject(srcData.toString());

			int code = jsonObject.optInt(ServerConst.SERVER_CONFIG_CODE, 0);

			if (code != 1000) {
				return false;
			}

			JSONObject dataObj = jsonObject.optJSONObject(ServerConst.SERVER_CONFIG_DATA);

			if (dataObj == null || dataObj.length() <= 0) {
				return false;
			}

			int intVal = 0;

			// A numeric flag becomes true only when it is exactly 1. H5, crash, ANR and the three
			// collection switches default to on; the others default to off.
			intVal = dataObj.optInt(ServerConst.SERVER_CONFIG_H5, 1);
			ConfigModel.getInstance().setOpenH5(intVal == 1);

            intVal = dataObj.optInt(ServerConst.SERVER_CONFIG_CRASH, 1);
            ConfigModel.getInstance().setOpenCrash(intVal == 1);

			intVal = dataObj.optInt(ServerConst.SERVER_CONFIG_ANR, 1);
			ConfigModel.getInstance().setOpenAnr(intVal == 1);

			intVal = dataObj.optInt(ServerConst.SERVER_CONFIG_SOCKET, 0);
			ConfigModel.getInstance().setOpenSocket(intVal == 1);

			intVal = dataObj.optInt(ServerConst.SERVER_CONFIG_POST_PARAMS, 0);
			ConfigModel.getInstance().setOpenPostParams(intVal == 1);

			intVal = dataObj.optInt(ServerConst.SERVER_CONFIG_LIBCURL,0);
			ConfigModel.getInstance().setOpenCurl(intVal == 1);

			intVal = dataObj.optInt(ServerConst.SERVER_CONFIG_INTERACTIVE, 0);
			ConfigModel.getInstance().setOpenInteractive(intVal == 1);

            intVal = dataObj.optInt(ServerConst.SERVER_CONFIG_FPS, 0);
            ConfigModel.getInstance().setOpenFps(intVal == 1);

			// 采集开关
			intVal = dataObj.optInt(ServerConst.SERVER_CONFIG_COLLECT_HTTP, 1);
			ConfigModel.getInstance().setOpenHttp(intVal == 1);

			intVal = dataObj.optInt(ServerConst.SERVER_CONFIG_COLLECT_CDN, 1);
			ConfigModel.getInstance().setOpenCdn(intVal == 1);

			intVal = dataObj.optInt(ServerConst.SERVER_CONFIG_COLLECT_PAGE, 1);
			ConfigModel.getInstance().setOpenView(intVal == 1);

			// sdk是否过期
			intVal = dataObj.optInt("license_expired", 0);
			// Any nonzero value marks the license as expired, unlike the == 1 tests above.
			ConfigModel.getInstance().setSdkExpired(intVal != 0 ? true : false);

			long period = dataObj.optLong(ServerConst.SERVER_CONFIG_DATA_VALID, 60L);
			// The period arrives in minutes and is stored in milliseconds: the default 60 gives
			// 60*60*1000 = 3,600,000.
			ConfigModel.getInstance().setDataPeriod(period * 60 * 1000);

			// A missing array leaves an empty map. Empty strings are skipped, and each entry is
			// keyed by itself, so duplicates collapse into one.
			JSONArray whiteListArray = dataObj.optJSONArray(ServerConst.SERVER_CONFIG_HTTP_WHITE_LIST);
			HashMap<String, String> httpDomainMap = new HashMap<>();
			if (whiteListArray != null) {
				httpDomainMap.clear();
				for (int i = 0; i < whiteListArray.length(); i++) {
					String url = whiteListArray.getString(i);
					if (url != null && !url.equals("")) {
						httpDomainMap.put(url, url);
					}
				}
			}

			// Both branches install the map; only the header flag differs. The flag is true
			// exactly when at least one white-list domain was found.
			if (!httpDomainMap.isEmpty() && httpDomainMap.size() > 0) {
				ConfigModel.getInstance().setHttpDomainMap(httpDomainMap);
				ConfigModel.getInstance().setAddHttpHeader(true);
			} else {
				ConfigModel.getInstance().setHttpDomainMap(httpDomainMap);
				ConfigModel.getInstance().setAddHttpHeader(false);
			}

			JSONArray assignDomainArray = dataObj.optJSONArray(ServerConst.SERVER_CONFIG_HTTP_ASSIGN_LIST);
			HashMap<String, String> httpAssignDomainMap = new HashMap<>();

			if (assignDomainArray != null) {
				httpAssignDomainMap.clear();
				for (int i = 0; i < assignDomainArray.length(); i++) {
					String url = assignDomainArray.getString(i);
					// Unlike the white list, entries made only of whitespace are also skipped
					// here.
					if (url != null && !url.trim().equals("")) {
						httpAssignDomainMap.put(url, url);
					}
				}
			}

			ConfigModel.getInstance().setHttpAssignDomainMap(httpAssignDomainMap);

			long sendInterval = dataObj.optLong(ServerConst.SERVER_CONFIG_SEND_INTERVAL, 60L);
			// The send interval arrives in seconds: the default 60 becomes 60000 ms.
			ConfigModel.getInstance().setDataSendInterval(sendInterval*1000);

			intVal = dataObj.optInt(ServerConst.SERVER_CONFIG_SEND_FREE, 0);
			ConfigModel.getInstance().setFreeSendPolicy(intVal == 1);

			intVal = dataObj.optInt(ServerConst.SERVER_CONFIG_SEND_WIFI, 0);
			ConfigModel.getInstance().setWifiSendPolicy(intVal == 1);

			// Saving happens only after every model field is set, so the persisted copy matches
			// this response.
			SPConfig.getInstance(mContext).saveToSP();

			// 服务端采集总开关覆盖本地配置
			int collectAll = dataObj.optInt(ServerConst.SERVER_CONFIG_COLLECT_ALL, 1);
			// The collect-all switch goes straight to SPConfig rather than the model, and defaults
			// to 1.
			SPConfig.getInstance(mContext).saveGlobalSwitchToSP(collectAll);

			// 清除已经从h5端缓存的配置
			SPConfig.getInstance(mContext).cleanH5SP();

			return true;

		} catch (Exception ex) {
			// If an exception reaches this point after some setters ran, those model changes stay
			// in memory but are not persisted.
			CLog.e("parse ServerConfig Data Exception = ", ex );
		}

		return false;

	}

}
