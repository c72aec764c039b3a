/*
 * Records one page event (view name, navigation ids, ANR flag, frame rate and timing) and renders
 * it as a JSON-like record under view_infos. Callers fill it through setters, time sync shifts its
 * clock fields through correctTime, and toString reads shared state at the moment it runs: the
 * current session from SessionProcessor, the user id from UserInfoSendWorker and the fps switch
 * from ConfigModel. clone gives a copy whose declared fields can be changed without touching the
 * original.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.util.IxnodorTimer;

/**
 * 页面事件
 */
public class MViewBean extends BaseBean implements Cloneable{
    public static final String jsonPropName = "view_infos";

    private String page_name = "";
    private String class_name = "";
    private String method_name = "";
    /**
     * Stamped at construction from IxnodorTimer, so a bean built well before the event it
     * describes carries that earlier time unless setTimestamp overrides it.
     */
    private long timestamp = IxnodorTimer.getIxnodorTimeMilli();
    private String view_class = "";
    private String extra_info = "";
    private String previous_class = "";
    private String view_event = "";
    private String target_name = "";
    private String event_tag = "";
    private long duration = 0;
    /**
     * Null means no session was fixed on the bean; toString then falls back to SessionProcessor.
     */
    private String session_id = null;
    /**
     * Zero or negative is treated as unset; toString then writes the current session start time
     * instead.
     */
    private long sessionStart = 0;
    private String pre_view_id = "";//上一页面id
    private String view_id = "";//页面id
    private String event_id = "";//事件id
    private int view_type = 0;//页面类型   0 正常页面   1 系统弹框(拨打电话/发邮件等跳出)
    private long start_time = 0;//开始时间
    private long end_time = 0;  //结束时间
    private int  is_anr = 0;    //判断是否发生了anr  0:正常   1:anr
    /**
     * Written out only when ConfigModel has fps collection switched on; otherwise this default of
     * 60.00 never appears in the output.
     */
    private double fps = 60.00;
    public int getIs_anr() {
        return is_anr;
    }

    public void setIs_anr(int is_anr) {
        this.is_anr = is_anr;
    }

    public MViewBean() {
        super();
        initBasicIndicators();
    }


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
        return this.timestamp;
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

    public String getPrevious_class() {
        return previous_class;
    }

    public void setPrevious_class(String previous_class) {
        this.previous_class = previous_class;
    }

    public String getView_event() {
        return view_event;
    }

    public void setView_event(String view_event) {
        this.view_event = view_event;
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getPre_view_id() {
        return pre_view_id;
    }

    public void setPre_view_id(String pre_view_id) {
        this.pre_view_id = pre_view_id;
    }

    public String getView_id() {
        return view_id;
    }

    public void setView_id(String view_id) {
        this.view_id = view_id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public int getView_type() {
        return view_type;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public double getFps() {
        return fps;
    }

    public void setFps(double fps) {
        this.fps = fps;
    }

    public long getSessionStart() {
        return sessionStart;
    }

    public void setSessionStart(long sessionStart) {
        this.sessionStart = sessionStart;
    }

    @Override
    public long getEffectiveTime() {
        // Uses the event timestamp, so once correctTime has run this reflects the shifted value; a
        // bean never corrected reports its raw device time.
        return this.timestamp;
    }

    @Override
    public String getLogMark() {
        return "View Data";
    }

    @Override
    public int getCollectType() {
        return CollectionType.VIEW_TYPE;
    }

    @Override
    public String getBeanProName() {
        return jsonPropName;
    }

    @Override
    public void correctTime(boolean isTimeSynced, long rate) {
        // Only when the clock is synced, all three clock fields move back by the same rate, so
        // end_time minus start_time and the stored duration stay unchanged; e.g. timestamp 10000,
        // start_time 9500, end_time 9900 with rate 200 become 9800, 9300, 9700. Calling it twice
        // subtracts rate twice.
        if (isTimeSynced) {
            timestamp = timestamp - rate;
            start_time = start_time - rate;
            end_time = end_time - rate;
        }
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append("{");
        buff.append(parseToStringAndMark("page_name", page_name));
        buff.append(parseToStringAndMark("view_class", view_class));
        // The fallback is read at serialization, so a bean sent after a session change is tagged
        // with the new session, not the one current when it was built.
        if (session_id != null){
            buff.append(parseToStringAndMark("ses_id", session_id));
        }else {
            buff.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
        }
        buff.append(parseToStringAndMark("extra_info", extra_info));
        buff.append(parseToStringAndMark("view_event", view_event));
        buff.append(addBasicIndicators());
        buff.append(parseToStringAndMark("pre_cn", previous_class));

        buff.append(parseToStringAndMark("target_name",target_name));
        buff.append(parseToStringAndMark("event_tag",event_tag));
        buff.append(parseToStringAndMark("duration",duration));
        buff.append(parseToStringAndMark("pre_view_id",pre_view_id));
        buff.append(parseToStringAndMark("view_id",view_id));
        buff.append(parseToStringAndMark("event_id",event_id));
        buff.append(parseToStringAndMark("view_type",view_type));
        buff.append(parseToStringAndMark("timestamp",timestamp));
        buff.append(parseToStringAndMark("start_time",start_time));
        buff.append(parseToStringAndMark("is_anr",is_anr));
        // The user id is not stored on the bean; it is read from UserInfoSendWorker each time
        // toString runs.
        buff.append(parseToStringAndMark("vip_id",UserInfoSendWorker.getUserInfoID()));

        // E.g. sessionStart 0 writes SessionProcessor's current start time, while any positive
        // value set through setSessionStart is written as is.
        if (sessionStart <= 0) {
            buff.append(parseToStringAndMark("ses_start", SessionProcessor.getInstance().getSessionStartTime()));
        } else {
            buff.append(parseToStringAndMark("ses_start", sessionStart));
        }

        // The switch is read on every serialization, so toggling it in ConfigModel affects beans
        // already built but not yet serialized.
        ConfigModel configModel= ConfigModel.getInstance();
        boolean isOpenFps = configModel.isOpenFps();
        if (isOpenFps){
            buff.append(parseToStringAndMark("view_fps", fps));
        }

        //end_time 字段需要放到end，要不在json处理中会报错
        buff.append(parseToString("end_time",end_time));
        buff.append("}");
        return buff.toString();
    }

    @Override
    public MViewBean clone()  {
        try {
            return (MViewBean) super.clone();
        } catch (Exception e) {
            return null;
        }
    }
}
