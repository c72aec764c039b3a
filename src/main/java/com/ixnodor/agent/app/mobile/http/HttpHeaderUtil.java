/*
 * Adds and reads tracing headers across three HTTP client APIs: OkHttp 3, OkHttp 2 and
 * URLConnection. Before a request, setHttpRequestHeaders adds request-id headers when ConfigModel
 * allows it for the URL, and marks the HttpTransaction. After the response, getHttpResponseHeaders
 * reads the trace flag only for transactions so marked, and always reads Content-Type. The
 * setHeaderUserAgent overloads fill in a device-derived User-Agent under a separate config switch,
 * only where the request has none.
 */
package com.ixnodor.agent.app.mobile.http;

import android.os.Build;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;

import java.net.URLConnection;

import okhttp3.Request;

public class HttpHeaderUtil {

    /**
     * 设置Http请求header
     *
     * @param req
     * @param url
     * @param reqId
     * @param httpTransaction
     */
    public static void setHttpRequestHeaders(Object req, String url, String reqId, HttpTransaction httpTransaction) {
        try {
            CLog.i("Request header obj class = [%s]", req.getClass().getName());
            // 添加请求头header
            if (ConfigModel.getInstance().isAddHeader(url)) {
                // The okhttp builders are matched by class name rather than instanceof, so the
                // cast only happens after the name matches. A request of none of the three types
                // passes through unchanged, and its transaction stays unmarked.
                if (req.getClass().getName().equals("okhttp3.Request$Builder")) {
                    CLog.i("Request header okhttp3.");
                    okhttp3.Request.Builder builder = (okhttp3.Request.Builder) req;
                    // Both request-info headers carry reqId, while the trace-id header carries the
                    // transaction's own request id. setAddHeader(true) is what later enables
                    // reading the trace response header.
                    builder.addHeader("IXNODOR_REQUEST_INFO", reqId);
                    builder.addHeader("CLOUDWISEREQUESTINFO", reqId);
                    builder.addHeader("CLOUDWISETRACEID", httpTransaction.getRequestId());
                    httpTransaction.setAddHeader(true);
                } else if (req instanceof URLConnection) {
                    CLog.i("Request header URLConnection.");
                    URLConnection builder = (URLConnection) req;
                    builder.setRequestProperty("IXNODOR_REQUEST_INFO", reqId);
                    builder.setRequestProperty("CLOUDWISEREQUESTINFO", reqId);
                    builder.setRequestProperty("CLOUDWISETRACEID", httpTransaction.getRequestId());
                    httpTransaction.setAddHeader(true);
                } else if (req.getClass().getName().equals("com.squareup.okhttp.Request$Builder")) {
                    CLog.i("Request header okhttp2.");
                    com.squareup.okhttp.Request.Builder builder = (com.squareup.okhttp.Request.Builder) req;
                    builder.addHeader("IXNODOR_REQUEST_INFO", reqId);
                    builder.addHeader("CLOUDWISEREQUESTINFO", reqId);
                    builder.addHeader("CLOUDWISETRACEID", httpTransaction.getRequestId());
                    httpTransaction.setAddHeader(true);
                }
            }
        } catch (Exception e) {
            // A null req fails on getClass and is logged here. In the okhttp branches, a null
            // httpTransaction fails after the first two headers are added and before the flag is
            // set.
            CLog.e("setHttpRequestHeaders Exception = ", e);
        } catch (Error err) {
            CLog.e("setHttpRequestHeaders Error = ", err);
        }
    }

    private static final String HEADER_USER_AGENT = "User-Agent";
    /**
     * Built once on first use and then reused; the method is not synchronized, so concurrent first
     * calls may each build the same string.
     */
    private static String httpHeaderUserAgent = null;

    private static void initUserAgent() {
        if (httpHeaderUserAgent == null) {
            // Example: Android 13 on brand "acme", model "X1" gives "Mozilla/5.0 (Linux; Android
            // 13; acme; X1)".
            httpHeaderUserAgent = String.format("Mozilla/5.0 (Linux; Android %s; %s; %s)",
                    Build.VERSION.RELEASE, Build.BRAND, Build.MODEL);
        }
    }

    /**
     * 设置header：UserAgent
     *
     * @param requestBuilder
     * @param request
     */
    public static void setHeaderUserAgent(Request.Builder requestBuilder, Request request) {
        if (!ConfigModel.getInstance().isHttpHeaderUserAgentEnable()) {
            return;
        }

        initUserAgent();

        // Only a missing or empty User-Agent is filled; a non-empty one set by the app is kept.
        if (request.header(HEADER_USER_AGENT) == null
                || request.header(HEADER_USER_AGENT).equals("")) {
            requestBuilder.addHeader(HEADER_USER_AGENT, httpHeaderUserAgent);
        }
    }

    /**
     * 设置header：UserAgent
     *
     * @param requestBuilder
     * @param request
     */
    public static void setHeaderUserAgent(com.squareup.okhttp.Request.Builder requestBuilder, com.squareup.okhttp.Request request) {
        // Same switch and rule as the OkHttp 3 overload; the overloads are chosen at compile time
        // by argument type, unlike the runtime class checks in the other methods.
        if (!ConfigModel.getInstance().isHttpHeaderUserAgentEnable()) {
            return;
        }

        initUserAgent();

        if (request.header(HEADER_USER_AGENT) == null
                || request.header(HEADER_USER_AGENT).equals("")) {
            requestBuilder.addHeader(HEADER_USER_AGENT, httpHeaderUserAgent);
        }
    }

    /**
     * 设置header：UserAgent
     *
     * @param conn
     */
    public static void setHeaderUserAgent(URLConnection conn) {
        if (!ConfigModel.getInstance().isHttpHeaderUserAgentEnable()) {
            return;
        }

        initUserAgent();

        // URLConnection refuses to read or set request properties once connected, so this has to
        // run before the request is sent.
        if (conn.getRequestProperty(HEADER_USER_AGENT) == null
                || conn.getRequestProperty(HEADER_USER_AGENT).equals("")) {
            conn.setRequestProperty(HEADER_USER_AGENT, httpHeaderUserAgent);
        }
    }

    /**
     * 获取Response的headers
     *
     * @param resp
     * @param httpTransaction
     */
    public static void getHttpResponseHeaders(Object resp, HttpTransaction httpTransaction) {
        try {
            CLog.i("Response header obj class = [%s]", resp.getClass().getName());
            if (resp.getClass().getName().equals("okhttp3.Response")) {
                CLog.i("Response header okhttp3.");
                okhttp3.Response response = (okhttp3.Response) resp;
                // 获取响应头header
                if (httpTransaction.isAddHeader()) {
                    String headTrace = response.header("IXNODOR_TRACE");
                    if (!setHttpResponseTrace(headTrace, httpTransaction)) {
                        headTrace = response.header("CLOUDWISETRACE");
                        setHttpResponseTrace(headTrace, httpTransaction);
                    }
                }

                // 获取Content-Type
                String type = response.header("Content-Type");
                if (!setHttpResponseContentType(type, httpTransaction)) {
                    type = response.header("content-type");
                    setHttpResponseContentType(type, httpTransaction);
                }
            } else if (resp instanceof URLConnection) {
                CLog.i("Response header URLConnection.");
                URLConnection response = (URLConnection) resp;
                // 获取响应头header
                if (httpTransaction.isAddHeader()) {
                    String headTrace = response.getHeaderField("IXNODOR_TRACE");
                    if (!setHttpResponseTrace(headTrace, httpTransaction)) {
                        headTrace = response.getHeaderField("CLOUDWISETRACE");
                        setHttpResponseTrace(headTrace, httpTransaction);
                    }
                }

                // 获取Content-Type
                String type = response.getHeaderField("Content-Type");
                if (!setHttpResponseContentType(type, httpTransaction)) {
                    type = response.getHeaderField("content-type");
                    setHttpResponseContentType(type, httpTransaction);
                }
            } else if (resp.getClass().getName().equals("com.squareup.okhttp.Response")) {
                CLog.i("Response header okhttp2.");
                com.squareup.okhttp.Response response = (com.squareup.okhttp.Response) resp;
                // 获取响应头header
                if (httpTransaction.isAddHeader()) {
                    String headTrace = response.header("IXNODOR_TRACE");
                    if (!setHttpResponseTrace(headTrace, httpTransaction)) {
                        headTrace = response.header("CLOUDWISETRACE");
                        setHttpResponseTrace(headTrace, httpTransaction);
                    }
                }

                // 获取Content-Type
                String type = response.header("Content-Type");
                if (!setHttpResponseContentType(type, httpTransaction)) {
                    type = response.header("content-type");
                    setHttpResponseContentType(type, httpTransaction);
                }
            }
        } catch (Exception e) {
            // A null resp or httpTransaction is logged here and leaves the transaction unchanged.
            CLog.e("getHttpResponseHeaders Exception = ", e);
        } catch (Error err) {
            CLog.e("getHttpResponseHeaders Error = ", err);
        }
    }

    private static boolean setHttpResponseTrace(String headTrace, HttpTransaction httpTransaction) {
        if (headTrace != null
                && !headTrace.equals("")) {
            CLog.i("Http Ixnodor-trace = [%s]", headTrace);
            // Any value other than the exact lowercase "true" (such as "TRUE" or "1") records 0.
            // Returning true stops the caller from trying the second header name.
            int trace = (headTrace.equals("true") ? 1 : 0);
            httpTransaction.setRequestTrace(trace);
            return true;
        }
        return false;
    }

    private static boolean setHttpResponseContentType(String type, HttpTransaction httpTransaction) {
        // Unlike the trace check, an empty Content-Type is stored and stops the fallback; only
        // null triggers the retry.
        if (type != null) {
            CLog.i("Http Content-Type = [%s]", type);
            httpTransaction.setContentType(type);
            return true;
        }
        return false;
    }

}
