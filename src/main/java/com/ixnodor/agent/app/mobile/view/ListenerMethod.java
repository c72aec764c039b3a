/*
 * Maps listener callbacks, keyed by JVM method name plus descriptor, to the codes 1 to 17 that
 * ViewHelper.getCurrentView switches on to find which argument is the View acted on.
 */
package com.ixnodor.agent.app.mobile.view;

import java.util.HashMap;
import java.util.Map;

public class ListenerMethod {
	public static Map<String,Integer> eventInterfaces = new HashMap<String,Integer>();
	static{
		//Button ,RadioButton ,imageButton ,CheckBox
		eventInterfaces.put("onClick(Landroid/view/View;)V", 1);
		eventInterfaces.put("onLongClick(Landroid/view/View;)Z", 2);
		
		//OnDragListener Drag事件
		eventInterfaces.put("onDrag(Landroid/view/View;Landroid/view/DragEvent;)Z", 3);
		
		//OnTouchListener Touch事件
		eventInterfaces.put("onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z", 4);
		
		// OnItemClick,OnItemLongClick,OnItemSelected
		eventInterfaces.put("onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V", 5);
		// Codes 5 to 7 share the AdapterView argument layout, so the row View is the second
		// argument for each of them.
		eventInterfaces.put("onItemLongClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)Z", 6);
		eventInterfaces.put("onItemSelected(Landroid/widget/AdapterView;Landroid/view/View;IJ)V", 7);
		
		//MenuItem 点击
		eventInterfaces.put("onMenuItemClick(Landroid/view/MenuItem;)Z", 8);
		
		//TabHost 
		eventInterfaces.put("onTabChanged(Ljava/lang/String;)V", 9);
		
		//DrawerLayout 滑动抽屉事件
		eventInterfaces.put("onDrawerOpened()V", 10);
		
		//RatingBar
		eventInterfaces.put("onRatingChanged(Landroid/widget/RatingBar;FZ)V", 11);
		
		//RadioGroup
		eventInterfaces.put("onCheckedChanged(Landroid/widget/RadioGroup;I)V", 12);
		
		//ExpandibleListView 点击事件
		eventInterfaces.put("onChildClick(Landroid/widget/ExpandableListView;Landroid/view/View;IIJ)Z", 13);
		//ExpandibleListView 组点击
		eventInterfaces.put("onGroupClick(Landroid/widget/ExpandableListView;Landroid/view/View;IJ)Z", 14);
		
		//Switch
		eventInterfaces.put("onCheckedChanged(Landroid/widget/CompoundButton;Z)V", 15);
		
		//DatePicker
		eventInterfaces.put("onDateChanged(Landroid/widget/DatePicker;III)V", 16);
		
		//双击事件
		eventInterfaces.put("onDoubleTap(Landroid/view/MotionEvent;)Z", 17);
		
	}
}
