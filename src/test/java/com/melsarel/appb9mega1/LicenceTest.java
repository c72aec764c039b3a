package com.melsarel.appb9mega1;

import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.db.DBManager;

import org.junit.BeforeClass;
import org.junit.Test;

/** The collector answers every settings request with an expired licence. */
public class LicenceTest extends AppTestBase {

    @BeforeClass
    public static void answerSettingsAtOnce() {
        collector.releaseSettings();
    }

    @Test
    public void expiredLicenceStopsSendingAndDropsQueue() throws Exception {
        assertTrue(waitFor(() -> ConfigModel.getInstance().isSdkExpired(), 10000));
        assertTrue(rows("event_infos", "Startup", 10000).size() > 0);
        // the data worker's first cycle drops the queue instead of sending it
        assertTrue(waitFor(() -> DBManager.getEventsCount() == 0, 10000));
        Thread.sleep(1000);
        assertTrue(collector.received("/api/v2/mobile/sdk").isEmpty());
    }
}
