/*
 * Holds one exception that the app reports itself and serializes it under nest_exp_cus. It is
 * tagged with the base collect type rather than the crash type, although getLogMark returns the
 * generic crash label. Fields are filled through setters, and correctTime shifts collect_time and
 * timestamp by a synced clock offset. toString then builds the object text, reading the current
 * view, event, user id and session start at that moment.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.JsonSpread;

/**
 * Class name: MCustomExpBean
 * Class description: 自定义上报异常
 */

public class MCustomExpBean extends BaseBean {

    /**
     * Returned by getBeanProName as the grouping key for these records.
     */
    public static final String jsonPropName = "nest_exp_cus";

    private String class_name = "";
    private String method_name = "";

    /**
     * 收集数据时间
     */
    private long collect_time = IxnodorTimer.getIxnodorTimeMilli();

    /**
     * cpu 框架类型(arm64/armv7/etc.)
     */
    private String cpu_arch = "";

    /**
     * 异常堆栈
     */
    private String track_details = "";

    /**
     * 异常名称
     */
    private String exception_name = "";

    private String lineNum = "";

    /**
     * Starts at 0 and is what getEffectiveTime returns, so it reads 0 until setTimestamp is
     * called.
     */
    private long timestamp = 0;

    //会话id
    private String session_id = "";

    private String package_name = "";

    public MCustomExpBean() {
        super();
        initBasicIndicators();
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

    public String getSession_id() {
        return session_id;
    }

    /**
     * Only a null session_id makes toString fall back to SessionProcessor's current id; the
     * default empty string is written unchanged.
     */
    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getException_name() {
        return exception_name;
    }

    public void setException_name(String exception_name) {
        this.exception_name = exception_name;
    }

    public String getLineNum() {
        return lineNum;
    }

    public void setLineNum(String lineNum) {
        this.lineNum = lineNum;
    }

    @Override
    public long getEffectiveTime() {
        return timestamp;
    }

    @Override
    public String getLogMark() {
        return "Crash Data";
    }

    @Override
    public int getCollectType() {
        return CollectionType.BASE_TYPE;
    }

    @Override
    public String getBeanProName() {
        return jsonPropName;
    }

    @Override
    public void correctTime(boolean timeSynced, long timeDValue) {
        // Nothing changes when timeSynced is false. Otherwise both times drop by timeDValue; a
        // collect_time of 5000 with an offset of -300 becomes 5300.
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

        // Unlike MCrashBean, this writes the stored cpu_arch field, which stays empty unless
        // setCpu_arch was called.
        stringBuilder.append(parseToStringAndMark("cpu_arch", cpu_arch));

        //基础指标
        stringBuilder.append(addBasicIndicators());

        // exception_name and track_details pass through JsonSpread.escape, and null is written as
        // an empty string.
        stringBuilder.append(parseToStringAndMark("exception_name", exception_name == null ? "" : JsonSpread.escape(exception_name)));
        stringBuilder.append(parseToStringAndMark("track_details", track_details != null ? JsonSpread.escape(track_details) : ""));
        stringBuilder.append(parseToStringAndMark("target_name", ViewManager.getCurrViewName()));
        stringBuilder.append(parseToStringAndMark("event_tag", ViewManager.getCurrEventName()));
        stringBuilder.append(parseToStringAndMark("timestamp", timestamp));
        stringBuilder.append(parseToStringAndMark("collect_time", collect_time));
        stringBuilder.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        // ses_start comes from SessionProcessor at serialization time; this bean keeps no session
        // start of its own.
        stringBuilder.append(parseToStringAndMark("ses_start", SessionProcessor.getInstance().getSessionStartTime()));
        // package_name goes last through parseToString, just before the closing brace.
        stringBuilder.append(parseToString("package_name", package_name));
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

}
