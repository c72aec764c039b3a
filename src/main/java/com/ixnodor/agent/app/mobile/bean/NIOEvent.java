/*
 * Holds per-socket NIO send and receive totals in public fields that callers update directly, and
 * renders them as a readable line of text.
 */
package com.ixnodor.agent.app.mobile.bean;

import java.net.SocketAddress;

/**
 * NIO指标数据
 *
 */
public class NIOEvent {
    public String socketID = "";//socket对象编号
    public SocketAddress address= null;//addr地址。
    public boolean needConnect=true;//本次发送数据是否需要新建连接
    public long sendDataTotalNum=0;//本次发送数据总量
    public float sendDataTotalTimeMilli=0;
    public  long recDataTotalNum=0;
    public float recDataTotalTimeMilli=0;
    /**
     * Keys are unquoted and a null address prints as null through StringBuilder.append, so the
     * text is not valid JSON.
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("{ socketID:").append(socketID);
        sb.append(", address:").append(address);
        sb.append(", needConnect:").append(needConnect);
        sb.append(", sendDataTotalNum:").append(sendDataTotalNum);
        sb.append(", sendDataTotalTimeMilli:").append(sendDataTotalTimeMilli);
        sb.append(", recDataTotalNum:").append(recDataTotalNum);
        sb.append(", recDataTotalTimeMilli:").append(recDataTotalTimeMilli);
        sb.append("}");
        return sb.toString();
    }
}
