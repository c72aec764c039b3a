package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnodor.agent.app.mobile.http.okhttp2.Okhttp2Processor;
import com.ixnodor.agent.app.mobile.http.okhttp3.Okhttp3Processor;
import com.ixnodor.agent.app.mobile.http.urlconnection.HttpsUrlConnectionDelegate;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

/** OkUrlFactory.open as woven code calls it, over http (local server) and https (the collector stand-in). */
public class UrlConnectionTest extends AppTestBase {

    private static String read(HttpURLConnection conn) throws Exception {
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void openedConnectionsAreRecorded() throws Exception {
        LocalServer server = new LocalServer();
        com.squareup.okhttp.OkUrlFactory okhttp2 = new com.squareup.okhttp.OkUrlFactory(new com.squareup.okhttp.OkHttpClient());
        okhttp3.OkUrlFactory okhttp3 = new okhttp3.OkUrlFactory(new okhttp3.OkHttpClient());

        HttpURLConnection plain = Okhttp2Processor.open(okhttp2, new URL(server.url("/ok")));
        assertEquals("ok", read(plain));

        HttpURLConnection secure = Okhttp2Processor.open(okhttp2, new URL("https://apm-int.ixnodor.com/api/v2/mobile/timestamp"));
        assertTrue(secure instanceof HttpsUrlConnectionDelegate);
        assertTrue(Long.parseLong(read(secure)) > 0);

        HttpURLConnection posted = Okhttp3Processor.open(okhttp3, new URL(server.url("/ok3")));
        posted.setRequestMethod("POST");
        posted.setDoOutput(true);
        try (OutputStream out = posted.getOutputStream()) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(500, posted.getResponseCode());
        posted.disconnect();

        JSONObject row = OkHttp3Test.request("/ok");
        assertEquals(200, row.getInt("http_code"));
        assertEquals("127.0.0.1", row.getString("server_ip"));
        assertEquals(2, row.getLong("receive"));
        assertEquals(200, OkHttp3Test.request("/api/v2/mobile/timestamp").getInt("http_code"));
        JSONObject post = OkHttp3Test.request("/ok3");
        assertEquals("POST", post.getString("http_method"));
        assertEquals(5, post.getLong("send"));
        assertEquals(500, post.getInt("http_code"));
        assertEquals("http", post.getString("error_type"));
    }
}
