package com.melsarel.appb9mega1;

import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.CWSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void appStartsSdkAndQueuesStartupEvent() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(CWSDK.isSdkInited());
        assertTrue(rows("event_infos", "\"Startup\"", 10000).stream().anyMatch(r -> r.contains("StartupPage")));
    }
}
