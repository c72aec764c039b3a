/*
 * Decides whether OkHttp 2 calls and URL connections are swapped for recording wrappers, and
 * supplies the closing steps those wrappers use to finish an event. newCall and open first check
 * whether HTTP collection is on and whether the URL is on the filtered-domain list. They return a
 * wrapper only when collection is on and the URL is not filtered. IxnodorCall and IxnodorCallback
 * then call inspectAndInstrumentResponse on success or okhttpError on failure.
 * inspectAndInstrumentResponse may consume the response body, so callers must use the Response it
 * returns in place of the original.
 */
package com.ixnodor.agent.app.mobile.http.okhttp2;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.HttpHeaderUtil;
import com.ixnodor.agent.app.mobile.http.HttpManager;
import com.ixnodor.agent.app.mobile.http.HttpUtil;
import com.ixnodor.agent.app.mobile.http.urlconnection.HttpUrlConnectionDelegate;
import com.ixnodor.agent.app.mobile.http.urlconnection.HttpsUrlConnectionDelegate;
import com.ixnodor.agent.app.util.CWUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Okhttp2处理器
 */
public class Okhttp2Processor {

  /**
   * 1. 判断是否进行数据采集
   * <p>
   * 1.1 如果不采集,直接返回原始okhttpClient.newCall(request)的call
   * <p>
   * 1.2 如果采集,判断此Request的url是否在过滤列表里
   * <p>
   * 1.2.1 如果在过滤列表里,直接返回okhttpClient.newCall(request)
   * <p>
   * 1.2.2 如果不在过滤列表里,使用cloudwise的CloudwiseCall类代理,拦截请求和回应数据包
   *
   * @return Call
   */
  public static Call newCall(OkHttpClient okHttpClient, Request request) {

    // With collection off, the request is not even checked against the filter list.
    if (!ConfigModel.getInstance().isCollect(CollectionType.HTTP_TYPE)) {
      return okHttpClient.newCall(request);
    }

    // A filtered URL gets the plain call, so no headers are added and no event is recorded.
    if (ConfigModel.getInstance().isFilterAssignDomain(request.urlString())) {
      return okHttpClient.newCall(request);
    } else {
      return new IxnodorCall(okHttpClient, request);
    }
  }

  /**
   * 1. 判断是否需要代理URLConnection
   * <p>
   * 1.1 如果不采集,直接返回okUrlFactory.open(url)
   * <p>
   * 1.2 如果采集,判断此Request的url是否在过滤列表里
   * <p>
   * 1.2.1 如果在过滤列表里,直接返回okUrlFactory.open(url)
   * <p>
   * 1.2.2 如果不在过滤列表里,判定是否为https:
   * <p>
   * 1.2.2.1 https 则采用HttpsUrlConnectionDelegate代理URLConnection
   * <p>
   * 1.2.2.2 http 则采用HttpUrlConnectionDelegate代理URLConnection
   *
   * @return HttpURLConnection
   */
  public static HttpURLConnection open(OkUrlFactory okUrlFactory, URL url) {

    if (!ConfigModel.getInstance().isCollect(CollectionType.HTTP_TYPE)) {
      return okUrlFactory.open(url);
    }

    if (ConfigModel.getInstance().isFilterAssignDomain(url.toString())) {
      return okUrlFactory.open(url);
    } else {
      // Only https connections are cast to HttpsURLConnection and given the https delegate, so
      // callers can still cast the result to HttpsURLConnection.
      if (url.getProtocol().equals("https")) {
        return new HttpsUrlConnectionDelegate(
            (HttpsURLConnection) okUrlFactory.open(url));
      }
      return new HttpUrlConnectionDelegate(okUrlFactory.open(url));
    }
  }

  /**
   * 获取Response的Header，Body，Code和ContentLength
   *
   * @param htac     http的http事件
   * @param response http的回应
   * @return 重新构建的回应Response
   */
  public static Response inspectAndInstrumentResponse(
      HttpTransaction htac, Response response) {

    // Failures during inspection are logged or printed rather than thrown, so a recording problem
    // does not fail the request itself.
    try {
      HttpHeaderUtil.getHttpResponseHeaders(response, htac);

      // Stays 0 unless a body is read below; 0 means the length is still unknown and triggers the
      // length lookup further down.
      long contentLength = 0;

      int code = response.code();
      htac.setHttpCode(code);
      // 错误应答时记录header、线程栈和body
      if (CWUtil.isHttpError(code)) {
        // For an error code, the whole body is read into memory so it can be stored as text.
        // Reading consumes the stream, so a new body is built from the same bytes and media type
        // and placed in a rebuilt response. Example: a 500 reply with a 120-byte body sets
        // contentLength to 120, so the lookup below is skipped.
        try {
          // Response的header信息
          if (response.headers().size() > 0) {
            // Headers already on the transaction are cleared first, so each name is stored once
            // with the value response.header returns for it.
            htac.getResponseHeaders().clear();
            for (String name : response.headers().names()) {
              htac.addResponseHeader(name, response.header(name));
            }
          }
          // 当前线程
          htac.setThreadStack(Thread.currentThread().getStackTrace());

          ResponseBody rb = response.body();
          byte[] buf = rb.bytes();
          contentLength = buf.length;
          MediaType mt = rb.contentType();
          rb = ResponseBody.create(mt, buf);
          response = response.newBuilder().body(rb).build();
          // new String(buf) decodes with the platform default charset, not the charset named in
          // the content type.
          htac.setResponseBody(new String(buf));
        } catch (Exception e) {
        }
      }
      try {
        // 获取body长度，未知时读取body计算
        if (contentLength <= 0 && response.body() != null) {
          // A positive declared length is used as is. A value of -1 (unknown) or 0 leads to
          // buffering the body to count its bytes, again replacing the body so the caller can
          // still read it.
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
      } catch (IOException e) {
        e.printStackTrace();
      }
      // A -1 left when reading the body fails is not recorded; a length of 0, such as for a
      // response with no body, is recorded.
      if (contentLength >= 0) {
        htac.setReceiveBytes(contentLength);
      }
    } catch (Exception ex) {
      CLog.e("-------", ex);
    } catch (Error err) {
      err.printStackTrace();
    }

    // The response is rebuilt once more before it is returned; it keeps whichever body, original
    // or buffered, the steps above left in place.
    return response.newBuilder().build();
  }

  /**
   * okhttp异常回调
   *
   * @param httpTransaction http事件
   * @param e               异常
   */
  public static void okhttpError(HttpTransaction httpTransaction, Exception e) {
    // The error code is set from the exception before the end time and event are stored; any
    // failure here is dropped, so the caller's own error handling still runs.
    try {
      HttpUtil.setErrorCodeFromException(httpTransaction, e);
      httpTransaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
      HttpManager.insertHttpEvent(httpTransaction, e);
    } catch (Exception e2) {
    }
  }

}
