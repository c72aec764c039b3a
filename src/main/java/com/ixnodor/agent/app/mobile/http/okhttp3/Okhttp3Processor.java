/*
 * Decides whether OkHttp 3 calls and URL connections are swapped for recording wrappers, and
 * supplies the response and error steps those wrappers share. Both newCall overloads and open wrap
 * only when HTTP collection is on and the URL is not on the filtered-domain list. IxnodorCall3 and
 * IxnodorCallback3 call inspectAndInstrumentResponse on a response and okhttpError on an
 * IOException. The first may buffer the body and returns a response that must replace the
 * original. getCall lets code that holds a wrapper reach the real call underneath.
 */
package com.ixnodor.agent.app.mobile.http.okhttp3;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.HttpHeaderUtil;
import com.ixnodor.agent.app.mobile.http.HttpManager;
import com.ixnodor.agent.app.mobile.http.HttpUtil;
import com.ixnodor.agent.app.mobile.http.urlconnection.HttpUrlConnectionDelegate;
import com.ixnodor.agent.app.mobile.http.urlconnection.HttpsUrlConnectionDelegate;
import com.ixnodor.agent.app.util.CWUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Okhttp3处理器
 */
public class Okhttp3Processor {

  /**
   * 1. 判断是否进行数据采集
   * <p>
   * 1.1 如果不采集,直接返回原始originCallFactory.newCall(request)的call
   * <p>
   * 1.2 如果采集,判断此Request的url是否在过滤列表里
   * <p>
   * 1.2.1 如果在过滤列表里,直接返回originCallFactory.newCall(request)
   * <p>
   * 1.2.2 如果不在过滤列表里且为OkHttpClient,使用cloudwise的CloudwiseCall3类代理,拦截请求和回应数据包
   *
   * @return Call
   */
  public static Call newCall(Call.Factory originCallFactory, Request request) {

    // With collection off, the factory's own call is returned without checking the filter list.
    if (!ConfigModel.getInstance().isCollect(CollectionType.HTTP_TYPE)) {
      return originCallFactory.newCall(request);
    }

    // A filtered URL gets the plain call: no headers are added and no event is recorded.
    if (ConfigModel.getInstance().isFilterAssignDomain(request.url().toString())) {
      return originCallFactory.newCall(request);
    } else {
      // Only an OkHttpClient can be wrapped, because IxnodorCall3 needs the client; other
      // factories get an unwrapped call even when collection is on.
      if (originCallFactory instanceof OkHttpClient) {
        return new IxnodorCall3((OkHttpClient) originCallFactory, request);
      }

      return originCallFactory.newCall(request);
    }
  }

  /**
   * 1. 判断是否进行数据采集
   * <p>
   * 1.1 如果不采集,直接返回原始okhttpClient.newCall(request)的call
   * <p>
   * 1.2 如果采集,判断此Request的url是否在过滤列表里
   * <p>
   * 1.2.1 如果在过滤列表里,直接返回okhttpClient.newCall(request)
   * <p>
   * 1.2.2 如果不在过滤列表里,使用cloudwise的CloudwiseCall3类代理,拦截请求和回应数据包
   *
   * @return Call
   */
  public static Call newCall(OkHttpClient okHttpClient, Request request) {

    // Same checks as the Call.Factory overload, but the client type is known, so an unfiltered
    // request is always wrapped.
    if (!ConfigModel.getInstance().isCollect(CollectionType.HTTP_TYPE)) {
      return okHttpClient.newCall(request);
    }

    if (ConfigModel.getInstance().isFilterAssignDomain(request.url().toString())) {
      return okHttpClient.newCall(request);
    } else {
      return new IxnodorCall3(okHttpClient, request);
    }
  }

  /**
   * As with okhttp2, https URLs get the HttpsUrlConnectionDelegate, so callers can still cast to
   * HttpsURLConnection.
   */
  public static HttpURLConnection open(OkUrlFactory okUrlFactory, URL url) {
    if (!ConfigModel.getInstance().isCollect(CollectionType.HTTP_TYPE)) {
      return okUrlFactory.open(url);
    }

    if (ConfigModel.getInstance().isFilterAssignDomain(url.toString())) {
      return okUrlFactory.open(url);
    } else {
      // Only https connections are cast to HttpsURLConnection before being wrapped.
      if (url.getProtocol().equals("https")) {
        return new HttpsUrlConnectionDelegate((HttpsURLConnection) okUrlFactory.open(url));
      }
      return new HttpUrlConnectionDelegate(okUrlFactory.open(url));
    }
  }

  public static Response inspectAndInstrumentResponse(
      HttpTransaction htac, Response response) {

    // Both exceptions and Errors are swallowed, so a recording failure never fails the request
    // itself.
    try {
      HttpHeaderUtil.getHttpResponseHeaders(response, htac);

      // Stays 0 unless the error branch reads the body; 0 then triggers the length lookup below.
      long contentLength = 0;

      int code = response.code();
      htac.setHttpCode(code);
      // 错误应答时记录header、线程栈和body
      if (CWUtil.isHttpError(code)) {
        // For an error code, the body is read fully so it can be stored as text, and then rebuilt
        // from the same bytes so the caller can still read it. Example: a 404 reply with a 50-byte
        // body sets contentLength to 50, and the lookup below is skipped.
        try {
          if (response.headers().size() > 0) {
            // Existing headers on the transaction are cleared first, so each name is stored once
            // with the value response.header gives.
            htac.getResponseHeaders().clear();
            Set<String> names = response.headers().names();
            for (String name : names) {
              htac.addResponseHeader(name, response.header(name));
            }
          }
          htac.setThreadStack(Thread.currentThread().getStackTrace());
          ResponseBody rb = response.body();
          byte[] buf = rb.bytes();
          contentLength = buf.length;
          MediaType mt = rb.contentType();
          rb = ResponseBody.create(mt, buf);
          response = response.newBuilder().body(rb).build();
          // new String(buf) uses the platform default charset, not the one in the content type.
          htac.setResponseBody(new String(buf));
        } catch (Exception ignored) {
        }
      }
      try {
        // 获取body长度，未知时读取body计算
        if (contentLength <= 0 && response.body() != null) {
          // A body declaring 2048 bytes is recorded as 2048 without being read. A body declaring
          // -1 or 0 is read fully, and its real byte count is recorded.
          contentLength = response.body().contentLength();

          if (contentLength <= 0) {
            ResponseBody rb = response.body();
            byte[] buf = rb.bytes();
            contentLength = buf.length;
            MediaType mt = rb.contentType();
            rb = ResponseBody.create(mt, buf);
            response = response.newBuilder().body(rb).build();
          }
        }
      } catch (Exception ignored) {}

      // A -1 left when reading the body fails is not recorded; 0, as for a missing body, is.
      if (contentLength >= 0) {
        htac.setReceiveBytes(contentLength);
      }
    } catch (Exception | Error ignored) {
    }

    // The response is rebuilt once more; it keeps whichever body, original or buffered, was set
    // above.
    return response.newBuilder().build();
  }

  public static void okhttpError(HttpTransaction httpTransaction, Exception e) {
    // The error code is derived from the exception before the end time and the event are stored;
    // failures here are dropped so the caller's error path still runs.
    try {
      HttpUtil.setErrorCodeFromException(httpTransaction, e);
      httpTransaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
      HttpManager.insertHttpEvent(httpTransaction, e);
    } catch (Exception ignored) {
    }
  }

  /**
   * Unwraps a IxnodorCall3 to the real okhttp call; any other call is returned unchanged.
   */
  public static Call getCall(Call call) {
    // Unwraps an IxnodorCall3, which lets code that expects the real OkHttp call handle a wrapper
    // too.
    if (call instanceof IxnodorCall3) {
      return ((IxnodorCall3) call).getCall();
    }
    return call;
  }
}
