/*
 * Copies a ConfigOption's values into the ConfigModel singleton and CLog, overwriting whatever
 * another source stored there. manualConfigInit runs parseManualConfig once, and a static flag
 * makes later calls return true without applying anything.
 */
package com.ixnodor.agent.app.config;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.util.StringUtil;

public class ManualConfig implements IConfig {
    /**
     * Static and volatile, so the first successful call blocks later ones across instances and
     * threads.
     */
    private static volatile boolean manualConfigInited = false;

    @Override
    public boolean parse(Object obj) {
        // Ignores obj and reports false; setup goes through manualConfigInit.
        return false;
    }

    public boolean manualConfigInit(ConfigOption option) {
        if(manualConfigInited){
            return true;
        }
        boolean b = parseManualConfig(option);
        // parseManualConfig returns true even after a setter throws, so the first call always sets
        // the flag and later options, even different ones, are never applied.
        if (b) manualConfigInited = true;
        return b;
    }

    private boolean parseManualConfig(ConfigOption option) {

        // If a getter or setter throws, the settings after it are skipped while earlier ones stay.
        try {
            if (option == null) {
                // A null option becomes a default ConfigOption, so the model still receives a full
                // set of values.
                option = new ConfigOption();
            }

            ConfigModel.getInstance().setLogDebug(option.isDebug());
            ConfigModel.getInstance().setSupportModifyDomain(option.isSupportModifyDomain());
            CLog.setDebug(option.isDebug());
            CLog.setLogSplit(option.isLogSplit());
            ConfigModel.getInstance().setAppKey(option.getAppKey());

            //domain
            String domain = StringUtil.substringReduce(option.getDomain(), "/");
            // Each service URL below is this domain followed by the option's matching URI, e.g.
            // the data URL is domain plus getDataUri().
            ConfigModel.getInstance().setDataDomain(domain);
            ConfigModel.getInstance().setJsUrl(domain + option.getJsUri());
            ConfigModel.getInstance().setDataUrl(domain + option.getDataUri());
            ConfigModel.getInstance().setServerConfigUrl(domain + option.getConfigUri());
            ConfigModel.getInstance().setUserInfoUrl(domain + option.getUserUri());
            ConfigModel.getInstance().setCdnUrl(domain + option.getCdnUri());
            ConfigModel.getInstance().setTimerUrl(domain + option.getTimerUri());
            ConfigModel.getInstance().setJsCodeType(option.getJsCodeType());
            ConfigModel.getInstance().setJsInjectMode(option.getJsInjectMode());
            ConfigModel.getInstance().setJsInjectPosition(option.getJsInjectPosition());
            ConfigModel.getInstance().setEncrypted(option.isEncrypted());
            ConfigModel.getInstance().setCrashBeforeQuitApp(option.isCrashBeforeQuit());
            ConfigModel.getInstance().setCollectEventTitle(option.isCollectEventTitle());
            ConfigModel.getInstance().setHttpHeaderUserAgentEnable(option.isHttpHeaderUserAgentEnable());
        } catch (Exception e) {
        }

        return true;
    }
}
