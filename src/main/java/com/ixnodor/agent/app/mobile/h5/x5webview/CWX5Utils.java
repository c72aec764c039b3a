package com.ixnodor.agent.app.mobile.h5.x5webview;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.h5.H5Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class CWX5Utils {
    /**
     * 用于判断是否已经注入过了。
     * true，表示已经注入js代码了。
     * false，表示js代码没有注入。
     */
    public static boolean isHandInject = false;

    /**
     * 检测并且注入js
     *
     * @param name        URI
     * @param inputStream URI的流数据
     * @return 如果开启了H5采集 并且 设置允许注入 并且 注入成功, 则返回注入的流信息, 否则返回原流信息
     */
    public static InputStream checkInputStreamResource(String name, InputStream inputStream) {
        try {
            // 判断是否开启H5插件配置
            if (!ConfigModel.getInstance().isCollect(CollectionType.H5_TYPE)) {
                return inputStream;
            }
            // 判断是否已经注入了js
            if (isHandInject) {
                return inputStream;
            }
            //判断当前资源的类型是否是js
            if (!name.endsWith(".js")) {
                return inputStream;
            }
            //排除 Event4Android.js 资源
            if (name.endsWith("Event4Android.js")) {
                return inputStream;
            }

            InputStream uristream = inputStream;
            byte[] jsbyte = H5Util.inputStream2byte(uristream);

            byte[] cwjsbyte = ConfigModel.getInstance().getJsString().getBytes();
            byte[] retbyte = new byte[jsbyte.length + cwjsbyte.length];
            System.arraycopy(cwjsbyte, 0, retbyte, 0, cwjsbyte.length);
            System.arraycopy(jsbyte, 0, retbyte, cwjsbyte.length, jsbyte.length);
            InputStream is = new ByteArrayInputStream(retbyte);

            if (ConfigModel.getInstance().isAllowInjectJSResource()) {
                //注入js的资源成功了。
                isHandInject = true;
                CLog.i("X5Utils -------------- checkInputStreamResource Resource js inject success");
                return is;
            }
        } catch (Exception e) {
        }
        return inputStream;
    }

}
