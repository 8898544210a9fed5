// Stand-in for Aliyun HTTPDNS's service regions (a DNS service, replaced here by this machine's
// resolver): the regions HttpDnsSDK picks from; the replacement has no region.
package com.alibaba.sdk.android.httpdns;

public enum Region {
    HK, DE, SG, US
}
