package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.http.okhttp3.Okhttp3Processor;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;
import org.junit.Test;

public class HeaderTest extends AppTestBase {

    @Test
    public void whiteListedDomainsGetRequestInfoAndTraceIsReadBack() throws Exception {
        LocalServer server = new LocalServer();
        OkHttpClient client = new OkHttpClient();

        Okhttp3Processor.newCall(client, new Request.Builder().url(server.url("/ok")).build()).execute().close();
        assertNull(server.lastRequestInfo);

        // the settings' white list
        HashMap<String, String> white = new HashMap<>();
        white.put("127.0.0.1", "127.0.0.1");
        ConfigModel.getInstance().setHttpDomainMap(white);
        ConfigModel.getInstance().setAddHttpHeader(true);
        Okhttp3Processor.newCall(client, new Request.Builder().url(server.url("/ok?traced")).build()).execute().close();
        assertTrue(server.lastRequestInfo.startsWith("YOUR_APP_KEY:"));

        JSONObject row = OkHttp3Test.request("/ok?traced");
        assertEquals(1, row.getInt("request_trace"));
        assertEquals(server.lastRequestInfo, row.getString("ixnodor_request_info"));
    }
}
