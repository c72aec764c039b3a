package com.ixnodor.agent.app.mobile.h5.x5webview;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.util.GzipUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 文件描述：X5 WebView 的 H5 注入 WebViewClient
 */

public class CWX5WebViewClient extends WebViewClient {

    private int curErrorCode = 0;
    private boolean isInject = false;
    /**
     * 当前网站是否在黑名单中,黑名单中的网站不注入H5探针.
     */
    private boolean isFilter = false;

    public CWX5WebViewClient() {
        CLog.i("CWX5WebViewClient init.");
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        CLog.i("X5 onPageStarted enter.");
        // 每次初始状态,置0.
        curErrorCode = 0;
        // 记录当前webview的url, 为了在外面的一些随机事件的上传.
        H5Util.webUrl = url;
        //在加载的一开始,让js注入标记设置为false
        isInject = false;
        CWX5Utils.isHandInject = false;

        if (url.contains("www.filtered-site.example")) {
            isFilter = true;
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        CLog.i("X5 onPageFinished enter.");
        onInjectJs(webView, url, true);
    }

    /**
     * JS注入代码
     *
     * @param webView X5Web
     * @param url     成功访问的url
     * @param isRun   是否直接运行JS代码
     */
    private void onInjectJs(WebView webView, String url, boolean isRun) {
        try {
            //在开启插件 h5 配置的情况下，才会注入js，否则不注入。
            if (ConfigModel.getInstance().isCollect(CollectionType.H5_TYPE) && !isFilter) {
                //判断当前的访问成功的url是否是第一次的注入，如果没有注入过,则把js注入进去。并且手动运行js。
                if (!isInject && !CWX5Utils.isHandInject) {
                    CLog.i("X5 ----------------- Code js");
                    //先注入H5的js
                    String position = ConfigModel.getInstance().getJSInjectPositionStr();
                    String msg = H5Util.getJSCodeString(position, ConfigModel.getInstance().getJsString());
                    webView.loadUrl(msg);
                    //再注入H5数据收集的js
                    if (isRun) {
                        //手动请求注入的js函数.
                        webView.loadUrl(H5Util.getJSPageMonitor());
                        //同时要注入接收html的监听js函数
                        webView.loadUrl(H5Util.getJSEventMonitor());
                    }
                } else {
                    CLog.i("X5 ----------------- Resource js");
                    if (isRun) {
                        //直接运行注入的js函数.
                        webView.loadUrl(H5Util.getJSPageMonitor());
                        webView.loadUrl(H5Util.getJSEventMonitor());
                        //重置注入标记.
                        isInject = false;
                        CWX5Utils.isHandInject = false;
                    }
                }
                if (isRun) {
                    CLog.i("X5 was injected...");
                }
                //标记为注入过了
                isInject = true;
            }else{
                isFilter=false;
            }
        } catch (Exception e1) {
            CLog.e("X5 onInjectJs Exception : ", e1);
        } catch (Error e2) {
            CLog.e("X5 onInjectJs Error : ", e2);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        //错误码。
        curErrorCode = errorCode;
    }

    /**
     * 替换一下js的访问网络数据。
     *
     * @param view WebView
     * @param url  url
     * @return WebResourceResponse
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        //如果当前允许资源注入，那就在这检测一下资源访问
        if (!ConfigModel.getInstance().isAllowInjectJSResource()) {
            return super.shouldInterceptRequest(view, url);
        }
        WebResourceResponse wrr = checkResource(url);
        if (wrr != null) {
            return wrr;
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * @param view    WebView
     * @param request WebResourceRequest
     * @return WebResourceResponse
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        //如果当前允许资源注入，那就在这检测一下资源访问
        if (!ConfigModel.getInstance().isAllowInjectJSResource()) {
            return super.shouldInterceptRequest(view, request);
        }
        WebResourceResponse wrr = checkResource(request.getUrl().toString());
        if (wrr != null) {
            return wrr;
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * @param view    WebView
     * @param request WebResourceRequest
     * @param bundle  Bundle
     * @return WebResourceResponse
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request, Bundle bundle) {
        //如果当前允许资源注入，那就在这检测一下资源访问
        if (!ConfigModel.getInstance().isAllowInjectJSResource()) {
            return super.shouldInterceptRequest(view, request, bundle);
        }
        WebResourceResponse wrr = checkResource(request.getUrl().toString());
        if (wrr != null) {
            return wrr;
        }
        return super.shouldInterceptRequest(view, request, bundle);

    }

    /**
     * 在这里来过滤js资源
     *
     * @param url 当前获取到的h5的url
     * @return 自定义实现的WebResourceResponse
     */
    private WebResourceResponse checkResource(String url) {
        CLog.i("X5 checkResource url = [%s]", url);
        if (!ConfigModel.getInstance().isCollect(CollectionType.H5_TYPE) || isInject || isFilter || CWX5Utils.isHandInject) {
            return null;
        }
        CLog.i("X5 checkResource url = [%s]", url);
        try {
            // 只处理js资源
            if (!url.endsWith(".js")) {
                return null;
            }
            //排除 Event4Android.js 资源
            if (url.endsWith("Event4Android.js")) {
                return null;
            }
            CLog.i("X5 shouldInterceptRequest url = [%s]", url);

            URL u = new URL(url);

            URLConnection urlConn = u.openConnection();
            if (!(urlConn instanceof HttpURLConnection)) {
                return null;
            }

            HttpURLConnection conn = (HttpURLConnection) urlConn;
            //设置请求超时
            conn.setConnectTimeout(8 * 1000);
            CLog.i("X5 shouldInterceptRequest responseCode = %s", conn.getResponseCode());
            if (conn.getResponseCode() != 200) { // 从Internet获取网页,发送请求,将网页以流的形式读回来
                return null;
            }
            String contentType = conn.getHeaderField("content-type");
            String mimeType = "";
            String encoding = "";
            String contentencoding = conn.getHeaderField("Content-Encoding");
            if (null == contentType || "".equals(contentType)) {
                mimeType = "";
                encoding = "";
            } else if (contentType.indexOf(";") != -1) {
                String[] args = contentType.split(";");
                mimeType = args[0];
                String[] args2 = args[1].trim().split("=");
                if (args.length == 2 && args2[0].trim().toLowerCase().equals("charset")) {
                    encoding = args2[1].trim();
                } else {
                    encoding = "UTF-8";
                }
            } else {
                mimeType = contentType;
                encoding = "UTF-8";
            }
            InputStream uristream;
            //判断是否是gzip压缩,如果是gzip,先解压.
            if (contentencoding != null && contentencoding.endsWith("gzip")) {
                byte[] zipbytes = H5Util.inputStream2byte(conn.getInputStream());
                zipbytes = GzipUtils.unGZip(zipbytes);
                uristream = new ByteArrayInputStream(zipbytes);
            } else {
                uristream = conn.getInputStream();
            }
            byte[] jsbyte = H5Util.inputStream2byte(uristream);

            byte[] cwjsbyte = ConfigModel.getInstance().getJsString().getBytes();
            byte[] retbyte = new byte[jsbyte.length + cwjsbyte.length];
            System.arraycopy(cwjsbyte, 0, retbyte, 0, cwjsbyte.length);
            System.arraycopy(jsbyte, 0, retbyte, cwjsbyte.length, jsbyte.length);
            InputStream is = new ByteArrayInputStream(retbyte);

            //在js注入之前，先判断当前是否已经被注入。
            if (isInject) {
                CLog.i("X5 shouldInterceptRequest isinject is true.");
                return null;
            }

            //判断是否允许js的资源注入
            if (ConfigModel.getInstance().isAllowInjectJSResource()) {
                //标记为注入过了
                isInject = true;

                CLog.i("X5 shouldInterceptRequest Resource js(%s) inject success", url);
                return new WebResourceResponse(mimeType, encoding, is);
            }
        } catch (Exception e) {
            CLog.e("X5 checkResource Exception = ", e);
        } catch (Error e1) {
            CLog.e("X5 checkResource Error = ", e1);
        }
        return null;
    }

}
