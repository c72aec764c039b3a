/*
 * Offers the same bridge as CalledByWebview to pages rendered by a Crosswalk XWalkView. That view
 * looks for its own org.xwalk.core.JavascriptInterface annotation rather than the android.webkit
 * one, so each override adds that annotation and delegates to the superclass.
 */
package com.ixnodor.agent.app.mobile.h5;

import android.annotation.SuppressLint;

public class CalledByXWalkView extends CalledByWebview {

	public CalledByXWalkView()
	{
		super();
	}
	
	/**
	 * The string goes to the superclass constructor unchanged.
	 */
	public CalledByXWalkView(String v)
	{
		super(v);
	}
	
	@Override
	@SuppressLint("JavascriptInterface")
	@org.xwalk.core.JavascriptInterface
	public void send(String msg){
        super.send(msg);
	}
	
	@Override
	@SuppressLint("JavascriptInterface")
	@org.xwalk.core.JavascriptInterface
	public void ajaxsend(String msg){
        super.ajaxsend(msg);
	}
	
	@Override
	@SuppressLint("JavascriptInterface")
	@org.xwalk.core.JavascriptInterface
	public void ressend(String msg){
        super.ressend(msg);
	}
	
	@Override
	@SuppressLint("JavascriptInterface")
	@org.xwalk.core.JavascriptInterface
	public void errsend(String msg){
        super.errsend(msg);
	}
	
	@Override
	@SuppressLint("JavascriptInterface")
	@org.xwalk.core.JavascriptInterface
	public String getPageId(int v)
	{ 
		return super.getPageId(v);
	}
	
}
