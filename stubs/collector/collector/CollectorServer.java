/*
 * Stand-in for the monitoring collector server, which is not to be had: a small HTTPS server on this
 * machine that answers the SDK's settings, timestamp, CDN list and JS code requests from the files
 * beside it, and accepts data uploads and user info. Uploads are un-gzipped, decrypted when they
 * come to an encrypted path, and their rumData is kept and printed. It stands in for the licence
 * server too: every settings answer carries "license_expired": 1.
 */
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class CollectorServer {

    /** A request as the collector decoded it. */
    public static class Received {
        public final String path;
        public final String body;

        Received(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private static CollectorServer instance;

    private final Path dir = Paths.get(System.getProperty("collector.dir", "stubs/collector"));
    private final JSONObject settings;
    private final List<Received> received = new ArrayList<>();
    private final HttpsServer server;
    private volatile CountDownLatch settingsGate = new CountDownLatch(0);

    /** Starts the collector once a process on the port given by collector.port (443). */
    public static synchronized CollectorServer start() throws Exception {
        if (instance == null) {
            instance = new CollectorServer(Integer.getInteger("collector.port", 443));
        }
        return instance;
    }

    private CollectorServer(int port) throws Exception {
        settings = new JSONObject(read("settings.json"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = System.getProperty("collector.storepass").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("collector.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        log("listening on port " + port);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String answer;
        try {
            byte[] body = readAll(ex.getRequestBody());
            if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            String text = new String(body, StandardCharsets.UTF_8);
            if (path.endsWith("/sdk/encryption") || path.endsWith("/sdk/setting")) {
                text = decrypt(text);
            }
            if (path.endsWith("/setting")) {
                settingsGate.await();
                JSONObject data = new JSONObject(settings.getJSONObject("settings").toString());
                data.put("license_expired", 1);
                answer = new JSONObject().put("code", 1000).put("data", data).toString();
            } else if (path.endsWith("/timestamp")) {
                answer = String.valueOf(System.currentTimeMillis());
            } else if (path.endsWith("/cdn_provider")) {
                answer = "{\"code\":1000,\"data\":" + settings.getJSONArray("cdn") + "}";
            } else if (path.endsWith(".js")) {
                answer = read("Event4Android.js");
            } else if (path.endsWith("/sdk") || path.endsWith("/sdk/encryption")) {
                int at = text.indexOf("rumData=");
                if (!text.startsWith("type=android&") || at < 0) {
                    throw new IllegalArgumentException("not an upload: " + text);
                }
                text = text.substring(at + "rumData=".length());
                new JSONObject(text);
                answer = "{\"code\":1000}";
            } else if (path.endsWith("/user_info")) {
                new JSONObject(text);
                answer = "{\"code\":1000}";
            } else {
                reply(ex, 404, "{\"code\":404}");
                return;
            }
            synchronized (received) {
                received.add(new Received(path, text));
                received.notifyAll();
            }
            log(ex.getRequestMethod() + " " + path + (text.isEmpty() ? "" : " " + text));
            reply(ex, 200, answer);
        } catch (Exception e) {
            log(ex.getRequestMethod() + " " + path + " refused: " + e);
            reply(ex, 400, "{\"code\":400}");
        }
    }

    /** Base64(IV + AES/CBC cipher text) under the MD5 of the app key. */
    private String decrypt(String text) throws Exception {
        byte[] all = Base64.getDecoder().decode(text.trim());
        byte[] key = MessageDigest.getInstance("MD5").digest(settings.getString("app_key").getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(all, 16)));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void log(String line) {
        System.out.println("[collector] " + line);
    }

    /** Settings requests wait for releaseSettings, so the app runs as before any settings answer. */
    public void holdSettings() {
        settingsGate = new CountDownLatch(1);
    }

    public void releaseSettings() {
        settingsGate.countDown();
    }

    /** What came to paths ending with the given suffix, oldest first. */
    public List<Received> received(String pathSuffix) {
        List<Received> out = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.endsWith(pathSuffix)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    /** Waits up to timeoutMs for something to come to a path ending with the suffix. */
    public List<Received> await(String pathSuffix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (received(pathSuffix).isEmpty() && System.currentTimeMillis() < end) {
                received.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        return received(pathSuffix);
    }
}
