/*
 * Downloads the JS code text from ConfigModel's JS URL as a retrying background task and keeps
 * ConfigModel and the SPJSCode store up to date with it. process() reports success only when a
 * non-blank body arrives. A missing connection, a blank body, or any thrown Exception or Error
 * yields false.
 */
package com.ixnodor.agent.app.config;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.base.AbstractRetryThread;
import com.ixnodor.agent.app.data.DataUtil;
import com.ixnodor.agent.app.log.CLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class JSCodeWorker extends AbstractRetryThread {

    public JSCodeWorker(String servicename) {
        super(servicename, true);

        // true is the success result that process() returns, and 60 * 1000 is handed to the base
        // class as the sleep between retries.
        setSuccessReturn(true);
        setRetrySleepTime(60 * 1000);
    }

    @Override
    public long getCycleInterval() {
        return 0;
    }

    @Override
    public boolean process() throws Exception {
        return getJSCode();
    }

    /**
     * 获取Rum js
     *
     * @return 获取到非空内容时为true
     */
    private boolean getJSCode() {
        HttpURLConnection conn = DataUtil.getConn(ConfigModel.getInstance().getJsUrl());
        if (conn != null) {
            try {
                InputStream is = conn.getInputStream();
                // The whole body is read before it is decoded with the platform charset, so a
                // multibyte character split across two 128-byte reads stays whole.
                byte[] b = new byte[128];
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                int c;
                while ((c = is.read(b)) != -1) {
                    response.write(b, 0, c);
                }
                StringBuilder sb = new StringBuilder(response.toString());
                CLog.i("JSCode Data : " + sb.toString());
                is.close();
                if (!sb.toString().trim().equals("")) {
                    // New text is saved to memory and storage only when a script is already held
                    // and this one differs from it; when none is held, nothing is saved, yet true
                    // is still returned.
                    if (ConfigModel.getInstance().getJsString() != null && !ConfigModel.getInstance().getJsString().equals(sb.toString())) {
                        ConfigModel.getInstance().setJsString(sb.toString());
                        SPJSCode.getInstance(CWSDK.getAppContext()).saveToSP(sb.toString());
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                CLog.e("Exception = ", e);
            } catch (Error e) {
                CLog.e("Error = ", e);
            } finally {
                // This also runs after the returns inside try, so the connection is released on
                // success, on a blank body and on failure alike.
                conn.disconnect();
            }
        }
        return false;
    }

}
