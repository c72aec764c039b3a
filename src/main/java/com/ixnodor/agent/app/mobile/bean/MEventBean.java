/*
 * Holds one user interaction and serializes it under event_infos with the event collect type. Its
 * timestamp is taken from IxnodorTimer when the bean is constructed, and correctTime may shift it
 * by a synced offset. toString writes the fields together with the session id, session start and
 * user id looked up at that moment. Setting the target name also hands it to
 * ViewManager.setEventViewName, and MCrashBean.toString reads ViewManager.getEventViewName for its
 * event_target_name.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.JsonSpread;

/**
 * A user interaction event. Serialized under event_infos with the event collect type.
 */
public class MEventBean extends BaseBean {

    /**
     * Returned by getBeanProName as the grouping key for these records.
     */
    public static final String jsonPropName = "event_infos";

    /**
     * 事件发生时间(毫秒)
     */
    private long timestamp = IxnodorTimer.getIxnodorTimeMilli();
    /**
     * 事件类型
     */
    private String event_type = "";
    /**
     * 事件目标名称
     */
    private String target_name = "";
    /**
     * 事件发送者
     */
    private String sender_name = "";
    /**
     * 动作名称
     */
    private String action_name = "";
    /**
     * 动作描述
     */
    private String action_title = "";
    /**
     * 父view节点名称
     */
    private String superview_name = "";
    /**
     * 事件额外信息
     */
    private String extra_info = "";

    /**
     * 事件标签
     */
    private String event_tag = "";

    /**
     * 跳转链接
     */
    private String link_url = "";

    /**
     * 会话id
     */
    private String session_id = null;

    /**
     * 触发事件分配id
     */
    private String event_id = "";

    private String view_id = "";

    /**
     * 页面标识id
     */
    private String page_id = "";

    /**
     * 当前页面URL
     */
    private String web_url = "";

    /**
     * Written under event_encoder as given, without escaping.
     */
    private String event_encoder = "";

    private double fps = 0;

    /**
     * session的开始时间
     */
    private long sessionStart;

    /**
     * The field initializer has already set timestamp from IxnodorTimer, so getEffectiveTime
     * returns the construction time unless setTimestamp changes it.
     */
    public MEventBean() {
        super();
        initBasicIndicators();
    }

    public String getEvent_encoder() {
        return event_encoder;
    }

    public void setEvent_encoder(String event_encoder) {
        this.event_encoder = event_encoder;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getEvent_type() {
        return event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public String getTarget_name() {
        return target_name;
    }

    /**
     * Besides storing the name, this passes it to ViewManager.setEventViewName, so the call has an
     * effect outside the bean; a null name is passed on as well.
     */
    public void setTarget_name(String target_name) {
        this.target_name = target_name;
        //记录最近一次事件所在的页面名称
        ViewManager.setEventViewName(target_name);
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getAction_name() {
        return action_name;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public String getAction_title() {
        return action_title;
    }

    public void setAction_title(String action_title) {
        this.action_title = action_title;
    }

    public String getSuperview_name() {
        return superview_name;
    }

    public void setSuperview_name(String superview_name) {
        this.superview_name = superview_name;
    }

    public String getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }

    public String getEvent_tag() {
        return event_tag;
    }

    public void setEvent_tag(String event_tag) {
        this.event_tag = event_tag;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getSession_id() {
        return session_id;
    }

    /**
     * session_id defaults to null, so toString uses SessionProcessor's current id unless a value
     * is set here.
     */
    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getView_id() {
        return view_id;
    }

    public void setView_id(String view_id) {
        this.view_id = view_id;
    }

    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public double getFps() {
        return fps;
    }

    public void setFps(double fps) {
        this.fps = fps;
    }

    @Override
    public long getEffectiveTime() {
        return timestamp;
    }

    @Override
    public String getLogMark() {
        return "Event Data";
    }


    @Override
    public int getCollectType() {
        return CollectionType.EVENT_TYPE;
    }

    @Override
    public String getBeanProName() {
        return jsonPropName;
    }

    @Override
    public void correctTime(boolean timeSynced, long timeDValue) {
        // Only timestamp is shifted, because this bean has no collect_time. When synced, a
        // timestamp of 8000 with an offset of 500 becomes 7500; when unsynced it is left
        // unchanged.
        if (timeSynced) {
            this.timestamp -= timeDValue;
            return;
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append(parseToStringAndMark("timestamp", timestamp));
        stringBuilder.append(parseToStringAndMark("event_type", event_type));
        stringBuilder.append(parseToStringAndMark("target_name", target_name));

        if (session_id != null) {
            stringBuilder.append(parseToStringAndMark("ses_id", session_id));
        } else {
            stringBuilder.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
        }


        stringBuilder.append(parseToStringAndMark("sender_name", sender_name));
        stringBuilder.append(parseToStringAndMark("action_name", action_name));
        stringBuilder.append(parseToStringAndMark("action_title", action_title));

        //基础指标
        stringBuilder.append(addBasicIndicators());

        // superview_name, extra_info, link_url and the id fields are written without
        // JsonSpread.escape; only web_url at the end is escaped.
        stringBuilder.append(parseToStringAndMark("superview_name", superview_name));
        stringBuilder.append(parseToStringAndMark("extra_info", extra_info));
        stringBuilder.append(parseToStringAndMark("link_url", link_url));
        stringBuilder.append(parseToStringAndMark("event_tag", event_tag));
        stringBuilder.append(parseToStringAndMark("event_id", event_id));
        stringBuilder.append(parseToStringAndMark("event_encoder", event_encoder));
        stringBuilder.append(parseToStringAndMark("view_id", view_id));
        stringBuilder.append(parseToStringAndMark("page_id", page_id));
        stringBuilder.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        // ses_start and vip_id are looked up when toString runs rather than stored in the bean.
        stringBuilder.append(parseToStringAndMark("ses_start", SessionProcessor.getInstance().getSessionStartTime()));
        // web_url is the last entry, written through parseToString and escaped, with null written
        // as an empty string.
        stringBuilder.append(parseToString("web_url", web_url == null ? "" : JsonSpread.escape(web_url)));
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

}
