package com.ixnodor.agent.app.config;

import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.util.StringUtil;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings every part of the SDK reads. ManualConfig, LocalConfig, SPConfig, ServerConfig and
 * ServerCdn fill it; a later source overwrites what an earlier one set. The switch defaults are
 * those SPConfig applies when nothing is stored.
 */
public class ConfigModel {

    private static final ConfigModel instance = new ConfigModel();

    public static ConfigModel getInstance() {
        return instance;
    }

    private ConfigModel() {
    }

    private volatile boolean logDebug = false;
    private volatile boolean supportModifyDomain = false;
    private volatile String appKey;
    private volatile String dataDomain;
    private volatile String jsUrl;
    private volatile String dataUrl;
    private volatile String serverConfigUrl;
    private volatile String userInfoUrl;
    private volatile String cdnUrl;
    private volatile String timerUrl;
    private volatile boolean encrypted = false;
    private volatile boolean crashBeforeQuitApp = false;
    private volatile boolean collectEventTitle = true;
    private volatile boolean httpHeaderUserAgentEnable = true;
    private volatile boolean openH5 = true;
    private volatile boolean openCrash = true;
    private volatile boolean openAnr = true;
    private volatile boolean openAll = true;
    private volatile boolean openHttp = true;
    private volatile boolean openCdn = true;
    private volatile boolean openView = true;
    private volatile boolean openSocket = false;
    private volatile boolean openCurl = false;
    private volatile boolean openLive = false;
    private volatile boolean openPostParams = false;
    private volatile boolean openInteractive = false;
    private volatile boolean openThread = false;
    private volatile boolean openBitmap = false;
    private volatile boolean openJson = false;
    private volatile boolean openSqlite = false;
    private volatile boolean openFps = false;
    private volatile boolean freeSendPolicy = false;
    private volatile boolean wifiSendPolicy = false;
    private volatile boolean sdkExpired = false;
    private volatile boolean addHttpHeader = false;
    private volatile long dataSendInterval = 60000L;
    private volatile long dataPeriod = 3600000L;
    private volatile HashMap<String, String> httpDomainMap = new HashMap<String, String>();
    private volatile HashMap<String, String> httpAssignDomainMap = new HashMap<String, String>();
    private volatile ConcurrentHashMap<String, String> keywordCdnNameMaps = new ConcurrentHashMap<String, String>();
    private volatile String jsString = JSManager.JSString;
    // JS code type: 1 auto, 2 local; inject mode: 1 auto, 2 link, 3 code; position: 1 head, 2 body.
    private volatile int jsCodeType = 2;
    private volatile int jsInjectMode = 3;
    private volatile int jsInjectPosition = 2;

    public boolean isLogDebug() {
        return logDebug;
    }

    public void setLogDebug(boolean logDebug) {
        this.logDebug = logDebug;
    }

    public boolean isSupportModifyDomain() {
        return supportModifyDomain;
    }

    public void setSupportModifyDomain(boolean supportModifyDomain) {
        this.supportModifyDomain = supportModifyDomain;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDataDomain() {
        return dataDomain;
    }

    public void setDataDomain(String dataDomain) {
        this.dataDomain = dataDomain;
    }

    public String getJsUrl() {
        return jsUrl;
    }

    public void setJsUrl(String jsUrl) {
        this.jsUrl = jsUrl;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getServerConfigUrl() {
        return serverConfigUrl;
    }

    public void setServerConfigUrl(String serverConfigUrl) {
        this.serverConfigUrl = serverConfigUrl;
    }

    public String getUserInfoUrl() {
        return userInfoUrl;
    }

    public void setUserInfoUrl(String userInfoUrl) {
        this.userInfoUrl = userInfoUrl;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl;
    }

    public String getTimerUrl() {
        return timerUrl;
    }

    public void setTimerUrl(String timerUrl) {
        this.timerUrl = timerUrl;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isCrashBeforeQuitApp() {
        return crashBeforeQuitApp;
    }

    public void setCrashBeforeQuitApp(boolean crashBeforeQuitApp) {
        this.crashBeforeQuitApp = crashBeforeQuitApp;
    }

    public boolean isCollectEventTitle() {
        return collectEventTitle;
    }

    public void setCollectEventTitle(boolean collectEventTitle) {
        this.collectEventTitle = collectEventTitle;
    }

    public boolean isHttpHeaderUserAgentEnable() {
        return httpHeaderUserAgentEnable;
    }

    public void setHttpHeaderUserAgentEnable(boolean httpHeaderUserAgentEnable) {
        this.httpHeaderUserAgentEnable = httpHeaderUserAgentEnable;
    }

    public boolean isOpenH5() {
        return openH5;
    }

    public void setOpenH5(boolean openH5) {
        this.openH5 = openH5;
    }

    public boolean isOpenCrash() {
        return openCrash;
    }

    public void setOpenCrash(boolean openCrash) {
        this.openCrash = openCrash;
    }

    public boolean isOpenAnr() {
        return openAnr;
    }

    public void setOpenAnr(boolean openAnr) {
        this.openAnr = openAnr;
    }

    public boolean isOpenAll() {
        return openAll;
    }

    public void setOpenAll(boolean openAll) {
        this.openAll = openAll;
    }

    public boolean isOpenHttp() {
        return openHttp;
    }

    public void setOpenHttp(boolean openHttp) {
        this.openHttp = openHttp;
    }

    public boolean isOpenCdn() {
        return openCdn;
    }

    public void setOpenCdn(boolean openCdn) {
        this.openCdn = openCdn;
    }

    public boolean isOpenView() {
        return openView;
    }

    public void setOpenView(boolean openView) {
        this.openView = openView;
    }

    public boolean isOpenSocket() {
        return openSocket;
    }

    public void setOpenSocket(boolean openSocket) {
        this.openSocket = openSocket;
    }

    public boolean isOpenCurl() {
        return openCurl;
    }

    public void setOpenCurl(boolean openCurl) {
        this.openCurl = openCurl;
    }

    public boolean isOpenLive() {
        return openLive;
    }

    public void setOpenLive(boolean openLive) {
        this.openLive = openLive;
    }

    public boolean isOpenPostParams() {
        return openPostParams;
    }

    public void setOpenPostParams(boolean openPostParams) {
        this.openPostParams = openPostParams;
    }

    public boolean isOpenInteractive() {
        return openInteractive;
    }

    public void setOpenInteractive(boolean openInteractive) {
        this.openInteractive = openInteractive;
    }

    public boolean isOpenThread() {
        return openThread;
    }

    public void setOpenThread(boolean openThread) {
        this.openThread = openThread;
    }

    public boolean isOpenBitmap() {
        return openBitmap;
    }

    public void setOpenBitmap(boolean openBitmap) {
        this.openBitmap = openBitmap;
    }

    public boolean isOpenJson() {
        return openJson;
    }

    public void setOpenJson(boolean openJson) {
        this.openJson = openJson;
    }

    public boolean isOpenSqlite() {
        return openSqlite;
    }

    public void setOpenSqlite(boolean openSqlite) {
        this.openSqlite = openSqlite;
    }

    public boolean isOpenFps() {
        return openFps;
    }

    public void setOpenFps(boolean openFps) {
        this.openFps = openFps;
    }

    public boolean isFreeSendPolicy() {
        return freeSendPolicy;
    }

    public void setFreeSendPolicy(boolean freeSendPolicy) {
        this.freeSendPolicy = freeSendPolicy;
    }

    public boolean isWifiSendPolicy() {
        return wifiSendPolicy;
    }

    public void setWifiSendPolicy(boolean wifiSendPolicy) {
        this.wifiSendPolicy = wifiSendPolicy;
    }

    public boolean isSdkExpired() {
        return sdkExpired;
    }

    public void setSdkExpired(boolean sdkExpired) {
        this.sdkExpired = sdkExpired;
    }

    public void setAddHttpHeader(boolean addHttpHeader) {
        this.addHttpHeader = addHttpHeader;
    }

    public long getDataSendInterval() {
        return dataSendInterval;
    }

    public void setDataSendInterval(long dataSendInterval) {
        this.dataSendInterval = dataSendInterval;
    }

    public long getDataPeriod() {
        return dataPeriod;
    }

    public void setDataPeriod(long dataPeriod) {
        this.dataPeriod = dataPeriod;
    }

    public HashMap<String, String> getHttpDomainMap() {
        return httpDomainMap;
    }

    public void setHttpDomainMap(HashMap<String, String> httpDomainMap) {
        this.httpDomainMap = httpDomainMap;
    }

    public HashMap<String, String> getHttpAssignDomainMap() {
        return httpAssignDomainMap;
    }

    public void setHttpAssignDomainMap(HashMap<String, String> httpAssignDomainMap) {
        this.httpAssignDomainMap = httpAssignDomainMap;
    }

    public ConcurrentHashMap<String, String> getKeywordCdnNameMaps() {
        return keywordCdnNameMaps;
    }

    public void setKeywordCdnNameMaps(ConcurrentHashMap<String, String> keywordCdnNameMaps) {
        this.keywordCdnNameMaps = keywordCdnNameMaps;
    }

    public String getJsString() {
        return jsString;
    }

    public void setJsString(String jsString) {
        this.jsString = jsString;
    }

    public int getJsCodeType() {
        return jsCodeType;
    }

    public void setJsCodeType(String jsCodeType) {
        this.jsCodeType = "auto".equals(jsCodeType) ? 1 : 2;
    }

    public int getJsInjectMode() {
        return jsInjectMode;
    }

    public void setJsInjectMode(String jsInjectMode) {
        if ("auto".equals(jsInjectMode)) {
            this.jsInjectMode = 1;
        } else if ("code".equals(jsInjectMode)) {
            this.jsInjectMode = 3;
        } else {
            this.jsInjectMode = 2;
        }
    }

    public int getJsInjectPosition() {
        return jsInjectPosition;
    }

    public void setJsInjectPosition(String jsInjectPosition) {
        this.jsInjectPosition = "body".equals(jsInjectPosition) ? 2 : 1;
    }

    public String getJSInjectPositionStr() {
        return jsInjectPosition == 2 ? "body" : "head";
    }

    /**
     * The agent JS is prepended to the page's own scripts only in the "auto" inject mode.
     */
    public boolean isAllowInjectJSResource() {
        return jsInjectMode == 1;
    }

    /**
     * Answers for a CollectionType code from its switch; codes without a switch (basic, session
     * and startup data, events) are always collected, unknown codes never.
     */
    public boolean isCollect(int type) {
        switch (type) {
            case CollectionType.BASE_TYPE:
            case CollectionType.EVENT_TYPE:
                return true;
            case CollectionType.CRASH_TYPE:
                return openCrash;
            case CollectionType.ANR_TYPE:
                return openAnr;
            case CollectionType.H5_TYPE:
                return openH5;
            case CollectionType.HTTP_TYPE:
                return openHttp;
            case CollectionType.ADD_HEADER_TYPE:
            case CollectionType.HTTPHEADER_TYPE:
                return addHttpHeader;
            case CollectionType.VIEW_TYPE:
                return openView;
            case CollectionType.SOCKET_TYPE:
                return openSocket;
            case CollectionType.CURL_TYPE:
                return openCurl;
            case CollectionType.POSTPARAMS_TYPE:
                return openPostParams;
            case CollectionType.FREESEND_TYPE:
                return freeSendPolicy;
            case CollectionType.WIFISEND_TYPE:
                return wifiSendPolicy;
            case CollectionType.LIVE_TYPE:
                return openLive;
            case CollectionType.INTERACTIVE_TYPE:
                return openInteractive;
            case CollectionType.THREAD_TYPE:
                return openThread;
            case CollectionType.JSON_TYPE:
                return openJson;
            case CollectionType.BITMAP_TYPE:
                return openBitmap;
            case CollectionType.SQLITE_TYPE:
                return openSqlite;
            case CollectionType.FPS_TYPE:
                return openFps;
            case CollectionType.CDN_TYPE:
                return openCdn;
            default:
                return false;
        }
    }

    /**
     * Request headers go only to hosts in the settings' white list, and only while the header
     * switch is on.
     */
    public boolean isAddHeader(String url) {
        return addHttpHeader && httpDomainMap.containsKey(StringUtil.getDomain(url));
    }

    /**
     * With a non-empty assign list, a request to a host not in it is filtered out; an empty list
     * filters nothing.
     */
    public boolean isFilterAssignDomain(String url) {
        return !httpAssignDomainMap.isEmpty() && !httpAssignDomainMap.containsKey(StringUtil.getDomain(url));
    }

    @Override
    public String toString() {
        return "{appKey=" + appKey + ", dataUrl=" + dataUrl + ", all=" + openAll + ", h5=" + openH5
                + ", crash=" + openCrash + ", anr=" + openAnr + ", http=" + openHttp + ", cdn=" + openCdn
                + ", view=" + openView + ", socket=" + openSocket + ", interactive=" + openInteractive
                + ", thread=" + openThread + ", json=" + openJson + ", bitmap=" + openBitmap
                + ", sqlite=" + openSqlite + ", fps=" + openFps + ", freeSend=" + freeSendPolicy
                + ", wifiSend=" + wifiSendPolicy + ", expired=" + sdkExpired + ", encrypted=" + encrypted
                + ", interval=" + dataSendInterval + ", period=" + dataPeriod + ", whiteList="
                + httpDomainMap.keySet() + ", assignList=" + httpAssignDomainMap.keySet() + "}";
    }
}
