/*
 * Sets up SDK configuration at start from caller options and stored settings. Null options are
 * replaced by defaults. With no app key only a warning is logged and the manual step is skipped,
 * but stored settings are still parsed. With a key, the debug and log-split flags go to CLog and
 * the options pass to ManualConfig before SPConfig parses. JS code is then loaded on a background
 * thread when ConfigModel's JS code type is 1.
 */
package com.ixnodor.agent.app.config;

import android.content.Context;
import android.util.Log;

import com.ixnodor.agent.app.constant.SDKConst.URIConst;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.util.StringUtil;

public class ConfManager {

    public static void configInit(final Context context, ConfigOption options) {

        if (options == null) {
            options = new ConfigOption();
        }
        if (StringUtil.isEmpty(options.getAppKey())) {
            Log.w("[IXNODOR]", "AppKey is empty.");
        } else {
            ManualConfig manualConfig = new ManualConfig();
            if (options.getDomain() == null) {
                options.setDomain(URIConst.DATA_DOMAIN_DEF);
            }
            CLog.setDebug(options.isDebug());
            CLog.setLogSplit(options.isLogSplit());
            CLog.i("SupportModifyDomain = %s", options.isSupportModifyDomain() + "");
            if (options.isSupportModifyDomain()) {
                SPConfig.getInstance(context).parseDomainAndAppKey();
                String domain = ConfigModel.getInstance().getDataDomain();
                String appkey = ConfigModel.getInstance().getAppKey();
                // Stored values replace the caller's only when both domain and key are non-empty,
                // so a half-saved pair is ignored and the given options stay.
                if (!StringUtil.isEmpty(domain) && !StringUtil.isEmpty(appkey)) {
                    options.setDomain(domain);
                    options.setAppKey(appkey);
                }
            }
            manualConfig.manualConfigInit(options);
        }
        SPConfig.getInstance(context).parse(null);
        CLog.i("Config = %s", ConfigModel.getInstance().toString());

        if (ConfigModel.getInstance().getJsCodeType() == 1) {
            //start jscode thread
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    SPJSCode.getInstance(context).parse(null);
                }
            });
            thread.start();
        }
    }
}
