package com.ixnodor.agent.app.mobile.http.urlconnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * The HTTPS form of HttpUrlConnectionDelegate: the request goes through one, which records it, and
 * the TLS calls go straight to the connection that OkUrlFactory.open returned.
 */
public class HttpsUrlConnectionDelegate extends HttpsURLConnection {

    private final HttpsURLConnection impl;
    private final HttpUrlConnectionDelegate http;

    public HttpsUrlConnectionDelegate(HttpsURLConnection impl) {
        super(impl.getURL());
        this.impl = impl;
        this.http = new HttpUrlConnectionDelegate(impl);
    }

    @Override
    public void connect() throws IOException {
        http.connect();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return http.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return http.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return http.getErrorStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return http.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return http.getResponseMessage();
    }

    @Override
    public void disconnect() {
        http.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return http.usingProxy();
    }

    @Override
    public String getHeaderField(String name) {
        return http.getHeaderField(name);
    }

    @Override
    public String getHeaderField(int n) {
        return http.getHeaderField(n);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        return http.getHeaderFieldKey(n);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return http.getHeaderFields();
    }

    @Override
    public long getHeaderFieldDate(String name, long defaultValue) {
        return http.getHeaderFieldDate(name, defaultValue);
    }

    @Override
    public String getContentType() {
        return http.getContentType();
    }

    @Override
    public String getContentEncoding() {
        return http.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        return http.getContentLength();
    }

    @Override
    public long getContentLengthLong() {
        return http.getContentLengthLong();
    }

    @Override
    public long getDate() {
        return http.getDate();
    }

    @Override
    public long getLastModified() {
        return http.getLastModified();
    }

    @Override
    public long getExpiration() {
        return http.getExpiration();
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        http.setRequestMethod(method);
    }

    @Override
    public String getRequestMethod() {
        return http.getRequestMethod();
    }

    @Override
    public void setRequestProperty(String key, String value) {
        http.setRequestProperty(key, value);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        http.addRequestProperty(key, value);
    }

    @Override
    public String getRequestProperty(String key) {
        return http.getRequestProperty(key);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return http.getRequestProperties();
    }

    @Override
    public void setDoInput(boolean doInput) {
        http.setDoInput(doInput);
    }

    @Override
    public boolean getDoInput() {
        return http.getDoInput();
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        http.setDoOutput(doOutput);
    }

    @Override
    public boolean getDoOutput() {
        return http.getDoOutput();
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        http.setUseCaches(useCaches);
    }

    @Override
    public boolean getUseCaches() {
        return http.getUseCaches();
    }

    @Override
    public void setConnectTimeout(int timeout) {
        http.setConnectTimeout(timeout);
    }

    @Override
    public int getConnectTimeout() {
        return http.getConnectTimeout();
    }

    @Override
    public void setReadTimeout(int timeout) {
        http.setReadTimeout(timeout);
    }

    @Override
    public int getReadTimeout() {
        return http.getReadTimeout();
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        http.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return http.getInstanceFollowRedirects();
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        http.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        http.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setFixedLengthStreamingMode(long contentLength) {
        http.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setIfModifiedSince(long ifModifiedSince) {
        http.setIfModifiedSince(ifModifiedSince);
    }

    @Override
    public long getIfModifiedSince() {
        return http.getIfModifiedSince();
    }

    @Override
    public java.net.URL getURL() {
        return http.getURL();
    }

    @Override
    public String toString() {
        return http.toString();
    }

    @Override
    public String getCipherSuite() {
        return impl.getCipherSuite();
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return impl.getLocalCertificates();
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        return impl.getServerCertificates();
    }

    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        return impl.getPeerPrincipal();
    }

    @Override
    public Principal getLocalPrincipal() {
        return impl.getLocalPrincipal();
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return impl.getHostnameVerifier();
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return impl.getSSLSocketFactory();
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier verifier) {
        impl.setHostnameVerifier(verifier);
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory factory) {
        impl.setSSLSocketFactory(factory);
    }
}
