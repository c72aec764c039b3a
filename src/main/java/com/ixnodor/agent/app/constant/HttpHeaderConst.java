/*
 * Names the HTTP headers the agent works with: content-type in two letter cases, request-info and
 * trace names in two spellings each, and one trace-id request header.
 */
package com.ixnodor.agent.app.constant;

/**
 * HTTP header names are case-insensitive by the standard, so the two content-type constants name
 * one header. A case-sensitive map lookup has to try both.
 */
public class HttpHeaderConst
{
    /**
     * http返回头中的content-type字段(小写形式)
     */
    public static final String HTTP_RESPONSE_CONTENT_TYPE_1 = "content-type";
    /**
     * http返回头中的content-type字段
     */
    public static final String HTTP_RESPONSE_CONTENT_TYPE = "Content-Type";
    /**
     * http正常请求中的显示出的request_info数据
     */
    public static final String HTTP_REQUEST_INFO = "IXNODOR_REQUEST_INFO";
    /**
     * http正常返回中的显示的trace
     */
    public static final String HTTP_RESPONSE_TRACE = "IXNODOR_TRACE";

    /**
     * http正常请求中的显示出的request_info数据
     */
    public static final String HTTP_REQUEST_INFO_1 = "CLOUDWISEREQUESTINFO";
    /**
     * http正常返回中的显示的trace
     */
    public static final String HTTP_RESPONSE_TRACE_1 = "CLOUDWISETRACE";
    /**
     * http 请求当中的请求traceid
     */
    public static final String HTTP_REQUEST_TRACEID = "CLOUDWISETRACEID";
}
