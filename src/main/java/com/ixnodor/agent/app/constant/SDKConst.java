/*
 * Gathers the SDK's fixed strings and numbers into nested holders: URI paths with default https
 * origins, keys of the local config node, keys of the server config reply, shared-preference keys,
 * CDN provider fields and crash-text markers, plus a few top-level defaults and separators. The
 * nested classes are declared as inner classes, yet every member is a static final compile-time
 * constant. Code therefore reads them as, for example, SDKConst.ServerConst.SERVER_CONFIG_CODE
 * without creating any instance.
 */
package com.ixnodor.agent.app.constant;

/**agent sdk 相关的常量 如默认服务器配置、默认配置、预置数据 */
public class SDKConst {
    /***********界面交互设置**********/
    /***_定时发送 **/
    public static final long SUBMIT_INTERVAL = 60L;

    /***数据有效时间 **/
    public static final long TIMELINESS = 60*1;

    /***************白名单域名分割***********************/
    public static final String WHITE_DOMAIN_SPLIT = "<br>";


    /************************动态指定域名分割**************/
    public static final String ASSIGN_DOMAIN_SPLIT = "<br>";


    /*********************cdn关键字的配置分割*******************************/
    public static final String CDN_KEYWORD_SPLIT = ",";

    /**
     * Differs from the comma in CDN_KEYWORD_SPLIT. Neither & nor the comma is a regex
     * metacharacter, so either can go to String.split unescaped; for example, splitting "a&b" on
     * this yields "a" and "b".
     */
    public static final String CDN_NAME_SPLIT = "&";

    /***************url相关地址***************************/
    public class URIConst {
        //config
        public static final String CONFIG_DOMAIN_ENCRYPTION_DEF = "/api/v2/mobile/sdk/setting";
        /**
         * Holds only a path, with no scheme or host, unlike USER_DOMAIN_DEF and DATA_DOMAIN_DEF.
         * It differs from CONFIG_DOMAIN_ENCRYPTION_DEF only by lacking the /sdk segment, so take
         * care to pick the right one.
         */
        public static final String CONFIG_DOMAIN_DEF = "/api/v2/mobile/setting";

        /**
         * Begins with the text of DATA_PARAM_DEF, /api/v2/mobile/sdk, as do
         * CONFIG_DOMAIN_ENCRYPTION_DEF and USER_PARAM_DEF.
         */
        public static final String CDN_URI_DEF = "/api/v2/mobile/sdk/cdn_provider";

        //user默认地址
        public static final String USER_DOMAIN_DEF = "https://user-service.example";
        /**
         * Relative to USER_DOMAIN_DEF, which is https like DATA_DOMAIN_DEF.
         */
        public static final String USER_PARAM_DEF = "/api/v2/mobile/sdk/user_info";

        //data默认地址
        public static final String DATA_DOMAIN_DEF = "https://collector.example";
        /**
         * Neither origin constant ends with a slash, and every path in this class starts with one.
         * Plain concatenation such as DATA_DOMAIN_DEF + DATA_PARAM_DEF therefore yields exactly
         * one slash between host and path.
         */
        public static final String DATA_PARAM_DEF = "/api/v2/mobile/sdk";
        //online timer默认地址
        public static final String TIMER_PARAM_DEF = "/api/v2/mobile/timestamp";
        //加密接口
        public static final String AES_URI = "/encryption";

        //H5 js file default sub page
        public static final String H5_JS_URI_DEF = "/rum/Event4Android.js";
        //直播默认地址
        public static final String LIVE_DATA_DEF = "/broadCast";
    }

    /**************本地存储key相关常量 **/
    public class LocalConst {
        /*** 本地存储本地配置项节点**/
        public static final String LOCAL_CONFIG_CONTAINER = "agent-app";

        //本地配置项
        /** 本地配置项**/
        public static final String LOCAL_CONFIG_APPKEY = "appKey";
        /**日志的设置**/
        public static final String LOCAL_CONFIG_LOG_DEBUG = "debug";
        /**用户页面的地址**/
        public static final String LOCAL_CONFIG_USER_DOMAIN = "userdomain";
        /**用户页面的加密参数**/
        public static final String LOCAL_CONFIG_USER_PARAM = "userparam";
        /**上传数据的页面**/
        public static final String LOCAL_CONFIG_DATA_DOMAIN = "datadomain";
        /**上传数据的加密参数**/
        public static final String LOCAL_CONFIG_DATA_PARAM = "dataparam";

        /*在线计时器参数**/
        public static final String LOCAL_CONFIG_CLOUDTIMER = "timer";

        /**数据有效时间**/
        public static final String LOCAL_CONFIG_DATA_VALID = "saveIntervalSeconds";

        /**js注入的url**/
        public static final String LOCAL_CONFIG_JS_URL = "injectJs";

        /**js注入的模式**/
        public static final String LOCAL_CONFIG_JSINJECT_MODE = "jsInjectMode";

        /**js注入的位置**/
        public static final String LOCAL_CONFIG_JSINJECT_POSITION = "jsInjectPosition";

        /**js注入的代码类型**/
        public static final String LOCAL_CONFIG_JSCODE_TYPE = "jsCodeType";

        //服务器端设置
        /**服务器端设置**/
        public static final String LOCAL_CONFIG_CONFIG = "config";
        /**
         * Keys of the agent-app local node are Java strings compared case-sensitively with equals,
         * so appInfo and appinfo would not match.
         */
        public static final String LOCAL_CONFIG_APP_INFO = "appInfo";
        public static final String LOCAL_CONFIG_ENCRYPTED = "encrypted";
    }

    /**服务器的交互相关的配置信息**/
    public class ServerConst {
        //服务器端的配置信息常量
        public static final String SERVER_CONFIG_CODE = "code";//是否加密 code：（0：不加密 1：加密）
        public static final String SERVER_CONFIG_DATA = "data";//服务器端的数据

        public static final String SERVER_CONFIG_LICENSE_ENABLE = "license_expired";
        /**
         * This key and LocalConst.LOCAL_CONFIG_DATA_VALID both have names ending in DATA_VALID.
         * Their texts differ, though (data_period against saveIntervalSeconds), so the two cannot
         * be matched by key text alone.
         */
        public static final String SERVER_CONFIG_DATA_VALID = "data_period";

        /**
         * Key for the collection list. For it and the switches below it down to
         * SERVER_CONFIG_LIBCURL, the texts, not the constant names, are what any key lookup
         * compares.
         */
        public static final String SERVER_CONFIG_COLLECT = "collectList";//采集列表
        /**
         * The keys collect_all, collect_http, collect_page and collect_cdn share the collect_
         * prefix. The later switches, such as crash and anr, are bare words.
         */
        public static final String SERVER_CONFIG_COLLECT_ALL = "collect_all";
        public static final String SERVER_CONFIG_COLLECT_HTTP = "collect_http";
        public static final String SERVER_CONFIG_COLLECT_PAGE = "collect_page";//页面采集设置
        public static final String SERVER_CONFIG_COLLECT_CDN = "collect_cdn";
        public static final String SERVER_CONFIG_CRASH = "crash";//crash数据是否采集
        public static final String SERVER_CONFIG_ANR = "anr";//anr数据是否采集
        /**
         * The H5 switch uses the text webview, which matches SDK_SP_CONFIG_WEBVIEW by name rather
         * than the H5 wording of H5_TYPE.
         */
        public static final String SERVER_CONFIG_H5 = "webview";//h5数据是否采集
        public static final String SERVER_CONFIG_LIVE = "live";//直播数据是否采集
        public static final String SERVER_CONFIG_INTERACTIVE = "interactive";//控件相关的采集
        public static final String SERVER_CONFIG_FPS = "fps";//帧率相关的采集
        public static final String SERVER_CONFIG_SOCKET = "socket";//是否采集socket数据
        /**
         * The text libcurl differs from the curl suffix of SDK_SP_CONFIG_CURL, so these two keys
         * do not share a spelling.
         */
        public static final String SERVER_CONFIG_LIBCURL = "libcurl";//是否采集c层的curl采集

        /**
         * Sits beside SDK_SP_CONFIG_WHITELIST by name. WHITE_DOMAIN_SPLIT and ASSIGN_DOMAIN_SPLIT
         * both hold <br>, so a string holding either domain list would split on the same marker.
         */
        public static final String SERVER_CONFIG_HTTP_WHITE_LIST = "domain_white_list";//http白名单
        public static final String SERVER_CONFIG_HTTP_ASSIGN_LIST = "assign_domain_list";//header指定追加

        public static final String SERVER_CONFIG_POST_PARAMS = "params";//post参数采集
        /**
         * The texts post_idle and post_less contain neither free nor wifi, so a search for those
         * words misses them. They pair by name with SDK_SP_CONFIG_FREESEND and
         * SDK_SP_CONFIG_WIFISEND.
         */
        public static final String SERVER_CONFIG_SEND_FREE = "post_idle";//闲置发送
        public static final String SERVER_CONFIG_SEND_WIFI = "post_less";//wifi发送
        /**
         * Pairs by name with SDK_SP_CONFIG_INTERVAL and with the top-level SUBMIT_INTERVAL default
         * of 60L. No unit is fixed anywhere in this file.
         */
        public static final String SERVER_CONFIG_SEND_INTERVAL = "post_interval";//定时发送


        public static final String SERVER_CONFIG_MOBILE_VERSION= "version";//服务器端版本信息
    }

    /**设置信息**/
    public class SPConst {
        /**本地的配置文件sp-appKey**/
        public static final String SDK_SP_CONFIG_APPKEY = "com.ixnodor.sdk.mobile.sdk_config_appkey";
        //服务器返回的数据,最新的
        /***配置**/
        public static final String SDK_SP_CONFIG = "com.ixnodor.sdk.mobile.sdk_config";
        /*退出前自动提交crash
        **/
        public static final String SDK_SP_CONFIG_CRASH_BEFORE_QUIT = "com.ixnodor.sdk.mobile.sdk_config_crash_before_quit";
        /***业务域名**/
        public static final String SDK_SP_CONFIG_DOMAIN = "com.ixnodor.sdk.mobile.sdk_config_domain";
        /***时间有效性**/
        public static final String SDK_SP_CONFIG_TIMELINESS = "com.ixnodor.sdk.mobile.sdk_config_timeliness";
        /***提交参数**/
        public static final String SDK_SP_CONFIG_PARAMS = "com.ixnodor.sdk.mobile.sdk_config_params";
        /***提交间隔**/
        public static final String SDK_SP_CONFIG_INTERVAL = "com.ixnodor.sdk.mobile.sdk_config_interval";
        /***license状态**/
        public static final String SDK_SP_CONFIG_LICENSE = "com.ixnodor.sdk.mobile.sdk_config_license";
        /***
        注入的js的位置**/
        public static final String SDK_SP_CONFIG_JSINJECTPOSITION = "com.ixnodor.sdk.mobile.sdk_config_jsinjectposition";
        /****注入的js的模式**/
        public static final String SDK_SP_CONFIG_JSINJECTMODE = "com.ixnodor.sdk.mobile.sdk_config_jsinjectmode";
        /**注入的js的代码类型**/
        public static final String SDK_SP_CONFIG_JSCODETYPE = "com.ixnodor.sdk.mobile.sdk_config_jscodetype";
        /***以下是采集列表**/
        public static final String SDK_SP_CONFIG_ALL = "com.ixnodor.sdk.mobile.sdk_config_all";
        /**
         * Every SP key shares the prefix "com.ixnodor.sdk.mobile.sdk_config_". Keys differ only
         * by suffix, so a suffix must never repeat.
         */
        public static final String SDK_SP_CONFIG_CRASH = "com.ixnodor.sdk.mobile.sdk_config_crash";
        /**
         * The text of SDK_SP_CONFIG is a prefix of every sdk_config_ key, and the text of
         * SDK_SP_CONFIG_CRASH is a prefix of SDK_SP_CONFIG_CRASH_BEFORE_QUIT. These keys are told
         * apart only by exact comparison; a startsWith test would catch more than one.
         */
        public static final String SDK_SP_CONFIG_ANR = "com.ixnodor.sdk.mobile.sdk_config_anr";
        public static final String SDK_SP_CONFIG_HTTP = "com.ixnodor.sdk.mobile.sdk_config_http";
        /**
         * The view suffix lines up by name with VIEW_TYPE, the page-data code in CollectionType.
         */
        public static final String SDK_SP_CONFIG_VIEW = "com.ixnodor.sdk.mobile.sdk_config_view";
        public static final String SDK_SP_CONFIG_THREAD = "com.ixnodor.sdk.mobile.sdk_config_thread";
        public static final String SDK_SP_CONFIG_JSON = "com.ixnodor.sdk.mobile.sdk_config_json";
        public static final String SDK_SP_CONFIG_BITMAP = "com.ixnodor.sdk.mobile.sdk_config_bitmap";
        public static final String SDK_SP_CONFIG_WEBVIEW = "com.ixnodor.sdk.mobile.sdk_config_webview";
        public static final String SDK_SP_CONFIG_LIVE = "com.ixnodor.sdk.mobile.sdk_config_live";
        public static final String SDK_SP_CONFIG_FREESEND = "com.ixnodor.sdk.mobile.sdk_config_freesend";
        public static final String SDK_SP_CONFIG_WIFISEND = "com.ixnodor.sdk.mobile.sdk_config_wifisend";
        public static final String SDK_SP_CONFIG_INTERACTIVE = "com.ixnodor.sdk.mobile.sdk_config_interactive";
        public static final String SDK_SP_CONFIG_SQLITE = "com.ixnodor.sdk.mobile.sdk_config_sqlite";
        public static final String SDK_SP_CONFIG_FPS = "com.ixnodor.sdk.mobile.sdk_config_fps";
        /**
         * This key's text is a prefix of SDK_SP_CONFIG_CDN_KEYWORDS, so only an exact match
         * separates the CDN switch from the keyword list.
         */
        public static final String SDK_SP_CONFIG_CDN = "com.ixnodor.sdk.mobile.sdk_config_cdn";
        public static final String SDK_SP_CONFIG_CURL = "com.ixnodor.sdk.mobile.sdk_config_curl";
        public static final String SDK_SP_CONFIG_SOCKET = "com.ixnodor.sdk.mobile.sdk_config_socket";
        /***页面初始化**/
        public static final String SDK_SP_CONFIG_STARTUP = "com.ixnodor.sdk.mobile.sdk_config_startup";
        /***页面初始化第一次**/
        public static final String SDK_SP_CONFIG_STARTUP_FIRST = "com.ixnodor.sdk.mobile.sdk_config_startup_first";
        /***用户id**/
        public static final String SDK_SP_CONFIG_USER_ID = "com.ixnodor.sdk.mobile.sdk_config_user_id";
        /********************以上是采集列表***************************/
        /***请求白名单**/
        public static final String SDK_SP_CONFIG_WHITELIST = "com.ixnodor.sdk.mobile.sdk_config_whitedomainlist";
        /***分发的域名参数设置**/
        public static final String SDK_SP_CONFIG_ASSIGNLIST = "com.ixnodor.sdk.mobile.sdk_config_assignlist";
        /***********************CDN 供应商的关键字**/
        public static final String SDK_SP_CONFIG_CDN_KEYWORDS = "com.ixnodor.sdk.mobile.sdk_config_cdn_keywords";


        /**
         * End-of-session keys use the prefix sdk_end_ rather than sdk_config_. This base text is a
         * prefix of the _data and _time keys below it, so the three differ only after
         * sdk_end_session.
         */
        public static final String SDK_SP_END_SESSION = "com.ixnodor.sdk.mobile.sdk_end_session";
        public static final String SDK_SP_END_SESSION_DATA = "com.ixnodor.sdk.mobile.sdk_end_session_data";
        public static final String SDK_SP_END_SESSION_TIME = "com.ixnodor.sdk.mobile.sdk_end_session_time";


        /**
         * Same layout for the last view: a base key plus _data and _time variants. Its text shares
         * no prefix with sdk_end_session beyond sdk_end_.
         */
        public static final String SDK_SP_END_VIEW = "com.ixnodor.sdk.mobile.sdk_end_view";
        public static final String SDK_SP_END_VIEW_DATA = "com.ixnodor.sdk.mobile.sdk_end_view_data";
        public static final String SDK_SP_END_VIEW_TIME = "com.ixnodor.sdk.mobile.sdk_end_view_time";

        /*js code**/
        public static final String SDK_SP_JSCODE = "com.ixnodor.sdk.mobile.jscode";

        /**
         * The jscode keys drop the sdk_ segment entirely. The text of SDK_SP_JSCODE is a prefix of
         * this key, so only an exact match separates the two.
         */
        public static final String SDK_SP_JSCODE_STR = "com.ixnodor.sdk.mobile.jscode_str";

    }

    /**
     * cdn服务的配置解析的常量名称**/

    public class ServerCDNConst{
        /**
         * The text is cn_name, not cdn_name, so a lookup has to use this exact string.
         */
        public static final String SERVER_CDN_NAME = "cn_name";
        /**
         * Pairs by name with CDN_KEYWORD_SPLIT and SDK_SP_CONFIG_CDN_KEYWORDS.
         */
        public static final String SERVER_CDN_KEYWORDS = "keywords";

}

    //crash的解析的一些
    public class CrashConst{
        /**
         * Holds the same six names with the same values as the top-level CrashConst class in this
         * package. They are separate constants: the import or qualified name decides which one
         * code reads, and changing one leaves the other as it was.
         */
        public static final String JAVA_STACK = "java stacktrace:";
        public static final String NDK_STACK = "backtrace:";
        public static final String LOGCAT = "logcat:";
        public static final String SIGNAL = "signal";
        public static final String BUILD_ID = "build id:";
        public static final String THREAD_NAME = "jThreadName";
    }
}
