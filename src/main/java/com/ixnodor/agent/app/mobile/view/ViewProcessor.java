/*
 * Turns Android activity lifecycle calls into page-view records and tracks whether the app is in
 * the foreground. viewEnter is the single entry point: it switches on the lifecycle method name,
 * calls the matching onXxxEnter helper to build MViewBean records for DataManager, and calls
 * checkActivityStates, which keeps a per-instance state map to spot the moment every activity has
 * stopped. On that transition viewEnter saves an exit record through setQuitData and asks
 * SessionProcessor to check for a session end; initSendQuitViewData later moves that saved record
 * into the view_infos table. All state is static and has no locking, so the records depend on the
 * order in which lifecycle calls arrive.
 */
package com.ixnodor.agent.app.mobile.view;

import android.app.Activity;
import android.content.Context;

import com.ixnodor.agent.app.callback.FPSCallback;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.config.SPQuitView;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.db.DBManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.app.AppProcessor;
import com.ixnodor.agent.app.mobile.bean.MViewBean;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.FpsMonitor;
import com.ixnodor.agent.app.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewProcessor {
    /**
     * Values of foreground; getForeground returns one of these two.
     */
    private static final int BACKGROUND = 0;
    private static final int FOREGROUND = 1;

    /**
     * Open page record: created by onCreate or by onStart when none is open, closed and written by
     * onResume or the next onCreate. Null means no record is open.
     */
    private static MViewBean currViewBean = null;//记录当前的页面view数据
    /**
     * Created once in setQuitData and reused; its per-exit fields are overwritten on every save.
     */
    private static MViewBean endViewBean = null;//记录关闭的页面view数据
    /**
     * Filled on onCreate and emptied on onDestroy, in insertion order, so index 0 is the oldest
     * activity not yet destroyed; quitApp and getActivityContext read it.
     */
    private static List<Activity> activities = new ArrayList<>();//保存APP内的每一个Activity的对象，实时监听页面创建和销毁
    private static int foreground = FOREGROUND;//标记APP是否在后台
    /**
     * Keys are "className@identityHashCode" and values are the last handled method name. The map
     * is cleared when the app goes to the background, so an empty map marks the next start as a
     * return to the foreground.
     */
    private static Map<String, String> activityStates = new HashMap<>();//记录每个Activity对象最近一次的生命周期状态

    /**
     * FOREGROUND until checkActivityStates finds every tracked activity stopped, then BACKGROUND
     * until an onCreate or onStart arrives with an empty state map.
     */
    public static int getForeground() {
        return foreground;
    }

    /**
     * 进入页面的声明周期方法
     *
     * @param activity
     * @param methodname
     */
    public static void viewEnter(Activity activity, String methodname) {
        // A null method name would make the string switch below throw, so it is rejected here.
        if (activity == null || methodname == null) {
            return;
        }

        try {
            String cName = activity.getClass().getName();//获取当前Activity的class name

            // Only these five names are handled; onPause and any other name do nothing. In each
            // case the record helper runs before checkActivityStates, so the helpers see the state
            // map as it was before this call.
            switch (methodname) {
                case "onCreate":
                    onCreateEnter(activity, cName, methodname);
                    checkActivityStates(activity, cName, methodname);
                    break;
                case "onStart":
                    onStartEnter(activity, cName, methodname);
                    checkActivityStates(activity, cName, methodname);
                    break;
                case "onResume":
                    onResumeEnter(activity, cName, methodname);
                    break;
                case "onStop":
                    onStopEnter(activity, cName, methodname);
                    // True only on the call that moves the app to the background, and at most once
                    // per transition because the map is cleared then. Only that call saves the
                    // quit record and checks for a session end.
                    if (checkActivityStates(activity, cName, methodname)) {
                        setQuitData(activity, cName, true);
                        SessionProcessor.getInstance().checkSessionEnd(activity);
                    }

                    break;
                case "onDestroy":
                    onDestroyEnter(activity);
                    checkActivityStates(activity, cName, methodname);
                    break;
            }

        } catch (Throwable ex) {
            // Any Throwable, Error included, is logged and not passed back to the caller.
            CLog.e("Exception = ", ex);
        }

    }


    /**
     * 进入页面的onCreate方法
     *
     * @param act-当前的Activity对象
     */
    private static void onCreateEnter(Activity act, String className, String methodName) {

        // Each onCreate appends one entry; onDestroyEnter removes a single occurrence.
        activities.add(act);//每进入一个activity，把当前activity对象添加到这个集合

        // A record still open from an earlier onCreate with no onResume since is closed and
        // written first. Example: timestamp 5000 and end 5000 give 0, which is raised to 1, so a
        // stored duration is at least 1 ms.
        if (currViewBean != null) {
            currViewBean.setPrevious_class(ViewManager.getPreViewName());
            currViewBean.setEnd_time(IxnodorTimer.getIxnodorTimeMilli());
            long duration = currViewBean.getEnd_time() - currViewBean.getTimestamp();
            if (duration <= 0) {
                duration = 1;
            }
            currViewBean.setDuration(duration);

            DataManager.insertToSqlite(currViewBean);// insert result record
            currViewBean = null;
        }

        currViewBean = new MViewBean();
        currViewBean.setClass_name(className);
        currViewBean.setMethod_name("onCreate");
        // One time read, so start_time and timestamp are equal here, unlike onStartEnter, which
        // reads the clock twice.
        long starttime = IxnodorTimer.getIxnodorTimeMilli();
        currViewBean.setTimestamp(starttime);
        currViewBean.setStart_time(starttime);

        currViewBean.setView_class(className);
        currViewBean.setView_event("onCreate");
        currViewBean.setPage_name(act.getTitle() == null?"N":act.getTitle().toString());
        currViewBean.setTarget_name(ViewManager.getCurrViewName());
        currViewBean.setEvent_tag(ViewManager.getCurrEventName());
        // Types used in this class: 0 here, 2 from onStartEnter or onStopEnter when the state map
        // is empty, 1 for the exit record in setQuitData.
        currViewBean.setView_type(0);
        currViewBean.setView_id(StringUtil.getUniqueID());
        // The new id is handed to ViewManager, so a later onStop for the same class can reuse it
        // through getCurrViewId.
        ViewManager.setCurrViewId(currViewBean.getView_id());
        currViewBean.setEvent_id(ViewManager.getCurrEventId());
        currViewBean.setPre_view_id(ViewManager.getPreViewId());
        currViewBean.setSession_id(SessionProcessor.getInstance().getSessionId());
        currViewBean.setSessionStart(SessionProcessor.getInstance().getSessionStartTime());

    }


    /*enter onStart*/
    private static void onStartEnter(Activity act, String className, String methodName) {

        // Opens a record only when none is open. In a create-start-resume sequence the onCreate
        // record is still open here, so one record is written; after onStop, a restart with no
        // onCreate gets an "onRestart" record.
        if (currViewBean == null) {
            currViewBean = new MViewBean();
            currViewBean.setClass_name(className);
            currViewBean.setMethod_name("onRestart");
            currViewBean.setStart_time(IxnodorTimer.getIxnodorTimeMilli());
            currViewBean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
            currViewBean.setView_class(className);
            currViewBean.setView_event("onRestart");
            currViewBean.setPage_name(act.getTitle() == null?"N":act.getTitle().toString());
            currViewBean.setTarget_name(ViewManager.getCurrViewName());
            currViewBean.setEvent_tag(ViewManager.getCurrEventName());

            // Because this runs before checkActivityStates records the start, the map is still
            // empty right after a background transition, giving type 2.
            if (activityStates.size() == 0) {
                currViewBean.setView_type(2);
            }else{
                currViewBean.setView_type(0);
            }

            currViewBean.setView_id(StringUtil.getUniqueID());
            ViewManager.setCurrViewId(currViewBean.getView_id());
            currViewBean.setEvent_id(ViewManager.getCurrEventId());
            currViewBean.setPre_view_id(ViewManager.getPreViewId());

            currViewBean.setSession_id(SessionProcessor.getInstance().getSessionId());
            currViewBean.setSessionStart(SessionProcessor.getInstance().getSessionStartTime());
        }
    }

    /**
     * 在onResume方法中结束当前页面的记录，并写入sqlite
     *
     * @param act-当前的Activity对象
     */
    private static void onResumeEnter(Activity act, String className, String methodName) {

        // A resume with no open record, such as a resume after a pause without onStop, writes
        // nothing.
        if (currViewBean != null) {
            currViewBean.setPrevious_class(ViewManager.getPreViewName());
            currViewBean.setEnd_time(IxnodorTimer.getIxnodorTimeMilli());
            long duration = currViewBean.getEnd_time() - currViewBean.getTimestamp();
            if (duration <= 0) {
                duration = 1;
            }
            currViewBean.setDuration(duration);
            // FPS sampled now; the delayed branch may overwrite it on the clone.
            currViewBean.setFps(FpsMonitor.getFps());

            // When the FPS switch is on, a clone is queued for insert 1100 ms later so the
            // FPS callback can overwrite its fps first; the clone keeps the callback's write off
            // currViewBean, which is nulled right after.
            if (ConfigModel.getInstance().isCollect(CollectionType.FPS_TYPE)) {//延迟插入，等待FPS回调
                final MViewBean bean = currViewBean.clone();
                CLog.i("------------ post delay view ------------------");
                FpsMonitor.setFpsCallback(new FPSCallback() {
                    @Override
                    public void onFPSCallback(double fps) {
                        try {
                            CLog.i("FPS Callback fps = [%s]", fps);
                            bean.setFps(fps);
                        } catch (Exception e) {
                        }
                    }
                });

                DataManager.postInsertDelayed(bean, 1100L);
            } else {
                CLog.i("------------ insert view ------------------");
                DataManager.insertToSqlite(currViewBean);
            }
            // Cleared in both branches so the next onStart opens a fresh record.
            currViewBean = null;

        }

    }

    /**
     * 记录页面的onStop数据，并写入sqlite
     *
     * @param act-当前的Activity对象
     */
    public static void onStopEnter(Activity act, String className, String methodName) {
        // Any non-empty H5Util.webUrl means an H5 page was showing when this activity stopped;
        // the url is reset so the next stop starts clean.
        if (!H5Util.webUrl.equals("")) {
            H5Util.isExitH5Page = true;//退出h5界面
        } else {
            H5Util.isExitH5Page = false;//退出h5方法
        }
        H5Util.webUrl = "";

        // viewEnter never passes null, but this method is public, so a null activity falls back to
        // "N".
        String pageName ="N";
        if(act!=null){
            pageName = act.getTitle() == null?"N":act.getTitle().toString();
        }
        MViewBean currStopViewBean = new MViewBean();

        currStopViewBean.setClass_name(className);
        currStopViewBean.setMethod_name("onStop");
        currStopViewBean.setStart_time(IxnodorTimer.getIxnodorTimeMilli());
        currStopViewBean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
        currStopViewBean.setView_class(className);
        currStopViewBean.setView_event("onStop");
        currStopViewBean.setPage_name(pageName);

        currStopViewBean.setTarget_name(ViewManager.getPreViewName());
        currStopViewBean.setEvent_tag(ViewManager.getCurrEventName());

        // Runs before checkActivityStates records this stop, so the map is empty only if no create
        // or start was seen since the last clear.
        if (activityStates.size() == 0) {
            currStopViewBean.setView_type(2);
        }else{
            currStopViewBean.setView_type(0);
        }

        // The stop record reuses the current view id if the class matches the current view name,
        // otherwise the previous view id if it matches that. Failing both, or with an empty class
        // name, it gets a new id.
        if(!className.equals("") && className.equals(ViewManager.getCurrViewName())){
            currStopViewBean.setView_id(ViewManager.getCurrViewId());
        }else if(!className.equals("") && className.equals(ViewManager.getPreViewName())){
            currStopViewBean.setView_id(ViewManager.getPreViewId());
        }else{
            currStopViewBean.setView_id(StringUtil.getUniqueID());
        }

        currStopViewBean.setEvent_id(ViewManager.getCurrEventId());

        // The previous view id is a fresh unique id and the previous class is this class itself.
        // Duration is fixed at 1 while start, timestamp and end come from separate clock reads.
        currStopViewBean.setPre_view_id(StringUtil.getUniqueID());
        currStopViewBean.setPrevious_class(className);
        currStopViewBean.setEnd_time(IxnodorTimer.getIxnodorTimeMilli());
        currStopViewBean.setDuration(1);
        DataManager.insertToSqlite(currStopViewBean);

    }

    /**
     * 页面销毁时从集合中移除当前Activity
     */
    private static void onDestroyEnter(Activity act) {
        // Removes the first matching entry; an activity not in the list leaves it unchanged.
        activities.remove(act);
    }

    /**
     * 发送上次保存的退出页面信息，并清除存储
     */
    public static void initSendQuitViewData(Context context) {
        // The stored data is cleared only after insert returns; an exception skips the clear, so
        // the data remains for the next call.
        try {
            String quitViewBean = SPQuitView.getInstance(context).getEndViewData();

            CLog.i("Pre Quit View Data = [%s]", quitViewBean);

            // Nothing is inserted when no exit record was saved.
            if (!StringUtil.isEmpty(quitViewBean)) {
                DBManager.insert(quitViewBean, "view_infos", IxnodorTimer.getIxnodorTimeMilli());
                SPQuitView.getInstance(context).clearSP();
            }
        } catch (Exception ex) {
            CLog.e("InitSendQuitViewData Exception = ", ex);
        }
    }

    /**
     * 存储退出页面
     * true存储，false清除
     */
    public static void setQuitData(Activity activity, String className, boolean isAdd) {
        try {
            if (isAdd) {

                // The fixed fields are set only once; the rest are rewritten below on every call,
                // so the saved record describes the latest exit.
                if (endViewBean == null) {
                    endViewBean = new MViewBean();
                    endViewBean.setMethod_name("onDestroy");
                    endViewBean.setView_event("onDestroy");
                    endViewBean.setView_type(1);
                    endViewBean.setDuration(1);
                }
                // Each exit gets a new view id, even though the bean object is reused.
                endViewBean.setView_id(StringUtil.getUniqueID());
                endViewBean.setEvent_id(ViewManager.getCurrEventId());
                endViewBean.setClass_name(className);
                endViewBean.setView_class(className);

                String pageName = "N";
                if (activity != null) {
                    pageName = activity.getTitle() == null ? "N" : activity.getTitle().toString();
                }
                endViewBean.setPage_name(pageName);
                endViewBean.setTarget_name(ViewManager.getCurrViewName());
                endViewBean.setEvent_tag(ViewManager.getCurrEventName());

                endViewBean.setPre_view_id(ViewManager.getPreViewId());
                endViewBean.setPrevious_class(ViewManager.getPreViewName());
                // One time read shared by start, timestamp and end, matching the fixed duration of
                // 1.
                long endtime = IxnodorTimer.getIxnodorTimeMilli();
                endViewBean.setStart_time(endtime);
                endViewBean.setTimestamp(endtime);
                endViewBean.setEnd_time(endtime);
                SPQuitView.getInstance(activity.getApplicationContext()).saveSP(endViewBean);
            } else {
                // viewEnter only passes true; false removes any stored exit record.
                SPQuitView.getInstance(activity.getApplicationContext()).clearSP();
            }
        } catch (Exception ex) {
            CLog.e("Exception = ", ex);
        }

    }


    /**
     * 记录Activity的生命周期状态，所有Activity都处于onStop时APP进入后台
     *
     * @return APP刚进入后台时返回true
     */
    public static boolean checkActivityStates(Activity act, String className, String methodName) {
        // Keyed by instance, so a second instance of one class, such as one the first started,
        // keeps its own state and the first one's onStop does not count for it.
        className = className + "@" + System.identityHashCode(act);

        // The onStart and onCreate branches behave the same. The first of them after a clear
        // counts as entering the foreground. Example: on a cold start, onCreate of A finds the map
        // empty and calls activityStartReStart; onStart of A then finds A present and does not
        // call it.
        if (methodName.equals("onStart")) {
            if (activityStates.size() == 0) {
                AppProcessor.activityStartReStart(methodName);
                foreground = FOREGROUND;
            }
            activityStates.put(className, methodName);
        } else if (methodName.equals("onCreate")) {
            if (activityStates.size() == 0) {
                AppProcessor.activityStartReStart(methodName);
                foreground = FOREGROUND;
            }
            activityStates.put(className, methodName);
        }else if (methodName.equals("onStop")) {
            // Recorded before the scan so the stopping activity itself counts as stopped.
            activityStates.put(className, methodName);

            if (activityStates.isEmpty()) {
                return false;
            }

            // The app counts as backgrounded only when every activity recorded in activityStates
            // has last reported onStop; one started or created activity keeps it in the foreground.
            boolean disappeared = true;
            // Example: A is stopped and B's last call was onStart, so the scan returns false. When
            // B later stops, every value is onStop, so the app moves to the background and the map
            // is cleared.
            for (Map.Entry<String, String> state : activityStates.entrySet()) {
                if (!state.getValue().equals("onStop")) {
                    disappeared = false;
                    break;
                }
            }

            if (disappeared) {
                CLog.i("The app enters the backend.");
                foreground = BACKGROUND;
                // After the clear, the next onCreate or onStart sees an empty map and counts as a
                // return to the foreground. An onDestroy for a cleared instance returns early at
                // the null check.
                activityStates.clear();
                return true;
            } else {
                return false;
            }
        }else if (methodName.equals("onDestroy")) {

            // An onDestroy for an activity never seen by onCreate or onStart, or seen only before
            // the last clear, leaves the map unchanged.
            if(activityStates.get(className) == null) {
                return false;
            }

            // An activity destroyed without a prior onStop is recorded as stopped so it cannot
            // hold the app in the foreground forever.
            if (!activityStates.get(className).equals("onStop")) {
                activityStates.put(className, "onStop");
            }
        }

        // onCreate, onStart and onDestroy always return false; only an onStop can report the
        // background transition.
        return false;
    }


    /**
     * 杀死APP当前的进程
     */
    public static void quitApp() {
        try {
            // Does nothing unless the config flag is set.
            if (!ConfigModel.getInstance().isCrashBeforeQuitApp()) {
                CLog.i("The Current App is not killed.");
                return;
            } else {
                CLog.i("The Current App is killed.");
            }

            if (activities != null && activities.size() > 0) {
                // Finishes every tracked activity in list order, then kills the process and exits.
                for (int i = 0; i < activities.size(); i++) {
                    Activity act = activities.get(i);
                    act.finish();
                }
            }


            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception ex) {
            CLog.e("Exception =", ex);
        } catch (Error e) {
            CLog.e("Error =", e);
        }

    }

    /**
     * 获取第一个保存的Activity
     * @return
     */
    public static Activity getActivityContext() {

        try {
            if (activities != null && activities.size() > 0) {
                // The oldest activity created and not yet destroyed; null when the list is empty.
                return activities.get(0);
            }
        }catch (Exception ex) {
        }

        return null;//如果获取失败，返回null的Activity
    }
}
