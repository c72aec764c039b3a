/*
 * Measures app launch time and records it as startup beans, driven by static hooks from the
 * application and activity lifecycle. A cold start runs from appAttachStart through appCreateStart
 * and activity creation until the main activity has been created. The next create, or the first
 * resume of an activity not seen before, then calls appStartupEnded, which writes the init,
 * app-load and view-load durations. After that, activityStartReStart and the following resume time
 * a hot start. All state lives in static fields, and the results depend on the hooks arriving in
 * lifecycle order.
 */
package com.ixnodor.agent.app.mobile.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.callback.CWActivityLifecycleCallbacks;
import com.ixnodor.agent.app.config.SPStartupConfig;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MInteractionBean;
import com.ixnodor.agent.app.mobile.bean.MStartupBean;
import com.ixnodor.agent.app.mobile.interaction.InteractionManager;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.CpuMemMonitor;
import com.ixnodor.agent.app.util.DeviceUtil;
import com.ixnodor.agent.app.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppProcessor {

	/**
	 * Application context taken on the first appCreateStart; while it is null, the startup-type
	 * lookup uses CWSDK's context instead.
	 */
	private static Context mContext = null;
	private static long appAttachStartTime = 0L; // 应用attach
	private static long appCreateStartTime = 0L;
	/**
	 * -1 means not recorded yet. The first activityCreateStart sets it, so app-load runs from
	 * appCreateStart to the first activity's create.
	 */
	private static long appCreateEndTime = -1L;
	private static long activityCreateStartTime = 0L;
	private static long activityResumeStartTime = 0L;
	/**
	 * Sum of create-to-resume times of activities before the main one; appStartupEnded adds the
	 * main one's time.
	 */
	private static long activityDuration = 0L;
	/**
	 * Dotted class name given to appCreateStart, kept only if the package declares it; null means
	 * the first activity created is treated as main.
	 */
	private static String customMainActivity = null;

	/**
	 * Set only after registration succeeds, so a failed attempt is tried again on the next call.
	 */
	private static volatile boolean activityLifecycleCallbackInited = false;

	/**
	 * Once set, the next activity create, or the first resume of an unseen activity, ends the cold
	 * start.
	 */
	private static boolean isEnterMainActivityCreated = false;

	/**
	 * True once the cold start has been handled; after that, resumes go to the hot-start path.
	 */
	public static boolean appLoadEnded = false;
	private static boolean isAppStartUp = false;

	//判断起始页面是否重复启动
	private static Map<String, String> activityExecuteMap = new HashMap<String, String>();

	/**
	 * Created once by appCreateStart; because it is then non-null, the setup in appCreateStart
	 * runs only on the first call.
	 */
	private static String startId = null;
	private static boolean isNew = false;

	/**
	 * isInit picks the logger: CLog when true, the Android Log otherwise; appCreateStart passes
	 * false.
	 */
	public static void registerActivityLifecycle(Context context, boolean isInit){

		if(!activityLifecycleCallbackInited){

			try {
				((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(new CWActivityLifecycleCallbacks());
				activityLifecycleCallbackInited = true;
			} catch (Exception e) {
				if(isInit){
					CLog.e("ActivityLifecycleCallbacks Exception = ", e);
				} else {
					Log.e("[IXNODOR]","ActivityLifecycleCallbacks Exception = ", e);
				}
			}

		}

	}

	public static void appAttachStart() {
		isAppStartUp = true;
		appAttachStartTime = System.currentTimeMillis();
	}

	public static void appCreateStart(Context context, String mainActivityName) {
		try {
			if (startId == null) {
				Log.i("[IXNODOR]","Application CreateStart enter, MainActivity = [" + mainActivityName + "]");
				appCreateStartTime = System.currentTimeMillis();
				startId = StringUtil.getUniqueID();

				registerActivityLifecycle(context.getApplicationContext(), false);

				// A blank or undeclared name leaves customMainActivity null, and slashes are
				// turned into dots before the name is matched against the declared activities.
				if (mainActivityName == null || mainActivityName.trim().equals("")) {
					customMainActivity = null;
				} else {
					String mainActivity = mainActivityName.replace("/", ".");
					boolean isExist = hasMainActivity(context.getApplicationContext(), mainActivity);
					if(isExist){
						customMainActivity = mainActivity;
					} else {
						customMainActivity = null;
					}
				}

				if(mContext == null) {
					mContext = context.getApplicationContext();
				}

				//加载SharedPreferences
				SPStartupConfig.getInstance(mContext);

				Log.i("[IXNODOR]","Current MainActivity = [" + customMainActivity + "]");

			}
			
		} catch (Exception ex) {
			Log.e("[IXNODOR]","appCreateStart Exception = ", ex);
		}
		

	}

	public static void activityCreateStart(String activityName) {

		try {

				// Nothing is measured after the cold start has ended.
				if (!appLoadEnded) {

					if (isEnterMainActivityCreated) {
						appStartupEnded(2);
						appLoadEnded = true;

					} else {

						long classname = System.currentTimeMillis();
						activityCreateStartTime = classname;

						// 应用创建结束时间尚未记录
						if (appCreateEndTime == -1L)
							appCreateEndTime = classname;

						// 检查isEnterMainActivityCreated
						if (customMainActivity == null) {
							isEnterMainActivityCreated = true;
						} else {

							String str = activityName.replace("/", ".");
							Log.i("[IXNODOR]","App activity = [" + str + "]");

							if (str.equals(customMainActivity)) {
								isEnterMainActivityCreated = true;
							}

						}

					}

				}

		} catch (Exception Ex) {
			return;
		}

	}

	/**
	 * Before the cold start ends, a resume of an unseen activity either ends it, if the main
	 * activity has been created, or adds that activity's create-to-resume time. Example: a splash
	 * created at 1000 and resumed at 1300 adds 300. A main activity created at 1500 and resumed at
	 * 1900 ends the start, and appStartupEnded adds 400, so viewLoad is 700.
	 */
	public static void activityResumeStart(String activityName) {

		try {

			if( appLoadEnded ){

				activityResumeReStart(activityName);
				return;
			}

			String classname = activityExecuteMap.get(activityName);

			if (classname == null) {

				if (isEnterMainActivityCreated) {
					appStartupEnded(2);
					appLoadEnded = true;
				} else {
					activityDuration += System.currentTimeMillis()
							- activityCreateStartTime;
					activityExecuteMap.put(activityName, activityName);
				}
			}

		} catch (Exception Ex) {

		}

	}

	/**
	 * Does nothing once appLoadEnded is set, and the lifecycle callers set it right after calling.
	 * isCrash 1 writes straight to SQLite; other values go through DataManager.insert.
	 */
	public static void appStartupEnded(int isCrash) {

		try {
			if( !appLoadEnded ) {

				activityExecuteMap.clear();

				MStartupBean startup = new MStartupBean();
				// Missing or out-of-order times are clamped so no phase is negative: the end falls
				// back to now, create start to create end, and attach to create start.
				if (appCreateEndTime <= 0)
					appCreateEndTime = System.currentTimeMillis();
				if (appCreateStartTime <= 0 || appCreateStartTime > appCreateEndTime)
					appCreateStartTime = appCreateEndTime;
				if (appAttachStartTime <= 0 || appAttachStartTime > appCreateStartTime)
					appAttachStartTime = appCreateStartTime;
				if (activityCreateStartTime <= 0)
					activityCreateStartTime = System.currentTimeMillis();
				// Adds the last activity's time from its create up to now.
				activityDuration += System.currentTimeMillis() - activityCreateStartTime;

				long initStart = 0L;
				long appLoad = 0L;
				long viewLoad = 0L;

				// Stays 2 unless the saved config reports a first start, which makes it 1;
				// saveToSP runs in both cases.
				int startType = 2;     //  1  非热启动，第一次启动
				if (mContext != null) {
					boolean fir = SPStartupConfig.getInstance(mContext).isFirstStartup();

					if (fir) {
						//是首次启动
						startType = 1;
					}
					SPStartupConfig.getInstance(mContext).saveToSP();

				} else {
					if (CWSDK.getAppContext() != null) {
						boolean fir = SPStartupConfig.getInstance(CWSDK.getAppContext()).isFirstStartup();
						if (fir) {
							//是首次启动
							startType = 1;
						}

						SPStartupConfig.getInstance(CWSDK.getAppContext()).saveToSP();

					}
				}

				startup.setStartMilli(appAttachStartTime);
				startup.setSession_id(SessionProcessor.getInstance().getSessionId());
				startup.setStartType(startType);
				startup.setIsCrash(isCrash);
				startup.setExecDuration(0);
				startup.setStartId(startId == null ? StringUtil.getUniqueID() : startId);

				// Example: attach 1000, create start 1200, create end 1500 and activityDuration
				// 700 give init 200, appLoad 300, viewLoad 700, an end of 2200 and a total of
				// 1200.
				initStart = appCreateStartTime - appAttachStartTime;
				appLoad = appCreateEndTime - appCreateStartTime;
				viewLoad = activityDuration;

				startup.setInitDuration(initStart);
				startup.setAppLoadDuration(appLoad);
				startup.setViewLoadDuration(viewLoad);
				startup.setEndMilli(appAttachStartTime + initStart + appLoad + viewLoad);
				startup.setDurationMicro(initStart + appLoad + viewLoad);
				startup.setMemFree(DeviceUtil.getAvailableMemSize());
				startup.setMemUsed(CpuMemMonitor.getMemUsed());
				startup.setCpuUsed(CpuMemMonitor.getCpuUsedPercent());

				// Tags each interaction by its start time: 1 before app create, 2 during app
				// create, 3 after. The same tagged list is attached to the bean.
				if (InteractionManager.getInteractionInfo() != null && InteractionManager.getInteractionInfo().size() > 0) {

					for (int i = 0; i < InteractionManager.getInteractionInfo().size(); i ++) {

						if (((MInteractionBean) InteractionManager.getInteractionInfo().get(i)).getStartTimeMilli() < appCreateStartTime) {
							((MInteractionBean) InteractionManager.getInteractionInfo().get(i)).setStage(1);
						} else if (((MInteractionBean) InteractionManager.getInteractionInfo().get(i)).getStartTimeMilli() < appCreateEndTime) {
							((MInteractionBean) InteractionManager.getInteractionInfo().get(i)).setStage(2);
						} else {
							((MInteractionBean) InteractionManager.getInteractionInfo().get(i)).setStage(3);
						}
					}

					startup.setInteraction_info(InteractionManager.getInteractionInfo());
				}

				if (isCrash == 1)
					DataManager.insertToSqlite(startup);
				else
					DataManager.insert(startup);
			}
		} catch (Exception Ex) {

			if(CWSDK.isSdkInited()){
				CLog.e("App Startup Exception = ", Ex);
			} else {
				Log.w("[IXNODOR]","App Startup Exception = ", Ex);
			}

		} finally {

			// Cleared in finally, so an exception does not leave isAppStartUp true.
			isAppStartUp = false;

		}

	}

	//热启动
	public static boolean appHotStart = false;
	/**
	 * IxnodorTimer time of the pending hot start; 0 when none is pending.
	 */
	private static long appHotStartTime = 0L;

	/**
	 * Only the first start hook after the cold start arms a hot start, and later calls keep that
	 * first timestamp until a resume uses it up. isAppStartUp is still set on every call.
	 */
	public static void activityStartReStart(String activityName){

		try {
			isAppStartUp = true;
			if( appLoadEnded && !appHotStart){

				appHotStart = true;
				appHotStartTime = IxnodorTimer.getIxnodorTimeMilli();
			}
		} catch (Exception Ex) {
			return;
		}

	}

	/**
	 * Records the pending hot start, then clears the flag and timestamp so the next start hook can
	 * arm a new one.
	 */
	private static void activityResumeReStart(String activityName){

		try {

			if( appLoadEnded && appHotStart )    //热启动
			{
				isAppStartUp = false;
				appHotStartEnded(2);
				appHotStart = false;
				appHotStartTime = 0L;
			}
		} catch (Exception Ex) {


		}

	}

	/**
	 * For a hot start, init and app-load are 0 and viewLoad is the time from the start hook to
	 * now; for example, 5000 to 5350 gives 350. Exceptions are swallowed.
	 */
	private static void appHotStartEnded(int isCrash) {

		try {
			if( appLoadEnded ){

				long appHotEndTime = IxnodorTimer.getIxnodorTimeMilli();

				MStartupBean startup = new MStartupBean();
				long initStart = 0L;
				long appLoad = 0L;
				long viewLoad = 0L;

				int startType = 3;     //  3   热启动


				startup.setStartMilli(appHotStartTime);
				startup.setSession_id(SessionProcessor.getInstance().getSessionId());
				startup.setStartType(startType);
				startup.setIsCrash(isCrash);
				startup.setExecDuration(0);
				startup.setStartId(StringUtil.getUniqueID());

				initStart = 0;
				appLoad = 0;
				viewLoad = appHotEndTime - appHotStartTime;

				startup.setInitDuration(initStart);
				startup.setAppLoadDuration(appLoad);
				startup.setViewLoadDuration(viewLoad);
				startup.setEndMilli(appHotEndTime);
				startup.setDurationMicro(viewLoad);
				startup.setMemFree(DeviceUtil.getAvailableMemSize());
				startup.setMemUsed(CpuMemMonitor.getMemUsed());
				startup.setCpuUsed(CpuMemMonitor.getCpuUsedPercent());

				// Interactions that began before the hot start ended are tagged 3. Later ones are
				// removed from the shared list, and i steps back so the element shifted into slot
				// i is not skipped.
				if (InteractionManager.getInteractionInfo() != null && InteractionManager.getInteractionInfo().size() > 0) {
					for (int i = 0; i < InteractionManager.getInteractionInfo().size(); i ++) {

						if (((MInteractionBean) InteractionManager.getInteractionInfo().get(i)).getStartTimeMilli() < appHotEndTime) {
							((MInteractionBean) InteractionManager.getInteractionInfo().get(i)).setStage(3);
						} else {
							InteractionManager.getInteractionInfo().remove(i);
							i--;
						}
					}

					startup.setInteraction_info(InteractionManager.getInteractionInfo());
				}

				DataManager.insert(startup);
			}

		} catch (Exception Ex) {

		}

	}

	/**
	 * Empty until appCreateStart has run.
	 */
	public static String getStartId(){

		return startId == null ? "" : startId;

	}

	/***
	 * 获取程序首次启动的Activity
	 * @param context
	 * @return
	 */
	public static String getMainActivity(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(context.getApplicationContext().getPackageName());

			List<ResolveInfo> apps = context.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
			if(apps != null && apps.size()>0){
				// Takes only the first match; with several launcher activities, the order is
				// whatever queryIntentActivities returns.
				String name = apps.get(0).activityInfo.name;
				return name;
			}
		} catch (Exception e) {

		}
		return null;

	}

	/***
	 * 判断该app是否包含指定的MainActivity
	 * @param context
	 * @return
	 */
	public static boolean hasMainActivity(Context context, String mainActivity) {
		try {
			PackageManager pManager = context.getApplicationContext().getPackageManager();
			PackageInfo packageInfo = pManager.getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_ACTIVITIES);
			boolean isExist = false;
			// Exact match on the fully qualified class name; any exception during the lookup
			// returns false.
			for(ActivityInfo info : packageInfo.activities){
				 if(info.name.equals(mainActivity)){
					 isExist = true;
					 break;
				 }
			}
			if(isExist){
				return true;
			}

		} catch (Exception e) {

		}
		return false;
	}

	public static boolean isAppStartUp(){
		return isAppStartUp;
	}
}
