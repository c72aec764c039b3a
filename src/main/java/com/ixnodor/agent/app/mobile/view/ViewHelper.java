/*
 * Turns the argument list of a captured listener callback into the View the user acted on, using
 * the code ListenerMethod assigns to the callback's descriptor; getViewId adds that View's numeric
 * id as a string.
 */
package com.ixnodor.agent.app.mobile.view;

import android.graphics.Paint;
import android.view.View;
import android.widget.RadioGroup;

import java.util.List;

public class ViewHelper {

	private static Paint paint = null;

	/**
	 * 获取view的标识
	 * @param args
	 * @param interfacename
	 */
	public static String getViewId(List<Object> args,String interfacename){
		// Starts empty so a missing view or any exception returns "", while a found view returns
		// its id, for example "-1" when it has none.
		String viewId ="";
		try {
			View currentView = getCurrentView(args, interfacename);
			if(currentView != null){
				
				viewId+=currentView.getId();
			}
		} catch (Exception e) {
		}
		return viewId;
	}
	
	public static View getCurrentView( List<Object> args,String interfacename ){
		int checkedId=0;
		View currentView = null;
		try{

			// Unknown descriptors, failed casts and argument lists that are too short all end with
			// null, because the exception is swallowed.
			if ( ListenerMethod.eventInterfaces.containsKey( interfacename )) {
				switch ( ListenerMethod.eventInterfaces.get( interfacename).intValue() ){

				case 1:
					currentView = (View) args.get(0);
					break;
				case 2:
					currentView = (View) args.get(0);
					break;
				case 3:
					currentView = (View) args.get(0);
					break;
				case 4:
					currentView = (View) args.get(0);
					break;
				case 5:
					currentView = (View) args.get(1);
					break;
				case 6:
					currentView = (View) args.get(1);
					break;
				case 7:
					currentView = (View) args.get(1);
					break;
				case 8:
					currentView = (View) args.get(0);
					break;
				case 9:
					// Tab changes and drawer openings carry no View here, so monitorListener
					// records nothing for them.
					currentView = null;
					break;

				case 10:
					currentView = null;
					break;

				case 11:
					currentView = (View) args.get(0);
					break;

				case 12:
					// For a RadioGroup the second argument is the checked id, and the direct child
					// with that id is the view; no match leaves null.
					RadioGroup radiogroup = (RadioGroup) args.get(0);
					int count = radiogroup.getChildCount();

					checkedId=(Integer) args.get(1);

					for (int i = 0; i < count; i++) {
						if (radiogroup.getChildAt(i).getId() == checkedId) {
							currentView = radiogroup.getChildAt(i);
							break;
						}
					}

					break;

				case 13:
					currentView = (View) args.get(1);
					break;

				case 14:
					currentView = (View) args.get(1);
					break;

				case 15:
					currentView = (View) args.get(0);
					break;

				case 16:
					currentView = (View) args.get(0);
					break;
				case 17:
					currentView = (View) args.get(0);
					break;
				default:
					break;
				}
			}
		}catch(Exception e){}
		return currentView;
	}
}
