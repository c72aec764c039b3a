package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.view.ViewProcessor;
import com.ixnodor.agent.app.util.FpsMonitor;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class ViewTest extends AppTestBase {

    @Test
    public void activityLifecycleGivesViewRowsWithFps() throws Exception {
        // FPS on, as stored settings turn it on and the SDK's start then runs the monitor
        ConfigModel.getInstance().setOpenFps(true);
        FpsMonitor.fpsStart();

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create().start().resume();
        // 2.5 s of the screen's clock, a frame at a time
        for (int frame = 0; frame < 160; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        screen.pause().stop();

        String shown = rows("view_infos", "\"view_event\":\"onCreate\"", 10000).stream()
                .filter(r -> r.contains("\"view_event\":\"onCreate\"")).findFirst().get();
        JSONObject view = new JSONObject(shown);
        assertTrue(view.getLong("duration") > 0);
        assertTrue(view.has("view_fps"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("FPS Callback fps")));
        assertTrue(rows("view_infos", "\"view_event\":\"onStop\"", 10000).stream().anyMatch(r -> r.contains("\"view_event\":\"onStop\"")));

        // a screen that started another of its class: its stop leaves the app in the foreground
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start().resume();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start().resume();
        first.pause().stop();
        assertEquals(1, ViewProcessor.getForeground());
        second.pause().stop();
        assertEquals(0, ViewProcessor.getForeground());
    }
}
