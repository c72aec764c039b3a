package com.ixnodor.agent.app.minidns.client.dnsqueryresult;

import com.ixnodor.agent.app.minidns.core.dnsmessage.DnsMessage;

import java.net.InetAddress;

/**
 * A standard DNS query result, holding all data returned by a DNS query.
 *
 */
public class StandardDnsQueryResult extends DnsQueryResult {

    /**
     * The server and port that answered this query.
     */
    public final InetAddress serverAddress;
    public final int port;

    /**
     * Holds the query method, the query sent and the response received, alongside the server it
     * came from.
     */
    public StandardDnsQueryResult(InetAddress serverAddress, int port, QueryMethod queryMethod, DnsMessage query,
            DnsMessage responseDnsMessage) {
        super(queryMethod, query, responseDnsMessage);
        this.serverAddress = serverAddress;
        this.port = port;
    }

}
