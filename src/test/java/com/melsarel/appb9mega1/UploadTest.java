package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.db.DBManager;

import org.json.JSONObject;
import org.junit.Test;

public class UploadTest extends AppTestBase {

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
