/*
 * Feeds Android activity lifecycle events into view and app tracking: created and started record
 * the activity's class name as the current view, created and resumed also report to AppProcessor,
 * and resumed marks the end of app launch. Created, started, resumed, stopped and destroyed each
 * pass a stage label to ViewProcessor.viewEnter, but only while ConfigModel reports view
 * collection on. That check is made afresh for every event, so a config change takes effect at the
 * next callback.
 */
package com.ixnodor.agent.app.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.app.AppProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.mobile.view.ViewProcessor;

/**
 * Forwards activity lifecycle events to view tracking, which runs only while ConfigModel reports
 * the view collection type as enabled.
 */
public class CWActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public CWActivityLifecycleCallbacks() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        CLog.i("%s onActivityCreated", activity.getClass().getName());
        ViewManager.setCurrViewName(activity.getClass().getName());
        AppProcessor.activityCreateStart(activity.getClass().getName());

        if (ConfigModel.getInstance().isCollect(CollectionType.VIEW_TYPE)) {
            ViewProcessor.viewEnter(activity, "onCreate");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        CLog.i("%s onActivityStarted", activity.getClass().getName());
        ViewManager.setCurrViewName(activity.getClass().getName());

        if (ConfigModel.getInstance().isCollect(CollectionType.VIEW_TYPE)) {
            ViewProcessor.viewEnter(activity, "onStart");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        CLog.i("%s onActivityResumed", activity.getClass().getName());

        // Runs on every resume of any activity, not only the first resume after launch.
        ViewManager.setAppLaunchEnd();
        AppProcessor.activityResumeStart(activity.getClass().getName());
        if (ConfigModel.getInstance().isCollect(CollectionType.VIEW_TYPE)) {
            ViewProcessor.viewEnter(activity, "onResume");
        }
    }

    /**
     * Pause and save-state events are not tracked; only stop and destroy report the activity
     * leaving.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        CLog.i("%s onActivityStopped", activity.getClass().getName());
        if (ConfigModel.getInstance().isCollect(CollectionType.VIEW_TYPE)) {
            ViewProcessor.viewEnter(activity, "onStop");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Unlike the other tracked events, destroy writes no log line.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {

        if (ConfigModel.getInstance().isCollect(CollectionType.VIEW_TYPE)) {
            ViewProcessor.viewEnter(activity, "onDestroy");
        }
    }

}
