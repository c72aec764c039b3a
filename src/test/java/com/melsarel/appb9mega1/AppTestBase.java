package com.melsarel.appb9mega1;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.ixnodor.agent.app.db.DBManager;
import com.ixnodor.agent.app.db.MEvent;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import collector.CollectorServer;
import org.json.JSONArray;
import org.minidns.DnsClient;
import org.minidns.dnsserverlookup.AbstractDnsServerLookupMechanism;
import org.minidns.hla.DnssecResolverApi;
import org.minidns.iterative.ReliableDnsClient;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Robolectric creates MyApplication from the manifest before each test, and the SDK starts once a
 * JVM (one test class a JVM), against the collector stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static CollectorServer collector;

    /**
     * Tests run before any settings answer, that is before the licence check answers, unless a
     * test releases it.
     */
    @BeforeClass
    public static void startCollector() throws Exception {
        collector = CollectorServer.start();
        collector.holdSettings();
        // CDN detection's DNS client asks only a DNS server on this machine (there is none)
        DnsClient.addDnsServerLookupMechanism(new AbstractDnsServerLookupMechanism("this machine", Integer.MIN_VALUE) {
            @Override
            public boolean isAvailable() {
                return true;
            }

            @Override
            public List<String> getDnsServerAddresses() {
                return Collections.singletonList(InetAddress.getLoopbackAddress().getHostAddress());
            }
        });
        DnssecResolverApi.INSTANCE.getDnssecClient().setMode(ReliableDnsClient.Mode.recursiveOnly);
        DnssecResolverApi.INSTANCE.getDnssecClient().setUseHardcodedDnsServers(false);
    }

    @AfterClass
    public static void answerSettings() {
        collector.releaseSettings();
    }

    /**
     * The simulated device reports 512 MB of free memory (Robolectric's default is none), and its
     * display draws frames as the main looper's clock advances, not at once.
     */
    @Before
    public void device() {
        ShadowChoreographer.setPaused(true);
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

    /**
     * The rows of one type that are queued (events table) or were uploaded to the collector, waiting
     * up to timeoutMs for one that contains text.
     */
    public static List<String> rows(final String type, final String text, long timeoutMs) throws Exception {
        final List<String> found = new ArrayList<>();
        waitFor(() -> {
            found.clear();
            for (MEvent e : DBManager.getEvents(1000)) {
                if (e.getType().equals(type)) {
                    found.add(e.getEvent());
                }
            }
            for (CollectorServer.Received upload : collector.received("/sdk")) {
                JSONArray uploaded = new JSONObject(upload.body).optJSONArray(type);
                for (int i = 0; uploaded != null && i < uploaded.length(); i++) {
                    found.add(uploaded.getJSONObject(i).toString().replace("\\/", "/"));
                }
            }
            return found.stream().anyMatch(r -> r.contains(text));
        }, timeoutMs);
        return found;
    }
}
