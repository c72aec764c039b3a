/*
 * Carries the outcome of a finished transfer to listeners: a byte count, an info string, an
 * optional exception and an optional response body. The constructors chain, so the three-argument
 * form gives a success event with no exception. The body stays an empty string unless the
 * five-argument form supplies it.
 */
package com.ixnodor.agent.app.mobile.http;

import java.util.EventObject;

public final class FinishEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final long bytes;
    private final Exception exception;
    private String params = "";
    private String responseBody = "";


    public FinishEvent(Object source, long bytes, String info, Exception e) {
        super(source);
        this.bytes = bytes;
        this.params = info;
        this.exception = e;
    }

    public FinishEvent(Object source, long bytes, String info, Exception e, String bodyStr) {
        this(source, bytes, info, e);
        this.responseBody = bodyStr;
    }

    public FinishEvent(Object source, long bytes, String info) {
        this(source, bytes, info, null);
    }

    public long getBytes() {
        return bytes;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * An event is an error exactly when a non-null exception was passed in; the byte count and
     * body play no part.
     */
    public boolean isError() {
        return (exception != null);
    }

    public String getParams() {
        return params;
    }

    public String getResponseBody() {
        return responseBody;
    }

}
