package com.ixnodor.agent.app.mobile.h5.xwalkview;

import android.net.http.SslError;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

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

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

/**
 * Injects the configured monitoring script into pages shown in an XWalkView, either by prepending
 * it to the first fetched .js resource or by loading it after the page finishes. The static flags
 * are shared by every instance of this client.
 */
public class CWXWalkResourceClient extends XWalkResourceClient {
    /**
     * Set once the agent script has gone in, by either path; while true, resource interception is
     * skipped and onInjectJs loads only the monitor scripts. Cleared when a page starts loading.
     */
    private static boolean isInject = false;
    /**
     * Set when a load URL matches the filtered host; the next onInjectJs call skips injection and
     * clears it again.
     */
    private static boolean isFilter = false;
    /**
     * Records the last load error code; reset to 0 at each load start and finish.
     */
    private int curErrorCode = 0;

    public CWXWalkResourceClient(XWalkView view) {
        super(view);
        CLog.i("CWXWalkResourceClient init.");
    }

    @Override
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        super.onReceivedSslError(view, callback, error);
    }

    @Override
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
        super.onReceivedLoadError(view, errorCode, description, failingUrl);
        curErrorCode = errorCode;
    }

    @Override
    public void onLoadStarted(XWalkView view, String url) {
        super.onLoadStarted(view, url);
        curErrorCode = 0;
        isInject = false;
        // The flag is only ever set here and cleared in onInjectJs, so a filtered page suppresses
        // exactly one injection pass.
        if (url.contains("www.filtered-site.example")){
            isFilter = true;
        }
        CLog.i("XWalkView onLoadStarted url = [%s]", url);
        H5Util.webUrl = url;
    }

    @Override
    public void onLoadFinished(XWalkView view, String url) {
        super.onLoadFinished(view, url);
        curErrorCode = 0;
        CLog.i("XWalk onLoadFinished url = [%s]", url);
        onInjectJs(view, url, true);
    }

    /**
     * Runs after each finished load. The first time it loads the configured code string as well;
     * once a resource was already prepended, it loads only the page and event monitors and clears
     * isInject for the next page.
     */
    private void onInjectJs(XWalkView view, String url, boolean isRun) {
        try {
            // Reaching the else branch, whether from collection being off or from a filtered page,
            // always clears isFilter.
            if (ConfigModel.getInstance().isCollect(CollectionType.H5_TYPE) && !isFilter) {
                if (isInject) {
                    CLog.i("XWalk ----------------- Resource js");
                    if (isRun) {
                        view.load(H5Util.getJSPageMonitor(), null);
                        view.load(H5Util.getJSEventMonitor(), null);
                        isInject = false;
                    }
                } else {
                    CLog.i("XWalk ----------------- Code js");
                    String msg = H5Util.getJSCodeString(ConfigModel.getInstance().getJSInjectPositionStr(), ConfigModel.getInstance().getJsString());
                    view.load(msg, null);
                    if (isRun) {
                        view.load(H5Util.getJSPageMonitor(), null);
                        view.load(H5Util.getJSEventMonitor(), null);
                    }
                }

                if (isRun) {
                    CLog.i("XWalk was injected...");
                }
                // Set even when isRun is false, so resource interception stops until the next
                // finished load clears it.
                isInject = true;
            } else {
                isFilter = false;
            }
        } catch (Exception ex) {
            CLog.e("XWalkView onInjectJs Exception : ", ex);
        } catch (Error ex) {
            CLog.e("XWalkView onInjectJs Error : ", ex);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {

        // Returns the rewritten script when one was built; any null result falls through to the
        // default handling, which loads the resource unchanged.
        if (ConfigModel.getInstance().isAllowInjectJSResource()) {
            XWalkWebResourceResponse resourceResponse = checkXWalkResource(request.getUrl().toString());
            if (resourceResponse != null) {
                return resourceResponse;
            }
        }
        return super.shouldInterceptLoadRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        if (ConfigModel.getInstance().isAllowInjectJSResource()) {
            WebResourceResponse resourceResponse = checkResource(url);
            if (resourceResponse != null) {
                return resourceResponse;
            }
        }
        return super.shouldInterceptLoadRequest(view, url);
    }

    /**
     * Fetches the script itself and prepends the agent script to its body. Only the first eligible
     * .js URL is rewritten; any failure returns null so the view loads it normally.
     */
    private XWalkWebResourceResponse checkXWalkResource(String url) {
        if (!ConfigModel.getInstance().isCollect(CollectionType.H5_TYPE)) {
            return null;
        }

        if (isInject) { // script already injected
            return null;
        }

        if (isFilter) {
            return null;
        }

        CLog.i("WebView url = [%s]", url);
        try {
            if (!url.endsWith(".js")) {
                return null;
            }

            // The agent's own event script is excluded so it is never wrapped with a second copy
            // of the agent script.
            if (url.endsWith("Event4Android.js")) {
                return null;
            }


            CLog.i("XWalk checkXWalkResource url : " + url);

            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            // Only the connect timeout is set; reads use the connection default.
            conn.setConnectTimeout(8000);
            CLog.i("XWalk checkXWalkResource responseCode = [%s]", conn.getResponseCode());
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            String contentType = conn.getHeaderField("content-type");
            String mimeType = "";
            String encoding = "";
            String contentencoding = conn.getHeaderField("Content-Encoding");

            if (contentType != null && !"".equals(contentType)) {
                // Splits "text/javascript; charset=ISO-8859-1" into mime "text/javascript" and
                // encoding "ISO-8859-1". A missing or non-charset parameter falls back to UTF-8.
                // With no content-type header, both stay empty strings.
                if (contentType.indexOf(";") != -1) {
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
            }

            byte[] zipbytes;
            InputStream uristream;
            // A gzip body is read in full and decompressed before concatenation, because the
            // prepended bytes must be plain text.
            if (contentencoding != null && contentencoding.endsWith("gzip")) {
                zipbytes = H5Util.inputStream2byte(conn.getInputStream());
                zipbytes = GzipUtils.unGZip(zipbytes);
                uristream = new ByteArrayInputStream(zipbytes);
            } else {
                uristream = conn.getInputStream();
            }
            byte[] jsbyte = H5Util.inputStream2byte(uristream);
            // Encoded with the platform default charset, independent of the encoding reported for
            // the resource.
            byte[] cwjsbyte = ConfigModel.getInstance().getJsString().getBytes();

            // agent script first, followed by the original resource
            byte[] retbyte = new byte[jsbyte.length + cwjsbyte.length];
            System.arraycopy(cwjsbyte, 0, retbyte, 0, cwjsbyte.length);
            System.arraycopy(jsbyte, 0, retbyte, (cwjsbyte.length), jsbyte.length);

            InputStream inputStream = new ByteArrayInputStream(retbyte);

            // Checked again after the download because another request may have completed
            // injection in the meantime; without this the agent script could be prepended twice.
            if (isInject) {
                CLog.i("XWalk checkXWalkResource isinject is true.");
                return null;
            }

            if (ConfigModel.getInstance().isAllowInjectJSResource()) {
                isInject = true;
                CLog.i("XWalk checkXWalkResource Resource js(%s) inject success", url);
                return createXWalkWebResourceResponse(mimeType, encoding, inputStream);
            } else {
                return null;
            }

        } catch (Exception ex) {
            CLog.e("XWalk checkXWalkResource Exception : ", ex);
        } catch (Error ex) {
            CLog.e("XWalk checkXWalkResource Error : ", ex);
        }
        return null;
    }

    /**
     * Same as checkXWalkResource for the string-URL callback; non-HTTP connections, such as file
     * URLs, are returned untouched.
     */
    private WebResourceResponse checkResource(String url) {
        CLog.i("XWalk checkResource url : " + url);
        if (!ConfigModel.getInstance().isCollect(CollectionType.H5_TYPE)) {
            return null;
        }


        if (isInject) { // script already injected
            return null;
        }

        if (isFilter) {
            return null;
        }

        try {
            if (!url.endsWith(".js")) {
                return null;
            }

            if (url.endsWith("Event4Android.js")) {
                return null;
            }

            CLog.i("XWalk checkResource url : " + url);

            URL u = new URL(url);
            URLConnection urlConnection = u.openConnection();

            if (!(urlConnection instanceof HttpURLConnection)) {
                return null;
            }
            HttpURLConnection conn = (HttpURLConnection) urlConnection;
            conn.setConnectTimeout(8000);
            CLog.i("XWalk checkResource responseCode = [%s]", conn.getResponseCode());
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            String contentType = conn.getHeaderField("content-type");
            String mimeType = "";
            String encoding = "";
            String contentencoding = conn.getHeaderField("Content-Encoding");

            if (contentType != null && !"".equals(contentType)) {
                if (contentType.indexOf(";") != -1) {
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
            }

            byte[] zipbytes;
            InputStream uristream;
            if (contentencoding != null && contentencoding.endsWith("gzip")) {
                zipbytes = H5Util.inputStream2byte(conn.getInputStream());
                zipbytes = GzipUtils.unGZip(zipbytes);
                uristream = new ByteArrayInputStream(zipbytes);
            } else {
                uristream = conn.getInputStream();
            }
            byte[] jsbyte = H5Util.inputStream2byte(uristream);
            byte[] cwjsbyte = ConfigModel.getInstance().getJsString().getBytes();

            // agent script first, followed by the original resource
            byte[] retbyte = new byte[jsbyte.length + cwjsbyte.length];
            System.arraycopy(cwjsbyte, 0, retbyte, 0, cwjsbyte.length);
            System.arraycopy(jsbyte, 0, retbyte, (cwjsbyte.length), jsbyte.length);

            InputStream inputStream = new ByteArrayInputStream(retbyte);

            if (isInject) {
                CLog.i("XWalk checkResource isinject is true.");
                return null;
            }

            if (ConfigModel.getInstance().isAllowInjectJSResource()) {
                isInject = true;
                CLog.i("XWalk checkResource Resource js(%s) inject success", url);
                return new WebResourceResponse(mimeType, encoding, inputStream);
            } else {
                return null;
            }
        } catch (Exception ex) {
            CLog.e("XWalk checkResource Exception : ", ex);
        } catch (Error ex) {
            CLog.e("XWalk checkResource Error : ", ex);
        }
        return null;
    }
}
