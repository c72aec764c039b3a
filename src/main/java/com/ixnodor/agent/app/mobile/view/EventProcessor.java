/*
 * Builds and stores an MEventBean for each captured UI interaction and for custom events reported
 * by hand. monitorListener gets the touched View through ViewHelper and may read a title from it
 * by reflection. It then fills in the sender, parent, screen name and id from ViewManager, records
 * the event id and tag back into ViewManager, and passes the bean to DataManager.insert. The
 * setCustomEvent overloads skip the View and build the bean from the caller's strings, and every
 * reflective step swallows its exceptions so a failed lookup leaves the value at its default.
 */
package com.ixnodor.agent.app.mobile.view;

import android.view.View;
import android.view.ViewGroup;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.mobile.bean.MEventBean;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.lang.reflect.Method;
import java.util.List;

public class EventProcessor {
	
	//记录控件触发的事件
	public static void monitorListener(List<Object> args,String className,String methodName,String interfacename){
		String actionTitle = null;
		String superViewName="N";
		// A null view, from an unknown callback or one ViewHelper maps to no view, ends the method
		// with no event stored.
		View currentView = ViewHelper.getCurrentView(args, interfacename);	

		if(currentView == null){
			return;
		}
		Object tag = null;
		try{
			// The tag under VIEW_CONSTANT is the id bound by ViewManager.setViewId; if getTag
			// throws, tag stays null and a fresh unique id is used below.
			tag = currentView.getTag(ViewManager.VIEW_CONSTANT);
		}catch(Exception e){}

		Object viewSender =currentView;

		// 是否采集事件的标题
		if(ConfigModel.getInstance().isCollectEventTitle()){

			//actionTitle
			try {
				// Tries getText, then getTitle, then the children; a missing method makes
				// findMethod return null so invoke throws, and a non-String result fails the cast,
				// both caught with the title left null.
				Method getTextMethod = findMethod(viewSender.getClass(), "getText", null);
				actionTitle= (String) getTextMethod.invoke(viewSender);
			}catch (Exception e) {

			}
			if(null==actionTitle){
				try {
					Method getTitleMethod = findMethod( viewSender.getClass(), "getTitle", null);
					actionTitle= (String) getTitleMethod.invoke(viewSender);
				}catch (Exception e) {

				}
			}
			if( null==actionTitle ) {

				if(viewSender instanceof ViewGroup){
					actionTitle=drillComponents((ViewGroup)viewSender);

				}else if(args.size()>1){
					Object viewSender2=args.get(1);
					if(viewSender2 instanceof ViewGroup){
						actionTitle=drillComponents((ViewGroup)viewSender);
					}
				}

			}

		}


		
		if(actionTitle==null){
			// "N" is the placeholder for no title, and the eventTag check below depends on this
			// exact value.
			actionTitle = "N";
		}
		
		
		//superViewName
		try {
			Method getParentMethod = findMethod(viewSender.getClass(), "getParent", null);
			// With no parent, invoke returns null, the NPE is swallowed and superViewName stays
			// "N".
			superViewName=getParentMethod.invoke(viewSender).getClass().getName(); 
		}catch (Exception e) {

		}
			
		
		MEventBean mEventBean=new MEventBean();
		mEventBean.setEvent_type(methodName);
		mEventBean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
		mEventBean.setAction_name(methodName);
		mEventBean.setAction_title(actionTitle);
		String eventTag;
		// Example: a Button showing "Pay" fired through onClick gets tag "Pay"; a view with no
		// text gets tag "onClick" from methodName.
		if(actionTitle.equals("N")){
			eventTag=methodName;
		}else{
			eventTag=actionTitle;
		}
		mEventBean.setEvent_tag(eventTag);
		mEventBean.setSender_name(viewSender.getClass().getName());
		mEventBean.setSuperview_name(superViewName);
		mEventBean.setTarget_name(ViewManager.getCurrViewName());
		String eventId;
		// A view tagged with setViewId keeps the same event id on every interaction; untagged
		// views get a new id per event.
		if( null==tag ) {
			eventId=StringUtil.getUniqueID();
		}else{
			eventId=tag + "";
		}
		mEventBean.setEvent_id(eventId);
		mEventBean.setView_id(ViewManager.getCurrViewId());
		ViewManager.setCurrEventInfo(eventId, eventTag);

		
		DataManager.insert(mEventBean);
	}


	//使用反射方式获取指定类(含父类)中指定名称的Method
	private static Method findMethod(Class <?> type, String name, Class<?>[] param){
		if( null == type ) return null;
		try {
			Method foundMethod=type.getDeclaredMethod(name, param );
			return foundMethod;
		}
		catch( Exception e ){
			return (  findMethod (  type.getSuperclass(), name, param )  );
		}
	}


	/**
	 * Looks only at direct children in index order and returns the first non-null getText or
	 * getTitle result, or null if none has one; nested groups are not searched, and Error is
	 * caught so a failing child is just skipped.
	 */
	private static String drillComponents(ViewGroup viewGroup) {
		View  v;
		for( int i=0;i<viewGroup.getChildCount();i++ ){
			v=viewGroup.getChildAt(i);
			String text=null;
			try {
				Method m = findMethod( v.getClass(), "getText", null );
				text=(String) m.invoke(v);
			} catch (Exception | Error e){
			}

			if(null==text){
				try {
					Method m = findMethod( v.getClass(), "getTitle", null );
					text=(String) m.invoke(v);
				} catch (Exception | Error e){
				}
			}


			if(null!=text){
				return text;
			}

		}
		return null;
	}


	/**
	 *  自定义事件上报
	 * @param :事件名称
	 * @param :事件产生后，用户界面显示的内容
	 */
	public static void setCustomEvent(String actionName, String actionTitle ){
		MEventBean mEventBean=new MEventBean();
		mEventBean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
		mEventBean.setAction_name(actionName);
		mEventBean.setAction_title(actionTitle);
		String eventTag;
		// A null actionTitle counts as no title, like "N".
		if(actionTitle == null || actionTitle.equals("N")){
			eventTag=actionName;
		}else{
			eventTag=actionTitle;
		}
		mEventBean.setEvent_tag(eventTag);
		String eventId = StringUtil.getUniqueID();
		mEventBean.setEvent_id(eventId);
		mEventBean.setTarget_name(ViewManager.getCurrViewName());
		mEventBean.setView_id(ViewManager.getCurrViewId());
		
		DataManager.insert(mEventBean);
	}
	
	
	/**
	 *  自定义事件上报
	 * @param :事件名称
	 * @param :事件产生后，用户界面显示的内容
	 * @param :targetName(String): 自定义产生当前事件的目标TargetName
	 */
	public static void setCustomEvent(String actionName, String actionTitle,String targetName){
		MEventBean mEventBean=new MEventBean();
		mEventBean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
		mEventBean.setAction_name(actionName);
		mEventBean.setAction_title(actionTitle);
		String eventTag;
		if(actionTitle == null || actionTitle.equals("N")){
			eventTag=actionName;
		}else{
			eventTag=actionTitle;
		}
		mEventBean.setEvent_tag(eventTag);
		String eventId = StringUtil.getUniqueID();
		mEventBean.setEvent_id(eventId);
		mEventBean.setTarget_name(targetName);
		mEventBean.setView_id(ViewManager.getCurrViewId());
		
		DataManager.insert(mEventBean);
	}
	

	/**
	 *  自定义事件上报，目标名称取当前页面名称
	 * @param :事件名称
	 * @param :encoder
	 * @param :superviewName(String):
	 * @param :事件产生后，用户界面显示的内容
	 * @param :targetName(String): 未使用
	 */
	public static void setCustomEvent(String eventName,String encoder,String superviewName,String actionTitle, String targetName){
		MEventBean mEventBean=new MEventBean();
		mEventBean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
		mEventBean.setAction_name(eventName);

		mEventBean.setAction_title(actionTitle);
		mEventBean.setEvent_tag(eventName);

		mEventBean.setEvent_encoder(encoder);
		mEventBean.setSuperview_name(superviewName);
		String eventId = StringUtil.getUniqueID();
		mEventBean.setEvent_id(eventId);
		mEventBean.setTarget_name(ViewManager.getCurrViewName());
		mEventBean.setView_id(ViewManager.getCurrViewId());
		
		DataManager.insert(mEventBean);
	}
}
