package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.mobile.h5.CalledByWebview17;

import org.json.JSONObject;
import org.junit.Test;

/** The jsinterface bridge, called with the JSON the injected script sends. */
public class BridgeTest extends AppTestBase {

    @Test
    public void pageReportsGiveEventAjaxAndWebviewRows() throws Exception {
        CalledByWebview17 bridge = new CalledByWebview17();
        String first = bridge.getPageId(1);
        assertEquals(first, bridge.getPageId(0));
        String page = new CalledByWebview17().getPageId(1);
        assertNotEquals(first, page);
        assertEquals(page, bridge.getPageId(0));

        bridge.send("{\"id\":0,\"type\":\"onclick\",\"host\":\"shop.melsarel.com\",\"payload\":{\"linkText\":\"Buy now\","
                + "\"linkUrl\":\"https://shop.melsarel.com/buy\",\"url\":\"https://shop.melsarel.com/\",\"page_id\":\"" + page + "\"}}");
        bridge.ajaxsend("{\"type\":\"ixnodor_monitor_ajax\",\"payload\":{\"url\":\"https://shop.melsarel.com/\",\"page_id\":\"" + page + "\","
                + "\"domain\":\"shop.melsarel.com\",\"port\":\"443\",\"uri\":\"/\",\"events\":["
                + "{\"eve_type\":\"ajax\",\"req_url\":\"/api/cart\",\"req_metnod\":\"get\",\"rep_code\":200,\"res_time\":35,\"is_err\":0},"
                + "{\"eve_type\":\"ajax\",\"req_url\":\"/api/pay\",\"req_metnod\":\"post\",\"rep_code\":502,\"res_time\":80,\"is_err\":1}]}}");
        bridge.ressend("{\"type\":\"ixnodor_monitor\",\"payload\":{\"url\":\"https://shop.melsarel.com/\",\"page_id\":\"" + page + "\","
                + "\"domain\":\"shop.melsarel.com\",\"port\":\"443\",\"uri\":\"/\",\"enterTime\":1700000000000,"
                + "\"navigationTiming\":{\"loadEventEnd\":420},\"resourceTiming\":[{\"name\":\"https://shop.melsarel.com/app.js\","
                + "\"entryType\":\"resource\",\"initiatorType\":\"script\",\"duration\":12.5,\"startTime\":3}],\"error_list\":[]}}");
        bridge.errsend("{\"type\":\"ixnodor_monitor\",\"payload\":{\"url\":\"https://shop.melsarel.com/\",\"page_id\":\"" + page + "\","
                + "\"domain\":\"shop.melsarel.com\",\"port\":\"443\",\"uri\":\"/\",\"navigationTiming\":{},\"resourceTiming\":[],"
                + "\"error_list\":[{\"msg\":\"x is not defined\",\"line\":7}]}}");

        assertTrue(rows("event_infos", "\"action_title\":\"Buy now\"", 10000).stream()
                .anyMatch(r -> r.contains("\"action_title\":\"Buy now\"") && r.contains("\"page_id\":\"" + page + "\"")));
        assertTrue(rows("ajax_infos", "/api/pay", 10000).stream().anyMatch(r -> r.contains("\"rep_code\":502")));
        assertTrue(rows("ajax_infos", "/api/cart", 10000).stream().anyMatch(r -> r.contains("\"req_method\":\"get\"")));
        JSONObject timing = new JSONObject(rows("webview_infos", "app.js", 10000).stream()
                .filter(r -> r.contains("app.js")).findFirst().get());
        assertEquals(420, timing.getJSONObject("navigation_timing").getInt("loadEventEnd"));
        assertEquals(12, timing.getJSONArray("resource_timing").getJSONObject(0).getInt("dur"));
        JSONObject errors = new JSONObject(rows("webview_infos", "x is not defined", 10000).stream()
                .filter(r -> r.contains("x is not defined")).findFirst().get());
        // the page's timing and entry time stay with its later reports
        assertEquals(420, errors.getJSONObject("navigation_timing").getInt("loadEventEnd"));
        assertEquals(1700000000000L, errors.getLong("enter_time"));
    }
}
