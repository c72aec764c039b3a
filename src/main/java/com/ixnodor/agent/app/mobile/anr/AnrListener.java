/*
 * Detects application-not-responding events in the current process and records them as ANR beans.
 * start attaches a listener to a watchdog. When a real ANR is reported, and not a shorter block, a
 * new thread polls getAnrInfo every 500 ms for about 90 seconds, until the system's
 * ActivityManager lists this process as not responding. getAnrInfo then collects the system
 * messages, the stacks of all threads and the main thread's stack. anrInfo stores the bean to
 * SQLite, closes the current view and finishes the session. Collected texts use "<br>" as the line
 * break and "&&" to start each thread's block.
 */
package com.ixnodor.agent.app.mobile.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Process;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.config.SPQuitView;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MAnrBean;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.mobile.view.ViewProcessor;
import com.ixnodor.agent.app.util.CWUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnrListener {

	public static String ANR_TRACE_PATH = "";

	private static String ANR_PATH = "/data/anr/";

	/**
	 * Marks the start of each thread's block in getAllThreadInfo output.
	 */
	private static String START_PRE = "&&";
	/**
	 * Used in place of newlines in all collected text, and anrInfo also splits on it; split takes
	 * a regex, and this string has no special regex characters.
	 */
	private static String LINE = "<br>";
	ANRWatchDog anrWatchDog = new ANRWatchDog(3000, 5000);
	private ActivityManager mActivityManager = null;
	private Context mContext = null;

	/**
	 * Volatile, so a callback set from another thread is seen by the polling thread that calls
	 * anrInfo.
	 */
	private static volatile CWSDK.AnrHandleCallback anrHandleCallback;

	public static void setAnrHandleCallback(CWSDK.AnrHandleCallback callback){
		AnrListener.anrHandleCallback = callback;
	}

	/**
	 * Pid of the process whose ANR is already being handled; -100 is never a real pid, so the
	 * first ANR always passes the check.
	 */
	private int processid = -100;

	public AnrListener(Context context) {
		mContext = context;
		mActivityManager = (ActivityManager) context
				.getSystemService("activity");  //ACTIVITY_SERVICE
	}

	public void start() {
		anrWatchDog.setIgnoreDebugger(true)
				.setANRListener(new ANRWatchDog.ANRListener() {

					@Override
					public void onAppNotResponding(ANRError error) {
						try {
							CLog.e("block cause: "
									+ Arrays.toString(error.getCause().getStackTrace()));
						} catch (Exception e) {
							e.printStackTrace();
							CLog.e("onAppNotResponding exception : " + e.toString());
						}
					}
					@Override
					public void onAppNotResponding(boolean isAnr, final int cost, ANRError error) {
						try {

							if (isAnr) {
								String type = "anr";
								CLog.i("found anr, start to process!");
								CLog.i("block type = [%s] \nblock cost = [%s]ms", type, cost);
							} else {
								String type = "block";
								CLog.i("found block, start to process!");
								CLog.i("block type = [%s]\nblock cost = [%s]ms", type, cost);
							}

							// 每个进程只处理一次ANR
							if (!isAnr || processid == Process.myPid()) {
								return;
							} else {
								// Set before the polling thread starts, so a second ANR report
								// during polling is ignored.
								processid = Process.myPid();
							}

							// Polling runs on its own thread so the retries, up to 90 seconds, do
							// not hold up the watchdog callback. The system may not list this
							// process as not responding yet when the watchdog reports.
							new Thread(new Runnable(){

								@Override
								public void run() {

									long s = System.currentTimeMillis();
									long e = System.currentTimeMillis();
									boolean isSuccess = getAnrInfo();
									// Example: if the system entry appears 2.3 s after the first
									// try, the loop sleeps about five times at 500 ms each; after
									// 90000 ms it stops without recording anything.
									while (!isSuccess && e - s <= 90000) {

										try {
											Thread.sleep(500);
										} catch (InterruptedException ei) {

										}
										e = System.currentTimeMillis();
										CLog.i( "ANR Waiting!");
										isSuccess = getAnrInfo();
									}
								}

							}).start();

						} catch (Exception ex) {
							CLog.e("Exception = ", ex);
						}
					}
				});
		// 开启监控
		anrWatchDog.start();

	}

	/**
	 * Returns true when polling should stop, either because the ANR was recorded or because
	 * collection is switched off. Returns false while no not-responding entry exists for this pid
	 * or its longMsg is null, so the caller retries.
	 */
	private boolean getAnrInfo() {

		ActivityManager.ProcessErrorStateInfo processErrorStateInfo = getProcessErrorStateInfo();

		// getProcessErrorStateInfo returns the first not-responding entry of any process, so an
		// entry for another pid counts as not found yet.
		if (processErrorStateInfo == null
				|| processErrorStateInfo.pid != Process.myPid()) {
			return false;
		}
		// With the ANR switch off, the session is still finished and true is returned so
		// polling stops.
		if (!ConfigModel.getInstance().isCollect(CollectionType.ANR_TYPE)) {
			CLog.i("ANR Monitor Switch closed.");
			SessionProcessor.getInstance().finishSession(true);
			return true;
		}

		if (processErrorStateInfo.longMsg != null) {
			CLog.i("Anr begin...");
			String anrid = StringUtil.getUniqueID();
			
			CLog.e("ANR longMsg : \n" + processErrorStateInfo.longMsg);
			CLog.e("ANR shortMsg : " + processErrorStateInfo.shortMsg);
			CLog.e("UI Thread StackTrace : \n" + CWUtil.printStackTrace(Looper.getMainLooper().getThread().getStackTrace()));

			// Newlines are turned into LINE before quotes are escaped, so the stored text stays on
			// one line.
			String longmsg = processErrorStateInfo.longMsg;
			longmsg = longmsg.replace("\n", LINE);
			final String anrLogcat = replaceString(longmsg);

			final String allThread = replaceString(getAllThreadInfo());

			// The trace text is always empty here, and anrInfo stores it as given.
			String anrTrace = "";

			// Puts shortMsg first, then LINE, so anrInfo can split off the short message and the
			// first trace line.
			String anrThread = processErrorStateInfo.shortMsg + LINE
					+ replaceString(getUIThreadTrace());

			anrInfo(anrid, anrLogcat, allThread, anrThread, anrTrace);

			return true;
		} else {
			CLog.e("ANR longMsg is null.");
		}

		return false;
	}

	/**
	 * Builds the short description from anrthread. split with limit 3 gives the text before the
	 * first LINE, then the first trace line, then the rest. Example: "ANR in app (reason)<br>at
	 * Foo.bar<br>  at Baz" gives shortDesc "ANR in app <br>at Foo.bar<br>".
	 */
	public void anrInfo(String anrid, String logcat, String allthread,
                        String anrthread, String anrtrace) {

		MAnrBean mae = new MAnrBean();
		mae.setAnrID(anrid);
		mae.setSubmitTimeMilli(IxnodorTimer.getIxnodorTimeMilli());
		String[] str = anrthread.split(LINE, 3);
		String sdesc = str[0];
		mae.setShortDesc(parseAnrTitle(sdesc) + LINE + str[1] + LINE);
		mae.setAnrType("");
		mae.setAnrLogcat(logcat);
		mae.setAllThread(allthread);
		mae.setAnrThread(anrthread);
		mae.setAnrTrace(anrtrace);
		mae.setSn(Build.SERIAL);
		mae.setRom(Build.VERSION.INCREMENTAL);

		String webUrl = (H5Util.webUrl.equals("") ? "" : H5Util.webUrl);
		mae.setWeb_url(webUrl);
		mae.setEvent_id(ViewManager.getCurrEventId());
		mae.setView_id(ViewManager.getCurrViewId());
		mae.setTarget_name(ViewManager.getCurrViewName());

		if(anrHandleCallback != null){
			// The callback's result is wrapped in a JSONObject; null means no extra data, as in
			// CrashUtil for the crash callback.
			Map<String, String> extra = anrHandleCallback.onAnrHandleExtraData();
			mae.setExtra_info(extra != null ? new JSONObject(extra) : new JSONObject());
		}

		// After storing, the current view is closed, the saved quit-view state is cleared and the
		// session is finished, in that order.
		DataManager.insertToSqlite(mae);

		ViewProcessor.onStopEnter(null, ViewManager.getCurrViewName(), "N");

		SPQuitView.getInstance(CWSDK.getAppContext()).clearSP();

		SessionProcessor.getInstance().finishSession(true);

	}

	/**
	 * Returns the first entry in the system error-state list whose condition is not-responding,
	 * whatever its process. Returns null when the list is null or holds no such entry.
	 */
	public ActivityManager.ProcessErrorStateInfo getProcessErrorStateInfo() {

		ActivityManager.ProcessErrorStateInfo processErrorStateInfo = null;
		List<ActivityManager.ProcessErrorStateInfo> errorStates = mActivityManager.getProcessesInErrorState();
		if (errorStates == null)
			return null;
		Iterator<ActivityManager.ProcessErrorStateInfo> iterator = errorStates.iterator();

		while (iterator.hasNext()) {
			processErrorStateInfo = iterator.next();
			// NOT_RESPONDING
			if (processErrorStateInfo.condition == 2) {
				return processErrorStateInfo;
			}

		}

		return null;
	}

	/**
	 * Writes each thread as "&&name:<br>" followed by one "  at frame<br>" per frame. Threads with
	 * no frames and frames with blank text are skipped, and the result is empty when
	 * Thread.getAllStackTraces gives null.
	 */
	public String getAllThreadInfo() {

		Map<Thread, StackTraceElement[]> localMap = Thread.getAllStackTraces();
		if (localMap == null) {
			return "";
		}

		StringBuilder localStringBuilder = new StringBuilder();

		Iterator<Map.Entry<Thread, StackTraceElement[]>> entryIterator = localMap.entrySet().iterator();

		while (entryIterator.hasNext()) {

			Map.Entry<Thread, StackTraceElement[]> localEntry = entryIterator.next();

			if ((localEntry.getValue() == null)
					|| (localEntry.getValue().length == 0))

				continue;

			localStringBuilder.append(START_PRE
					+ localEntry.getKey().getName() + ":" + LINE);

			for (StackTraceElement localStackTraceElement : localEntry.getValue()) {

				String msg = localStackTraceElement.toString();

				if (msg.trim().equals(""))
					continue;

				localStringBuilder.append("  at "
						+ localStackTraceElement.toString());

				localStringBuilder.append(LINE);

			}

		}

		return localStringBuilder.toString();

	}

	/**
	 * Drops the leading frames of the main thread that start with "java.". The first other frame
	 * gets the prefix "at ", and every later frame gets "  at ", including later java frames. Any
	 * exception gives an empty string.
	 */
	public String getUIThreadTrace() {
		try {
			StackTraceElement[] ste = Looper.getMainLooper().getThread()
					.getStackTrace();

			StringBuffer sb = new StringBuffer();
			boolean bl = false;

			for (int i = 0; i < ste.length; i++) {

				if (!bl) {

					if (!ste[i].toString().startsWith("java.")) {
						sb.append("at ");
						sb.append(ste[i].toString());
						sb.append(LINE);
						bl = true;

					} else {
						bl = false;
					}

					continue;

				}

				sb.append("  at ");
				sb.append(ste[i].toString());
				sb.append(LINE);

			}

			return sb.toString();

		} catch (Exception ex) {
			CLog.e("Exception = ", ex);
			return "";
		}

	}

	/**
	 * Keeps the text before the first "(", then cuts anything over 96 characters to its first 80
	 * plus "...". A 100-character title becomes 83 characters, while a 90-character one is kept
	 * whole.
	 */
	private String parseAnrTitle(String msg) {
		String str = msg;
		int index = str.indexOf("(");
		if (index != -1) {
			str = msg.substring(0, index);
		}
		if (str.length() > 96) {
			str = str.substring(0, 80) + "...";
		}

		return str;
	}

	/**
	 * Puts a backslash before each double quote; null is returned unchanged.
	 */
	private String replaceString(String msg) {
		if (msg != null) {

			msg = msg.replace("\"", "\\\"");
		}

		return msg;

	}

}
