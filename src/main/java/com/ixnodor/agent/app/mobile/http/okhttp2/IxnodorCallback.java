package com.ixnodor.agent.app.mobile.http.okhttp2;

import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.HttpIPUtil;
import com.ixnodor.agent.app.mobile.http.HttpManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Okhttp2的回调代理
 */
public class IxnodorCallback implements Callback {

	private Callback impl;
	private HttpTransaction httpTransaction;
	private Call call;

	/**
	 * IxnodorCallback构造函数
	 * @param callback 							原始Callback
	 * @param ht 									HttpTransaction
	 * @param call 								原始Call
     */
	public IxnodorCallback(Callback callback, HttpTransaction ht, Call call) {
		super();
		impl = callback;
		httpTransaction = ht;
		this.call = call;
	}

	/**
	 * 失败
	 * @param request								请求
	 * @param ex										异常
     */
	public void onFailure(Request request, IOException ex) {
		// The event is recorded before the caller's callback runs, so the callback sees the
		// failure after recording.
		Okhttp2Processor.okhttpError(httpTransaction, ex);
		impl.onFailure(request, ex);
	}

	/**
	 * 应答
	 * @param res							应答
	 * @throws IOException
     */
	public void onResponse(Response res) throws IOException {

		// checkServerIP uses the original call, not this wrapper.
		HttpIPUtil.checkServerIP(call, httpTransaction);

		// 检查Response
		Response response = Okhttp2Processor.inspectAndInstrumentResponse(httpTransaction, res);

		// The event is recorded before the caller's onResponse runs, so the recorded duration
		// leaves out the callback's work and a callback that throws does not lose it.
		httpTransaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());

		HttpManager.insertHttpEvent(httpTransaction, null);

		impl.onResponse(response);
	}
}
