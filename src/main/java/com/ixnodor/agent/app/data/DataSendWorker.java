/*
 * Drives periodic batch sending; each process call runs one cycle of DataSendImpl.process.
 */
package com.ixnodor.agent.app.data;

import com.ixnodor.agent.app.base.AbstractRetryThread;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.log.CLog;

public class DataSendWorker extends AbstractRetryThread {

	public DataSendWorker(String servicename) {
		super(servicename);
	}

	@Override
	public boolean process() throws Exception {
		return DataSendImpl.process();
	}

	/**
	 *数据发送的周期间隔
	 */
	@Override
	public long getCycleInterval() {
		// The interval in milliseconds is read from config on every call, so a changed setting
		// takes effect from the next cycle.
		CLog.i("submitInterval = [%s]ms", ConfigModel.getInstance().getDataSendInterval());
		return ConfigModel.getInstance().getDataSendInterval();
	}
}
