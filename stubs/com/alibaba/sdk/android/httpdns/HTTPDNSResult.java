// Stand-in for Aliyun HTTPDNS's lookup result (a DNS service, replaced here by this machine's
// resolver): the host and its IPv4 and IPv6 addresses, empty arrays when it did not resolve.
package com.alibaba.sdk.android.httpdns;

import java.util.Arrays;

public class HTTPDNSResult {

    private final String host;
    private final String[] ips;
    private final String[] ipv6s;
    /** When the resolver answered, for the cache's time to live. */
    final long resolvedAt;

    HTTPDNSResult(String host, String[] ips, String[] ipv6s, long resolvedAt) {
        this.host = host;
        this.ips = ips;
        this.ipv6s = ipv6s;
        this.resolvedAt = resolvedAt;
    }

    public String getHost() {
        return host;
    }

    public String[] getIps() {
        return ips;
    }

    public String[] getIpv6s() {
        return ipv6s;
    }

    @Override
    public String toString() {
        return "host:" + host + ", ips:" + Arrays.toString(ips) + ", ipv6s:" + Arrays.toString(ipv6s);
    }
}
