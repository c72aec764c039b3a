/* Stand-in for Crosswalk's XWalkWebResourceResponse (org.xwalk.core, not served by any registry). */
package org.xwalk.core;

import java.io.InputStream;

public class XWalkWebResourceResponse {
    private final String mimeType;
    private final InputStream data;

    XWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public InputStream getData() {
        return data;
    }
}
