/*
 * Parses the CDN routing response into a map from keyword to CDN name, puts it in the shared
 * ConfigModel and persists it through SPConfig. A response is applied only when its code is 1000
 * and it has a data array. Malformed JSON, a missing array or any other code returns false and
 * leaves the previous map in place.
 */
package com.ixnodor.agent.app.config;

import android.content.Context;

import com.ixnodor.agent.app.constant.SDKConst;
import com.ixnodor.agent.app.constant.SDKConst.ServerCDNConst;
import com.ixnodor.agent.app.constant.SDKConst.ServerConst;
import com.ixnodor.agent.app.log.CLog;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务端CDN路由配置
 * */
public class ServerCdn implements IConfig {

	private Context mContext = null;

	public ServerCdn(Context context) {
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

			JSONArray dataObj = jsonObject.optJSONArray(ServerConst.SERVER_CONFIG_DATA);

			if (dataObj == null) {
				return false;
			}

			// An empty array still replaces the map with an empty one and persists it, so routes
			// stored earlier are dropped.
			if (dataObj.length() == 0) {
				ConfigModel.getInstance().setKeywordCdnNameMaps(new ConcurrentHashMap<String, String>());
				SPConfig.getInstance(mContext).saveCdnToSP();
				return true;
			}

			ConcurrentHashMap<String, String> hashMap = new ConcurrentHashMap<String, String>();

			// If any element is not a JSON object, getJSONObject throws, nothing is stored and
			// false is returned.
			for (int i = 0; i < dataObj.length(); i++) {
				JSONObject cdnToNames = dataObj.getJSONObject(i);

				String cdnName = cdnToNames.optString(ServerCDNConst.SERVER_CDN_NAME, null);
				if (cdnName ==null || cdnName.trim().equals("")) {
					continue;
				}

				String keyword = cdnToNames.optString(ServerCDNConst.SERVER_CDN_KEYWORDS, null);
				if (keyword == null || keyword.trim().equals("")) {
					continue;
				}

				// Each trimmed piece of the keyword list becomes its own key. A keyword repeated
				// across entries maps to the CDN listed last.
				String[] keywords = keyword.trim().split(SDKConst.CDN_KEYWORD_SPLIT);
				for (int j = 0; j < keywords.length; j++) {
					String temp  = keywords[j].trim();
					hashMap.put(temp, cdnName);
				}
			}
			// The new map is installed only after every entry has been read, so readers never see
			// a half-built map.
			ConfigModel.getInstance().setKeywordCdnNameMaps(hashMap);
			CLog.i("Current CDN = [%s]", ConfigModel.getInstance().getKeywordCdnNameMaps());
			SPConfig.getInstance(mContext).saveCdnToSP();

			return true;

		} catch (Exception e) {
			CLog.e("parse ServerCdn Data Exception = ", e);
		}

		return false;
	}
}
