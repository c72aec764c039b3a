/*
 * Pairs the start and end of a thread into one "thread" event. A start call stores an
 * MInteractionBean in threadMap under the thread's id, with its start time, name, current view and
 * startup flag. threadEnd, run on that same thread, fills in class, method, duration and the view
 * and event ids, passes the bean to DataManager.insert, and removes the entry. So a thread
 * registered through threadStart(Object) is completed only when threadEnd later runs inside it.
 */
package com.ixnodor.agent.app.mobile.thread;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.mobile.app.AppProcessor;
import com.ixnodor.agent.app.mobile.bean.MInteractionBean;
import com.ixnodor.agent.app.mobile.interaction.InteractionManager;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.HashMap;

public class ThreadProcessor {
	/**
	 * Pending thread events keyed by thread id. An entry lives from the first start call for that
	 * id until threadEnd runs on that thread.
	 */
	private static HashMap<Long, MInteractionBean> threadMap = new HashMap<Long, MInteractionBean>();
	/**
	 * Every path that reads or changes threadMap holds this lock.
	 */
	private static Object objLock = new Object();

	/**
	 * Registers the calling thread. Unlike threadStart(Object), this method leaves pending entries
	 * in place when the switch is off.
	 */
	public static void threadStart() {
		if (!ConfigModel.getInstance().isCollect(CollectionType.THREAD_TYPE)) {
			return;
		}

		try {
			Thread t = Thread.currentThread();
			addStartThread(t);
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	/**
	 * An argument that is not a Thread fails the cast and is swallowed by the catch, so nothing is
	 * recorded.
	 */
	public static void threadStart(Object obj) {
		if (!ConfigModel.getInstance().isCollect(CollectionType.THREAD_TYPE)) {
			// When the thread switch is off, pending entries are dropped so that they cannot be completed
			// after collection is turned back on.
			synchronized (objLock) {
				if (!threadMap.isEmpty()) {
					threadMap.clear();
				}
			}
			return;
		}
		try {
			Thread t = (Thread) obj;
			addStartThread(t);
		} catch (Exception e) {
		} catch (Error e) {
		}

	}

	private static void addStartThread(Thread t) {
		long threadid = t.getId();
		synchronized (objLock) {
			// Threads with id 1 are never tracked, so threadEnd on such a thread finds no entry
			// and returns.
			if (threadid == 1) {
				return;
			}
			// Only the first start is kept: a second start on a thread that is still pending keeps
			// the original start time.
			if (threadMap.isEmpty() || !threadMap.containsKey(threadid)) {
				MInteractionBean mie = new MInteractionBean();
				mie.setViewClassName(ViewManager.getCurrViewName());
				mie.setStartTimeMilli(IxnodorTimer.getIxnodorTimeMilli());
				mie.setThreadID(threadid);
				mie.setThreadName(t.getName());
				mie.setThreadType(false);
				mie.setEventType("thread");
				mie.setView_id(ViewManager.getCurrViewId());
				if (AppProcessor.isAppStartUp()) {
					mie.setStartUpThread(1);
				} else {
					mie.setStartUpThread(0);
				}

				threadMap.put(threadid, mie);
			}
		}
	}

	public static void threadEnd(String classname, String methodname) {
		if (!ConfigModel.getInstance().isCollect(CollectionType.THREAD_TYPE)) {
			synchronized (objLock) {
				if (!threadMap.isEmpty()) {
					threadMap.clear();
				}
			}
			return;
		}
		try {
			long threadid = Thread.currentThread().getId();
			synchronized (objLock) {
				if (threadMap.isEmpty() || !threadMap.containsKey(threadid)) {
					return;
				}
				MInteractionBean mie = threadMap.get(threadid);
				mie.setClassName(classname);
				mie.setMethodName(methodname);
				// The duration is measured from the time recorded at start until now, on the same
				// IxnodorTimer clock.
				mie.setDurationTimeMilli(IxnodorTimer.getIxnodorTimeMilli() - mie.getStartTimeMilli());
				mie.setView_id(ViewManager.getCurrViewId());
				mie.setEvent_id(ViewManager.getCurrEventId());

				DataManager.insert(mie);

				// Besides going to DataManager, the bean is added to the interaction info while
				// app loading has not ended or during a hot start.
				if (!AppProcessor.appLoadEnded || AppProcessor.appHotStart) {
					InteractionManager.getInteractionInfo().add(mie);
				}

				// Removing the entry lets a later start on the same id begin a new event.
				threadMap.remove(threadid);
			}

		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	/**
	 * Returns the pending bean itself, or null if it was never started or threadEnd has already
	 * removed it.
	 */
	public static MInteractionBean getMThreadEvent(long threadid) {
		synchronized (objLock) {
			return threadMap.get(threadid);
		}
	}

}
