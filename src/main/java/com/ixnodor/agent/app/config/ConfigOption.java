/*
 * Holds the options a caller sets before SDK start, each with a default: service paths from
 * URIConst, JS injection of local code into the body, and collection of event titles and the
 * User-Agent header both on. Most setters return this so calls can be chained, but setAppKey,
 * setDomain and setDebug return nothing and end a chain.
 */
package com.ixnodor.agent.app.config;

import com.ixnodor.agent.app.constant.SDKConst.URIConst;
import com.ixnodor.agent.app.log.CLog;

public class ConfigOption {
    /**
     * A null or empty key makes ConfManager log a warning and skip manual configuration.
     */
    private String appKey;//application key
    /**
     * When left null, ConfManager fills in URIConst's default data domain.
     */
    private String domain;//domain name
    /**
     * When true, ConfManager lets a stored domain and app key replace the ones given here,
     * provided both stored values are non-empty.
     */
    private boolean supportModifyDomain = false;//DomainModifyEnable
    private boolean debug = false;
    /**
     * The default copies CLog's setting at the moment this object is built, not when it is later
     * used.
     */
    private boolean logSplit = CLog.isLogSplit();

    /********js注入********/
    private String jsCodeType = "local";//JS注入类型
    private String jsInjectMode = "code";//注入方式
    private String jsInjectPosition = "body";//注入位置

    /******数据字段*******/
    private String dataUri = URIConst.DATA_PARAM_DEF;//data服务地址
    private String userUri = URIConst.USER_PARAM_DEF;//user服务地址
    private String configUri = URIConst.CONFIG_DOMAIN_DEF;//config服务地址
    private String timerUri = URIConst.TIMER_PARAM_DEF;//timer服务地址
    private String jsUri = URIConst.H5_JS_URI_DEF;//js服务地址
    private String cdnUri = URIConst.CDN_URI_DEF;//cdn服务地址

    /******数据加密********/
    private boolean encrypted = false;//是否加密

    /******服务增强********/
    private boolean crashBeforeQuit = false;//退出需要处理Crash?
    private boolean collectEventTitle = true;//采集事件标题
    /********http支持********/
    private boolean httpHeaderUserAgentEnable = true;//http header是否设置userAgent


    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isHttpHeaderUserAgentEnable() {
        return httpHeaderUserAgentEnable;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * ConfManager passes this value to CLog.setLogSplit during setup.
     */
    public ConfigOption setLogSplit(boolean logsplit) {
        this.logSplit = logsplit;
        return this;
    }

    public ConfigOption setJsCodeType(String jsCodeType) {
        this.jsCodeType = jsCodeType;
        return this;
    }

    public ConfigOption setJsInjectMode(String jsInjectMode) {
        this.jsInjectMode = jsInjectMode;
        return this;
    }

    public ConfigOption setJsInjectPosition(String jsInjectPosition) {
        this.jsInjectPosition = jsInjectPosition;
        return this;
    }

    public ConfigOption setDataUri(String dataUri) {
        this.dataUri = dataUri;
        return this;
    }

    public ConfigOption setUserUri(String userUri) {
        this.userUri = userUri;
        return this;
    }

    public ConfigOption setCdnUri(String cdnUri) {
        this.cdnUri = cdnUri;
        return this;
    }

    public ConfigOption setConfigUri(String configUri) {
        this.configUri = configUri;
        return this;
    }

    public ConfigOption setTimerUri(String timerUri) {
        this.timerUri = timerUri;
        return this;
    }

    public ConfigOption setJsUri(String jsUri) {
        this.jsUri = jsUri;
        return this;
    }

    public ConfigOption setHttpHeaderUserAgentEnable(boolean httpHeaderUserAgentEnable) {
        this.httpHeaderUserAgentEnable = httpHeaderUserAgentEnable;
        return this;
    }

    /**
     * Turning encryption on overwrites both the config path and the data path, so a custom path
     * set earlier is lost; call setConfigUri or setDataUri after this one to keep your own.
     * Turning it off only clears the flag and leaves whichever paths are already set.
     */
    public ConfigOption setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        if(encrypted) {
            setConfigUri(URIConst.CONFIG_DOMAIN_ENCRYPTION_DEF);
            setDataUri("/api/v2/mobile/sdk/encryption");
        }
        return this;
    }

    public ConfigOption setCrashBeforeQuit(boolean crashBeforeQuit) {
        this.crashBeforeQuit = crashBeforeQuit;
        return this;
    }

    public ConfigOption setSupportModifyDomain(boolean supportModifyDomain) {
        this.supportModifyDomain = supportModifyDomain;
        return this;
    }

    public ConfigOption setCollectEventTitle(boolean collectEventTitle) {
        this.collectEventTitle = collectEventTitle;
        return this;
    }

    /**************************** Getter ******************************************************/

    public boolean isLogSplit() {
        return logSplit;
    }

    public String getJsCodeType() {
        return jsCodeType;
    }

    public String getJsInjectMode() {
        return jsInjectMode;
    }

    public String getJsInjectPosition() {
        return jsInjectPosition;
    }

    public String getDataUri() {
        return dataUri;
    }

    public String getUserUri() {
        return userUri;
    }

    public String getCdnUri() {
        return cdnUri;
    }

    public String getConfigUri() {
        return configUri;
    }

    public String getTimerUri() {
        return timerUri;
    }

    public String getJsUri() {
        return jsUri;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isCrashBeforeQuit() {
        return crashBeforeQuit;
    }

    public boolean isSupportModifyDomain() {
        return supportModifyDomain;
    }

    public boolean isCollectEventTitle() {
        return collectEventTitle;
    }
}
