package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request as the OkHttp and URLConnection hooks see it, until HttpManager turns it into a
 * request row. The page, event and session it belongs to, and a new request id, are taken when it
 * is built.
 */
public class HttpTransaction {

    private volatile String url = "";
    private volatile String httpMethod = "";
    private volatile long startTime = 0;
    private volatile long endTime = 0;
    private volatile int httpCode = 0;
    private volatile String ip = "";
    private volatile long sendBytes = 0;
    private volatile long receiveBytes = 0;
    private volatile String ixnodorRequestInfo = "";
    private volatile boolean addHeader = false;
    private volatile StackTraceElement[] threadStack = null;
    private volatile String responseBody = "";
    private volatile String sessionId = "";
    private volatile int requestTrace = 0;
    private volatile String contentType = "";
    private final String requestId = StringUtil.getUniqueID();
    private final String viewName = ViewManager.getCurrViewName();
    private final String viewId = ViewManager.getCurrViewId();
    private final String eventName = ViewManager.getEventViewName();
    private final String eventTag = ViewManager.getCurrEventName();
    private final String eventId = ViewManager.getCurrEventId();
    private final long sessionStart = SessionProcessor.getInstance().getSessionStartTime();
    private final String httpBody = "";
    private final Map<String, String> responseHeaders = new HashMap<String, String>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getSendBytes() {
        return sendBytes;
    }

    public void setSendBytes(long sendBytes) {
        this.sendBytes = sendBytes;
    }

    public long getReceiveBytes() {
        return receiveBytes;
    }

    public void setReceiveBytes(long receiveBytes) {
        this.receiveBytes = receiveBytes;
    }

    public String getIxnodorRequestInfo() {
        return ixnodorRequestInfo;
    }

    public void setIxnodorRequestInfo(String ixnodorRequestInfo) {
        this.ixnodorRequestInfo = ixnodorRequestInfo;
    }

    public boolean isAddHeader() {
        return addHeader;
    }

    public void setAddHeader(boolean addHeader) {
        this.addHeader = addHeader;
    }

    public StackTraceElement[] getThreadStack() {
        return threadStack;
    }

    public void setThreadStack(StackTraceElement[] threadStack) {
        this.threadStack = threadStack;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getRequestTrace() {
        return requestTrace;
    }

    public void setRequestTrace(int requestTrace) {
        this.requestTrace = requestTrace;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getViewName() {
        return viewName;
    }

    public String getViewId() {
        return viewId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventTag() {
        return eventTag;
    }

    public String getEventId() {
        return eventId;
    }

    public long getSessionStart() {
        return sessionStart;
    }

    public String getHttpBody() {
        return httpBody;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void addResponseHeader(String name, String value) {
        responseHeaders.put(name, value == null ? "" : value);
    }
}
