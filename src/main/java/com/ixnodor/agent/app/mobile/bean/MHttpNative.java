/*
 * Holds the network timings of one HTTP request, with start times as long values and phase
 * durations as floats, and offers a readable toString for logging. Unlike the beans beside it, it
 * does not extend BaseBean, so it has no collection type or time correction and is not rendered
 * with the record helpers.
 */
package com.ixnodor.agent.app.mobile.bean;

public class MHttpNative {
    private String url = "";
    private String ip = "";
    private int fd = 0;///TCP句柄
    /**
     * Each start time is paired with the duration field that follows it, for DNS, TCP and SSL in
     * turn; firstdur has no start field of its own.
     */
    private long dnsStartTime = 0;//UTC
    private float dnsdur = 0;
    private long tcpStartTime = 0;//UTC
    private float tcpdur = 0;
    private long sslStartTime = 0;//UTC
    private float ssldur = 0;
    private float firstdur = 0;

    private long recTime = 0; //http请求接收时间UTC

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getFd() {
        return fd;
    }

    public void setFd(int fd) {
        this.fd = fd;
    }

    public long getDnsStartTime() {
        return dnsStartTime;
    }

    public void setDnsStartTime(long dnsStartTime) {
        this.dnsStartTime = dnsStartTime;
    }

    public float getDnsdur() {
        return dnsdur;
    }

    public void setDnsdur(float dnsdur) {
        this.dnsdur = dnsdur;
    }

    public long getTcpStartTime() {
        return tcpStartTime;
    }

    public void setTcpStartTime(long tcpStartTime) {
        this.tcpStartTime = tcpStartTime;
    }

    public float getTcpdur() {
        return tcpdur;
    }

    public void setTcpdur(float tcpdur) {
        this.tcpdur = tcpdur;
    }

    public long getSslStartTime() {
        return sslStartTime;
    }

    public void setSslStartTime(long sslStartTime) {
        this.sslStartTime = sslStartTime;
    }

    public float getSsldur() {
        return ssldur;
    }

    public void setSsldur(float ssldur) {
        this.ssldur = ssldur;
    }

    public float getFirstdur() {
        return firstdur;
    }

    public void setFirstdur(float firstdur) {
        this.firstdur = firstdur;
    }

    public long getRecTime() {
        return recTime;
    }

    public void setRecTime(long recTime) {
        this.recTime = recTime;
    }

    /**
     * Produces one line of labelled values joined by " ---- "; a fresh bean begins "url :  ---- ip
     * :  ---- fd : 0 ---- dnsTime : 0 ---- dnsDur : 0.0", since the strings start empty and floats
     * print with a decimal point.
     */
    @Override
    public String toString() {
        return "url : " + url +
                " ---- ip : " + ip +
                " ---- fd : " + fd +
                " ---- dnsTime : " + dnsStartTime +
                " ---- dnsDur : " + dnsdur +
                " ---- tcpTime : " + tcpStartTime +
                " ---- tcpDur : " + tcpdur +
                " ---- sslTime : " + sslStartTime +
                " ---- sslDur : " + ssldur +
                " ---- firstDur : " + firstdur +
                " ---- recTime : " + recTime;
    }
}
