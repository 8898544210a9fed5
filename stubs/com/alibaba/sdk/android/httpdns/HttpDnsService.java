// Stand-in for Aliyun HTTPDNS's per-account service (a DNS service, replaced here by this
// machine's resolver): looks hosts up through the resolver and keeps the answers in a memory
// cache for one minute; cleanHostCache empties it.
package com.alibaba.sdk.android.httpdns;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsService {

    private static final String TAG = "HttpDnsService";
    private static final long TTL_MS = 60 * 1000;

    private final String accountId;
    private final InitConfig config;
    private final Map<String, HTTPDNSResult> cache = new ConcurrentHashMap<>();

    HttpDnsService(String accountId, InitConfig config) {
        this.accountId = accountId;
        this.config = config;
    }

    /**
     * Answers from the cache while the entry is under a minute old, else asks the resolver. When
     * the resolver fails, an expired entry is returned if enableExpiredIp is set; otherwise the
     * result has empty address arrays. Blocks for the resolver.
     */
    public HTTPDNSResult getHttpDnsResultForHostSync(String host, RequestIpType type) {
        HTTPDNSResult cached = cache.get(host);
        if (cached != null && System.currentTimeMillis() - cached.resolvedAt < TTL_MS) {
            return cached;
        }
        Set<String> v4 = new LinkedHashSet<>();
        Set<String> v6 = new LinkedHashSet<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                (address instanceof Inet4Address ? v4 : v6).add(address.getHostAddress());
            }
        } catch (UnknownHostException e) {
            Log.w(TAG, "account " + accountId + " can't resolve " + host + ": " + e.getMessage());
            if (cached != null && config.enableExpiredIp) {
                return cached;
            }
            return new HTTPDNSResult(host, new String[0], new String[0], 0);
        }
        HTTPDNSResult result = new HTTPDNSResult(host, v4.toArray(new String[0]), v6.toArray(new String[0]),
                System.currentTimeMillis());
        cache.put(host, result);
        Log.i(TAG, "account " + accountId + " resolved " + result);
        return result;
    }

    /** Forgets every host (the callers pass null, for all hosts). */
    public void cleanHostCache(ArrayList<String> hosts) {
        cache.clear();
        Log.i(TAG, "account " + accountId + " cleaned its cache");
    }
}
