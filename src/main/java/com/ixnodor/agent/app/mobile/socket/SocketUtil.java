/*
 * Supports socket failure records: maps an exception to an error code and flattened stack trace on
 * MSocketBean, reads DNS durations from SocketProcessor.DNSMap, and converts nanosecond spans to
 * milliseconds.
 */
package com.ixnodor.agent.app.mobile.socket;

import com.ixnodor.agent.app.mobile.bean.MSocketBean;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.UnresolvedAddressException;
import java.nio.channels.UnsupportedAddressTypeException;

public class SocketUtil {
    /**
     * 抛出异常的堆栈信息
     *
     * @param ex 抛出的异常
     * @return 堆栈信息
     */
    public static String printStackTrace(Exception ex) {
        StringBuffer sb = new StringBuffer();
        StackTraceElement[] ste = ex.getStackTrace();
        // Joins the exception and each frame with "||", giving one line, for example
        // "java.net.ConnectException: x|| at a.B.c(B.java:1)||".
        sb.append(ex.toString()+"||");
        for(int i=0;i<ste.length;i++){
            sb.append(" at "+ste[i].toString()+"||");
        }
        return sb.toString();
    }

    /**
     * 填充错误码
     *
     * @param socketEvent Socket事件Bean
     * @param e 抛出的异常
     * @return MSocketBean
     */
    public static MSocketBean socketErrorEnum(MSocketBean socketEvent, Exception e){

        // Branches run in order, so subclasses are tested before SocketException: ConnectException
        // yields 10050, not 20000.
        if(e instanceof UnknownHostException || e instanceof UnresolvedAddressException ||
                e instanceof UnsupportedAddressTypeException ){
            socketEvent.setErrorCode(10014);
        } else if (e instanceof ProtocolException){
            socketEvent.setErrorCode(10041);
        } else if (e instanceof ConnectException || e instanceof NoRouteToHostException){
            socketEvent.setErrorCode(10050);
        } else if (e instanceof NotYetConnectedException){
            socketEvent.setErrorCode(10057);
        } else if (e instanceof ClosedChannelException){
            socketEvent.setErrorCode(10058);
        } else if (e instanceof SocketTimeoutException){
            socketEvent.setErrorCode(10060); // Connection timed out: connect(连接超时)
        } else if (e instanceof SocketException){
            // Catch-all for any other SocketException subclass not matched above.
            socketEvent.setErrorCode(20000);
        } else {
            // Any other exception type, including a plain IOException, gets 20001.
            socketEvent.setErrorCode(20001);
        }
        socketEvent.setExceptionInfo(printStackTrace(e));
        return socketEvent;
    }
    /**
     * 获取DNS解析时长
     *
     * @param id id
     * @return dns时长
     */
    public static float getDuration(String id){
        // Same lookup as SocketProcessor.getDuration: 0 when the key is absent.
        float duration = 0;
        if(SocketProcessor.DNSMap.get(id) != null){
            duration = SocketProcessor.DNSMap.get(id);
        }
        return duration;
    }

    /**
     * 耗时换算
     *
     * @param start 开始时间
     * @param end 结束时间
     * @return 耗时
     */
    public static float countDurationNanoToMilli(long start, long end) {
        // Integer division first truncates to whole microseconds, then float division gives
        // milliseconds: 2,345,678 ns gives 2345 µs, which gives 2.345 ms.
        return (end - start) / 1000L / 1000.0F;
    }
}
