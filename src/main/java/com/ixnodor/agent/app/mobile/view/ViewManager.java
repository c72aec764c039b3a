/*
 * Keeps process-wide UI tracking state in static volatile fields: the current and previous screen
 * name and id, the event screen, the last event's id and name, and a launch flag. Setters shift
 * the current value into the previous slot, getters turn null into "", and VIEW_CONSTANT is the
 * tag key shared with EventProcessor for per-view ids.
 */
package com.ixnodor.agent.app.mobile.view;

import android.view.View;

public class ViewManager {
	
	/**
	 * Key for setTag and getTag; setViewId and EventProcessor must use the same value or tagged
	 * ids are not found.
	 */
	public static volatile int VIEW_CONSTANT = 214748365;
	//UI数据
	private static volatile String currViewName = "StartupPage";
	private static volatile String eventViewName = "StartupPage";
	/**
	 * Declared after currViewName so it also starts as "StartupPage".
	 */
	private static volatile String preViewName = currViewName;
	private static volatile String currEventName ="Startup";
	private static volatile String currEventId ="";
	private static volatile String currViewId ="";
	private static volatile String preViewId ="";
	private static volatile int appIsLaunch = 1;
	

	public static String getCurrViewName() {
		return currViewName!=null?currViewName:"";
	}
	public static void setCurrViewName(String viewName){
		// Only a change shifts the names: "A" then "B" gives previous "A" and current "B", and
		// setting "B" again keeps previous "A"; viewName must not be null.
		if( !viewName.equals(currViewName) ){
			preViewName = currViewName;
			currViewName = viewName;
		}
	}
	
	public static String getCurrEventName() {
		return currEventName!=null?currEventName:"";
	}
	public static String getEventViewName() {
		return eventViewName!=null?eventViewName:"";
	}
	public static void setEventViewName(String eventViewName) {
		if(eventViewName !=null){
			ViewManager.eventViewName = eventViewName;
		}
	}
	public static String getCurrEventId() {
		return currEventId!=null?currEventId:"";
	}
	
	public static String getCurrViewId() {
		return currViewId!=null?currViewId:"";
	}

	public static void setCurrViewId(String currViewId) {
		// Shifts every time, so setting the same id twice makes previous and current equal.
		preViewId = ViewManager.currViewId;
		ViewManager.currViewId = currViewId;
	}
	public static String getPreViewId() {
		return preViewId!=null?preViewId:"";
	}

	/**
	 * Clears only the screen names and ids; the event screen, the last event and the launch flag
	 * keep their values.
	 */
	public static void resetView(){
		preViewId = "";
		currViewId = "";
		currViewName = "";
		preViewName = "";
	}

	public static void setCurrEventInfo(String eventid,String eventName){
		ViewManager.currEventId=eventid;
		ViewManager.currEventName = eventName;
	}
	
	public static String getPreViewName() {
		return preViewName!=null?preViewName:"";
	}

	public static int getAppIsLaunch() {
		return appIsLaunch;
	}
	public static void setAppLaunchEnd() {
		// One-way: once it is 0, nothing in this class sets appIsLaunch back to 1.
		if( 0 != appIsLaunch ){
			appIsLaunch=0;
		}
	}
	/**
	 * 为View绑定标识，标识超过36位时截断
	 * @param view
	 * @param id
	 */
	public static void setViewId(View view,String id){
		if(id!=null){
			// Example: a 40-character id is stored as its first 36 characters; a null id or null
			// view stores nothing.
			if(id.length()>36){
				id = id.substring(0,36);
			}
			if(view!=null){
				view.setTag(VIEW_CONSTANT, id);
			}
		}
	}

}
