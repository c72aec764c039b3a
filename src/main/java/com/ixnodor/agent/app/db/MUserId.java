package com.ixnodor.agent.app.db;

/**
 * The row of the userid table: the device id and its value.
 */
public class MUserId {
	private String uuid;
	private String val;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
