package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.http.okhttp3.Okhttp3Processor;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.Test;

/** OkHttp 3 calls as woven code makes them: Okhttp3Processor.newCall in place of newCall. */
public class OkHttp3Test extends AppTestBase {

    @Test
    public void callsGiveRequestRows() throws Exception {
        LocalServer server = new LocalServer();
        OkHttpClient client = new OkHttpClient();

        Response ok = Okhttp3Processor.newCall(client, new Request.Builder().url(server.url("/ok")).build()).execute();
        assertEquals("ok", ok.body().string());

        AtomicReference<String> failedBody = new AtomicReference<>();
        CountDownLatch answered = new CountDownLatch(1);
        Okhttp3Processor.newCall((Call.Factory) client, new Request.Builder().url(server.url("/fail")).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answered.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                failedBody.set(response.body().string());
                answered.countDown();
            }
        });
        answered.await();
        assertEquals("failed", failedBody.get());

        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        try {
            Okhttp3Processor.newCall(client, new Request.Builder().url("http://127.0.0.1:" + closed + "/").build()).execute();
        } catch (IOException expected) {
        }

        JSONObject row = request("/ok");
        assertEquals("GET", row.getString("http_method"));
        assertEquals(200, row.getInt("http_code"));
        assertEquals("127.0.0.1", row.getString("server_ip"));
        assertEquals("text/plain", row.getString("content_type"));
        assertEquals(2, row.getLong("receive"));
        JSONObject failed = request("/fail");
        assertEquals("http", failed.getString("error_type"));
        assertEquals("failed", failed.getString("resb"));
        JSONObject refused = request(":" + closed + "/");
        assertEquals("network", refused.getString("error_type"));
        assertEquals("ConnectException", refused.getString("error_code"));

        // collection off, or a domain outside the assign list: the plain call
        ConfigModel.getInstance().setOpenHttp(false);
        assertFalse(Okhttp3Processor.newCall(client, new Request.Builder().url(server.url("/ok")).build()).getClass().getName().contains("Ixnodor"));
        ConfigModel.getInstance().setOpenHttp(true);
        java.util.HashMap<String, String> assign = new java.util.HashMap<>();
        assign.put("api.melsarel.com", "api.melsarel.com");
        ConfigModel.getInstance().setHttpAssignDomainMap(assign);
        assertFalse(Okhttp3Processor.newCall(client, new Request.Builder().url(server.url("/ok")).build()).getClass().getName().contains("Ixnodor"));

        // an https connection that is watched is still an https connection
        assertTrue(Okhttp3Processor.open(new OkUrlFactory(client), new URL("https://api.melsarel.com/")) instanceof HttpsURLConnection);
    }

    /** The request row whose url ends with the given text. */
    static JSONObject request(String urlEnd) throws Exception {
        String mark = urlEnd + "\",";
        String row = rows("request_infos", mark, 30000).stream().filter(r -> r.contains(mark)).findFirst().orElse(null);
        assertTrue("no request row for " + urlEnd, row != null);
        return new JSONObject(row);
    }
}
