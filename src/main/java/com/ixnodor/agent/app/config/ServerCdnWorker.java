/*
 * Background retrying thread that downloads the CDN routing configuration and hands the body to
 * ServerCdn for parsing and storage. The base class calls preProcess before process. process
 * reports success only when the download completes and ServerCdn accepts the body. It gives
 * AbstractRetryThread a retry count of 3 and a 30-second sleep.
 */
package com.ixnodor.agent.app.config;

import android.content.Context;

import com.ixnodor.agent.app.base.AbstractRetryThread;
import com.ixnodor.agent.app.data.DataUtil;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MConfigRequestBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * ServerCdnWorker查询Server CDN配置更新
 * */
public class ServerCdnWorker extends AbstractRetryThread {

    private MConfigRequestBean configRequestBean = null;

    private Context mContext = null;

    public ServerCdnWorker(String threadName, Context context) {
        super(threadName, true);
        mContext = context;
        // 3 retries with 30000 ms between attempts, as handled by AbstractRetryThread.
        setRetryCount(3);
        setRetrySleepTime(30000L);
    }

    @Override
    public boolean process() throws Exception {
        return getServerCdn();
    }

    @Override
    public long getCycleInterval() {
        return 0;
    }

    @Override
    public boolean preProcess() {
        configRequestBean = getConfigRequestBean();
        return super.preProcess();
    }

    /**
     * 获取MConfigRequestBean
     *
     * @return
     */
    private MConfigRequestBean getConfigRequestBean() {
        // Created once and reused by every later attempt; this worker sets no fields on it.
        if (configRequestBean == null) {
            configRequestBean = new MConfigRequestBean();
        }
        return configRequestBean;
    }

    private boolean getServerCdn() {

        // The request is only logged; nothing is written to the connection, so this call sends no
        // body.
        HttpURLConnection connection = DataUtil.getConn(ConfigModel.getInstance().getCdnUrl());
        MConfigRequestBean request = getConfigRequestBean();
        String reqStr = request.toString();

        CLog.i("Cdn Request : %s", reqStr);

        if (connection == null) {
            return false;
        }

        try {

            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[128];
            int len = 0;
            // 先收集全部字节再解码，避免多字节字符被缓冲区截断
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            while ((len = is.read(buffer)) != -1) {
                response.write(buffer, 0, len);
            }
            // toString decodes with the platform default charset, which on Android is UTF-8. This
            // works because the whole body was collected before decoding.
            String data = response.toString();

            CLog.i("CDN Data : " + data);
            is.close();

            ServerCdn serverCdn = new ServerCdn(mContext);
            return serverCdn.parse(data);

        } catch (Exception e) {
            CLog.e("Exception = ", e);
        } catch (Error e) {
            CLog.e("Error = ", e);
        } finally {
            // disconnect runs on every path after the connection exists, including a rejected
            // parse or a thrown Error.
            connection.disconnect();
        }

        return false;
    }
}
