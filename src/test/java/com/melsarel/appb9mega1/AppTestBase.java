package com.melsarel.appb9mega1;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.ixnodor.agent.app.db.DBManager;
import com.ixnodor.agent.app.db.MEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import collector.CollectorServer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric creates MyApplication from the manifest before each test, and the SDK starts once a
 * JVM (one test class a JVM), against the collector stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static CollectorServer collector;

    @BeforeClass
    public static void startCollector() throws Exception {
        collector = CollectorServer.start();
    }

    /** The simulated device reports 512 MB of free memory (Robolectric's default is none). */
    @Before
    public void device() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = 512L * 1024 * 1024;
        mi.totalMem = 2048L * 1024 * 1024;
        shadowOf(am).setMemoryInfo(mi);
    }

    /** Runs the main looper while waiting up to timeoutMs for the condition. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.call();
    }

    /** The queued rows of one type (events table), waiting up to timeoutMs for one that contains text. */
    public static List<String> rows(final String type, final String text, long timeoutMs) throws Exception {
        final List<String> found = new ArrayList<>();
        waitFor(() -> {
            found.clear();
            for (MEvent e : DBManager.getEvents(1000)) {
                if (e.getType().equals(type)) {
                    found.add(e.getEvent());
                }
            }
            return found.stream().anyMatch(r -> r.contains(text));
        }, timeoutMs);
        return found;
    }
}
