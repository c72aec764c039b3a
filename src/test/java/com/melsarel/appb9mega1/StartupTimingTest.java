package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartupTimingTest extends AppTestBase {

    @Test
    public void firstLaunchThenHotStartAreTimed() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create().start().resume();
        assertTrue(rows("startup_infos", "\"start_type\":1", 10000).stream().anyMatch(r -> r.contains("\"start_type\":1")));
        // later launches read the stored count and are no longer first launches
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("com.ixnodor.sdk.mobile.sdk_config_startup", 0)
                .getInt("com.ixnodor.sdk.mobile.sdk_config_startup_first", 0));

        screen.pause().stop();
        screen.restart().resume();
        assertTrue(rows("startup_infos", "\"start_type\":3", 10000).stream().anyMatch(r -> r.contains("\"start_type\":3")));
    }
}
