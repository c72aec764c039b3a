/* Stand-in for Crosswalk's XWalkWebResourceRequest (org.xwalk.core, not served by any registry). */
package org.xwalk.core;

import android.net.Uri;

public interface XWalkWebResourceRequest {
    Uri getUrl();
}
