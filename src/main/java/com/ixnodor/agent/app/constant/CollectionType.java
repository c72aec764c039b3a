/*
 * Defines integer codes that tag each kind of collected record, from base data, crashes and ANRs
 * through network, page, event, thread, JSON, bitmap, SQLite, frame-rate and CDN data.
 */
package com.ixnodor.agent.app.constant;

/**
 * The 22 codes run without gaps from 0x000000 to 0x000015, which is 0 to 21. Each value is
 * distinct, so a code fits in one byte and can index a 22-slot array. Giving a new type 0x000016
 * keeps the run unbroken.
 */
public class CollectionType {
    /**基本数据**/
    public static final int BASE_TYPE = 0x000000;
    /**CRASH错误**/
    public static final int CRASH_TYPE = 0x000001;
    /**ANR错误**/
    public static final int ANR_TYPE = 0x000002;
    /** H5数据 **/
    public static final int H5_TYPE = 0x000003;
    /** HTTP数据**/
    public static final int HTTP_TYPE = 0x000004;
    /**追加头信息**/
    public static final int ADD_HEADER_TYPE = 0x000005;
    /**页面数据**/
    public static final int VIEW_TYPE = 0x000006;
    /**自定义事件**/
    public static final int EVENT_TYPE = 0x000007;
    /**socket事件**/
    public static final int SOCKET_TYPE = 0x000008;
    /**C层CURL事件**/
    public static final int CURL_TYPE = 0x000009;
    /**http post数据**/
    public static final int POSTPARAMS_TYPE = 0x00000a;
    /**http上追加额外的header内容**/
    public static final int HTTPHEADER_TYPE = 0x00000b;
    /**闲置发送**/
    public static final int FREESEND_TYPE = 0x00000c;
    /***wifi发送**/
    public static final int WIFISEND_TYPE = 0x00000d;
    /***直播数据**/
    public static final int LIVE_TYPE = 0x00000e;
    /***跟互动相关的数据**/
    public static final int INTERACTIVE_TYPE = 0x00000f;
    /***线程调度数据**/
    public static final int THREAD_TYPE = 0x000010;
    /***json解析数据**/
    public static final int JSON_TYPE = 0x000011;
    /***Bitmap处理数据**/
    public static final int BITMAP_TYPE = 0x000012;
    /***SQlite数据**/
    public static final int SQLITE_TYPE = 0x000013;
    /***性能数据**/
    public static final int FPS_TYPE = 0x000014;
    /***cdn数据**/
    public static final int CDN_TYPE = 0x000015;
}
