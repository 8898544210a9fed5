// Stand-in for Aliyun HTTPDNS's entry point (a DNS service, replaced here by this machine's
// resolver): one HttpDnsService, with its own cache, per account.
package com.alibaba.sdk.android.httpdns;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDns {

    private static final Map<String, HttpDnsService> SERVICES = new ConcurrentHashMap<>();

    /** Sets the account up with the config; a second init of the same account is ignored. */
    public static void init(String accountId, InitConfig config) {
        SERVICES.putIfAbsent(accountId, new HttpDnsService(accountId, config));
    }

    /** The account's service; an account never passed to init gets the default config. */
    public static HttpDnsService getService(String accountId) {
        return SERVICES.computeIfAbsent(accountId, id -> new HttpDnsService(id, new InitConfig.Builder().build()));
    }
}
