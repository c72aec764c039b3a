package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixnodor.agent.app.mobile.http.okhttp2.Okhttp2Processor;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

/** OkHttp 2 calls as woven code makes them: Okhttp2Processor.newCall in place of newCall. */
public class OkHttp2Test extends AppTestBase {

    @Test
    public void callsGiveRequestRows() throws Exception {
        LocalServer server = new LocalServer();
        OkHttpClient client = new OkHttpClient();

        assertEquals("ok", Okhttp2Processor.newCall(client, new Request.Builder().url(server.url("/ok")).build()).execute().body().string());

        AtomicReference<String> failedBody = new AtomicReference<>();
        CountDownLatch answered = new CountDownLatch(1);
        Okhttp2Processor.newCall(client, new Request.Builder().url(server.url("/fail")).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                answered.countDown();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                failedBody.set(response.body().string());
                answered.countDown();
            }
        });
        answered.await();
        assertEquals("failed", failedBody.get());

        // cancelling the watched call cancels the real one
        Call canceled = Okhttp2Processor.newCall(client, new Request.Builder().url(server.url("/canceled")).build());
        canceled.cancel();
        try {
            canceled.execute();
            fail("a canceled call ran");
        } catch (IOException expected) {
        }

        JSONObject row = OkHttp3Test.request("/ok");
        assertEquals(200, row.getInt("http_code"));
        assertEquals("127.0.0.1", row.getString("server_ip"));
        assertEquals(2, row.getLong("receive"));
        JSONObject failed = OkHttp3Test.request("/fail");
        assertEquals(500, failed.getInt("http_code"));
        assertEquals("failed", failed.getString("resb"));
    }
}
