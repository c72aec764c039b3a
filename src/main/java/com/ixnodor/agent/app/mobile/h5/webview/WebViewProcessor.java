/*
 * Installs a caller's WebViewClient on a WebView. When H5 collection is enabled, it also turns on
 * JavaScript and registers a CalledByWebview17 bridge under H5Util.H5_JS_INTERFACE.
 */
package com.ixnodor.agent.app.mobile.h5.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.h5.CalledByWebview17;
import com.ixnodor.agent.app.mobile.h5.H5Util;

public class WebViewProcessor {

    /**
     * setWebViewClient
     * @param webView
     * @param webViewClient
     */
    public static void setWebViewClient(WebView webView, WebViewClient webViewClient){
        if(webView == null){
            return;
        }

        // The client is set before the null check. A null client still replaces the view's client,
        // but no bridge is then added.
        webView.setWebViewClient(webViewClient);

        if(webViewClient == null){
            return ;
        }

        if (!ConfigModel.getInstance().isCollect(CollectionType.H5_TYPE)){
            return;
        }

        try {
            // JavaScript is forced on because the bridge and the injected scripts need it. This
            // changes the host app's own setting.
            if(!webView.getSettings().getJavaScriptEnabled()){
                webView.getSettings().setJavaScriptEnabled(true);
            }

            CLog.i("H5 add javascriptInterface.");

            // add javascript interface
            webView.addJavascriptInterface(new CalledByWebview17(),H5Util.H5_JS_INTERFACE);
        } catch (Exception e) {
            CLog.e("Exception = ", e);
        }
    }

}
