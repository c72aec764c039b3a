/*
 * Wraps an OkHttp 3 call so that each request is recorded as an HTTP event. The constructor
 * rewrites the request with extra headers and fills one HttpTransaction. execute records success
 * or failure itself, while enqueue passes the same transaction to IxnodorCallback3. cancel,
 * isCanceled, isExecuted and request go straight to the wrapped call, so request() returns the
 * rewritten request. Reflection helpers reach into okhttp3.RealCall for a two-argument enqueue and
 * for its engine field.
 */
package com.ixnodor.agent.app.mobile.http.okhttp3;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.HttpHeaderUtil;
import com.ixnodor.agent.app.mobile.http.HttpIPUtil;
import com.ixnodor.agent.app.mobile.http.HttpManager;
import com.ixnodor.agent.app.mobile.http.HttpUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Okhttp3的call代理
 */
public class IxnodorCall3 implements Call {

	private OkHttpClient client;
	
	// http事件数据
	private HttpTransaction httpTransaction = new HttpTransaction();
	//请求ID
	private String reqId = "";
	/**
	 * Real call built from the rewritten request; getCall and Okhttp3Processor.getCall hand it
	 * out.
	 */
	private Call impl;
	// HttpEngine 用来处理底层I/O (OkHttp up to 3.3; later versions have none, and it stays null)
	public Object engine;
	//重新构造的带有Cloudwise信息的Request
	private Request request;

	public IxnodorCall3(OkHttpClient client, Request request) {
		super();
		this.client = client;
		// reinit runs first, because impl is built from its result.
		this.request = reinit(request);
		impl = client.newCall(this.request);
	}

	private Request reinit(Request request) {
		
		// A null request is passed through unchanged, and the transaction gets no id, URL or
		// method.
		if(request == null) {
			return request;
		}
		
		// 创建一个request请求的Builder构造器，后面会使用其添加头信息
		Request.Builder builder = request.newBuilder();
		
		// 获取reqID
		reqId = HttpUtil.getIxnodorInfo(httpTransaction);
		
		// 添加cloudwise请求头
		HttpHeaderUtil.setHttpRequestHeaders(builder, request.url().toString(), reqId, httpTransaction);
		
		// 添加User-Agent请求头，即用户代理
		HttpHeaderUtil.setHeaderUserAgent(builder, request);

		// Errors while filling the transaction are logged, not thrown, so the rewritten request is
		// still returned.
		try {
			httpTransaction.setIxnodorRequestInfo(reqId);
			
			String url = request.url().toString();
			// 设置http的url
			httpTransaction.setUrl(url == null ? "" : url);
			
			String method = request.method();
			// 设置http的method
			httpTransaction.setHttpMethod(method != null ? method : "");
			
			// 设置http的sendbytes
			long len = 0;
			// An IOException keeps len at 0; an unknown size reported as -1 is stored unchanged.
			try {
				if (null != request.body()) {
					len = request.body().contentLength();
				}
			} catch (IOException e) {
			}
			httpTransaction.setSendBytes(len);
		} catch (Exception e) {
			CLog.e("Exception = ", e);
		}

		// 使用builder创建request
		Request req = builder.build();
		
		// 返回新建的request
		return req;
	}

	@Override
	public void cancel() {
		impl.cancel();
	}

	@Override
	public void enqueue(Callback callback) {
		// The start time includes any time the call waits in the dispatcher queue.
		httpTransaction.setStartTime(IxnodorTimer.getIxnodorTimeMilli());
		// The callback records the event through Okhttp3Processor before passing the response or
		// failure on to the caller's callback.
		Callback cbk = new IxnodorCallback3(callback, httpTransaction);
		impl.enqueue(cbk);
	}

	@Override
	public Response execute() throws IOException {
		
		int codeKnown = 0;
		
		Response res = null;

		// 设置请求开始时间
		httpTransaction.setStartTime(IxnodorTimer.getIxnodorTimeMilli());
		
		// On an IOException the event is stored with the error by okhttpError, and the exception
		// is then rethrown unchanged.
		try {
			res = impl.execute();
			
		} catch (IOException e) {
			
			try {
				if(codeKnown != 0) {
				
					httpTransaction.setHttpCode(res.code());
				}
				Okhttp3Processor.okhttpError(httpTransaction, e);
			}catch (Exception err){}
			
			throw e;
		}
		
		// The server IP is read from impl, the call that actually ran.
		HttpIPUtil.checkServerIP(impl, httpTransaction);
		
		// res is replaced because inspection may have consumed the original body.
		res = Okhttp3Processor.inspectAndInstrumentResponse(httpTransaction, res);
		
		// 设置请求停止时间
		httpTransaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
		
		// A null exception marks the event as successful.
		HttpManager.insertHttpEvent(httpTransaction, null);
		
		return res;
	}

	@Override
	public boolean isCanceled() {
		return impl.isCanceled();
	}

	@Override
	public boolean isExecuted() {
		return impl.isExecuted();
	}

	@Override
	public Request request() {
		// Returns the rewritten request with the added headers, not the one passed to the
		// constructor.
		return impl.request();
	}

	/**
	 * Calls RealCall's declared enqueue(Callback, boolean) on impl by reflection. If that method
	 * is absent in the OkHttp version in use, or impl is not a RealCall, the error is printed and
	 * nothing is enqueued.
	 */
	public void enqueue(Callback responseCallback,
			boolean forWebSocket) {
		try{
			Class[] paramTypes = {Callback.class, boolean.class};
			Class<?> okclass = Class.forName("okhttp3.RealCall");
			
			Method method = okclass.getDeclaredMethod("enqueue", paramTypes);
			method.setAccessible(true);
			
			// This bypasses IxnodorCallback3, so no start time is set and no event is recorded
			// for this path.
			Object[] objs = {responseCallback, forWebSocket};
			
			method.invoke(impl, objs);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * 获取httpengine，用于处理底层的io
	 * */
	public void getField(){
		try{
			Class<?> okclass = Class.forName("okhttp3.RealCall");
			
			// engine is set only here, by reading RealCall's declared engine field from impl. If
			// the lookup fails, the exception is printed and engine keeps its previous value.
			Field fd = okclass.getDeclaredField("engine");
			fd.setAccessible(true);
			
			engine = fd.get(impl);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * 获取原始的call
	 * */
	public Call getCall(){
		return impl;
	}


	
}
