/*
 * Holds the measurements for one socket event and renders them as a JSON-style object whose layout
 * depends on the event phase. The socketStatus string picks the phase: correctTime shifts and
 * getEffectiveTime reports the one timestamp that belongs to that phase, getLogMark names it, and
 * toString hands off to one of five private layout builders. Values arrive only through the
 * setters. The session id fallback, the user info id and the session start time are read from
 * SessionProcessor and UserInfoSendWorker when toString runs, not when the values were set. Any
 * status outside "0" to "4", including the initial empty string, makes correctTime do nothing,
 * gives an effective time of 0 and produces an empty toString.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.util.JsonSpread;

public class MSocketBean extends BaseBean {

	private String sockID = "";
	private String className = "";
	private String methodName = "";
	private String clientIP = "";
	private int clientPort = 0;
	private String serverIP = "";
	private int serverPort = 0;
	/**
	 * Defaults to 1 and is written as "st" by the create, connect and close layouts; the send and
	 * receive layouts omit it.
	 */
	private int socketType = 1;
	
	/**
	 * A duration rather than a timestamp; only the connect layout emits it, under "dns".
	 */
	private float mDNSTimeMilli = 0;
	
	/**
	 * Timestamp for status "1"; correctTime shifts it and getEffectiveTime returns it only while
	 * the status is "1", and the connect layout writes it as "ts".
	 */
	private long startConnectTimeMilli = 0;
	private float mConnectDurationTimeMilli = 0;
	
	/**
	 * Timestamp for status "4", written as "ts" by the close layout next to
	 * endConnectDurationTimeMilli as "dt".
	 */
	private long endConnectTimeMilli = 0;
	private float endConnectDurationTimeMilli = 0;
	
	/**
	 * Timestamp for status "0", written as "ts" by the create layout and also as "ts_c" by the
	 * connect layout; correctTime shifts it only while the status is "0".
	 */
	private long startCreateTimeMilli = 0;
	private float createDurationTimeMilli = 0;

	// "0" create, "1" connect, "2" send, "3" receive, "4" close
	private String socketStatus = "";
	
	//发送数据
	private long sendDataNum = 0;
	/**
	 * Nothing in this class adds sendDataNum into this total; the caller supplies both, and the
	 * send layout writes them as "dn" and "dtn".
	 */
	private long sendDataTotalNum = 0;
	private long sendStartTimeMilli = 0;
	private float sendDataTimeMilli = 0;
	private float sendDataTotalTimeMilli = 0;
	
	//接收数据
	private long recDataNum = 0;
	/**
	 * The receive layout writes this total under "dts", while the send layout puts its total under
	 * "dtn".
	 */
	private long recDataTotalNum = 0;
	private long recStartTimeMilli = 0;
	private float recDataTimeMilli = 0;
	private float recDataTotalTimeMilli = 0;
	
	/**
	 * Written as "eco" by every layout, so 0 is sent when no error code was set.
	 */
	private int errorCode = 0;
	/**
	 * May be null; every layout then writes an empty string, and otherwise passes the text through
	 * JsonSpread.escape first.
	 */
	private String exceptionInfo = "";

	/**
	 * 会话id
	 */
	private String session_id=null;

	/**
	 * Returned by getBeanProName as the property name for socket records.
	 */
	public static final String jsonSocketName = "socket_infos";
	
	public String getSockID() {
		return sockID;
	}

	public void setSockID(String sockID) {
		this.sockID = sockID;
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

	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public int getClientPort() {
		return clientPort;
	}

	public void setClientPort(int clientPort) {
		this.clientPort = clientPort;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public int getSocketType() {
		return socketType;
	}

	public void setSocketType(int socketType) {
		this.socketType = socketType;
	}
	
	public float getmDNSTimeMilli() {
		return mDNSTimeMilli;
	}

	public void setmDNSTimeMilli(float mDNSTimeMilli) {
		this.mDNSTimeMilli = mDNSTimeMilli;
	}

	public void setStartCreateTimeMilli(long startCreateTimeMilli){
		this.startCreateTimeMilli = startCreateTimeMilli;
	}
	
	public long getStartCreateTimeMilli(){
		return this.startCreateTimeMilli;
	}
	
	public void setCreateDurationTimeMilli(float createDurationTimeMilli){
		this.createDurationTimeMilli = createDurationTimeMilli;
	}
	
	public float getCreateDurationTimeMilli(){
		return this.createDurationTimeMilli;
	}
	
	public long getStartConnectTimeMilli() {
		return startConnectTimeMilli;
	}

	public void setStartConnectTimeMilli(long startConnectTimeMilli) {
		this.startConnectTimeMilli = startConnectTimeMilli;
	}

	public float getmConnectDurationTimeMilli() {
		return mConnectDurationTimeMilli;
	}

	public void setmConnectDurationTimeMilli(float mConnectDurationTimeMilli) {
		this.mConnectDurationTimeMilli = mConnectDurationTimeMilli;
	}
	
	public long getEndConnectTimeMilli() {
		return endConnectTimeMilli;
	}

	public void setEndConnectTimeMilli(long endConnectTimeMilli) {
		this.endConnectTimeMilli = endConnectTimeMilli;
	}

	public float getEndConnectDurationTimeMilli() {
		return endConnectDurationTimeMilli;
	}

	public void setEndConnectDurationTimeMilli(float endConnectDurationTimeMilli) {
		this.endConnectDurationTimeMilli = endConnectDurationTimeMilli;
	}
	
	public String getSocketStatus() {
		return socketStatus;
	}
	
	public void setSocketStatus(String socketStatus) {
		this.socketStatus = socketStatus;
	}
	
	public long getSendDataNum() {
		return sendDataNum;
	}
	
	public void setSendDataNum(long sendDataNum) {
		this.sendDataNum = sendDataNum;
	}
	
	public long getSendDataTotalNum() {
		return sendDataTotalNum;
	}
	
	public void setSendDataTotalNum(long sendDataTotalNum) {
		this.sendDataTotalNum = sendDataTotalNum;
	}
	
	public long getSendStartTimeMilli() {
		return sendStartTimeMilli;
	}
	
	public void setSendStartTimeMilli(long sendStartTimeMilli) {
		this.sendStartTimeMilli = sendStartTimeMilli;
	}
	
	public float getSendDataTimeMilli() {
		return sendDataTimeMilli;
	}
	
	public void setSendDataTimeMilli(float sendDataTimeMilli) {
		this.sendDataTimeMilli = sendDataTimeMilli;
	}
	
	public float getSendDataTotalTimeMilli() {
		return sendDataTotalTimeMilli;
	}
	
	public void setSendDataTotalTimeMilli(float sendDataTotalTimeMilli) {
		this.sendDataTotalTimeMilli = sendDataTotalTimeMilli;
	}

	public long getRecDataNum() {
		return recDataNum;
	}
	
	public void setRecDataNum(long recDataNum) {
		this.recDataNum = recDataNum;
	}
	
	public long getRecDataTotalNum() {
		return recDataTotalNum;
	}
	
	public void setRecDataTotalNum(long recDataTotalNum) {
		this.recDataTotalNum = recDataTotalNum;
	}
	
	public long getRecStartTimeMilli() {
		return recStartTimeMilli;
	}
	
	public void setRecStartTimeMilli(long recStartTimeMilli) {
		this.recStartTimeMilli = recStartTimeMilli;
	}
	
	public float getRecDataTimeMilli() {
		return recDataTimeMilli;
	}
	
	public void setRecDataTimeMilli(float recDataTimeMilli) {
		this.recDataTimeMilli = recDataTimeMilli;
	}
	
	public float getRecDataTotalTimeMilli() {
		return recDataTotalTimeMilli;
	}
	
	public void setRecDataTotalTimeMilli(float recDataTotalTimeMilli) {
		this.recDataTotalTimeMilli = recDataTotalTimeMilli;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getExceptionInfo() {
		return exceptionInfo;
	}

	public void setExceptionInfo(String exceptionInfo) {
		this.exceptionInfo = exceptionInfo;
	}

	public String getSession_id() {
		return session_id;
	}

	/**
	 * Leaving this null makes every layout fall back to the session id SessionProcessor holds at
	 * serialization time.
	 */
	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	/**
	 * Shifts only the timestamp that belongs to the current status, so the status must be set
	 * before this is called. For example, with status "2", sendStartTimeMilli 10000 and diff 300,
	 * sendStartTimeMilli becomes 9700 and the other four timestamps stay as they are; with
	 * ifCorrect false nothing changes.
	 */
	@Override
	public void correctTime(boolean ifCorrect, long diff) {
		if(!ifCorrect)
			return;

		// socketStatus must not be null: equals is called on it here and in getEffectiveTime,
		// getLogMark and toString, so a null status would throw NullPointerException.
		if(this.socketStatus.equals("0"))
			this.startCreateTimeMilli -= diff;
		else if(this.socketStatus.equals("1"))
			this.startConnectTimeMilli -= diff;
		else if(this.socketStatus.equals("2"))
			this.sendStartTimeMilli -= diff;
		else if(this.socketStatus.equals("3"))
			this.recStartTimeMilli -= diff;
		else if(this.socketStatus.equals("4"))
			this.endConnectTimeMilli -= diff;
	}

	@Override
	public long getEffectiveTime() {
		// Uses the same status-to-field mapping as correctTime, so the time it reports is the one
		// correctTime adjusted.
		if(this.socketStatus.equals("0"))
			return this.startCreateTimeMilli;
		else if(this.socketStatus.equals("1"))
			return this.startConnectTimeMilli;
		else if(this.socketStatus.equals("2"))
			return this.sendStartTimeMilli;
		else if(this.socketStatus.equals("3"))
			return this.recStartTimeMilli;
		else if(this.socketStatus.equals("4"))
			return this.endConnectTimeMilli;
		// Reached for any status outside "0" to "4", including the initial empty string.
		return 0;
	}

	@Override
	public String getLogMark() {
		// Returns one label per status, following the same mapping as correctTime and
		// getEffectiveTime, and a generic label for anything else.
		if(this.socketStatus.equals("0"))
			return "Socket Create Data";
		else if(this.socketStatus.equals("1"))
			return "Socket Connect Data";
		else if(this.socketStatus.equals("2"))
			return "Socket Send Data";
		else if(this.socketStatus.equals("3"))
			return "Socket Receive Data";
		else if(this.socketStatus.equals("4"))
			return "Socket Close Data";
		return "Socket Data";
	}

	@Override
	public int getCollectType() {
		// Socket records report SOCKET_TYPE, while MStartupBean reports BASE_TYPE.
		return CollectionType.SOCKET_TYPE;
	}

	@Override
	public String getBeanProName() {
		return jsonSocketName;
	}

	public String toString(){
		// Each status gets its own layout with a different field set; the "ss" field inside every
		// layout repeats the status that chose it.
		if(this.socketStatus.equals("0")){
			return toStringCreateing();
		}else if(this.socketStatus.equals("1")){
			return toStringConnecting();
		}else if(this.socketStatus.equals("2")){
			return toStringSendData();
		}else if(this.socketStatus.equals("3")){
			return toStringReceData();
		}else if(this.socketStatus.equals("4")){
			return toStringDisconnected();
		}
		else {
			// A bean whose status is unset or unknown serializes to an empty string instead of an
			// object.
			return "";
		}
	}
	
	private String toStringCreateing() {
		StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");

        stringBuilder.append(parseToStringAndMark("sc_id", this.sockID));
        stringBuilder.append(parseToStringAndMark("cn_raw", this.className));

		// An explicitly set session id wins; otherwise the current session id from
		// SessionProcessor is read at this moment.
		if(session_id != null) {
			stringBuilder.append(parseToStringAndMark("ses_id", session_id));
		}else{
			stringBuilder.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
		}

        // The create layout always sends 0 for "dn" instead of a data count.
        stringBuilder.append(parseToStringAndMark("dn", 0));
        stringBuilder.append(parseToStringAndMark("st", this.socketType));
        stringBuilder.append(parseToStringAndMark("ts", this.startCreateTimeMilli));
        stringBuilder.append(parseToStringAndMark("dt", this.createDurationTimeMilli));
        stringBuilder.append(parseToStringAndMark("ss", this.socketStatus));
        stringBuilder.append(parseToStringAndMark("eco", this.errorCode));
		// Both values come from process-wide sources at serialization time, so they reflect the
		// state when toString runs.
		stringBuilder.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
		stringBuilder.append(parseToStringAndMark("ses_start", SessionProcessor.getInstance().getSessionStartTime()));
        // The exception text is the last field and goes through parseToString rather than
        // parseToStringAndMark, as in every layout.
        stringBuilder.append(parseToString("exc_raw", this.exceptionInfo == null? "": JsonSpread.escape(this.exceptionInfo)));

        stringBuilder.append("}");
        String str = stringBuilder.toString();
        return str;
	}
	
	/**
	 * The connect layout is the only one that carries the method name, client port, the DNS
	 * duration and both the create and connect timestamps.
	 */
	private String toStringConnecting() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");


        stringBuilder.append(parseToStringAndMark("sc_id", this.sockID));
        stringBuilder.append(parseToStringAndMark("cn_raw", this.className));

		if(session_id != null) {
			stringBuilder.append(parseToStringAndMark("ses_id", session_id));
		}else{
			stringBuilder.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
		}

        stringBuilder.append(parseToStringAndMark("mn_raw", this.methodName));
        stringBuilder.append(parseToStringAndMark("cIP", this.clientIP));
        stringBuilder.append(parseToStringAndMark("cPort", this.clientPort));
        stringBuilder.append(parseToStringAndMark("sIP", this.serverIP));
        stringBuilder.append(parseToStringAndMark("sPort", this.serverPort));

        stringBuilder.append(parseToStringAndMark("dn", 0));
        stringBuilder.append(parseToStringAndMark("dns", this.mDNSTimeMilli));
        stringBuilder.append(parseToStringAndMark("st", this.socketType));
        // The create timestamp goes out as "ts_c" without correction, because correctTime adjusts
        // it only while the status is "0".
        stringBuilder.append(parseToStringAndMark("ts_c", this.startCreateTimeMilli));
        stringBuilder.append(parseToStringAndMark("ts", this.startConnectTimeMilli));
        stringBuilder.append(parseToStringAndMark("dt", this.mConnectDurationTimeMilli));
        stringBuilder.append(parseToStringAndMark("ss", this.socketStatus));
        stringBuilder.append(parseToStringAndMark("eco", this.errorCode));
		stringBuilder.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
		stringBuilder.append(parseToStringAndMark("ses_start", SessionProcessor.getInstance().getSessionStartTime()));
        stringBuilder.append(parseToString("exc_raw", this.exceptionInfo == null? "": JsonSpread.escape(this.exceptionInfo)));

        stringBuilder.append("}");
        String str = stringBuilder.toString();
        return str;
	}
	
	/**
	 * The send layout replaces the fixed "dn" 0 with sendDataNum and adds the running totals "dtn"
	 * and "dtt"; it omits the class name and socket type.
	 */
	private String toStringSendData() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");

        stringBuilder.append(parseToStringAndMark("sc_id", this.sockID));

		if(session_id != null) {
			stringBuilder.append(parseToStringAndMark("ses_id", session_id));
		}else{
			stringBuilder.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
		}

        stringBuilder.append(parseToStringAndMark("cIP", this.clientIP));
        stringBuilder.append(parseToStringAndMark("sIP", this.serverIP));
        stringBuilder.append(parseToStringAndMark("sPort", this.serverPort));

        stringBuilder.append(parseToStringAndMark("dn", this.sendDataNum));
        stringBuilder.append(parseToStringAndMark("dtn", this.sendDataTotalNum));
        stringBuilder.append(parseToStringAndMark("ts", this.sendStartTimeMilli));
        stringBuilder.append(parseToStringAndMark("dt", this.sendDataTimeMilli));
        stringBuilder.append(parseToStringAndMark("dtt", this.sendDataTotalTimeMilli));
        stringBuilder.append(parseToStringAndMark("ss", this.socketStatus));
        stringBuilder.append(parseToStringAndMark("eco", this.errorCode));
		stringBuilder.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
		stringBuilder.append(parseToStringAndMark("ses_start", SessionProcessor.getInstance().getSessionStartTime()));
        stringBuilder.append(parseToString("exc_raw", this.exceptionInfo == null? "": JsonSpread.escape(this.exceptionInfo)));

        stringBuilder.append("}");
        String str = stringBuilder.toString();
        return str;
	}
	
	/**
	 * Follows the send layout field for field, but reads the rec* fields.
	 */
	private String toStringReceData() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");

        stringBuilder.append(parseToStringAndMark("sc_id", this.sockID));

		if(session_id != null) {
			stringBuilder.append(parseToStringAndMark("ses_id", session_id));
		}else{
			stringBuilder.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
		}

        stringBuilder.append(parseToStringAndMark("cIP", this.clientIP));
        stringBuilder.append(parseToStringAndMark("sIP", this.serverIP));
        stringBuilder.append(parseToStringAndMark("sPort", this.serverPort));

        stringBuilder.append(parseToStringAndMark("dn", this.recDataNum));
        // The key here is "dts", not the "dtn" used for the send total.
        stringBuilder.append(parseToStringAndMark("dts", this.recDataTotalNum));
        stringBuilder.append(parseToStringAndMark("ts", this.recStartTimeMilli));
        stringBuilder.append(parseToStringAndMark("dt", this.recDataTimeMilli));
        stringBuilder.append(parseToStringAndMark("dtt", this.recDataTotalTimeMilli));
        stringBuilder.append(parseToStringAndMark("ss", this.socketStatus));
        stringBuilder.append(parseToStringAndMark("eco", this.errorCode));
		stringBuilder.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
		stringBuilder.append(parseToStringAndMark("ses_start", SessionProcessor.getInstance().getSessionStartTime()));
        stringBuilder.append(parseToString("exc_raw", this.exceptionInfo == null? "": JsonSpread.escape(this.exceptionInfo)));

        stringBuilder.append("}");
        String str = stringBuilder.toString();
        return str;
	}
	
	/**
	 * The close layout reuses the create layout's fields plus addresses, and takes "ts" and "dt"
	 * from the end-connect fields.
	 */
	private String toStringDisconnected() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");

        stringBuilder.append(parseToStringAndMark("sc_id", this.sockID));

		if(session_id != null) {
			stringBuilder.append(parseToStringAndMark("ses_id", session_id));
		}else{
			stringBuilder.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
		}

        stringBuilder.append(parseToStringAndMark("cIP", this.clientIP));
        stringBuilder.append(parseToStringAndMark("sIP", this.serverIP));
        stringBuilder.append(parseToStringAndMark("sPort", this.serverPort));

        stringBuilder.append(parseToStringAndMark("dn", 0));
        stringBuilder.append(parseToStringAndMark("st", this.socketType));
        stringBuilder.append(parseToStringAndMark("ts", this.endConnectTimeMilli));
        stringBuilder.append(parseToStringAndMark("dt", this.endConnectDurationTimeMilli));
        stringBuilder.append(parseToStringAndMark("ss", this.socketStatus));
        stringBuilder.append(parseToStringAndMark("eco", this.errorCode));
		stringBuilder.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
		stringBuilder.append(parseToStringAndMark("ses_start", SessionProcessor.getInstance().getSessionStartTime()));
        stringBuilder.append(parseToString("exc_raw", this.exceptionInfo == null? "": JsonSpread.escape(this.exceptionInfo)));

        stringBuilder.append("}");
        String str = stringBuilder.toString();
        return str;
	}

	// truncates to three decimal places
	private static float toFloat3(float milli){
		// Scales by 1000, drops the fraction through the long cast and scales back: 12.34567 gives
		// 12345.67, then 12345, then 12.345. The cast truncates toward zero, so -1.2345 gives
		// -1.234.
		return (float)((long)(milli * 1000) / 1000.0);
	}
}
