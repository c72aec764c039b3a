package com.melsarel.appb9mega1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixnodor.agent.app.CWSDK;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import collector.CollectorServer;

/**
 * The app's start (README): Robolectric has created MyApplication from the manifest and the SDK has
 * started against the collector stand-in. A framework Activity stands for the app's screen and goes
 * through create, start, resume and stop; the workers then run for some seconds, and the SDK's log
 * and what the collector received are printed.
 */
public class AppRun extends AppTestBase {

    @BeforeClass
    public static void answerSettingsAtOnce() {
        collector.releaseSettings();
    }

    @Test
    public void run() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create().start().resume();
        // as the app's screen would once a user signs in
        CWSDK.setUserInfo("demo-user");
        waitFor(() -> false, 3000);
        screen.pause().stop();
        waitFor(() -> false, Long.getLong("app.seconds", 12) * 1000);

        System.out.println("==== SDK log ====");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.contains("IXNODOR")) {
                System.out.println(item.msg + (item.throwable == null ? "" : " " + item.throwable));
            }
        }
        System.out.println("==== collector received ====");
        for (CollectorServer.Received r : collector.received("")) {
            System.out.println(r.path + " " + r.body);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
