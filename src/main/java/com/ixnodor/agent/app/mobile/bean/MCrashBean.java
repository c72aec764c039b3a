/*
 * Holds one crash record and turns it into a JSON-style object string grouped under crash_infos
 * with the crash collect type. Collectors fill the fields through the setters. correctTime may
 * then shift collect_time and timestamp by a clock offset, and toString or toResetString builds
 * the text. toString reads the current view, event and user id from ViewManager and
 * UserInfoSendWorker at the moment it runs, while toResetString writes the values stored in the
 * bean, so the two can differ for the same object. Both fall back to SessionProcessor's current
 * session id when session_id is null.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.DeviceUtil;
import com.ixnodor.agent.app.util.JsonSpread;

import org.json.JSONObject;

/**
 * 崩溃相关数据
 */
public class MCrashBean extends BaseBean {

    /**
     * Grouping key for these records; getBeanProName returns it.
     */
    public static final String jsonPropName = "crash_infos";

    /**
     * class_name, method_name and lineNum are the first three keys written by both serializers, in
     * that order. lineNum is kept as a String, so no numeric check is made on it.
     */
    private String class_name = "";
    private String method_name = "";
    private String lineNum = "";
    /**
     * 崩溃类型(1: Java, 2: NDK)
     */
    private int crash_type = 1;
    /**
     * 是否中断线程
     */
    private int is_thread_break = 1;
    /**
     * 收集数据时间
     */
    private long collect_time = IxnodorTimer.getIxnodorTimeMilli();
    /**
     * cpu 框架类型(arm64/armv7/etc.)
     */
    private String cpu_arch = "";
    /**
     * java崩溃堆栈
     */
    private String track_details = "";
    /**
     * 原生崩溃堆栈
     */
    private String native_track = "";
    /**
     * 崩溃名称
     */
    private String crash_name = "";
    /**
     * 截屏数据
     */
    private String screenshot = "";

    /**
     * 崩溃发生时间(毫秒)
     */
    private long timestamp = 0;

    /**
     * Written as s_set only by toString; toResetString leaves it out, together with s_st, s_et and
     * crash_app_version.
     */
    private int session_setup = 0;

    /**
     * 会话开始时间
     */
    private long session_start = 0;

    /**
     * 会话结束时间
     */
    private long session_end = 0;

    //会话id
    private String session_id = "";

    //当前页面
    private String target_name = "";

    //事件标志
    private String event_tag = "";

    //当前事件id
    private String event_id = "";

    //当前view event_id
    private String view_id = "";

    /**
     * 是否前台运行 0/1
     */
    private int is_foreground = 1;

    /**
     * 是否启动时崩溃 0/1
     */
    private int is_launch = 0;

    /**
     * Passed through JsonSpread.escape when serialized, and a null value is written as an empty
     * string.
     */
    private String web_url = "";

    private String start_id = "";

    /**
     * Only toString writes this, so text built by toResetString carries no crash_app_version key.
     */
    private String crash_app_version = "";


    /**
     * Only toResetString writes this stored value; toString ignores it and takes vip_id from
     * UserInfoSendWorker.getUserInfoID() at serialization time.
     */
    private String vip_id = "";

    /**
     * Has no initializer, so it is null until setUserExtraMessage is called; both serializers pass
     * it as it is under extra_byte_data.
     */
    private String userExtraMessage;

    /**
     * Starts as an empty JSONObject and is written under extra_message. setExtraMessage stores the
     * caller's object itself, so later changes the caller makes to that object appear in the next
     * serialization.
     */
    private JSONObject extraMessage = new JSONObject();

    public String getUserExtraMessage() {
        return userExtraMessage;
    }

    public void setUserExtraMessage(String extraByteData) {
        userExtraMessage = extraByteData;
    }

    public JSONObject getExtraMessage() {
        return extraMessage;
    }

    public void setExtraMessage(JSONObject message) {
        this.extraMessage = message;
    }

    /**
     * Always written last, through parseToString instead of parseToStringAndMark, just before the
     * closing brace.
     */
    private String package_name = "";

    /**
     * 事件所在页面名称
     */
    private String event_target_name = "";

    /**
     * Only toResetString writes this stored value; toString reads ViewManager.getEventViewName()
     * instead.
     */
    public String getEvent_target_name() {
        return event_target_name;
    }

    public void setEvent_target_name(String event_target_name) {
        this.event_target_name = event_target_name;
    }

    /**
     * Fields are assigned before the constructor body runs, so collect_time is already stamped
     * with the Ixnodor clock when initBasicIndicators is called.
     */
    public MCrashBean() {
        super();
        initBasicIndicators();
    }

    public String getVip_id() {
        return vip_id;
    }

    public void setVip_id(String vip_id) {
        this.vip_id = vip_id;
    }

    public String getCrash_app_version() {
        return crash_app_version;
    }

    public void setCrash_app_version(String crash_app_version) {
        this.crash_app_version = crash_app_version;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getMethod_name() {
        return method_name;
    }

    public void setMethod_name(String method_name) {
        this.method_name = method_name;
    }

    public String getLineNum() {
        return lineNum;
    }

    public void setLineNum(String lineNum) {
        this.lineNum = lineNum;
    }

    public int getCrash_type() {
        return crash_type;
    }

    /**
     * Any int is accepted here; getLogMark falls back to its generic label for values other than 1
     * and 2.
     */
    public void setCrash_type(int crash_type) {
        this.crash_type = crash_type;
    }

    public int getIs_thread_break() {
        return is_thread_break;
    }

    public void setIs_thread_break(int is_thread_break) {
        this.is_thread_break = is_thread_break;
    }

    public long getCollect_time() {
        return collect_time;
    }

    public void setCollect_time(long collect_time) {
        this.collect_time = collect_time;
    }

    public String getCpu_arch() {
        return cpu_arch;
    }

    public void setCpu_arch(String cpu_arch) {
        this.cpu_arch = cpu_arch;
    }

    public String getTrack_details() {
        return track_details;
    }

    public void setTrack_details(String track_details) {
        this.track_details = track_details;
    }

    public String getNative_track() {
        return native_track;
    }

    public void setNative_track(String native_track) {
        this.native_track = native_track;
    }

    public String getCrash_name() {
        return crash_name;
    }

    public void setCrash_name(String crash_name) {
        this.crash_name = crash_name;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * timestamp starts at 0, so getEffectiveTime reports 0 until this is called.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSession_setup() {
        return session_setup;
    }

    public void setSession_setup(int session_setup) {
        this.session_setup = session_setup;
    }

    public long getSession_start() {
        return session_start;
    }

    public void setSession_start(long session_start) {
        this.session_start = session_start;
    }

    public long getSession_end() {
        return session_end;
    }

    public void setSession_end(long session_end) {
        this.session_end = session_end;
    }

    public String getSession_id() {
        return session_id;
    }

    /**
     * Setting null makes both serializers use SessionProcessor's current session id; the default
     * empty string does not trigger that fallback and is written unchanged.
     */
    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getTarget_name() {
        return target_name;
    }

    public void setTarget_name(String target_name) {
        this.target_name = target_name;
    }

    public String getEvent_tag() {
        return event_tag;
    }

    public void setEvent_tag(String event_tag) {
        this.event_tag = event_tag;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    /**
     * 获取View event_id
     *
     * @return View Id
     */
    public String getView_id() {
        return view_id;
    }

    public void setView_id(String view_id) {
        this.view_id = view_id;
    }

    public int getIs_foreground() {
        return is_foreground;
    }

    public void setIs_foreground(int is_foreground) {
        this.is_foreground = is_foreground;
    }

    public int getIs_launch() {
        return is_launch;
    }

    public void setIs_launch(int is_launch) {
        this.is_launch = is_launch;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getStart_id() {
        return start_id;
    }

    public void setStart_id(String start_id) {
        this.start_id = start_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    @Override
    public long getEffectiveTime() {
        return timestamp;
    }

    @Override
    public String getLogMark() {
        // Picks the log label from crash_type: 1 gives the Java label, 2 gives the NDK label, and
        // any other value, for example 0, gives the generic one.
        switch (crash_type) {
            case 1:
                return "Java Crash Data";
            case 2:
                return "NDK Crash Data";
            default:
                return "Crash Data";
        }
    }

    @Override
    public int getCollectType() {
        return CollectionType.CRASH_TYPE;
    }

    @Override
    public String getBeanProName() {
        return jsonPropName;
    }

    @Override
    public void correctTime(boolean timeSynced, long timeDValue) {
        // Shifts both times only when the clock is synced. With timeDValue 250, a timestamp of
        // 10000 becomes 9750, and collect_time drops by the same 250. A second call would subtract
        // another 250, and an unsynced call changes nothing.
        if (timeSynced) {
            this.collect_time -= timeDValue;
            this.timestamp -= timeDValue;
            return;
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append(parseToStringAndMark("class_name", class_name));
        stringBuilder.append(parseToStringAndMark("method_name", method_name));
        stringBuilder.append(parseToStringAndMark("lineNum", lineNum));

        if (session_id != null) {
            stringBuilder.append(parseToStringAndMark("ses_id", session_id));
        } else {
            stringBuilder.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
        }

        stringBuilder.append(parseToStringAndMark("s_set", session_setup));
        stringBuilder.append(parseToStringAndMark("s_st", session_start));
        stringBuilder.append(parseToStringAndMark("s_et", session_end));
        stringBuilder.append(parseToStringAndMark("crash_type", crash_type));
        stringBuilder.append(parseToStringAndMark("crash_app_version", crash_app_version));
        // cpu_arch comes from DeviceUtil.getCpuArch() at call time, not from the field set through
        // setCpu_arch.
        stringBuilder.append(parseToStringAndMark("cpu_arch", DeviceUtil.getCpuArch()));

        //基础指标
        stringBuilder.append(addBasicIndicators());

        // Stack texts and crash_name go through JsonSpread.escape; a null value is written as an
        // empty string instead.
        stringBuilder.append(parseToStringAndMark("native_track", native_track == null ? "" : JsonSpread.escape(native_track)));
        stringBuilder.append(parseToStringAndMark("track_details", track_details == null ? "" : JsonSpread.escape(track_details)));
        // target_name, event_tag and event_target_name are read from ViewManager when toString
        // runs. A bean serialized later therefore reports the view that is current then.
        stringBuilder.append(parseToStringAndMark("target_name", ViewManager.getCurrViewName()));
        stringBuilder.append(parseToStringAndMark("event_tag", ViewManager.getCurrEventName()));
        stringBuilder.append(parseToStringAndMark("crash_name", crash_name == null ? "" : JsonSpread.escape(crash_name)));
        stringBuilder.append(parseToStringAndMark("screenshot", screenshot));
        stringBuilder.append(parseToStringAndMark("is_thread_break", is_thread_break));
        stringBuilder.append(parseToStringAndMark("timestamp", timestamp));
        stringBuilder.append(parseToStringAndMark("collect_time", collect_time));
        stringBuilder.append(parseToStringAndMark("event_id", event_id));
        stringBuilder.append(parseToStringAndMark("view_id", view_id));
        stringBuilder.append(parseToStringAndMark("event_target_name", ViewManager.getEventViewName()));
        stringBuilder.append(parseToStringAndMark("is_foreground", is_foreground));
        stringBuilder.append(parseToStringAndMark("is_launch", is_launch));
        stringBuilder.append(parseToStringAndMark("web_url", web_url != null ? JsonSpread.escape(web_url) : ""));
        stringBuilder.append(parseToStringAndMark("start_id", start_id));
        stringBuilder.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        // ses_start is written from session_start, the same value already written as s_st.
        stringBuilder.append(parseToStringAndMark("ses_start", session_start));
        stringBuilder.append(parseToStringAndMark("extra_byte_data", userExtraMessage));
        stringBuilder.append(parseToStringAndMark("extra_message", extraMessage));
        stringBuilder.append(parseToString("package_name", package_name));
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    /**
     * Builds the same object shape as toString from the values stored in the bean, with two
     * exceptions: cpu_arch is still read from DeviceUtil, and s_set, s_st, s_et and
     * crash_app_version are left out.
     */
    public String toResetString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append(parseToStringAndMark("class_name", class_name));
        stringBuilder.append(parseToStringAndMark("method_name", method_name));
        stringBuilder.append(parseToStringAndMark("lineNum", lineNum));


        if (session_id != null) {
            stringBuilder.append(parseToStringAndMark("ses_id", session_id));
        } else {
            stringBuilder.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
        }

        stringBuilder.append(parseToStringAndMark("crash_type", crash_type));
        stringBuilder.append(parseToStringAndMark("cpu_arch", DeviceUtil.getCpuArch()));

        //基础指标
        stringBuilder.append(addBasicIndicators());

        stringBuilder.append(parseToStringAndMark("native_track", native_track == null ? "" : JsonSpread.escape(native_track)));
        stringBuilder.append(parseToStringAndMark("track_details", track_details == null ? "" : JsonSpread.escape(track_details)));
        // Stored target_name and event_tag are written here, where toString queries ViewManager
        // instead.
        stringBuilder.append(parseToStringAndMark("target_name", target_name));
        stringBuilder.append(parseToStringAndMark("event_tag", event_tag));
        stringBuilder.append(parseToStringAndMark("crash_name", crash_name == null ? "" : JsonSpread.escape(crash_name)));
        stringBuilder.append(parseToStringAndMark("screenshot", screenshot));
        stringBuilder.append(parseToStringAndMark("is_thread_break", is_thread_break));
        stringBuilder.append(parseToStringAndMark("timestamp", timestamp));
        stringBuilder.append(parseToStringAndMark("collect_time", collect_time));
        stringBuilder.append(parseToStringAndMark("event_id", event_id));
        stringBuilder.append(parseToStringAndMark("view_id", view_id));
        stringBuilder.append(parseToStringAndMark("event_target_name", event_target_name));
        stringBuilder.append(parseToStringAndMark("is_foreground", is_foreground));
        stringBuilder.append(parseToStringAndMark("is_launch", is_launch));
        stringBuilder.append(parseToStringAndMark("web_url", web_url != null ? JsonSpread.escape(web_url) : ""));
        stringBuilder.append(parseToStringAndMark("start_id", start_id));
        stringBuilder.append(parseToStringAndMark("vip_id", vip_id));
        stringBuilder.append(parseToStringAndMark("ses_start", session_start));
        stringBuilder.append(parseToStringAndMark("extra_byte_data", userExtraMessage));
        stringBuilder.append(parseToStringAndMark("extra_message", extraMessage));
        stringBuilder.append(parseToString("package_name", package_name));
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
