package com.ixnodor.agent.app.minidns.client.dnsqueryresult;

import com.ixnodor.agent.app.minidns.core.dnsmessage.DnsMessage;

/**
 * A DNS query result served directly from a cached query result.
 *
 */
public class DirectCachedDnsQueryResult extends CachedDnsQueryResult {

    /**
     * Wraps an earlier result for a new query; the cached result is passed through to the parent.
     */
    public DirectCachedDnsQueryResult(DnsMessage query, DnsQueryResult cachedDnsQueryResult) {
        super(query, cachedDnsQueryResult);
    }

}
