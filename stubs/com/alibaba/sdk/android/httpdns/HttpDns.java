// Stand-in for Aliyun HTTPDNS's entry point (a DNS service, replaced here by this machine's
// resolver): one HttpDnsService, with its own cache, per account.
package com.alibaba.sdk.android.httpdns;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDns {

    private static final String TAG = "HttpDns";

    private static final Map<String, HttpDnsService> SERVICES = new ConcurrentHashMap<>();

    /** Sets the account up with the config; a second init of the same account is ignored. */
    public static void init(String accountId, InitConfig config) {
        if (SERVICES.putIfAbsent(accountId, new HttpDnsService(accountId, config)) == null) {
            Log.i(TAG, "init account " + accountId + " with " + config);
        } else {
            Log.i(TAG, "init account " + accountId + " ignored: already set up");
        }
    }

    /** The account's service; an account never passed to init gets the default config. */
    public static HttpDnsService getService(String accountId) {
        HttpDnsService service = SERVICES.get(accountId);
        if (service == null) {
            HttpDnsService created = new HttpDnsService(accountId, new InitConfig.Builder().build());
            service = SERVICES.putIfAbsent(accountId, created);
            if (service == null) {
                service = created;
            }
        }
        return service;
    }
}
