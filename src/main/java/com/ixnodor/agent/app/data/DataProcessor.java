/*
 * Takes each queued bean and checks that the config allows its collect type. It then corrects the
 * bean's time, serialises it to JSON and routes it by the current send policy: stored in the
 * database, sent right away, or dropped.
 */
package com.ixnodor.agent.app.data;

import com.ixnodor.agent.app.base.AbstractQueueThread;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.db.DBManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.BaseBean;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.concurrent.LinkedBlockingDeque;

public class DataProcessor extends AbstractQueueThread<BaseBean> {

	public DataProcessor(String servicename, LinkedBlockingDeque<BaseBean> queue) {
		super(servicename, queue);
	}

	@Override
	public boolean process() throws Exception {
		// take blocks until a bean arrives, so this thread idles while the queue is empty.
		BaseBean obj = blockingDeque.take();
		return insert(obj);
	}
	
	/**
	 * Returns false when the type is not collected or an exception occurs, and true otherwise,
	 * even when policy 3 drops the bean. DataManager.insertToSqlite also calls it directly,
	 * outside the queue, on the caller's thread.
	 */
	public static boolean insert(BaseBean bean) {
		
		try {
			
			if(!ConfigModel.getInstance().isCollect(bean.getCollectType())) {
				CLog.w("%s do not collected.", bean.getLogMark());
				return false;
			}
			
			// 校准时间
			bean.correctTime(IxnodorTimer.isSynced(), IxnodorTimer.getDiff());

			String json = bean.toString();
			CLog.i("%s = %s", bean.getLogMark(), json);
			
			/*
			 * 发送策略
			 * 1. 优先缓存;
			 * 2. 次优立即发送;
			 * 3. 数据丢失策略
			 * */
			int sendPolicyType = SendPolicyUtil.getSendPolicyType();
			switch (sendPolicyType) {
			case 1:
				CLog.i("Data collected successfully.");
				DBManager.insert(json, bean.getBeanProName(), bean.getEffectiveTime());
				break;
			case 2:
				DataSendImpl.directSend(bean.getBeanProName(), json, bean.getEffectiveTime());
				break;
			case 3:
				//数据丢失
				break;
			default:
				break;
			}
			
			return true;
		} catch (Exception ex) {
			CLog.e("Exception = ", ex);
		}
		return false;
	}

}
