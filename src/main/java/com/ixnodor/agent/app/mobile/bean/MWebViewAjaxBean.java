/*
 * Carries one AJAX request observed inside an embedded HTML page and serializes it as a JSON-like
 * record under ajax_infos with collection type H5_TYPE. Request, response and XHR lifecycle times
 * are filled by setters; only timestamp takes part in clock correction and effective-time
 * reporting. toString pulls the current session id, session start and user id from
 * SessionProcessor and UserInfoSendWorker at the moment it runs, so two calls on the same bean can
 * differ if those change in between.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;

/**
 * 应用内嵌html ajax事件
 */
public class MWebViewAjaxBean extends BaseBean {
    /**
     * Property name under which these records are grouped, returned by getBeanProName.
     */
    public static final String jsonPropName = "ajax_infos";

    private String request_id = "";          //请求唯一标识
    /**
     * Default page class used when no setter supplies one.
     */
    private String sender_name = "WebView";//触发请求的页面类
    private String link_url = "";
    private String target_name = "";
    /**
     * Starts at 0, unlike the view bean, so a caller that never sets it reports an effective time
     * of 0.
     */
    private long timestamp = 0;
    private String domain = "";
    /**
     * Port is kept as a string and written exactly as the caller set it, including when left
     * empty.
     */
    private String port = "";
    private String uri = "";
    private long cb_start_time = 0;
    private long cb_end_time = 0;
    private String eve_type = "ajax";
    /**
     * First and last byte times are passed through unchanged; nothing here derives res_time from
     * them.
     */
    private long firstbyte_time = 0;
    private long lastbyte_time = 0;
    private long timeout = 0;
    private int is_err = 0; //请求是否发生错误 0:正常 1:失败
    private boolean is_asyn = true;
    private String code_text = "";
    /**
     * Defaults to 200 and is independent of is_err; setting one does not change the other.
     */
    private int rep_code = 200;
    private long rep_size = 0;
    private String req_method = "";//请求方式
    private long req_size = 0;//请求大小
    private long req_time = 0;//请求时间
    private String req_url = "";//请求具体路径
    private long res_time = 0;//请求的响应耗时
    private String trace_id = "";
    /**
     * Null means no session was fixed on the bean; toString then takes SessionProcessor's current
     * session id.
     */
    private String session_id = null;
    private String page_id="";
    /**
     * XHR lifecycle times are copied into the output as given, and correctTime does not shift
     * them.
     */
    private long new_xhr_time = 0;
    private long open_time = 0;
    private long send_time = 0;
    private long onreadystatechange_time = 0;

    public MWebViewAjaxBean() {
        super();
        initBasicIndicators();
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getTarget_name() {
        return target_name;
    }

    public void setTarget_name(String target_name) {
        this.target_name = target_name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public long getCb_start_time() {
        return cb_start_time;
    }

    public void setCb_start_time(long cb_start_time) {
        this.cb_start_time = cb_start_time;
    }

    public long getCb_end_time() {
        return cb_end_time;
    }

    public void setCb_end_time(long cb_end_time) {
        this.cb_end_time = cb_end_time;
    }

    public String getEve_type() {
        return eve_type;
    }

    public void setEve_type(String eve_type) {
        this.eve_type = eve_type;
    }

    public long getFirstbyte_time() {
        return firstbyte_time;
    }

    public void setFirstbyte_time(long firstbyte_time) {
        this.firstbyte_time = firstbyte_time;
    }

    public long getLastbyte_time() {
        return lastbyte_time;
    }

    public void setLastbyte_time(long lastbyte_time) {
        this.lastbyte_time = lastbyte_time;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public int getIs_err() {
        return is_err;
    }

    public void setIs_err(int is_err) {
        this.is_err = is_err;
    }

    public boolean isIs_asyn() {
        return is_asyn;
    }

    public void setIs_asyn(boolean is_asyn) {
        this.is_asyn = is_asyn;
    }

    public String getCode_text() {
        return code_text;
    }

    public void setCode_text(String code_text) {
        this.code_text = code_text;
    }

    public int getRep_code() {
        return rep_code;
    }

    public void setRep_code(int rep_code) {
        this.rep_code = rep_code;
    }

    public long getRep_size() {
        return rep_size;
    }

    public void setRep_size(long rep_size) {
        this.rep_size = rep_size;
    }

    public String getReq_method() {
        return req_method;
    }

    public void setReq_method(String req_method) {
        this.req_method = req_method;
    }

    public long getReq_size() {
        return req_size;
    }

    public void setReq_size(long req_size) {
        this.req_size = req_size;
    }

    public long getReq_time() {
        return req_time;
    }

    public void setReq_time(long req_time) {
        this.req_time = req_time;
    }

    public String getReq_url() {
        return req_url;
    }

    public void setReq_url(String req_url) {
        this.req_url = req_url;
    }

    public long getRes_time() {
        return res_time;
    }

    public void setRes_time(long res_time) {
        this.res_time = res_time;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public long getNew_xhr_time() {
        return new_xhr_time;
    }

    public void setNew_xhr_time(long new_xhr_time) {
        this.new_xhr_time = new_xhr_time;
    }

    public long getOpen_time() {
        return open_time;
    }

    public void setOpen_time(long open_time) {
        this.open_time = open_time;
    }

    public long getSend_time() {
        return send_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public long getOnreadystatechange_time() {
        return onreadystatechange_time;
    }

    public void setOnreadystatechange_time(long onreadystatechange_time) {
        this.onreadystatechange_time = onreadystatechange_time;
    }

    @Override
    public long getEffectiveTime() {
        // Only timestamp drives the effective time; the callback and byte times play no part.
        return this.timestamp;
    }

    @Override
    public String getLogMark() {
        return "H5 Ajax Data";
    }

    @Override
    public int getCollectType() {
        return CollectionType.H5_TYPE;
    }

    @Override
    public String getBeanProName() {
        return jsonPropName;
    }

    @Override
    public void correctTime(boolean isTimeSynced, long rate) {
        // Moves just timestamp back by rate when synced; e.g. timestamp 5000 with rate 300 becomes
        // 4700, while cb_start_time, firstbyte_time, open_time and the other times keep device
        // values, so the gap between timestamp and each of them changes by rate.
        if (isTimeSynced) {
            timestamp = timestamp - rate;
        }
    }

    @Override
    public String toString() {
        // Output order follows the appends below, with addBasicIndicators placed between
        // target_name and link_url.
        StringBuilder buff = new StringBuilder();
        buff.append("{");
        buff.append(parseToStringAndMark("request_id", request_id));
        buff.append(parseToStringAndMark("timestamp", timestamp));

        // Resolved at serialization when none was set, so a bean sent after a session change picks
        // up the new session.
        if (session_id != null){
            buff.append(parseToStringAndMark("ses_id", session_id));
        }else {
            buff.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
        }

        buff.append(parseToStringAndMark("sender_name", sender_name));
        buff.append(parseToStringAndMark("target_name",target_name));
        buff.append(addBasicIndicators());
        buff.append(parseToStringAndMark("link_url", link_url));

        buff.append(parseToStringAndMark("domain",domain));
        buff.append(parseToStringAndMark("port",port));
        buff.append(parseToStringAndMark("uri",uri));
        buff.append(parseToStringAndMark("code_text",code_text));
        buff.append(parseToStringAndMark("rep_size",rep_size));
        buff.append(parseToStringAndMark("cb_start_time", cb_start_time));
        buff.append(parseToStringAndMark("cb_end_time",cb_end_time));
        buff.append(parseToStringAndMark("firstbyte_time",firstbyte_time));
        buff.append(parseToStringAndMark("lastbyte_time",lastbyte_time));
        buff.append(parseToStringAndMark("req_method",req_method));

        buff.append(parseToStringAndMark("eve_type",eve_type));
        buff.append(parseToStringAndMark("timeout",timeout));
        buff.append(parseToStringAndMark("rep_code",rep_code));
        buff.append(parseToStringAndMark("req_time",req_time));
        buff.append(parseToStringAndMark("is_err",is_err));
        buff.append(parseToStringAndMark("res_time",res_time));
        // Passed on as the string "true" or "false", not as a boolean value.
        buff.append(parseToStringAndMark("is_asyn",is_asyn?"true":"false"));
        buff.append(parseToStringAndMark("req_size",req_size));
        buff.append(parseToStringAndMark("req_url",req_url));

        buff.append(parseToStringAndMark("trace_id",trace_id));
        buff.append(parseToStringAndMark("new_xhr_time",new_xhr_time));
        buff.append(parseToStringAndMark("open_time",open_time));
        buff.append(parseToStringAndMark("send_time",send_time));
        buff.append(parseToStringAndMark("onreadystatechange_time",onreadystatechange_time));
        // User id and session start are never stored on this bean; both are read fresh on every
        // call, and unlike MViewBean there is no bean value that overrides ses_start.
        buff.append(parseToStringAndMark("vip_id",UserInfoSendWorker.getUserInfoID()));
        buff.append(parseToStringAndMark("ses_start", SessionProcessor.getInstance().getSessionStartTime()));
        // page_id closes the record and, like end_time in MViewBean, is written with parseToString
        // while every earlier field uses parseToStringAndMark; both beans keep that last-field
        // pattern.
        buff.append(parseToString("page_id", page_id));

        buff.append("}");
        return buff.toString();
    }
}
