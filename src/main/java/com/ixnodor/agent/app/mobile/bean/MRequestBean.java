/*
 * Holds the measurements of one network request (address, CDN details, byte counts, phase timings,
 * error details, headers and bodies) and turns them into a hand-built JSON-style object in
 * toString. Getters and setters only store values; the key names, the escaping and the values
 * pulled from ViewManager and UserInfoSendWorker are all decided when toString runs. The only
 * timestamp the bean manages is execute_time. It is stamped from IxnodorTimer when the bean is
 * created, reported by getEffectiveTime, and shifted by correctTime once the clock is synced. The
 * other BaseBean hooks fix the log label, the collection type and the property name for every
 * instance.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.JsonSpread;

/**
 * Monitoring Data Structure
 */
public class MRequestBean extends BaseBean {
    /**
     * Returned by getBeanProName, so callers of that hook see exactly this string for every
     * request bean.
     */
    public static final String jsonPropName = "request_infos";

    //Request URL
    private String url = "";
    //Server IP address
    private String server_ip = "";
    //cdn state
    private int cdnState = 0;
    //cdn name
    private String cdnName = "";
    //cdn cname string
    private String cdnCname = "";
    //Send packet size (bytes)
    private long send = 0;
    //Receive package size (bytes)
    private long receive = 0;
    //Target name
    private String target_name = "";
    //Tag
    private String event_tag = "";
    //Response time (ms)
    private long response_time = 0;
    //Execution time (ms), Effective field
    private long execute_time = IxnodorTimer.getIxnodorTimeMilli();
    //First packet time (ms)
    private long first_packet_time = 0;
    //Domain name
    private String domain = "";
    //If a request error, set to 1
    private int is_error = 0;
    //Network error type
    private String error_type = "0";
    //Network error description
    private String error_code = "0";
    //Whether trace
    private int request_trace = 0;
    //request id
    private String request_id = "";
    //http body
    private String http_body = "";
    //HTTP request method: GET/POST
    private String httpMethod = "";
    //Custom Http Request Header
    private String ixnodor_request_info = "";
    // DNS resolution duration (ms)
    private float dnsDuration = 0f;
    // TCP setup duration (ms)
    private float tcpDuration = 0f;
    // SSL shake time (ms)
    private float sslDuration = 0f;
    //Session id
    private String session_id = "";
    //Session start time
    private long session_start = 0;
    //content type
    private String contentType = "";
    //response header
    private String responseHeaders = "";
    //exception stack
    private String exceptionStack = "";
    //response body
    private String responseBody = "";
    //event id
    private String event_id = "";
    //view id
    private String view_id = "";
    //http status code
    private int http_code = 0;
    //exception summary
    private String excs_summary = "";
    //packet loss rate
    private float packet_loss_rate = 0.0f;
    //delay time
    private float delay_time = 0.0f;

    /**
     * Field initialisers, including the execute_time timestamp, have already run by the time
     * initBasicIndicators is called here.
     */
    public MRequestBean() {
        initBasicIndicators();
    }

    public String getExcs_summary() {
        return excs_summary;
    }

    public void setExcs_summary(String excs_summary) {
        this.excs_summary = excs_summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Backed by the server_ip field and written under the key server_ip.
     */
    public String getServerIp() {
        return server_ip;
    }

    public void setServerIp(String ip) {
        this.server_ip = ip;
    }

    public int getCdnState() {
        return cdnState;
    }

    public void setCdnState(int cdnState) {
        this.cdnState = cdnState;
    }

    public String getCdnName() {
        return cdnName;
    }

    public void setCdnName(String cdnName) {
        this.cdnName = cdnName;
    }

    public String getCdnCname() {
        return cdnCname;
    }

    public void setCdnCname(String cdnCname) {
        this.cdnCname = cdnCname;
    }

    public long getSend() {
        return send;
    }

    public void setSend(long send) {
        this.send = send;
    }

    public long getReceive() {
        return receive;
    }

    public void setReceive(long receive) {
        this.receive = receive;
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

    public long getResponse_time() {
        return response_time;
    }

    public void setResponse_time(long response_time) {
        this.response_time = response_time;
    }

    public long getExecute_time() {
        return execute_time;
    }

    /**
     * Replaces the construction-time stamp, which changes both the effective time and the
     * execute_time key. Calling this after correctTime discards that correction, because
     * correctTime only adjusts the value present when it runs.
     */
    public void setExecute_time(long execute_time) {
        this.execute_time = execute_time;
    }

    public long getFirst_packet_time() {
        return first_packet_time;
    }

    public void setFirst_packet_time(long first_packet_time) {
        this.first_packet_time = first_packet_time;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getIs_error() {
        return is_error;
    }

    /**
     * Stored as a plain int and written out unchanged; nothing here limits it to 0 or 1.
     */
    public void setIs_error(int is_error) {
        this.is_error = is_error;
    }

    public String getError_type() {
        return error_type;
    }

    /**
     * error_type and error_code start as the string "0" rather than empty, so a bean that never
     * had an error still carries "0" for both.
     */
    public void setError_type(String error_type) {
        this.error_type = error_type;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public int getRequest_trace() {
        return request_trace;
    }

    public void setRequest_trace(int request_trace) {
        this.request_trace = request_trace;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getHttp_body() {
        return http_body;
    }

    public void setHttp_body(String http_body) {
        this.http_body = http_body;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getIxnodor_request_info() {
        return ixnodor_request_info;
    }

    public void setIxnodor_request_info(String ixnodor_request_info) {
        this.ixnodor_request_info = ixnodor_request_info;
    }

    public float getDnsDuration() {
        return dnsDuration;
    }

    public void setDnsDuration(float dnsDuration) {
        this.dnsDuration = dnsDuration;
    }

    public float getTcpDuration() {
        return tcpDuration;
    }

    public void setTcpDuration(float tcpDuration) {
        this.tcpDuration = tcpDuration;
    }

    public float getSslDuration() {
        return sslDuration;
    }

    public void setSslDuration(float sslDuration) {
        this.sslDuration = sslDuration;
    }

    public String getSession_id() {
        return session_id;
    }

    /**
     * Written under the short key ses_id rather than session_id.
     */
    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public long getSession_start() {
        return session_start;
    }

    /**
     * Written under ses_start. Unlike execute_time, correctTime never shifts this value.
     */
    public void setSession_start(long session_start) {
        this.session_start = session_start;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(String responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public String getExceptionStack() {
        return exceptionStack;
    }

    public void setExceptionStack(String exceptionStack) {
        this.exceptionStack = exceptionStack;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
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

    public int getHttp_code() {
        return http_code;
    }

    public void setHttp_code(int http_code) {
        this.http_code = http_code;
    }

    public float getPacket_loss_rate() {
        return packet_loss_rate;
    }

    public void setPacket_loss_rate(float packet_loss_rate) {
        this.packet_loss_rate = packet_loss_rate;
    }

    public float getDelay_time() {
        return delay_time;
    }

    public void setDelay_time(float delay_time) {
        this.delay_time = delay_time;
    }

    @Override
    public long getEffectiveTime() {
        // Reports execute_time, so the effective time follows both setExecute_time and
        // correctTime.
        return execute_time;
    }

    @Override
    public String getLogMark() {
        return "HTTP Data";
    }

    @Override
    public int getCollectType() {
        // Every request bean is classed as HTTP_TYPE, whatever its fields hold.
        return CollectionType.HTTP_TYPE;
    }

    @Override
    public String getBeanProName() {
        return jsonPropName;
    }

    @Override
    public void correctTime(boolean timeSynced, long diff) {
        // The shift happens only when timeSynced is true, and the difference is subtracted. For
        // example, execute_time 1700 with diff 200 becomes 1500, while a negative diff moves it
        // later. Each call subtracts again, so calling twice applies the offset twice.
        if (timeSynced) {
            execute_time = execute_time - diff;
        }
    }

    @Override
    public String toString() {
        // Concatenates the entries in a fixed order, and several keys differ from the field names:
        // cdnState is written as cdn_state, httpMethod as http_method, dnsDuration as dns_dur,
        // responseHeaders as resh and responseBody as resb. Only resh, excs, excs_summary and resb
        // pass through JsonSpread.escape. event_target_name and vip_id are read at call time, so
        // they reflect the moment of serialisation rather than the request. The last entry uses
        // parseToString, whereas every earlier one uses parseToStringAndMark.
        return "{" +
                parseToStringAndMark("url", url) +
                parseToStringAndMark("server_ip", server_ip) +
                parseToStringAndMark("cdn_state", cdnState) +
                parseToStringAndMark("cdn_name", cdnName) +
                parseToStringAndMark("cdn_cname", cdnCname) +
                parseToStringAndMark("target_name", target_name) +
                parseToStringAndMark("event_tag", event_tag) +
                parseToStringAndMark("send", send) +
                parseToStringAndMark("ses_id", session_id) +
                parseToStringAndMark("receive", receive) +
                parseToStringAndMark("response_time", response_time) +
                parseToStringAndMark("execute_time", execute_time) +
                parseToStringAndMark("first_packet_time", first_packet_time) +
                parseToStringAndMark("is_error", is_error) +
                parseToStringAndMark("http_body", http_body) +
                parseToStringAndMark("error_type", error_type) +
                parseToStringAndMark("error_code", error_code) +
                parseToStringAndMark("http_code", http_code) +
                parseToStringAndMark("domain", domain) +
                parseToStringAndMark("request_trace", request_trace) +
                parseToStringAndMark("request_id", request_id) +
                parseToStringAndMark("http_method", httpMethod) +
                parseToStringAndMark("dns_dur", dnsDuration) +
                parseToStringAndMark("tcp_dur", tcpDuration) +
                parseToStringAndMark("ssl_dur", sslDuration) +
                parseToStringAndMark("m_f", memFree) +
                parseToStringAndMark("m_u", memUsed) +
                addBasicIndicators() +
                parseToStringAndMark("event_target_name", ViewManager.getEventViewName()) +
                parseToStringAndMark("content_type", contentType) +
                parseToStringAndMark("resh", JsonSpread.escape(responseHeaders)) +
                parseToStringAndMark("excs", JsonSpread.escape(exceptionStack)) +
                parseToStringAndMark("excs_summary", JsonSpread.escape(excs_summary)) +
                parseToStringAndMark("resb", JsonSpread.escape(responseBody)) +
                parseToStringAndMark("ixnodor_request_info", ixnodor_request_info) +
                parseToStringAndMark("view_id", view_id) +
                parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()) +
                parseToStringAndMark("ses_start", session_start) +
                parseToStringAndMark("packet_loss_rate", packet_loss_rate) +
                parseToStringAndMark("delay_time", delay_time) +
                parseToString("event_id", event_id) +
                "}";
    }
}
