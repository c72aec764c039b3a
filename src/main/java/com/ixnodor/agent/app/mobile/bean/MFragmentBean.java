/*
 * Holds one fragment page event and renders it as a brace-delimited record for upload, filed under
 * the nest_fragment_tracking property and the view collection type. Callers fill the fields
 * through the setters, and the timestamp starts at the agent clock reading taken when the bean is
 * built. correctTime may shift that timestamp before toString runs, and getEffectiveTime reports
 * the shifted value. toString mixes the bean's own fields with values read from SessionProcessor,
 * ViewManager and UserInfoSendWorker at the moment it is called, so the same bean serialized later
 * can carry different session and view data.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;

/**
 * 存放MFragment数据，并提供上报时json化的方法
 */
public class MFragmentBean extends BaseBean {
    //fragment类在json中的属性名
    public static final String jsonPropName = "nest_fragment_tracking";

    //fragment name
    private String page_name = "";
    //Class name
    private String class_name = "";
    //method name
    private String method_name = "";
    //时间戳
    private long timestamp = IxnodorTimer.getIxnodorTimeMilli();
    /**
     * Set per instance at construction from IxnodorTimer, so a bean built early and reported
     * late still carries its creation time unless setTimestamp overrides it.
     */
    private String view_class = "";
    //额外信息
    private String extra_info = "";
    //Page的各方法事件
    private String view_event = "";
    //持续时间
    private long duration = 0;
    //前一个上报页面名
    private String previous_class = "";
    /** session id */
    private String session_id;

    public String getPage_name() {
        return page_name;
    }

    public void setPage_name(String page_name) {
        this.page_name = page_name;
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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getView_class() {
        return view_class;
    }

    public void setView_class(String view_class) {
        this.view_class = view_class;
    }

    public String getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }

    public String getView_event() {
        return view_event;
    }

    public void setView_event(String view_event) {
        this.view_event = view_event;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPrevious_class() {
        return previous_class;
    }

    public void setPrevious_class(String previous_class) {
        this.previous_class = previous_class;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    /**
     * The reported effective time is the timestamp field itself, so it follows any shift made by
     * correctTime or setTimestamp.
     */
    @Override
    public long getEffectiveTime() {
        return timestamp;
    }

    @Override
    public String getLogMark() {
        return "Fragment Data";
    }

    @Override
    public int getCollectType() {
        return CollectionType.VIEW_TYPE;
    }

    @Override
    public String getBeanProName() {
        return jsonPropName;
    }

    /**
     * Shifts the timestamp only when use is true, by subtracting the offset: 10000 with timeDiff
     * 300 becomes 9700. Each call subtracts again, so calling it twice on one bean moves the time
     * by 600 in total.
     */
    @Override
    public void correctTime(boolean use,long timeDiff) {
        if(use) {
            timestamp = timestamp - timeDiff;
        }
    }

    @Override
    public String toString() {
        StringBuilder fragmentConfigBuilder = new StringBuilder();
        fragmentConfigBuilder.append("{");
        fragmentConfigBuilder.append(parseToStringAndMark("page_name", page_name));
        fragmentConfigBuilder
                .append(parseToStringAndMark("view_class", view_class));

        // A session id set on the bean wins; when none was set, the SessionProcessor session
        // current at serialization is written, which may differ from the session active when the
        // event happened.
        if (session_id != null) {
            fragmentConfigBuilder.append(parseToStringAndMark("ses_id", session_id));
        } else {
            fragmentConfigBuilder
                    .append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
        }

        fragmentConfigBuilder
                .append(parseToStringAndMark("extra_info", extra_info));
        fragmentConfigBuilder
                .append(parseToStringAndMark("view_event", view_event));
        // previous_class goes out under the short key pre_cn.
        fragmentConfigBuilder
                .append(parseToStringAndMark("pre_cn", previous_class));
        // The target view and event tag come from ViewManager's current state when toString runs,
        // not from fields of this bean.
        fragmentConfigBuilder.append(parseToStringAndMark("target_name", ViewManager.getCurrViewName()));
        fragmentConfigBuilder.append(parseToStringAndMark("event_tag", ViewManager.getCurrEventName()));
        fragmentConfigBuilder.append(parseToStringAndMark("duration", duration));
        //vipID
        fragmentConfigBuilder.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        //session开始时间
        fragmentConfigBuilder.append(parseToStringAndMark("ses_start", SessionProcessor.getInstance().getSessionStartTime()));
        // Every entry before this one goes through parseToStringAndMark and only the last goes
        // through parseToString, so a new entry belongs above this line to keep that pattern.
        fragmentConfigBuilder.append(parseToString("timestamp", timestamp));
        fragmentConfigBuilder.append("}");

        return fragmentConfigBuilder.toString();


    }
}
