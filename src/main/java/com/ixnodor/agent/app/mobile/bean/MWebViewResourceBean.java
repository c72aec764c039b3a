package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One H5 page as the injected JS reports it through ressend/errsend: page timing, the timing of
 * each resource it loaded and its JS errors. Written to the webview_infos rows.
 */
public class MWebViewResourceBean extends BaseBean {

    public static final String jsonPropName = "webview_infos";

    private long timestamp = 0;
    private String page_id = "";
    private String url = "";
    private String domain = "";
    private String port = "";
    private String uri = "";
    private String trace_id = "";
    private long enterTime = 0;
    private long exitTime = 0;
    private long sc_time = 0;
    private long sc_width = 0;
    private long sc_height = 0;
    // the navigation timing object and the error list as the page sent them
    private JSONObject navigationTiming = new JSONObject();
    private JSONArray error_list = new JSONArray();
    private List<MH5ResourceTimingBean> resourceTiming = new ArrayList<MH5ResourceTimingBean>();
    private String session_id = null;

    public MWebViewResourceBean() {
        this.initBasicIndicators();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public long getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public void setExitTime(long exitTime) {
        this.exitTime = exitTime;
    }

    public void setSc_time(long sc_time) {
        this.sc_time = sc_time;
    }

    public void setSc_width(long sc_width) {
        this.sc_width = sc_width;
    }

    public void setSc_height(long sc_height) {
        this.sc_height = sc_height;
    }

    public JSONObject getNavigationTiming() {
        return navigationTiming;
    }

    public void setNavigationTiming(JSONObject navigationTiming) {
        this.navigationTiming = navigationTiming;
    }

    public void setError_list(JSONArray error_list) {
        this.error_list = error_list;
    }

    public List<MH5ResourceTimingBean> getResourceTiming() {
        return resourceTiming;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    @Override
    public long getEffectiveTime() {
        return timestamp;
    }

    @Override
    public String getLogMark() {
        return "H5 Resource Data";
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
        if (isTimeSynced) {
            timestamp = timestamp - rate;
        }
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append("{");
        buff.append(parseToStringAndMark("timestamp", timestamp));
        buff.append(parseToStringAndMark("ses_id", session_id != null ? session_id : SessionProcessor.getInstance().getSessionId()));
        buff.append(addBasicIndicators());
        buff.append(parseToStringAndMark("url", url));
        buff.append(parseToStringAndMark("domain", domain));
        buff.append(parseToStringAndMark("port", port));
        buff.append(parseToStringAndMark("uri", uri));
        buff.append(parseToStringAndMark("trace_id", trace_id));
        buff.append(parseToStringAndMark("enter_time", enterTime));
        buff.append(parseToStringAndMark("exit_time", exitTime));
        buff.append(parseToStringAndMark("sc_time", sc_time));
        buff.append(parseToStringAndMark("sc_width", sc_width));
        buff.append(parseToStringAndMark("sc_height", sc_height));
        buff.append(parseToStringAndMark("navigation_timing", navigationTiming));
        buff.append(parseToStringAndMark("resource_timing", resourceTiming));
        buff.append(parseToStringAndMark("error_list", error_list));
        buff.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        buff.append(parseToStringAndMark("ses_start", SessionProcessor.getInstance().getSessionStartTime()));
        buff.append(parseToString("page_id", page_id));
        buff.append("}");
        return buff.toString();
    }
}
