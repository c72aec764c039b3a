/*
 * Wraps an OkHttp 2 call so that each request it sends is recorded as an HTTP event. The
 * constructor rewrites the request with extra headers and fills one HttpTransaction with its id,
 * URL, method and body size. That same transaction is then used by execute, or by the
 * IxnodorCallback that enqueue hands to the wrapped call. The start time is set when the request
 * is sent. The response or error goes through Okhttp2Processor, and the end time is stamped before
 * the event is stored.
 */
package com.ixnodor.agent.app.mobile.http.okhttp2;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.HttpHeaderUtil;
import com.ixnodor.agent.app.mobile.http.HttpIPUtil;
import com.ixnodor.agent.app.mobile.http.HttpManager;
import com.ixnodor.agent.app.mobile.http.HttpUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Okhttp2的call代理
 */
public class IxnodorCall extends Call {

	private OkHttpClient client;
	/**
	 * One transaction per call: reinit, execute and the async callback all write to this same
	 * object.
	 */
	private HttpTransaction httpTransaction = new HttpTransaction();
	/**
	 * Id returned by HttpUtil.getIxnodorInfo during reinit; it is added to the request headers and
	 * stored on the transaction.
	 */
	private String reqId = "";
	/**
	 * The real OkHttp call built from the rewritten request; all network work, cancelling and
	 * state checks are delegated to it.
	 */
	private Call impl;
	private Request request;

	/**
	 * Builds the wrapped call from the rewritten request; the superclass also receives the
	 * original request, but execute, enqueue and cancel here go through impl only.
	 */
	protected IxnodorCall(OkHttpClient client, Request request) {
		super(client, request);
		this.client = client;
		// reinit must run before impl is created, because impl is built from the request it
		// returns and reinit also fills httpTransaction.
		this.request = reinit(request);
		impl = client.newCall(this.request);
	}

	// 重新构造请求以添加cloudwise信息
	private Request reinit(Request request) {

		// A null request is passed through unchanged, and the transaction gets no id, URL or
		// method.
		if (request == null) {
			return request;
		}

		Request.Builder builder = request.newBuilder();

		// The id is fetched before the headers are set, because setHttpRequestHeaders takes it as
		// an argument.
		reqId = HttpUtil.getIxnodorInfo(httpTransaction);

		HttpHeaderUtil.setHttpRequestHeaders(builder, request.urlString(), reqId, httpTransaction);

		HttpHeaderUtil.setHeaderUserAgent(builder, request);

		// Errors while filling the transaction are logged, not thrown, so the rewritten request is
		// still built and returned.
		try {
			httpTransaction.setIxnodorRequestInfo(reqId);

			String url = request.urlString();
			httpTransaction.setUrl(url == null ? "" : url);

			String method = request.method();
			httpTransaction.setHttpMethod(method != null ? method : "");

			long len = 0;
			// An unknown body size reported as -1 is stored as is; only an IOException falls back
			// to 0.
			try {
				if (null != request.body()) {
					len = request.body().contentLength();
				}
			} catch (IOException e) {
				e.printStackTrace();
				len = 0;
			}
			httpTransaction.setSendBytes(len);
		} catch (Exception ex) {
			CLog.e("reinit--------Error : ", ex);
		}

		Request req = builder.build();

		return req;
	}

	@Override
	public Response execute() throws IOException {

		int codeKnown = 0;

		Response res = null;

		// 设置http事件的开始时间
		httpTransaction.setStartTime(IxnodorTimer.getIxnodorTimeMilli());

		// On an IOException the error is recorded through okhttpError, which stamps the end time
		// and stores the event, and the same exception is then rethrown to the caller.
		try {
			res = impl.execute();
		} catch (IOException ex) {
			try {
				if (codeKnown != 0) {
					httpTransaction.setHttpCode(res.code());
				}
				Okhttp2Processor.okhttpError(httpTransaction, ex);
			} catch (Exception ex2) {
			}
			throw ex;
		}

		// The server IP is taken from impl, the call that actually ran, not from this wrapper.
		HttpIPUtil.checkServerIP(impl, httpTransaction);

		// 检查Response
		res = Okhttp2Processor.inspectAndInstrumentResponse(httpTransaction, res);

		// The end time is taken after inspection, which may read the whole body into memory, so
		// that reading counts toward the duration.
		httpTransaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());

		if (res.handshake() != null) {
			System.currentTimeMillis();
		}

		// A null exception marks a successful event; okhttpError passes the exception instead.
		HttpManager.insertHttpEvent(httpTransaction, null);

		return res;
	}

	@Override
	public void cancel() {
		impl.cancel();
	}

	@Override
	public boolean isCanceled() {
		return impl.isCanceled();
	}

	@Override
	public void enqueue(Callback resCallback) {
		// The start time is set when the call is queued, so time spent waiting for a dispatcher
		// thread counts toward the duration.
		httpTransaction.setStartTime(IxnodorTimer.getIxnodorTimeMilli());
		
		// The callback shares this call's transaction and impl, so the event it records is the one
		// reinit began.
		Callback callback = new IxnodorCallback(resCallback, httpTransaction, impl);
		impl.enqueue(callback);
	}
}
