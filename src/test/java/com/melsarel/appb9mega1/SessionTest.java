package com.melsarel.appb9mega1;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ixnodor.agent.app.config.SPQuitSession;
import com.ixnodor.agent.app.config.SPQuitView;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewProcessor;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SessionTest extends AppTestBase {

    @Test
    public void quitSessionAndViewAreSavedOnBackgroundAndSentAtNextStart() throws Exception {
        String id = SessionProcessor.getInstance().getSessionId();
        assertTrue(rows("session_infos", id, 10000).stream().anyMatch(r -> r.contains("\"et\":0")));

        Robolectric.buildActivity(Activity.class).create().start().resume().pause().stop();
        Application app = RuntimeEnvironment.getApplication();

        // the next start: a new process reads the saved quit data afresh and sends it first
        for (Class<?> saved : new Class<?>[]{SPQuitSession.class, SPQuitView.class}) {
            Field instance = saved.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        assertTrue(SPQuitSession.getInstance(app).getEndSessionData().contains(id));
        SessionProcessor.getInstance().initSendQuitSessionData(app);
        ViewProcessor.initSendQuitViewData(app);
        assertTrue(rows("session_infos", "\"duration\"", 1000).stream().anyMatch(r -> r.contains(id) && !r.contains("\"et\":0")));
        assertTrue(rows("view_infos", "\"view_event\":\"onDestroy\"", 1000).size() > 0);

        // the device clock a minute ahead of the server's, synced before a new process's session
        Field diff = IxnodorTimer.class.getDeclaredField("diff");
        diff.setAccessible(true);
        ((AtomicLong) diff.get(null)).set(60000);
        IxnodorTimer.setSyncedFlag(true);
        Field instance = SessionProcessor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SessionProcessor.isInit = false;
        try {
            long before = System.currentTimeMillis();
            long start = SessionProcessor.getInstance().getSessionStartTime();
            assertTrue(start >= before - 60000 && start <= System.currentTimeMillis() - 60000);
            String newId = SessionProcessor.getInstance().getSessionId();
            SessionProcessor.getInstance().finishSession(false);
            String endMark = newId + "\",\"st\":0,";
            String ended = rows("session_infos", endMark, 10000).stream().filter(r -> r.contains(endMark)).findFirst().get();
            assertTrue(ended, new JSONObject(ended).getLong("duration") < 60000);
        } finally {
            ((AtomicLong) diff.get(null)).set(0);
            IxnodorTimer.setSyncedFlag(false);
        }
    }
}
