/*
 * Stand-in for Crosswalk's XWalkView (org.xwalk.core, not served by any registry): a plain Android
 * view with only the members the app's code calls. It renders nothing and runs no JavaScript; the
 * objects added with addJavascriptInterface are kept so that a caller can reach them.
 */
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class XWalkView extends FrameLayout {

    private final Map<String, Object> javascriptInterfaces = new HashMap<String, Object>();

    public XWalkView(Context context) {
        super(context);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XWalkView(Context context, Activity activity) {
        super(context);
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    public Object getJavascriptInterface(String name) {
        return javascriptInterfaces.get(name);
    }

    /** Loads a URL or, for "javascript:" URLs, runs a script in the page; the stand-in has no page. */
    public void load(String url, String content) {
    }
}
