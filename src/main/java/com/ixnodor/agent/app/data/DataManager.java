/*
 * Starts the SDK's data pipeline and is the entry point for collected beans. dataManagerInit
 * prepares view data and starts three workers: the queue consumer, the batch sender and the user
 * info sender. insert and postInsertDelayed put beans on a shared queue that DataProcessor drains.
 */
package com.ixnodor.agent.app.data;

import android.content.Context;

import com.ixnodor.agent.app.mobile.bean.BaseBean;
import com.ixnodor.agent.app.mobile.view.ViewProcessor;

import java.util.concurrent.LinkedBlockingDeque;

public class DataManager {
	
	/**
	 * Bounded to 2048 beans; offer returns false rather than blocking when the queue is full, so
	 * extra beans are dropped.
	 */
	private static volatile LinkedBlockingDeque<BaseBean> msgQueue = new LinkedBlockingDeque<BaseBean>(2048);
	
	public static void dataManagerInit(Context context) {
		
		// view init
		ViewProcessor.initSendQuitViewData(context);
		
		// 数据处理
		DataProcessor dataProcessor = new DataProcessor("CWSDK-Data-Processor", msgQueue);
		dataProcessor.setPostDelayTime(2000L);
		dataProcessor.start();
		
		// 数据发送
		DataSendWorker dataSendWorker = new DataSendWorker("CWSDK-Data-Worker");
		dataSendWorker.setPostDelayTime(4000L);
		dataSendWorker.start();
		// 用户信息发送
		UserInfoSendWorker userInfoSendWorker = new UserInfoSendWorker("CWSDK-UserInfo-Worker");
		userInfoSendWorker.start();
	}
	
	public static void insert(BaseBean baseBean) {
		try {
			msgQueue.offer(baseBean);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Each call starts its own thread, which sleeps and then enqueues; an interrupt during the
	 * sleep means the bean is never queued.
	 */
	public static void postInsertDelayed(final BaseBean baseBean, final long delayMillis) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delayMillis);
					msgQueue.offer(baseBean);
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	public static void insertToSqlite(BaseBean baseBean) {
		DataProcessor.insert(baseBean);
	}
}
