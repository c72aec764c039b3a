package com.melsarel.appb9mega1;

import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.CWSDK;

import org.junit.Test;

public class CustomEventTest extends AppTestBase {

    @Test
    public void bothCustomEventFormsAreQueued() throws Exception {
        CWSDK.setCustomEvent("onPay", "pay");
        CWSDK.setCustomEvent("onShare", "share", "ShareScreen");
        // no title: tagged with the event's name, as "N" is
        CWSDK.setCustomEvent("onOpen", null);
        assertTrue(rows("event_infos", "\"action_name\":\"onPay\"", 10000).stream().anyMatch(r -> r.contains("\"event_tag\":\"pay\"")));
        assertTrue(rows("event_infos", "\"target_name\":\"ShareScreen\"", 10000).stream().anyMatch(r -> r.contains("\"action_name\":\"onShare\"")));
        assertTrue(rows("event_infos", "\"action_name\":\"onOpen\"", 10000).stream().anyMatch(r -> r.contains("\"event_tag\":\"onOpen\"")));
    }
}
