/*
 * Cached DNS query result carrying the query, an explicit response and the result it was derived
 * from, all handed to the CachedDnsQueryResult constructor.
 */
package com.ixnodor.agent.app.minidns.client.dnsqueryresult;

import com.ixnodor.agent.app.minidns.core.dnsmessage.DnsMessage;

public class SynthesizedCachedDnsQueryResult extends CachedDnsQueryResult {

    /**
     * Creates a synthesized cached DNS query result.
     */
    public SynthesizedCachedDnsQueryResult(DnsMessage query, DnsMessage response,
            DnsQueryResult synthesizedSource) {
        super(query, response, synthesizedSource);
    }

}
