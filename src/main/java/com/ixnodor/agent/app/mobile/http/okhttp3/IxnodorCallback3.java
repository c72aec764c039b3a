package com.ixnodor.agent.app.mobile.http.okhttp3;

import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.HttpIPUtil;
import com.ixnodor.agent.app.mobile.http.HttpManager;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Okhttp3的回调代理
 */
public class IxnodorCallback3 implements Callback {

  private Callback impl;
  
  private HttpTransaction httpTransaction;

  public IxnodorCallback3(Callback cb, HttpTransaction httpTransaction) {
    this.impl = cb;
    this.httpTransaction = httpTransaction;
  }

  /**
   * The failure is recorded before the caller's callback runs.
   */
  public void onFailure(Call call, IOException ex) {
    Okhttp3Processor.okhttpError(httpTransaction, ex);
    impl.onFailure(call, ex);
  }

  public void onResponse(Call call, Response res) throws IOException {

    // Uses the call passed in by okhttp, not the wrapper.
    HttpIPUtil.checkServerIP(call, httpTransaction);

    // 检查Response
    Response response = Okhttp3Processor.inspectAndInstrumentResponse(httpTransaction, res);

    // 设置请求停止时间
    // The event is recorded before the caller's onResponse runs, so the duration leaves out the
    // callback's processing time and a callback that throws does not lose it.
    httpTransaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
    
    HttpManager.insertHttpEvent(httpTransaction, null);

    impl.onResponse(call, response);
  }
  
 
}
