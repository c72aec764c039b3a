package com.ixnodor.agent.app.mobile.h5;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.bean.MWebViewResourceBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * H5 util
 */
public class H5Util {
    /**
     * javascript interface object name.
     */
    public static final String H5_JS_INTERFACE = "jsinterface";

    /**
     * url will be jump to webview
     */
    public static String webUrl = "";

    /**
     * flag whether exit one page
     */
    public volatile static Boolean isExitH5Page = false;

    /**
     * Read streams, and the results were not UTF-8 code
     * @param inputStream
     * @return
     * @throws IOException
     */
    public static byte[] inputStream2byte(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buff = new byte[100];
        int rc = 0;
        // Copies in 100-byte chunks until read returns -1 or 0. The stream is not closed here, so
        // the caller owns it. The bytes come back undecoded, in whatever charset the source used.
        while ((rc = inputStream.read(buff, 0, 100)) > 0) {
            byteArrayOutputStream.write(buff, 0, rc);
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * load link
     * @param position
     * @param remoteUrl
     * @return javascript
     */
    public static String getJSLinkString(String position, String remoteUrl) {
        // Returns a javascript: URL that appends a script tag to document.<position>, e.g. "head"
        // or "body". The src always comes from config, and remoteUrl is not read.
        String script = "javascript:(function() { " + "window.Harmony = '0';"
                + "var script=document.createElement('script');  " + "script.setAttribute('type','text/javascript');  "
                + "script.setAttribute('src', '" + ConfigModel.getInstance().getJsUrl() + "'); document."
                + position + ".appendChild(script); })();";
        return script;
    }

    /**
     * injection code
     * @param position
     * @param localUrl
     * @return
     */
    public static String getJSCodeString(String position, String localUrl) {
        // The configured JS string is spliced in as raw statements just before "document.", so it
        // must end at a statement boundary. localUrl is not read.
        String script = "javascript:(function() {" + "window.Harmony = '0';" + " "
                + "var script=document.createElement('script'); " + " script.type = 'text/javascript'; "
                + ConfigModel.getInstance().getJsString() + "document." + position + ".appendChild(script); })();";

        return script;
    }

    /**
     * page monitor
     * @return
     */
    public static String getJSPageMonitor() {
        // Calls a global that must already exist in the page, so this only works after the agent
        // script has run.
        return "javascript:ixnodorStartPageMonitor();";
    }

    /**
     * event monitor
     * @return
     */
    public static String getJSEventMonitor() {
        return "javascript:IxnodorAddEvent();";
    }

    /**
     *  H5 resource message
     */
    static ConcurrentHashMap<String, MWebViewResourceBean> pageResources = new ConcurrentHashMap<String, MWebViewResourceBean>();
}
