/*
 * Keeps the SDK's switches, send timings, domain lists, JavaScript-injection settings and CDN
 * keyword map in one private SharedPreferences file, and copies them to and from the ConfigModel
 * singleton. getInstance builds a single instance with the application context and opens the file.
 * parse reloads the stored values into ConfigModel. saveToSP, saveCdnToSP, saveGlobalSwitchToSP
 * and saveDomainAndAppKey each write a subset back with a synchronous commit. Switches are stored
 * as the ints 1 and 0, so a value written by saveToSP reads back unchanged. The domain and appkey
 * pair is loaded only by parseDomainAndAppKey, never by parse.
 */
package com.ixnodor.agent.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.constant.SDKConst;
import com.ixnodor.agent.app.constant.SDKConst.SPConst;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementing IConfig lets this class be driven through parse(Object), whose argument is not
 * used.
 */
public class SPConfig implements IConfig {

    /**
     * Volatile, so the double-checked lock in getInstance hands other threads a fully constructed
     * object.
     */
    private static volatile SPConfig instance = null;
    private Context mContext = null;
    /**
     * Stays null until initSP opens the file; the constructor opens it at once.
     */
    private SharedPreferences sp = null;

    private SPConfig(Context context) {
        this.mContext = context.getApplicationContext();
        initSP(this.mContext);
    }

    /**
     * Only the Context from the first call is used, and later calls ignore their argument. A null
     * context on that first call throws NullPointerException in the constructor, because
     * getApplicationContext is called on it.
     */
    public static SPConfig getInstance(Context context) {

        if (instance == null) {
            synchronized (SPConfig.class) {
                if (instance == null) {
                    instance = new SPConfig(context);
                }
            }
        }
        return instance;
    }

    /**
     * Ignores obj and always returns true, even when reading fails, because parseFromSP catches
     * and logs every exception.
     */
    @Override
    public boolean parse(Object obj) {

        return parseFromSP();
    }

    /**
     * The null check makes repeated calls cheap, so each public method calls this before touching
     * sp.
     */
    private void initSP(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(SPConst.SDK_SP_CONFIG, Context.MODE_PRIVATE);
        }
    }

    /**
     * Each key is read with a default for when it was never saved. Webview, crash, ANR, all, HTTP,
     * CDN and view default to on; every other switch defaults to off. The send interval defaults
     * to 60000 and the data period to 3600000. If an exception is thrown part way, the settings
     * already applied stay, and ConfigModel keeps its old values for the rest.
     */
    private boolean parseFromSP() {

        try {

            initSP(this.mContext);

            ConfigModel.getInstance().setOpenH5(
                    checkToBoolean(
                            sp.getInt(SPConst.SDK_SP_CONFIG_WEBVIEW, 1)
                    )
            );

            ConfigModel.getInstance().setOpenCrash(
                    checkToBoolean(
                            sp.getInt(SPConst.SDK_SP_CONFIG_CRASH, 1)
                    )
            );

            ConfigModel.getInstance().setOpenAnr(
                    checkToBoolean(
                            sp.getInt(SPConst.SDK_SP_CONFIG_ANR, 1)
                    )
            );

            //socket
            ConfigModel.getInstance().setOpenSocket(
                    checkToBoolean(
                            sp.getInt(
                                    SPConst.SDK_SP_CONFIG_SOCKET,
                                    0
                            )
                    )
            );

            //curl
            ConfigModel.getInstance().setOpenCurl(
                    checkToBoolean(
                            sp.getInt(
                                    SPConst.SDK_SP_CONFIG_CURL,
                                    0
                            )
                    )
            );

            //live
            ConfigModel.getInstance().setOpenLive(
                    checkToBoolean(
                            sp.getInt(
                                    SPConst.SDK_SP_CONFIG_LIVE,
                                    0
                            )
                    )
            );

            //params
            ConfigModel.getInstance().setOpenPostParams(
                    checkToBoolean(
                            sp.getInt(
                                    SPConst.SDK_SP_CONFIG_PARAMS,
                                    0
                            )
                    )
            );

            ConfigModel.getInstance().setFreeSendPolicy(
                    checkToBoolean(
                            sp.getInt(SPConst.SDK_SP_CONFIG_FREESEND, 0)
                    )
            );

            ConfigModel.getInstance().setWifiSendPolicy(
                    checkToBoolean(
                            sp.getInt(SPConst.SDK_SP_CONFIG_WIFISEND, 0)
                    )
            );

            // This key is a literal rather than an SPConst constant. saveToSP writes the same
            // literal, so both places must change together.
            ConfigModel.getInstance().setSdkExpired(
                    checkToBoolean(
                            sp.getInt("com.ixnodor.sdk.mobile.sdk_config_license", 0)
                    )
            );

            //interactive
            ConfigModel.getInstance().setOpenInteractive(
                    checkToBoolean(
                            sp.getInt(
                                    SPConst.SDK_SP_CONFIG_INTERACTIVE,
                                    0
                            )
                    )
            );


            ConfigModel.getInstance().setOpenThread(
                    checkToBoolean(
                            sp.getInt(
                                    SPConst.SDK_SP_CONFIG_THREAD,
                                    0
                            )
                    )
            );

            ConfigModel.getInstance().setOpenBitmap(
                    checkToBoolean(
                            sp.getInt(
                                    SPConst.SDK_SP_CONFIG_BITMAP,
                                    0
                            )
                    )
            );

            ConfigModel.getInstance().setOpenJson(
                    checkToBoolean(
                            sp.getInt(
                                    SPConst.SDK_SP_CONFIG_JSON,
                                    0
                            )
                    )
            );

            ConfigModel.getInstance().setOpenSqlite(
                    checkToBoolean(
                            sp.getInt(
                                    SPConst.SDK_SP_CONFIG_SQLITE,
                                    0
                            )
                    )
            );

            // Defaults to on until saveGlobalSwitchToSP has stored a value.
            ConfigModel.getInstance().setOpenAll(
                    checkToBoolean(
                            sp.getInt(
                                    SPConst.SDK_SP_CONFIG_ALL,
                                    1
                            )
                    )
            );

            ConfigModel.getInstance().setOpenHttp(
                    checkToBoolean(
                            sp.getInt(
                                    SPConst.SDK_SP_CONFIG_HTTP,
                                    1
                            )
                    )
            );

            ConfigModel.getInstance().setOpenCdn(
                    checkToBoolean(
                            sp.getInt(
                                    SPConst.SDK_SP_CONFIG_CDN,
                                    1
                            )
                    )
            );

            ConfigModel.getInstance().setOpenView(
                    checkToBoolean(
                            sp.getInt(
                                    SPConst.SDK_SP_CONFIG_VIEW,
                                    1
                            )
                    )
            );

            ConfigModel.getInstance().setOpenFps(
                    checkToBoolean(
                            sp.getInt(
                                    SPConst.SDK_SP_CONFIG_FPS,
                                    0
                            )
                    )
            );

            ConfigModel.getInstance().setDataSendInterval(
                    sp.getLong(SPConst.SDK_SP_CONFIG_INTERVAL, 60000)
            );

            ConfigModel.getInstance().setDataPeriod(
                    sp.getLong(SPConst.SDK_SP_CONFIG_TIMELINESS, 3600000)
            );

            // The whitelist is the domains joined by SDKConst.WHITE_DOMAIN_SPLIT, and saveToSP
            // leaves a trailing separator. Pieces are trimmed and blank ones dropped, so that
            // trailing empty piece adds nothing. For example, "a.com", separator, " b.com",
            // separator yields the keys a.com and b.com, each mapped to itself. String.split
            // treats the separator as a regular expression.
            String whiteDomain = sp.getString(SPConst.SDK_SP_CONFIG_WHITELIST, "");
            // The map is cleared in place before it is refilled. Domains removed from storage
            // therefore do not survive a reparse, and an empty or absent list leaves the map
            // empty.
            ConfigModel.getInstance().getHttpDomainMap().clear();

            if (null != whiteDomain && !whiteDomain.isEmpty()) {

                String[] arrs = whiteDomain.split(SDKConst.WHITE_DOMAIN_SPLIT);
                if (arrs != null && arrs.length > 0) {

                    for (int i = 0; i < arrs.length; i++) {
                        String item = arrs[i].trim();
                        if (!item.equals("")) {
                            ConfigModel.getInstance().getHttpDomainMap().put(item, item);
                        }
                    }
                }
            }

            // The add-header flag follows the whitelist: it is true only when at least one domain
            // was parsed.
            if (ConfigModel.getInstance().getHttpDomainMap() != null
                    && ConfigModel.getInstance().getHttpDomainMap().size() > 0) {
                ConfigModel.getInstance().setAddHttpHeader(true);
            } else {
                ConfigModel.getInstance().setAddHttpHeader(false);
            }

            String assignDomain = sp.getString(SPConst.SDK_SP_CONFIG_ASSIGNLIST, "");
            // The map returned by the getter is emptied first. A new HashMap is then filled and
            // handed to the setter, rather than refilling the old map as the whitelist does.
            ConfigModel.getInstance().getHttpAssignDomainMap().clear();
            HashMap<String, String> httpAssignDomainMap = new HashMap<String, String>();

            if (null != assignDomain && !assignDomain.isEmpty()) {

                String[] arrs = assignDomain.split(SDKConst.ASSIGN_DOMAIN_SPLIT);
                if (arrs != null && arrs.length > 0) {

                    for (int i = 0; i < arrs.length; i++) {
                        String item = arrs[i].trim();
                        if (!item.equals("")) {
                            httpAssignDomainMap.put(item, item);
                        }
                    }
                }
            }

            ConfigModel.getInstance().setHttpAssignDomainMap(httpAssignDomainMap);

            // All three default to null, and each setter runs only for a stored value. When a key
            // is absent, for example after cleanH5SP, ConfigModel keeps its current setting.
            String jsCodeType = sp.getString(SPConst.SDK_SP_CONFIG_JSCODETYPE, null);
            String jsInjectMode = sp.getString(SPConst.SDK_SP_CONFIG_JSINJECTMODE, null);
            String jsInjectPosition = sp.getString(SPConst.SDK_SP_CONFIG_JSINJECTPOSITION, null);


            // The contains check leaves ConfigModel's own default in place until saveToSP has
            // written this key once.
            if (sp.contains(SPConst.SDK_SP_CONFIG_CRASH_BEFORE_QUIT)) {
                ConfigModel.getInstance().setCrashBeforeQuitApp(
                        checkToBoolean(sp.getInt(SPConst.SDK_SP_CONFIG_CRASH_BEFORE_QUIT, 0))
                );
            }
            // saveToSP stores these as text: the code type is auto or local, the inject mode is
            // link, auto or code, and the position is head or body.
            if (jsCodeType != null) {
                ConfigModel.getInstance().setJsCodeType(jsCodeType);
            }

            if (jsInjectMode != null) {
                ConfigModel.getInstance().setJsInjectMode(jsInjectMode);

            }

            if (jsInjectPosition != null) {
                ConfigModel.getInstance().setJsInjectPosition(jsInjectPosition);

            }

            //parse the cdn keyword maps from local.
            String cdnkeyword = sp.getString(SPConst.SDK_SP_CONFIG_CDN_KEYWORDS, null);
            // The format is "keyword,cdnname&keyword,cdnname&". Entries without a comma are
            // skipped. Only the first two comma fields are used; an entry ending in "," maps its
            // keyword to an empty name.
            if (cdnkeyword != null) {

                // A new map replaces the old one as a whole, so keywords missing from storage are
                // dropped. When the key itself is absent, the old map is kept.
                ConcurrentHashMap<String, String> keywordMaps = new ConcurrentHashMap<String, String>();
                String keyword;
                String cdnname;
                String[] cdnarrs;
                String[] keywordarr;
                cdnarrs = cdnkeyword.split("&");
                for (int i = 0; i < cdnarrs.length; i++) {
                    String cdnarr = cdnarrs[i];
                    if (cdnarr.contains(",")) {
                        // The -1 limit keeps trailing empty fields, so "img," splits to ["img",
                        // ""] and index 1 exists. Without it the split would return a single field
                        // and keywordarr[1] would throw.
                        keywordarr = cdnarr.split(",", -1);
                        keyword = keywordarr[0];
                        cdnname = keywordarr[1];
                        // A repeated keyword keeps the last name read. An entry such as ",cdnA" is
                        // stored under the empty-string keyword.
                        keywordMaps.put(keyword, cdnname);
                    }
                }
                ConfigModel.getInstance().setKeywordCdnNameMaps(keywordMaps);
            }

        } catch (Exception ex) {
            CLog.e("Parse SharedPreference Exception = ", ex);
        }

        return true;
    }

    /**
     * Writes all puts through one editor and commits once. If an exception is thrown before
     * commit, nothing is written. It does not store the global all switch, the CDN keywords, or
     * the domain and appkey. Always returns true.
     */
    public boolean saveToSP() {

        try {

            initSP(this.mContext);

            SharedPreferences.Editor editor = sp.edit();

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_WEBVIEW,
                    checkToInt(ConfigModel.getInstance().isOpenH5())
            );

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_CRASH,
                    checkToInt(ConfigModel.getInstance().isOpenCrash())
            );

            // Written on every save, so afterwards the contains check in parseFromSP passes and
            // this stored value is applied.
            editor.putInt(
                    SPConst.SDK_SP_CONFIG_CRASH_BEFORE_QUIT,
                    checkToInt(ConfigModel.getInstance().isCrashBeforeQuitApp())
            );

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_ANR,
                    checkToInt(ConfigModel.getInstance().isOpenAnr())
            );

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_SOCKET,
                    checkToInt(ConfigModel.getInstance().isOpenSocket())
            );

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_PARAMS,
                    checkToInt(ConfigModel.getInstance().isOpenPostParams())
            );

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_CURL,
                    checkToInt(ConfigModel.getInstance().isOpenCurl())
            );

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_LIVE,
                    checkToInt(ConfigModel.getInstance().isOpenLive())
            );

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_FREESEND,
                    checkToInt(ConfigModel.getInstance().isFreeSendPolicy())
            );

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_WIFISEND,
                    checkToInt(ConfigModel.getInstance().isWifiSendPolicy())
            );

            editor.putInt(
                    "com.ixnodor.sdk.mobile.sdk_config_license",
                    checkToInt(ConfigModel.getInstance().isSdkExpired())
            );

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_INTERACTIVE,
                    checkToInt(ConfigModel.getInstance().isOpenInteractive())
            );

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_THREAD,
                    checkToInt(ConfigModel.getInstance().isOpenThread())
            );

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_BITMAP,
                    checkToInt(ConfigModel.getInstance().isOpenBitmap())
            );

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_JSON,
                    checkToInt(ConfigModel.getInstance().isOpenJson())
            );

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_SQLITE,
                    checkToInt(ConfigModel.getInstance().isOpenSqlite())
            );


            editor.putInt(
                    SPConst.SDK_SP_CONFIG_VIEW,
                    checkToInt(ConfigModel.getInstance().isOpenView())
            );

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_HTTP,
                    checkToInt(ConfigModel.getInstance().isOpenHttp())
            );

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_CDN,
                    checkToInt(ConfigModel.getInstance().isOpenCdn())
            );

            editor.putInt(
                    SPConst.SDK_SP_CONFIG_FPS,
                    checkToInt(ConfigModel.getInstance().isOpenFps())
            );

            editor.putLong(
                    SPConst.SDK_SP_CONFIG_INTERVAL,
                    ConfigModel.getInstance().getDataSendInterval()
            );

            editor.putLong(
                    SPConst.SDK_SP_CONFIG_TIMELINESS,
                    ConfigModel.getInstance().getDataPeriod()
            );

            // Each domain is followed by the separator, giving the trailing separator that
            // parseFromSP discards. An empty map is stored as "", which reads back as an empty
            // whitelist.
            StringBuilder sb = new StringBuilder();

            if (ConfigModel.getInstance().getHttpDomainMap() != null &&
                    ConfigModel.getInstance().getHttpDomainMap().size() > 0) {

                for (String domain : ConfigModel.getInstance().getHttpDomainMap().keySet()) {

                    if (!domain.equals("")) {
                        sb.append(domain + SDKConst.WHITE_DOMAIN_SPLIT);
                    }
                }
            }

            editor.putString(SPConst.SDK_SP_CONFIG_WHITELIST, sb.toString());

            StringBuilder sbAssign = new StringBuilder();

            if (ConfigModel.getInstance().getHttpAssignDomainMap() != null &&
                    ConfigModel.getInstance().getHttpAssignDomainMap().size() > 0) {

                for (String domain : ConfigModel.getInstance().getHttpAssignDomainMap().keySet()) {

                    if (!domain.equals("")) {
                        sbAssign.append(domain + SDKConst.ASSIGN_DOMAIN_SPLIT);
                    }
                }
            }

            editor.putString(SPConst.SDK_SP_CONFIG_ASSIGNLIST, sbAssign.toString());

            // The int codes become text, falling back to defaults. Code type 2 gives local,
            // anything else auto. Inject mode 1 gives auto, 3 gives code, anything else link.
            // Position 2 gives body, anything else head. For example, the codes 2, 3, 1 are stored
            // as local, code, head.
            int jsCodeType = ConfigModel.getInstance().getJsCodeType();
            int jsInjectMode = ConfigModel.getInstance().getJsInjectMode();
            int jsInjectPosition = ConfigModel.getInstance().getJsInjectPosition();

            String codeType = "auto";
            String injectMode = "link";
            String position = "head";
            if (jsCodeType == 2) {
                codeType = "local";
            }

            //inject mode
            if (jsInjectMode == 1) {
                injectMode = "auto";
            } else if (jsInjectMode == 3) {
                injectMode = "code";
            }

            //position
            if (jsInjectPosition == 2) {
                position = "body";
            }

            editor.putString(SPConst.SDK_SP_CONFIG_JSCODETYPE, codeType);
            editor.putString(SPConst.SDK_SP_CONFIG_JSINJECTMODE, injectMode);
            editor.putString(SPConst.SDK_SP_CONFIG_JSINJECTPOSITION, position);

            // commit writes synchronously; its boolean result is not checked.
            editor.commit();

        } catch (Exception ex) {
            CLog.e("Save SharedPreference Exception = ", ex);
        }

        return true;
    }

    /**
     * 保存 CDN 相关配置
     * @return true 保存配置成功
     */
    public boolean saveCdnToSP() {
        // Serialises each entry as keyword,name& in the format parseFromSP splits, so {img: cdnA}
        // becomes "img,cdnA&". Keywords and names must not contain a comma or ampersand, or they
        // will not read back as written. The whole stored string is replaced, so an empty map
        // saves "".
        try {
            initSP(this.mContext);
            SharedPreferences.Editor editor = sp.edit();

            StringBuilder sbuilder = new StringBuilder();
            String keyword = null;
            String cdnName = null;

            for (Map.Entry<String, String> entry : ConfigModel.getInstance().getKeywordCdnNameMaps().entrySet()){
                keyword = entry.getKey().toString();
                cdnName = entry.getValue().toString();

                if (cdnName != null){
                    sbuilder.append(keyword);
                    sbuilder.append(",");
                    sbuilder.append(cdnName);
                    sbuilder.append("&");
                }
            }

            editor.putString(
                    SPConst.SDK_SP_CONFIG_CDN_KEYWORDS,
                    sbuilder.toString()
            );

            // An exception before this commit leaves the stored keywords unchanged.
            editor.commit();
        } catch (Exception ex) {
            CLog.e("Save CDN SharedPreference Exception = ", ex);
        }

        return true;
    }


    /**
     * save the global Switch to SharedPreference.
     * @param globalSwitch
     * @return
     */
    public boolean saveGlobalSwitchToSP(int globalSwitch) {
        // Stores globalSwitch as given, without mapping it to 0 or 1. parseFromSP reads it as on
        // only when it equals 1, so 2 reads back as off. Always returns true.
        try {
            initSP(this.mContext);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(SPConst.SDK_SP_CONFIG_ALL , globalSwitch);
            editor.commit();
        } catch (Exception ex) {
            CLog.e("Save CDN SharedPreference Exception = ", ex);
        }
        return true;
    }

    /**
     * Clean the webview config...
     *
     * @return
     */
    public boolean cleanH5SP() {

        // Removes only the three JavaScript keys and leaves every other setting in the file.
        try {

            initSP(this.mContext);

            SharedPreferences.Editor editor = sp.edit();

            editor.remove(SPConst.SDK_SP_CONFIG_JSCODETYPE);
            editor.remove(SPConst.SDK_SP_CONFIG_JSINJECTMODE);
            editor.remove(SPConst.SDK_SP_CONFIG_JSINJECTPOSITION);

            editor.commit();

        } catch (Exception ex) {
            CLog.e("cleanH5SP Exception = ", ex);
        }

        return true;
    }

    /**
     * save the domain / appkey
     *
     * @return
     */
    public boolean saveDomainAndAppKey(String domain, String appkey) {

        // Unlike the other savers, this returns false when writing throws, so its result reflects
        // whether the commit was reached.
        try {

            initSP(this.mContext);

            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SPConst.SDK_SP_CONFIG_DOMAIN, domain);
            editor.putString(SPConst.SDK_SP_CONFIG_APPKEY, appkey);
            editor.commit();

            CLog.i("reset domain[%s], appkey[%s] success.", domain, appkey);
            return true;
        } catch (Exception ex) {
            CLog.e("reset domain and appkey Exception = ", ex);
            return false;
        }
    }

    /**
     * Must be called on its own, because parse does not read these keys. It applies the pair to
     * ConfigModel only when both values are present.
     */
    public void parseDomainAndAppKey() {
        try {

            initSP(this.mContext);

            String domain = sp.getString(SPConst.SDK_SP_CONFIG_DOMAIN, null);
            String appkey = sp.getString(SPConst.SDK_SP_CONFIG_APPKEY, null);

            // If either value is missing or StringUtil.isEmpty judges it empty, neither is
            // applied, so ConfigModel never gets one without the other.
            if (StringUtil.isEmpty(domain) || StringUtil.isEmpty(appkey)) {

                CLog.w("domain or appkey is null.");
                return;
            }

            //reset the domain and appkey.
            ConfigModel.getInstance().setDataDomain(domain);
            ConfigModel.getInstance().setAppKey(appkey);

            CLog.i("reset domain = [%s], reset appkey = [%s]", domain, appkey);

        } catch (Exception ex) {
            CLog.e("parseDomainAndAppKey Exception = ", ex);
        }
    }

    /**
     * Only exactly 1 maps to true; 0, 2 and negative values all give false.
     */
    private boolean checkToBoolean(int val) {
        return (val == 1) ? true : false;
    }

    /**
     * Matches checkToBoolean for the values saveToSP writes: true becomes 1 and false becomes 0.
     */
    private int checkToInt(boolean bl) {
        return (bl ? 1 : 0);
    }
}
