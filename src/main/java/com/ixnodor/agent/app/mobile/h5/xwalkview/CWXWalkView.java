package com.ixnodor.agent.app.mobile.h5.xwalkview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.h5.CalledByXWalkView;

import org.xwalk.core.XWalkView;

/**
 * XWalkView that, when collection type 3 is enabled, exposes a bridge object so injected scripts
 * can report back through "jsinterface".
 */
public class CWXWalkView extends XWalkView {

    public CWXWalkView(Context context) {
        super(context);
        cwxwalkinit();
    }

    public CWXWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cwxwalkinit();
    }

    public CWXWalkView(Context context, Activity activity) {
        super(context, activity);
        cwxwalkinit();
    }

    /**
     * The setting is checked once, at construction; changing it later does not add or remove the
     * bridge.
     */
    private void cwxwalkinit() {
        if (ConfigModel.getInstance().isCollect(CollectionType.H5_TYPE)) {
            CLog.i("XWalkViewH5 add javascriptInterface.");
            super.addJavascriptInterface(new CalledByXWalkView(), "jsinterface");
        }
    }
}
