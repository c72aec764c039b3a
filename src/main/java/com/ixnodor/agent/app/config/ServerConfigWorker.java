/*
 * Background retrying thread that posts the app key and app version to the server configuration
 * endpoint and passes the reply to ServerConfig. The request is AES-encrypted when ConfigModel
 * asks for it. After a successful parse it calls NativeCrash.init with the context. process
 * returns false when no connection is available, the exchange throws or the reply is rejected. It
 * gives AbstractRetryThread 3 retries one minute apart.
 */
package com.ixnodor.agent.app.config;

import android.content.Context;

import com.ixnodor.agent.app.base.AbstractRetryThread;
import com.ixnodor.agent.app.data.DataUtil;
import com.ixnodor.agent.app.encryption.AES128Encode;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MConfigRequestBean;
import com.ixnodor.agent.app.mobile.crash.NativeCrash;
import com.ixnodor.agent.app.util.DeviceUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * ServerConfigWorker查询Server配置更新
 * */
public class ServerConfigWorker extends AbstractRetryThread {

    private MConfigRequestBean configRequestBean = null;

    private Context mContext = null;

    public ServerConfigWorker(String threadName, Context context) {
        super(threadName, true);
        mContext = context;
        setRetryCount(3);
        // 1 * 60 * 1000 = 60000 ms between retries, twice the CDN worker's pause.
        setRetrySleepTime(1 * 60 * 1000);
    }

    @Override
    public boolean process() throws Exception {
        return getServerConfig();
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
        // Filled once from ConfigModel and the device; a later change to the app key is not seen
        // by this instance.
        if (configRequestBean == null) {
            configRequestBean = new MConfigRequestBean();
            configRequestBean.setAppKey(ConfigModel.getInstance().getAppKey());
            configRequestBean.setAppVer(DeviceUtil.getAppVersion());
        }
        return configRequestBean;
    }

    private boolean getServerConfig() {

        HttpURLConnection connection = DataUtil.getConn(ConfigModel.getInstance().getServerConfigUrl());
        MConfigRequestBean request = getConfigRequestBean();
        String reqStr = request.toString();

        CLog.i("Config Request : %s", reqStr);

        // AES128加密
        if (ConfigModel.getInstance().isEncrypted()) {
            try {
                // If encryption throws, the exception is ignored and the plain JSON string is sent
                // instead.
                reqStr = AES128Encode.getInstance().encrypt(reqStr.getBytes("UTF8"));
            } catch (Exception e) {
            }
        }

        if (connection == null) {
            return false;
        }

        try {

            // The body is written and its streams closed before getInputStream, which completes
            // the request and waits for the reply.
            OutputStream out = connection.getOutputStream();
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(out);
            bufferedOutputStream.write(reqStr.getBytes());
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            out.close();


            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[128];
            int len = 0;
            // 先收集全部字节再解码，避免多字节字符被缓冲区截断
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            while ((len = is.read(buffer)) != -1) {
                response.write(buffer, 0, len);
            }
            // The whole body is collected before decoding with the default charset, so no
            // multi-byte character is split at the 128-byte buffer edge.
            String data = response.toString();

            CLog.i("Config Data : " + data);
            is.close();

            ServerConfig serverConfig = new ServerConfig(mContext);
            boolean result = serverConfig.parse(data);

            // A rejected reply, such as one with a code other than 1000, returns false and skips
            // NativeCrash.
            if (result) {
                CLog.i("ServerConfig success, CurrentConfig = %s", ConfigModel.getInstance().toString());

                // 更新配置之后，初始化NativeCrash
                if (mContext != null) {
                    // Called only once ConfigModel holds the new values, and again on every
                    // successful fetch.
                    NativeCrash.init(mContext);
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
            // disconnect also runs after the returns inside the try block.
            connection.disconnect();
        }

        return false;
    }
}
