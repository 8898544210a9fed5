// Stand-in for Aliyun HTTPDNS's address families (a DNS service, replaced here by this machine's
// resolver): which addresses a lookup returns.
package com.alibaba.sdk.android.httpdns;

public enum RequestIpType {
    v4, v6, both,
    /** Whatever families the resolver has for the host. */
    auto
}
