package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.CWSDK;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class UserInfoTest extends AppTestBase {

    @Test
    public void userInfoIsSentAndMarksRecords() throws Exception {
        CWSDK.setUserInfo("user-7", Collections.singletonMap("level", "gold"));
        JSONObject sent = new JSONObject(collector.await("/api/v2/mobile/sdk/user_info", 15000).get(0).body);
        assertEquals("YOUR_APP_KEY", sent.getString("app_key"));
        assertEquals("user-7", sent.getJSONObject("user_info").getString("cwsa_user_id"));
        assertEquals("gold", sent.getJSONObject("user_info").getString("level"));

        CWSDK.setCustomEvent("onPay", "pay");
        assertTrue(rows("event_infos", "\"vip_id\":\"user-7\"", 10000).stream().anyMatch(r -> r.contains("\"vip_id\":\"user-7\"")));
    }
}
