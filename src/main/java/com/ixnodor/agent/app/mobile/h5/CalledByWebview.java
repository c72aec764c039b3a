package com.ixnodor.agent.app.mobile.h5;

import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MEventBean;
import com.ixnodor.agent.app.mobile.bean.MH5ResourceTimingBean;
import com.ixnodor.agent.app.mobile.bean.MWebViewAjaxBean;
import com.ixnodor.agent.app.mobile.bean.MWebViewResourceBean;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The `jsinterface` object the injected JS (JSManager.JSString) reports to, each call with one JSON
 * text: send a click, ajaxsend the page's ajax/fetch calls, ressend the page and resource timing,
 * errsend the page's JS errors. getPageId(1) starts a new page, getPageId(0) returns the current
 * one.
 */
public class CalledByWebview {

    private static volatile String pageId = StringUtil.getUniqueID();

    // the kind of view the page runs in, as the ajax rows name it
    private final String senderName;

    public CalledByWebview() {
        this("WebView");
    }

    public CalledByWebview(String senderName) {
        this.senderName = senderName;
    }

    /** {"id":..,"type":"onclick","payload":{"linkText","linkUrl","url","page_id"}} */
    public void send(String msg) {
        try {
            JSONObject envelope = new JSONObject(msg);
            JSONObject payload = envelope.optJSONObject("payload");
            if (payload == null) {
                return;
            }
            MEventBean click = new MEventBean();
            click.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
            click.setEvent_type(envelope.optString("type"));
            click.setAction_name(envelope.optString("type"));
            click.setAction_title(payload.optString("linkText"));
            click.setEvent_tag(payload.optString("linkText"));
            click.setLink_url(payload.optString("linkUrl"));
            click.setWeb_url(payload.optString("url"));
            click.setPage_id(payload.optString("page_id"));
            click.setSender_name(senderName);
            click.setTarget_name(ViewManager.getCurrViewName());
            click.setView_id(ViewManager.getCurrViewId());
            click.setSession_id(SessionProcessor.getInstance().getSessionId());
            String eventId = StringUtil.getUniqueID();
            click.setEvent_id(eventId);
            ViewManager.setCurrEventInfo(eventId, payload.optString("linkText"));
            DataManager.insert(click);
        } catch (Exception e) {
            CLog.e("H5 send Exception = ", e);
        }
    }

    /** {"type":"ixnodor_monitor_ajax","payload":{"url","page_id","domain","port","uri","events":[..]}} */
    public void ajaxsend(String msg) {
        try {
            JSONObject payload = new JSONObject(msg).getJSONObject("payload");
            JSONArray events = payload.optJSONArray("events");
            for (int i = 0; events != null && i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                MWebViewAjaxBean ajax = new MWebViewAjaxBean();
                ajax.setRequest_id(StringUtil.getUniqueID());
                ajax.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
                ajax.setSender_name(senderName);
                ajax.setTarget_name(ViewManager.getCurrViewName());
                ajax.setLink_url(payload.optString("url"));
                ajax.setPage_id(payload.optString("page_id"));
                ajax.setDomain(event.optString("domain", payload.optString("domain")));
                ajax.setPort(event.optString("port", payload.optString("port")));
                ajax.setUri(payload.optString("uri"));
                ajax.setEve_type(event.optString("eve_type", "ajax"));
                ajax.setReq_url(event.optString("req_url"));
                ajax.setReq_method(event.optString("req_metnod"));
                ajax.setIs_asyn(event.optBoolean("is_asyn", true));
                ajax.setReq_size(event.optLong("req_size"));
                ajax.setReq_time(event.optLong("req_time"));
                ajax.setRes_time(event.optLong("res_time"));
                ajax.setRep_code(event.optInt("rep_code"));
                ajax.setRep_size(event.optLong("rep_size"));
                ajax.setCode_text(event.optString("code_text"));
                ajax.setIs_err(event.optInt("is_err"));
                ajax.setTimeout(event.optLong("timeout"));
                ajax.setTrace_id(event.optString("trace_id"));
                ajax.setNew_xhr_time(event.optLong("new_xhr_time"));
                ajax.setOpen_time(event.optLong("open_time"));
                ajax.setSend_time(event.optLong("send_time"));
                ajax.setOnreadystatechange_time(event.optLong("onreadystatechange_time"));
                ajax.setCb_start_time(event.optLong("cb_start_time"));
                ajax.setCb_end_time(event.optLong("cb_end_time"));
                ajax.setFirstbyte_time(event.optLong("firstbyte_time"));
                ajax.setLastbyte_time(event.optLong("lastbyte_time"));
                ajax.setSession_id(SessionProcessor.getInstance().getSessionId());
                DataManager.insert(ajax);
            }
        } catch (Exception e) {
            CLog.e("H5 ajaxsend Exception = ", e);
        }
    }

    public void ressend(String msg) {
        resource(msg);
    }

    public void errsend(String msg) {
        resource(msg);
    }

    public String getPageId(int v) {
        if (v == 1) {
            pageId = StringUtil.getUniqueID();
        }
        return pageId;
    }

    /**
     * {"type":"ixnodor_monitor","payload":{"url","page_id","domain","port","uri","navigationTiming",
     * "resourceTiming":[..],"error_list":[..], and enterTime, exitTime, sc_time, sc_width, sc_height,
     * trace_id when the page has them}}. The page's bean is kept in H5Util's map, so a later report
     * of the same page keeps its page timing and entry time.
     */
    private void resource(String msg) {
        try {
            JSONObject payload = new JSONObject(msg).getJSONObject("payload");
            String page = payload.optString("page_id");
            MWebViewResourceBean earlier = H5Util.pageResources.get(page);
            MWebViewResourceBean bean = new MWebViewResourceBean();
            bean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
            bean.setPage_id(page);
            bean.setUrl(payload.optString("url"));
            bean.setDomain(payload.optString("domain"));
            bean.setPort(payload.optString("port"));
            bean.setUri(payload.optString("uri"));
            bean.setTrace_id(payload.optString("trace_id"));
            bean.setSession_id(SessionProcessor.getInstance().getSessionId());
            JSONObject timing = payload.optJSONObject("navigationTiming");
            if ((timing == null || timing.length() == 0) && earlier != null) {
                timing = earlier.getNavigationTiming();
            }
            if (timing != null) {
                bean.setNavigationTiming(timing);
            }
            bean.setEnterTime(payload.optLong("enterTime", earlier == null ? 0 : earlier.getEnterTime()));
            bean.setExitTime(payload.optLong("exitTime"));
            bean.setSc_time(payload.optLong("sc_time"));
            bean.setSc_width(payload.optLong("sc_width"));
            bean.setSc_height(payload.optLong("sc_height"));
            JSONArray errors = payload.optJSONArray("error_list");
            if (errors != null) {
                bean.setError_list(errors);
            }
            JSONArray resources = payload.optJSONArray("resourceTiming");
            for (int i = 0; resources != null && i < resources.length(); i++) {
                JSONObject r = resources.getJSONObject(i);
                MH5ResourceTimingBean t = new MH5ResourceTimingBean();
                t.setName(r.optString("name"));
                t.setEntryType(r.optString("entryType"));
                t.setInitiatorType(r.optString("initiatorType"));
                t.setStartTime(r.optLong("startTime"));
                t.setDuration(r.optLong("duration"));
                t.setRedirectStart(r.optLong("redirectStart"));
                t.setRedirectEnd(r.optLong("redirectEnd"));
                t.setFetchStart(r.optLong("fetchStart"));
                t.setDomainLookupStart(r.optLong("domainLookupStart"));
                t.setDomainLookupEnd(r.optLong("domainLookupEnd"));
                t.setConnectStart(r.optLong("connectStart"));
                t.setConnectEnd(r.optLong("connectEnd"));
                t.setSecureConnectionStart(r.optLong("secureConnectionStart"));
                t.setRequestStart(r.optLong("requestStart"));
                t.setResponseStart(r.optLong("responseStart"));
                t.setResponseEnd(r.optLong("responseEnd"));
                t.setSession_id(SessionProcessor.getInstance().getSessionId());
                bean.getResourceTiming().add(t);
            }
            H5Util.pageResources.put(page, bean);
            DataManager.insert(bean);
        } catch (Exception e) {
            CLog.e("H5 resource Exception = ", e);
        }
    }
}
