/*
 * Records one timed operation, either a thread, JSON, bitmap or SQLite event or any other
 * interaction, and renders it as a brace-delimited record under the interactive_infos property.
 * The eventType string picks both the log label and the collection type, so those two methods must
 * agree on the same four values. startTimeMilli drives getEffectiveTime and is the only field
 * correctTime shifts. toString combines the bean's fields with the user id and session start read
 * at serialization time.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;

/**
 * 分布式监控用户操作和事件捕获操作
 */

public class MInteractionBean extends BaseBean {

	//interaction类在json中的属性名
	public static final String jsonPropName = "interactive_infos";

	/**
	 * 开始时间UTC
	 */
	private long startTimeMilli = -1;
	/**
	 * 持续时间 ms
	 */
	private long durationTimeMilli = -1;
	/**
	 * 线程类型--主线程--true(提示太卡) 子线程--false
	 */
	private boolean threadType = false;
	/**
	 * 线程ID
	 */
	private long threadID = 0;

	/**
	 * 线程名
	 */
	private String threadName = "";

	/**
	 * 类名
	 */
	private String className = "";

	/**
	 * 方法名
	 */
	private String methodName = "";

	/**
	 * 调用I/O方法时的controller名称
	 */
	private String viewClassName = "";

	/**
	 * 此bean数据的类型，thread/json/image/db
	 */
	private String eventType = "";

	/**
	 * 代表view_name
	 */
	private String view_id = "";

	/**
	 * 代表view_event
	 */
	private String event_id = "";


	/*********************** INTERNAL PARAM **********************/
	private String sessionId;//当前sessionId

	private long sessionStart;//session开始时间

	private int startUpThread = 0;

	//异步线程时此interaction在整个父线程执行中的开始顺序
	private int stage = -1;

	public int getStartUpThread() {
		return startUpThread;
	}

	public void setStartUpThread(int startUpThread) {
		this.startUpThread = startUpThread;
	}

	public long getStartTimeMilli() {
		return startTimeMilli;
	}

	public void setStartTimeMilli(long startTimeMilli) {
		this.startTimeMilli = startTimeMilli;
	}

	public long getDurationTimeMilli() {
		return durationTimeMilli;
	}

	public void setDurationTimeMilli(long durationTimeMilli) {
		this.durationTimeMilli = durationTimeMilli;
	}

	public boolean isThreadType() {
		return threadType;
	}

	public void setThreadType(boolean threadType) {
		this.threadType = threadType;
	}

	public long getThreadID() {
		return threadID;
	}

	public void setThreadID(long threadID) {
		this.threadID = threadID;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getViewClassName() {
		return viewClassName;
	}

	public void setViewClassName(String viewClassName) {
		this.viewClassName = viewClassName;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getView_id() {
		return view_id;
	}

	public void setView_id(String view_id) {
		this.view_id = view_id;
	}

	public String getEvent_id() {
		return event_id;
	}

	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	/**
	 * Effective time is the start time, so it stays -1 until setStartTimeMilli is called and moves
	 * with any correctTime shift.
	 */
	@Override
	public long getEffectiveTime() {
		return startTimeMilli;
	}

	/**
	 * eventType must not be null, because each branch calls equals on it and a null set through
	 * setEventType would throw here. Matching is exact and case-sensitive, so "Thread" falls
	 * through to the generic interaction label.
	 */
	@Override
	public String getLogMark() {
		if (eventType.equals("thread")) {
			return "Thread Data";
		} else if (eventType.equals("json")) {
			return "JSON Data";
		} else if (eventType.equals("image")) {
			return "Bitmap Data";
		} else if (eventType.equals("db")) {
			return "Sqlite Data";
		} else {
			return "Interaction Data";
		}
	}

	@Override
	public int getCollectType() {
		// The same eventType values map to the thread, JSON, bitmap and SQLite types, with the
		// interaction type for anything else; keep this in step with getLogMark when adding a type.
		if (eventType.equals("thread")) {
			return CollectionType.THREAD_TYPE;
		} else if (eventType.equals("json")) {
			return CollectionType.JSON_TYPE;
		} else if (eventType.equals("image")) {
			return CollectionType.BITMAP_TYPE;
		} else if (eventType.equals("db")) {
			return CollectionType.SQLITE_TYPE;
		} else {
			return CollectionType.INTERACTIVE_TYPE;
		}
	}

	@Override
	public String getBeanProName() {
		return jsonPropName;
	}

	/**
	 * Subtracts the offset from the start time only when use is true: 5000 with timeDiff 200
	 * becomes 4800. The duration is a span and stays unchanged, and each call subtracts again.
	 */
	@Override
	public void correctTime(boolean use, long timeDiff) {
		if(use) {
			startTimeMilli = startTimeMilli - timeDiff;
		}
	}

	@Override
	public String toString() {
		StringBuilder sdBuilder = new StringBuilder();
		sdBuilder.append("{");
		// Keys are short: st start, du duration, ism threadType, tid and tn thread id and name,
		// tcn class, mn method, vcn view class and tp event type, while startUpThread, event_id
		// and view_id keep their own names.
		sdBuilder.append(parseToStringAndMark("st", startTimeMilli));
		sdBuilder.append(parseToStringAndMark("du", durationTimeMilli));
		sdBuilder.append(parseToStringAndMark("ism", threadType));
		sdBuilder.append(parseToStringAndMark("tid", threadID));
		sdBuilder.append(parseToStringAndMark("tn", threadName));
		sdBuilder.append(parseToStringAndMark("tcn", className));
		sdBuilder.append(parseToStringAndMark("mn", methodName));
		sdBuilder.append(parseToStringAndMark("vcn", viewClassName));
		sdBuilder.append(parseToStringAndMark("startUpThread", startUpThread));
		sdBuilder.append(parseToStringAndMark("tp", eventType));
		sdBuilder.append(parseToStringAndMark("event_id", event_id));

		// A session id on the bean wins; otherwise the SessionProcessor session current at
		// serialization is written.
		if (sessionId != null) {
			sdBuilder.append(parseToStringAndMark("ses_id", sessionId));
		} else {
			sdBuilder.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
		}

		// User id and session start are always read live, so they reflect state when toString runs
		// rather than when the interaction happened.
		sdBuilder.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
		sdBuilder
				.append(parseToStringAndMark("ses_start", SessionProcessor.getInstance().getSessionStartTime()));
		sdBuilder.append(parseToStringAndMark("view_id", view_id));

		// stage is written last with parseToString and stays -1 unless setStage was called, so new
		// keys go above it.
		sdBuilder.append(parseToString("stage", stage));

		sdBuilder.append("}");

		return sdBuilder.toString();
	}
}
