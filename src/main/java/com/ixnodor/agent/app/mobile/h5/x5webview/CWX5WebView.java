package com.ixnodor.agent.app.mobile.h5.x5webview;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.h5.CalledByWebview17;
import com.tencent.smtt.sdk.WebView;

/**
 * X5 WebView, 开启H5插件配置时注册 jsinterface 接口
 */

public class CWX5WebView extends WebView {
    public CWX5WebView(Context context) {
        super(context);
        init();
    }

    public CWX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CWX5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 判断是否开启H5插件配置
        if (ConfigModel.getInstance().isCollect(CollectionType.H5_TYPE)) {
            CLog.i("CWX5WebView init");
            super.addJavascriptInterface(new CalledByWebview17(), "jsinterface");
        }
    }

}
