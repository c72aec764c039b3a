/*
 * Carries the load-phase timings of one resource in an H5 page and renders them as a
 * brace-delimited record with abbreviated keys. Every timing is a long that defaults to 0 and the
 * text fields default to empty, so unset phases are written as 0 or empty strings rather than left
 * out. The bean belongs to the base collection type. Nothing here converts or checks the timing
 * values: toString writes exactly what the setters received.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;

/**
 * H5页面资源加载的各阶段时间
 */
public class MH5ResourceTimingBean extends BaseBean{
	// 连接开始时间
	private long connectStart = 0;
	// 连接结束时间
	private long connectEnd = 0;

	// 域名解析开始时间
	private long domainLookupStart = 0;
	// 域名解析结束时间
	private long domainLookupEnd = 0;

	// 资源加载耗时
	private long duration = 0;

	// 资源条目类型
	private String entryType = "";

	// 开始获取资源的时间
	private long fetchStart = 0;

	// 发起请求的类型
	private String initiatorType = "";

	// 请求的名字
	private String name = "";

	// 重定向开始时间
	private long redirectStart = 0;

	// 重定向结束时间
	private long redirectEnd = 0;

	// 请求开始时间
	private long requestStart = 0;

	// 响应接收到第一字节的时间
	private long responseStart = 0;

	// 响应结束时间
	private long responseEnd = 0;

	// 安全连接开始时间
	private long secureConnectionStart = 0;

	/**
	 * Written under the key st as the final entry of toString.
	 */
	private long startTime = 0;

	/**
	 * Null means no session id was given, and toString then takes the current session from
	 * SessionProcessor.
	 */
	private String session_id = null;

	@Override
	public long getEffectiveTime() {
		return 0;
	}

	@Override
	public String getLogMark() {
		return null;
	}

	@Override
	public int getCollectType() {
		// These records are filed under the base collection type rather than the view or
		// interaction types.
		return CollectionType.BASE_TYPE;
	}

	@Override
	public String getBeanProName() {
		return null;
	}

	@Override
	public void correctTime(boolean use,long timeDiff) {

	}

	public long getConnectStart() {
		return connectStart;
	}

	public void setConnectStart(long connectStart) {
		this.connectStart = connectStart;
	}

	public long getConnectEnd() {
		return connectEnd;
	}

	public void setConnectEnd(long connectEnd) {
		this.connectEnd = connectEnd;
	}

	public long getDomainLookupStart() {
		return domainLookupStart;
	}

	public void setDomainLookupStart(long domainLookupStart) {
		this.domainLookupStart = domainLookupStart;
	}

	public long getDomainLookupEnd() {
		return domainLookupEnd;
	}

	public void setDomainLookupEnd(long domainLookupEnd) {
		this.domainLookupEnd = domainLookupEnd;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getEntryType() {
		return entryType;
	}

	public void setEntryType(String entryType) {
		this.entryType = entryType;
	}

	public long getFetchStart() {
		return fetchStart;
	}

	public void setFetchStart(long fetchStart) {
		this.fetchStart = fetchStart;
	}

	public String getInitiatorType() {
		return initiatorType;
	}

	public void setInitiatorType(String initiatorType) {
		this.initiatorType = initiatorType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getRedirectStart() {
		return redirectStart;
	}

	public void setRedirectStart(long redirectStart) {
		this.redirectStart = redirectStart;
	}

	public long getRedirectEnd() {
		return redirectEnd;
	}

	public void setRedirectEnd(long redirectEnd) {
		this.redirectEnd = redirectEnd;
	}

	public long getRequestStart() {
		return requestStart;
	}

	public void setRequestStart(long requestStart) {
		this.requestStart = requestStart;
	}

	public long getResponseStart() {
		return responseStart;
	}

	public void setResponseStart(long responseStart) {
		this.responseStart = responseStart;
	}

	public long getResponseEnd() {
		return responseEnd;
	}

	public void setResponseEnd(long responseEnd) {
		this.responseEnd = responseEnd;
	}

	public long getSecureConnectionStart() {
		return secureConnectionStart;
	}

	public void setSecureConnectionStart(long secureConnectionStart) {
		this.secureConnectionStart = secureConnectionStart;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	/**
	 * Keys are short codes for the fields: cs and ce for connect, dls and dle for domain lookup,
	 * dur for duration, et for entry type, fs for fetch start, it for initiator type, rs and re
	 * for redirect, reqs, ress and rese for request and response, scs for secure connection start
	 * and st for start time.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append(parseToStringAndMark("cs", connectStart));
		builder.append(parseToStringAndMark("ce", connectEnd));

		// A session id set on the bean wins; otherwise the SessionProcessor session current when
		// toString runs is written, so a record serialized after a session change is filed under
		// the new session.
		if (this.session_id != null) {
			builder.append(parseToStringAndMark("ses_id", session_id));
		} else {
			builder.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
		}

		builder.append(parseToStringAndMark("dls", domainLookupStart));
		builder.append(parseToStringAndMark("dle", domainLookupEnd));
		// dur is copied as given; it is not derived from startTime and responseEnd here.
		builder.append(parseToStringAndMark("dur", duration));
		builder.append(parseToStringAndMark("et", entryType));
		builder.append(parseToStringAndMark("fs", fetchStart));
		builder.append(parseToStringAndMark("it", initiatorType));
		builder.append(parseToStringAndMark("name", name));
		builder.append(parseToStringAndMark("rs", redirectStart));
		builder.append(parseToStringAndMark("re", redirectEnd));
		builder.append(parseToStringAndMark("reqs", requestStart));
		builder.append(parseToStringAndMark("ress", responseStart));
		builder.append(parseToStringAndMark("rese", responseEnd));
		builder.append(parseToStringAndMark("scs", secureConnectionStart));
		// startTime is written last with parseToString while every earlier entry uses
		// parseToStringAndMark, so new keys belong above this line.
		builder.append(parseToString("st", startTime));
		builder.append("}");
		return builder.toString();
	}
}
