package com.melsarel.appb9mega1;

import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.os.Process;

import com.ixnodor.agent.app.CWSDK;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Config(shadows = AnrTest.SystemAnrReport.class)
public class AnrTest extends AppTestBase {

    /** The system's report of this process as not responding, as Android gives it after an ANR. */
    @Implements(ActivityManager.class)
    public static class SystemAnrReport extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState() {
            ActivityManager.ProcessErrorStateInfo info = new ActivityManager.ProcessErrorStateInfo();
            info.pid = Process.myPid();
            info.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
            info.shortMsg = "ANR in com.melsarel.appb9mega1 (Input dispatching timed out)";
            info.longMsg = "ANR in com.melsarel.appb9mega1\nReason: Input dispatching timed out";
            return Collections.singletonList(info);
        }
    }

    @Test
    public void blockedMainThreadGivesAnrRow() throws Exception {
        // the callback's default: no extra data
        CWSDK.setAnrHandleCallback(new CWSDK.AnrHandleCallback() {
        });
        // the main thread (this one) takes no message for 6 s
        Thread.sleep(6000);
        assertTrue(rows("anr_infos", "Input dispatching timed out", 10000).stream()
                .anyMatch(r -> r.contains("\"extra_info\":{}")));
    }
}
