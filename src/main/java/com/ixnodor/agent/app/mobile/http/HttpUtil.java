package com.ixnodor.agent.app.mobile.http;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;

/**
 * Request info header and error codes for the HTTP hooks.
 */
public class HttpUtil {

    /**
     * The value of the request-info header: app key and request id, e.g.
     * "KEY:00000000-0000-0000-0000-000000000001". The request id is the transaction's own.
     */
    public static String getIxnodorInfo(HttpTransaction httpTransaction) {
        return ConfigModel.getInstance().getAppKey() + ":" + httpTransaction.getRequestId();
    }

    /**
     * A failure with no HTTP answer keeps httpCode at 0 or below, so HttpManager records it as a
     * network error coded by the exception; a status already read stays.
     */
    public static void setErrorCodeFromException(HttpTransaction httpTransaction, Exception e) {
        if (httpTransaction.getHttpCode() < 0) {
            httpTransaction.setHttpCode(0);
        }
    }
}
