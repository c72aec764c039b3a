package com.ixnodor.agent.app.mobile.http.urlconnection;

import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.HttpHeaderUtil;
import com.ixnodor.agent.app.mobile.http.HttpIPUtil;
import com.ixnodor.agent.app.mobile.http.HttpManager;
import com.ixnodor.agent.app.mobile.http.HttpUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stands in for the connection that OkUrlFactory.open returns and forwards every call to it. The
 * request headers go on before it connects; the request is timed from its first connect, stream or
 * response call, its bytes are counted both ways, and it is recorded once through HttpManager: when
 * its answer has been read or closed, at disconnect, or with the exception that ended it.
 */
public class HttpUrlConnectionDelegate extends HttpURLConnection {

    private final HttpURLConnection impl;
    private final HttpTransaction httpTransaction = new HttpTransaction();
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicBoolean responded = new AtomicBoolean(false);
    private final AtomicBoolean recorded = new AtomicBoolean(false);

    public HttpUrlConnectionDelegate(HttpURLConnection impl) {
        super(impl.getURL());
        this.impl = impl;
    }

    private void start() {
        if (started.compareAndSet(false, true)) {
            String url = impl.getURL().toString();
            String reqId = HttpUtil.getIxnodorInfo(httpTransaction);
            HttpHeaderUtil.setHttpRequestHeaders(impl, url, reqId, httpTransaction);
            HttpHeaderUtil.setHeaderUserAgent(impl);
            httpTransaction.setIxnodorRequestInfo(reqId);
            httpTransaction.setUrl(url);
            httpTransaction.setHttpMethod(impl.getRequestMethod());
            httpTransaction.setStartTime(IxnodorTimer.getIxnodorTimeMilli());
        }
    }

    /** Status, headers, content type and server IP, once the answer has come. */
    private void response() throws IOException {
        if (responded.compareAndSet(false, true)) {
            httpTransaction.setHttpCode(impl.getResponseCode());
            HttpHeaderUtil.getHttpResponseHeaders(impl, httpTransaction);
            HttpIPUtil.checkServerIP(impl, httpTransaction);
            if (httpTransaction.getHttpCode() >= 400) {
                for (Map.Entry<String, List<String>> header : impl.getHeaderFields().entrySet()) {
                    if (header.getKey() != null) {
                        httpTransaction.addResponseHeader(header.getKey(), impl.getHeaderField(header.getKey()));
                    }
                }
                httpTransaction.setThreadStack(Thread.currentThread().getStackTrace());
            }
        }
    }

    private void record(Exception e) {
        if (recorded.compareAndSet(false, true)) {
            if (e != null) {
                HttpUtil.setErrorCodeFromException(httpTransaction, e);
            }
            HttpManager.insertHttpEvent(httpTransaction, e);
        }
    }

    private IOException failed(IOException e) {
        if (!responded.get()) {
            try {
                response();
            } catch (IOException ignored) {
                // no answer at all: a network error
            }
        }
        record(e);
        return e;
    }

    private InputStream counted(InputStream in) {
        if (in == null) {
            record(null);
            return null;
        }
        return new FilterInputStream(in) {
            private void count(long n) {
                if (n > 0) {
                    httpTransaction.setReceiveBytes(httpTransaction.getReceiveBytes() + n);
                } else if (n < 0) {
                    record(null);
                }
            }

            @Override
            public int read() throws IOException {
                int b = super.read();
                count(b < 0 ? -1 : 1);
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                count(n);
                return n;
            }

            @Override
            public void close() throws IOException {
                super.close();
                record(null);
            }
        };
    }

    @Override
    public void connect() throws IOException {
        start();
        try {
            impl.connect();
        } catch (IOException e) {
            throw failed(e);
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        start();
        try {
            return new FilterOutputStream(impl.getOutputStream()) {
                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                    httpTransaction.setSendBytes(httpTransaction.getSendBytes() + 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    httpTransaction.setSendBytes(httpTransaction.getSendBytes() + len);
                }
            };
        } catch (IOException e) {
            throw failed(e);
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        start();
        try {
            InputStream in = impl.getInputStream();
            response();
            return counted(in);
        } catch (IOException e) {
            throw failed(e);
        }
    }

    @Override
    public InputStream getErrorStream() {
        return responded.get() ? counted(impl.getErrorStream()) : impl.getErrorStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        start();
        try {
            response();
            return impl.getResponseCode();
        } catch (IOException e) {
            throw failed(e);
        }
    }

    @Override
    public String getResponseMessage() throws IOException {
        start();
        try {
            response();
            return impl.getResponseMessage();
        } catch (IOException e) {
            throw failed(e);
        }
    }

    @Override
    public void disconnect() {
        if (started.get()) {
            record(null);
        }
        impl.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return impl.usingProxy();
    }

    @Override
    public String getHeaderField(String name) {
        return impl.getHeaderField(name);
    }

    @Override
    public String getHeaderField(int n) {
        return impl.getHeaderField(n);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        return impl.getHeaderFieldKey(n);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return impl.getHeaderFields();
    }

    @Override
    public long getHeaderFieldDate(String name, long defaultValue) {
        return impl.getHeaderFieldDate(name, defaultValue);
    }

    @Override
    public String getContentType() {
        return impl.getContentType();
    }

    @Override
    public String getContentEncoding() {
        return impl.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        return impl.getContentLength();
    }

    @Override
    public long getContentLengthLong() {
        return impl.getContentLengthLong();
    }

    @Override
    public long getDate() {
        return impl.getDate();
    }

    @Override
    public long getLastModified() {
        return impl.getLastModified();
    }

    @Override
    public long getExpiration() {
        return impl.getExpiration();
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        impl.setRequestMethod(method);
    }

    @Override
    public String getRequestMethod() {
        return impl.getRequestMethod();
    }

    @Override
    public void setRequestProperty(String key, String value) {
        impl.setRequestProperty(key, value);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        impl.addRequestProperty(key, value);
    }

    @Override
    public String getRequestProperty(String key) {
        return impl.getRequestProperty(key);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return impl.getRequestProperties();
    }

    @Override
    public void setDoInput(boolean doInput) {
        impl.setDoInput(doInput);
    }

    @Override
    public boolean getDoInput() {
        return impl.getDoInput();
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        impl.setDoOutput(doOutput);
    }

    @Override
    public boolean getDoOutput() {
        return impl.getDoOutput();
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        impl.setUseCaches(useCaches);
    }

    @Override
    public boolean getUseCaches() {
        return impl.getUseCaches();
    }

    @Override
    public void setConnectTimeout(int timeout) {
        impl.setConnectTimeout(timeout);
    }

    @Override
    public int getConnectTimeout() {
        return impl.getConnectTimeout();
    }

    @Override
    public void setReadTimeout(int timeout) {
        impl.setReadTimeout(timeout);
    }

    @Override
    public int getReadTimeout() {
        return impl.getReadTimeout();
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        impl.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return impl.getInstanceFollowRedirects();
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        impl.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        impl.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setFixedLengthStreamingMode(long contentLength) {
        impl.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setIfModifiedSince(long ifModifiedSince) {
        impl.setIfModifiedSince(ifModifiedSince);
    }

    @Override
    public long getIfModifiedSince() {
        return impl.getIfModifiedSince();
    }

    @Override
    public java.net.URL getURL() {
        return impl.getURL();
    }

    @Override
    public String toString() {
        return impl.toString();
    }
}
