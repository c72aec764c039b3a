/*
 * Puts the configured monitoring script into each page shown in the WebView and starts the page
 * and event monitors. Two paths share isInject. Off the UI thread, checkResource prepends the
 * script to the first .js file the page fetches. After the page finishes, onInjectJs loads the
 * script as a javascript: URL only if no file was rewritten, then calls the monitors.
 * onPageStarted clears isInject for each page and sets isFilter for the excluded host, which turns
 * off both paths.
 */
package com.ixnodor.agent.app.mobile.h5.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.util.GzipUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * WebViewClient
 */
public class CWWebViewClient extends WebViewClient{

    private int curErrorCode = 0;
    /**
     * True once the script is in the current page by either path; it is read from the UI thread
     * and from request threads.
     */
    private boolean isInject = false;
    private boolean isFilter = false;

    public CWWebViewClient(){
        CLog.i("CWWebViewClient init." );
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        curErrorCode = errorCode;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon){
        CLog.i("CWWebViewClient onPageStarted enter.");
        super.onPageStarted(view, url, favicon);
        // This field is static and shared by every client, so it holds the URL of the page most
        // recently started in any WebView.
        H5Util.webUrl = url;
        isInject = false;
        if(url.contains("www.filtered-site.example")){
            isFilter = true;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url){
        super.onPageFinished(view, url);
        CLog.i("CWWebViewClient onPageFinished enter.");
        this.onInjectJs(view, url,true);
    }

    /**
     * The only caller passes isRun as true. When isRun is false, the script is still injected but
     * the monitors are not started.
     */
    private void onInjectJs(WebView view, String url, boolean isRun){
        try{
            if(ConfigModel.getInstance().isCollect(CollectionType.H5_TYPE) && !isFilter){
                if(isInject){
                    CLog.i("WebViewClient ----------------- Resource js");
                    // inject js
                    if(isRun){
                        view.loadUrl(H5Util.getJSPageMonitor());
                        view.loadUrl(H5Util.getJSEventMonitor());
                        isInject = false;
                    }
                }else{
                    CLog.i("WebViewClient ----------------- Code js");
                    String position = ConfigModel.getInstance().getJSInjectPositionStr();
                    String msg=H5Util.getJSCodeString(position, ConfigModel.getInstance().getJsString());
                    view.loadUrl(msg);

                    if(isRun){
                        view.loadUrl(H5Util.getJSPageMonitor());
                        view.loadUrl(H5Util.getJSEventMonitor());
                    }
                }

                if(isRun){
                    CLog.i("WebViewClient was injected...");
                }

                // This is set on both branches. A second onPageFinished for the same page
                // therefore takes the monitor-only branch instead of loading the script again.
                isInject = true;
            }else{
                // Filtering lasts for one page: the flag set in onPageStarted is cleared when that
                // page finishes.
                isFilter = false;
            }
        }catch(Exception ex){
            // Failures are logged and kept out of the WebView callback.
            CLog.e("js onInjectJs Exception : ",ex);
        }catch(Error err){
            CLog.e("js onInjectJs Error : ",err);
        }
    }

    @SuppressLint("InlinedApi")
    @TargetApi(11)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url){
        if(ConfigModel.getInstance().isAllowInjectJSResource()){
            WebResourceResponse resourceResponse = checkResource(url);
            if(resourceResponse != null){
                return resourceResponse;
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Inject loaded resource
     * @param url
     * @return
     */
    private WebResourceResponse checkResource(String url){
        // Only the first eligible script of a page that is not filtered and not yet injected is
        // rewritten. Every later request returns null and loads normally.
        if(!ConfigModel.getInstance().isCollect(CollectionType.H5_TYPE) || isInject || isFilter){
            return null;
        }
        CLog.i("WebView url = [%s]",url);
        try{
            if(!url.endsWith(".js")){
                return null;
            }

            if(url.endsWith("Event4Android.js")){
                return null;
            }
            CLog.i("WebView shouldInterceptRequest url = [%s]", url);

            if(url.startsWith("https")){
                CLog.i("WebView --------- https.");
            }
            URL u = new URL(url);
            URLConnection urlConnection=u.openConnection();
            // Schemes other than http or https, such as file:, fall back to the WebView's own
            // loading.
            if(!(urlConnection instanceof HttpURLConnection)){
                return null;
            }
            HttpURLConnection conn = (HttpURLConnection)urlConnection;
            conn.setConnectTimeout(8*1000);

            CLog.i("responseCode : " + conn.getResponseCode());

            // Any status other than 200 returns null, and the WebView then requests the script
            // itself.
            if(conn.getResponseCode() == 200){

                String contentType = conn.getHeaderField("content-type");
                String mimeType = "";
                String encoding = "";

                String contentencoding = conn.getHeaderField("Content-Encoding");

                if(contentType == null || "".equals(contentType)){

                }else{
                    // Example: "text/javascript; charset=ISO-8859-1" gives mimeType
                    // "text/javascript" and encoding "ISO-8859-1". "application/javascript" with
                    // no parameter gives UTF-8. A parameter other than charset, or more than one
                    // parameter, also falls back to UTF-8.
                    if(contentType.indexOf(";") != -1){
                        String[] args = contentType.split(";");
                        mimeType = args[0];
                        String[] args2 = args[1].trim().split("=");
                        if((args.length == 2) && (args2[0].trim().toLowerCase().equals("charset"))){
                            encoding = args2[1].trim();
                        }else{
                            encoding = "UTF-8";
                        }
                    }else{
                        mimeType = contentType;
                        encoding = "UTF-8";
                    }
                }

                InputStream uristream = null;
                // The gzip body is read whole and passed through GzipUtils.unGZip, because the
                // WebResourceResponse built below carries no Content-Encoding header.
                if(contentencoding != null && contentencoding.endsWith("gzip")){
                    byte[] zipbytes = H5Util.inputStream2byte(conn.getInputStream());
                    zipbytes = GzipUtils.unGZip(zipbytes);
                    uristream = new ByteArrayInputStream(zipbytes);
                }else{
                    uristream = conn.getInputStream();
                }

                // js get by url
                byte[] jsbyte = H5Util.inputStream2byte(uristream);
                // cw js setting
                byte[] cwjsbyte = ConfigModel.getInstance().getJsString().getBytes();
                // set to return bytes
                byte[] retbyte = new byte[jsbyte.length+cwjsbyte.length];
                // The configured script comes first and the page's file after it. A 2,000-byte
                // script plus a 10,000-byte file gives a 12,000-byte body in which the configured
                // code runs first.
                System.arraycopy(cwjsbyte, 0, retbyte, 0, cwjsbyte.length);
                System.arraycopy(jsbyte, 0, retbyte, cwjsbyte.length, jsbyte.length);
                InputStream inputStream = new ByteArrayInputStream(retbyte);

                // This is checked again after the download because other requests run on other
                // threads and may have injected meanwhile. The fetched bytes are then dropped.
                if(isInject){
                    CLog.i("WebView isinject is true.");
                    return null;
                }

                // The flag is set before returning, so later scripts of this page and
                // onPageFinished treat the script as present.
                if(ConfigModel.getInstance().isAllowInjectJSResource()){
                    isInject = true;
                    CLog.i("WebView Resource js(%s) inject success", url);
                    return new WebResourceResponse(mimeType, encoding, inputStream );
                }
            }
        }catch(Exception e){
            CLog.e("Exception : ",e);
        }catch(Error e){
            CLog.e("Error : ",e);
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    public CWWebViewClient(int i){
    }
}
