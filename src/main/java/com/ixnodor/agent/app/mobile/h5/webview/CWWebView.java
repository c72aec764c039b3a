/*
 * A WebView that registers a CalledByWebview17 bridge under the name in H5Util.H5_JS_INTERFACE
 * when H5 collection is enabled in ConfigModel. Each of the four constructors runs the superclass
 * constructor first and then init(), so the bridge is added however the view is built or inflated.
 */
package com.ixnodor.agent.app.mobile.h5.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.h5.CalledByWebview17;
import com.ixnodor.agent.app.mobile.h5.H5Util;

public class CWWebView extends WebView {

    /**
     * constructor for WebView
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CWWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);  
        init();
    }  
   
    public CWWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public CWWebView(Context context) {
        super(context);
        init();
    }
    
    public CWWebView(Context context, AttributeSet attrs,
            int defStyle, boolean privateBrowsing) {  
        super(context,attrs,defStyle,privateBrowsing);  
        init(); 
    }  
    
    
    /**
     * The config is checked only here, at construction, so enabling H5 collection later does not
     * add the bridge to views that already exist.
     */
    private void init() {  
        // register the js bridge when webview collection is enabled
    	if(ConfigModel.getInstance().isCollect(CollectionType.H5_TYPE))
    	{
    		CLog.i("CWWebView init");
    		super.addJavascriptInterface(new CalledByWebview17(), H5Util.H5_JS_INTERFACE);
    	} 
    }  
}
