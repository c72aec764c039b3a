package com.melsarel.appb9mega1;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP server on 127.0.0.1 for the HTTP and H5 hooks: /ok answers 200 "ok" (and the trace header
 * to a request that carries the request-info header), a .js path the page's own script (gzipped when
 * the path has "gz"), anything else 500 "failed".
 */
class LocalServer {
    static final String PAGE_SCRIPT = "var page = 1;";
    final HttpServer server;
    volatile String lastRequestInfo;

    LocalServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
        server.createContext("/", ex -> {
            lastRequestInfo = ex.getRequestHeaders().getFirst("IXNODOR_REQUEST_INFO");
            if (lastRequestInfo != null) {
                ex.getResponseHeaders().add("IXNODOR_TRACE", "true");
            }
            String path = ex.getRequestURI().getPath();
            if (path.endsWith(".js")) {
                byte[] script = PAGE_SCRIPT.getBytes(StandardCharsets.UTF_8);
                if (path.contains("gz")) {
                    java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
                    try (java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(zipped)) {
                        gz.write(script);
                    }
                    script = zipped.toByteArray();
                    ex.getResponseHeaders().add("Content-Encoding", "gzip");
                }
                ex.getResponseHeaders().add("Content-Type", "application/javascript; charset=utf-8");
                ex.sendResponseHeaders(200, script.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(script);
                }
                return;
            }
            boolean ok = path.equals("/ok");
            byte[] body = (ok ? "ok" : "failed").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/plain");
            ex.sendResponseHeaders(ok ? 200 : 500, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
