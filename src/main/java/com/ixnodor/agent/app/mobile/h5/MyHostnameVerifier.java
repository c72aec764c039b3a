package com.ixnodor.agent.app.mobile.h5;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HostnameVerifier
 */
public class MyHostnameVerifier implements HostnameVerifier {

    // platform verifier, captured before an instance of this class can be installed as default
    private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        // Delegates to the platform default verifier captured when the class loaded, so hostname
        // checks stay the standard ones even while this class is installed as the default.
        return DEFAULT_VERIFIER.verify(hostname, sslSession);
    }
}
