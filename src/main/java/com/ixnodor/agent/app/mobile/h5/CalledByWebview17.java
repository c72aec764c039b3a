/*
 * Exposes the bridge methods of CalledByWebview to page JavaScript on Android 4.2 (API 17) and
 * later, where a WebView lets scripts call only methods annotated with @JavascriptInterface. Each
 * override adds that annotation and delegates unchanged to the superclass.
 */
package com.ixnodor.agent.app.mobile.h5;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;

public class CalledByWebview17 extends CalledByWebview {

	public CalledByWebview17()
	{
		super();
	}
	
	/**
	 * The string goes to the superclass constructor unchanged.
	 */
	public CalledByWebview17(String v)
	{
		super(v);
	}
	
	@Override
	@SuppressLint("JavascriptInterface")
    @JavascriptInterface  
	public void send(String msg){
        super.send(msg);
	}
	
	@Override
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface  
	public void ajaxsend(String msg){
        super.ajaxsend(msg);
	}
	
	@Override
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface  
	public void ressend(String msg){
        super.ressend(msg);
	}
	
	@Override
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface  
	public void errsend(String msg){
        super.errsend(msg);
	}
	
	@Override
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface  
	public String getPageId(int v)
	{ 
		return super.getPageId(v);
	}
	
}
