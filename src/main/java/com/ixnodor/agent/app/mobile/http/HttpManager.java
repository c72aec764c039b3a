/*
 * Records each finished HTTP transaction as an MRequestBean. insertHttpEvent stamps the end time
 * and session on the caller's thread and queues insertHttp on a shared pool of 20 threads.
 * insertHttp copies the fields, classifies the error and adds CDN data when CDN collection is on.
 * When the native HTTP library is loaded, it waits and merges native timing records. It then
 * clamps the timings and hands the bean to DataManager. getHttpNativeInfo shares
 * HttpNativeCollection's list with other threads under that class's lock and removes each record
 * it uses.
 */
package com.ixnodor.agent.app.mobile.http;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.bean.MHttpNative;
import com.ixnodor.agent.app.mobile.bean.MRequestBean;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.CWCDNPingUtil;
import com.ixnodor.agent.app.util.CWUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.DeviceUtil;
import com.ixnodor.agent.app.util.JsonSpread;
import com.ixnodor.agent.app.util.StringUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {
    /**
     * Shared by every request; with all 20 threads busy (each may sleep four seconds below),
     * further records wait in the executor's queue.
     */
    private static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);
    private static boolean isStart =false;

    public static void insertHttpEvent(final HttpTransaction httpTransaction,final Throwable t) {
        try {
            // Stamped before queueing so that time spent waiting in the pool does not inflate the
            // response time computed later.
            httpTransaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
            httpTransaction.setSessionId(SessionProcessor.getInstance().getSessionId());
            initThreadPool();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    insertHttp(httpTransaction,t);
                }
            };
            fixedThreadPool.execute(r);
        } catch (Exception e) {
            CLog.e("Exception = ", e);
        }catch (Error error){
            CLog.e("Error = ", error);
        }
    }
    /**
     * Builds and stores one record. Any Exception or Error is dropped silently, which loses that
     * record and nothing else.
     */
    private static void insertHttp(HttpTransaction httpTransaction,Throwable t){
        try{
            MRequestBean req = new MRequestBean();
            req.setUrl(httpTransaction.getUrl());
            req.setServerIp(httpTransaction.getIp());
            req.setDomain(StringUtil.getDomain(req.getUrl()));
            req.setHttpMethod(httpTransaction.getHttpMethod());
            req.setExecute_time(httpTransaction.getStartTime());
            // Example: start 1000 and end 1250 give a response time of 250 ms, which is later
            // clamped to at least 1.
            req.setResponse_time(httpTransaction.getEndTime() - httpTransaction.getStartTime());
            req.setSession_id(httpTransaction.getSessionId());
            req.setIxnodor_request_info(httpTransaction.getIxnodorRequestInfo());
            req.setRequest_trace(httpTransaction.getRequestTrace());
            req.setRequest_id(httpTransaction.getRequestId());
            req.setHttp_body(httpTransaction.getHttpBody());
            req.setSend(httpTransaction.getSendBytes());
            req.setReceive(httpTransaction.getReceiveBytes());
            req.setTarget_name(httpTransaction.getViewName());
            // An empty event tag falls back to the event name, and below an empty event id falls
            // back to the current view's event id.
            if(StringUtil.isEmpty(httpTransaction.getEventTag()) ){
                req.setEvent_tag(httpTransaction.getEventName());
            }else{
                req.setEvent_tag(httpTransaction.getEventTag());
            }
            if(StringUtil.isEmpty(httpTransaction.getEventId()) ){
                req.setEvent_id(ViewManager.getCurrEventId());
            }else{
                req.setEvent_id(httpTransaction.getEventId());
            }
            req.setSession_id(httpTransaction.getSessionId());
            req.setSession_start(httpTransaction.getSessionStart());
            req.setView_id(httpTransaction.getViewId());
            req.setHttp_code(httpTransaction.getHttpCode());
            req.setContentType(httpTransaction.getContentType());
            req.setPacket_loss_rate(CWCDNPingUtil.getPacketLoss(req.getDomain()));
            req.setDelay_time(CWCDNPingUtil.getDelay(req.getDomain()));
            req.setIs_error(0);
            // Without a throwable, the HTTP code always becomes the error code, so 200 gives
            // "200". A code of 404 or higher also marks the record as an "http" error and attaches
            // headers, the captured thread stack and the body.
            if(t == null) {
                req.setError_code("" + httpTransaction.getHttpCode());
                if(httpTransaction.getHttpCode() >= 400){
                    req.setError_type("http");
                    req.setIs_error(1);
                    req.setResponseHeaders(JsonSpread.map2Json(httpTransaction.getResponseHeaders()));
                    req.setExceptionStack(CWUtil.getStackFromStackTrace(httpTransaction.getThreadStack()));
                    req.setExcs_summary(CWUtil.filterIxnodor(httpTransaction.getThreadStack()));
                    req.setResponseBody(httpTransaction.getResponseBody());
                }
            }else{
                // A positive code means a response arrived. With a throwable and a code from 1 to
                // 399, is_error stays 0 and the error code is left unset.
                if(httpTransaction.getHttpCode() > 0) {
                    if (httpTransaction.getHttpCode() >= 400) {
                        req.setIs_error(1);
                        req.setError_code("" + httpTransaction.getHttpCode());
                        req.setError_type("http");
                        req.setResponseHeaders(JsonSpread.map2Json(httpTransaction.getResponseHeaders()));
                        req.setExceptionStack(CWUtil.getStackFromThrowable(t));
                        req.setExcs_summary(t.getClass().getName());
                    }
                }else{
                    // Code 0 with a throwable is treated as a network failure, and the exception's
                    // simple class name becomes the error code.
                    networkErrorEnum(req,t);
                    req.setIs_error(1);
                    req.setError_type("network");
                    req.setResponseHeaders(JsonSpread.map2Json(httpTransaction.getResponseHeaders()));
                    req.setExceptionStack(CWUtil.getStackFromThrowable(t));
                    req.setExcs_summary(t.getClass().getName());
                    req.setResponseBody(httpTransaction.getResponseBody());
                }
                // Whenever a throwable is present and the device is offline, the type becomes
                // "nonet"; this overrides "http" or "network" but leaves is_error as it was.
                if(!DeviceUtil.isNetworkConnected()){
                    req.setError_type("nonet");
                }
            }
            if(ConfigModel.getInstance().isCollect(CollectionType.CDN_TYPE)) {
                // Parsing the URL here comes before the server-IP lookup of the CDN cname further
                // down.
                HttpCDNUtil.parseCdn(req.getUrl());
            }
            if(NativeHttpManager.isNativeHttpLoaded()) {
                try {
                    // Blocks this pool thread for four seconds before reading the native records;
                    // an interrupt is swallowed and matching starts at once.
                    Thread.sleep(4000);
                }catch (Exception e){

                }
                getHttpNativeInfo(req);
            }
            // A zero or negative duration, for example when end equals start, becomes 1 ms.
            if(req.getResponse_time() <= 0){
                req.setResponse_time(1);
            }
            // Keeps the first packet strictly before the end: a response time of 1 with a
            // first-packet time of 5 gives 0.
            if(req.getFirst_packet_time() >= req.getResponse_time()){
                req.setFirst_packet_time(req.getResponse_time() - 1);
            }
            if(ConfigModel.getInstance().isCollect(CollectionType.CDN_TYPE)){
                String cdnCname = HttpCDNUtil.getCdnCname(req.getServerIp());
                // CDN fields are set only when a non-empty cname is found for the server IP;
                // otherwise cdnState keeps its default.
                if(cdnCname != null && !cdnCname.equals("")){
                    req.setCdnCname(cdnCname);
                    req.setCdnName(HttpCDNUtil.getCdnName(req.getServerIp(),cdnCname));
                    req.setCdnState(1);
                }
            }
            DataManager.insert(req);
        }catch (Exception e){

        } catch (Error error){

        }
    }
    /**
     * Recreates the pool only if the field is null; the existing pool is reused otherwise.
     */
    private static void initThreadPool() {
        if (fixedThreadPool == null) {
            fixedThreadPool = Executors.newFixedThreadPool(20);
        }
    }
    /**
     * Example: a java.net.SocketTimeoutException gives the error code "SocketTimeoutException".
     */
    private static void networkErrorEnum(MRequestBean req,Throwable e){
        req.setError_code(e.getClass().getSimpleName());
    }
    /**
     * Attaches DNS, TCP, SSL and first-packet timings from the first native record that starts
     * after the request and has the same IP as the domain resolves to now.
     */
    private static void getHttpNativeInfo(MRequestBean req){
        // Cheap exit that skips both the lock and the DNS lookups when there are no records.
        if(HttpNativeCollection.mHttpNative.size() <= 0){
            return;
        }
        synchronized (HttpNativeCollection.httpNativeLock) {
            for(int i = 0;i<HttpNativeCollection.mHttpNative.size();i++){
                MHttpNative mhn = HttpNativeCollection.mHttpNative.get(i);
                // Skips records that began at or before the request: with an execute time of 1000,
                // a record at 1000 is skipped and one at 1001 is checked.
                if(mhn.getDnsStartTime() <= req.getExecute_time()){
                    continue;
                }
                // Resolves the domain by DNS on every loop pass while holding the lock. Only a
                // record of the same IP matches; if resolution fails the result is "", which
                // matches no record with an IP.
                String ip = getHostAddress(req.getDomain());
                if(ip.equals(mhn.getIp())) {
                    req.setDnsDuration(mhn.getDnsdur());
                    req.setTcpDuration(mhn.getTcpdur());
                    req.setSslDuration(mhn.getSsldur());
                    if(mhn.getFirstdur() > 0){
                        req.setFirst_packet_time((long) mhn.getFirstdur());
                    }
                    // The matched record is removed so that no later request can claim it, and the
                    // loop stops at once so the shifted indices are never read.
                    HttpNativeCollection.mHttpNative.remove(i);
                    break;
                }
            }
        }
    }
    /**
     * Returns the first resolved address as text, or "" when the name cannot be resolved.
     */
    private static String getHostAddress(String hostName){
        try {
            InetAddress iaddr = InetAddress.getByName(hostName);
            return iaddr.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return "";
    }
}
