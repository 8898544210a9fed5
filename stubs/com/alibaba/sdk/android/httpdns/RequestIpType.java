// Stand-in for Aliyun HTTPDNS's address families (a DNS service, replaced here by this machine's
// resolver): which addresses a lookup returns; auto is whatever families the resolver has.
package com.alibaba.sdk.android.httpdns;

public enum RequestIpType {
    auto
}
