package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.db.DBManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The upload as it runs before any settings answer, that is before the licence check answers. */
public class UploadTest extends AppTestBase {

    @BeforeClass
    public static void beforeSettingsAnswer() {
        collector.holdSettings();
    }

    @AfterClass
    public static void answerSettings() {
        collector.releaseSettings();
    }

    @Test
    public void queuedRowsAreUploaded() throws Exception {
        String rumData = collector.await("/api/v2/mobile/sdk", 15000).get(0).body;
        JSONObject upload = new JSONObject(rumData);
        assertEquals("YOUR_APP_KEY", upload.getJSONObject("basic_infos").getString("app_key"));
        assertTrue(upload.getJSONArray("event_infos").toString().contains("\"event_type\":\"Startup\""));
        // sent rows leave the queue
        assertTrue(waitFor(() -> DBManager.getEventsCount() == 0, 5000));
    }
}
