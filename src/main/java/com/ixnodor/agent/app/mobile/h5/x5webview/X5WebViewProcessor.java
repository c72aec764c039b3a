package com.ixnodor.agent.app.mobile.h5.x5webview;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.h5.CalledByWebview17;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * x5显示的webview和webviewclient要走这个流程
 */
public class X5WebViewProcessor {

    public static void setWebViewClient(WebView webView, WebViewClient webViewClient) {
        if (webView == null) {
            return;
        }
        webView.setWebViewClient(webViewClient);
        if (webViewClient == null) {
            return;
        }
        // 判断是否开启H5插件配置
        if (!ConfigModel.getInstance().isCollect(CollectionType.H5_TYPE)) {
            return;
        }
        try {
            //确保开启js支持
            if (!webView.getSettings().getJavaScriptEnabled()) {
                webView.getSettings().setJavaScriptEnabled(true);
            }
            //addJavascriptInterface写入接口
            CLog.i("X5H5 add javascriptInterface.");
            webView.addJavascriptInterface(new CalledByWebview17(), "jsinterface");

        } catch (Exception exception) {
            CLog.e("Exception = ", exception);
        }
    }

}
