package com.melsarel.appb9mega1;

import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.CWSDK;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class EncryptedUploadTest extends AppTestBase {

    @BeforeClass
    public static void encrypted() {
        CWSDK.getConfigOption().setEncrypted(true);
    }

    @Test
    public void encryptedUploadIsDecodedByCollector() throws Exception {
        String rumData = collector.await("/api/v2/mobile/sdk/encryption", 15000).get(0).body;
        assertTrue(new JSONObject(rumData).getJSONArray("event_infos").toString().contains("\"event_type\":\"Startup\""));
    }
}
