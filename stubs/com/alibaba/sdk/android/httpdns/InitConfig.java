// Stand-in for Aliyun HTTPDNS's init settings (a DNS service, replaced here by this machine's
// resolver): keys, region, https, the disk cache and pre-resolving concern Aliyun's service only,
// so they are logged; HttpDnsService applies enableExpiredIp to its memory cache.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public class InitConfig {

    Context context;
    String secretKey;
    String aesSecretKey;
    Region region = Region.SG;
    boolean enableCacheIp;
    boolean preResolveAfterNetworkChanged;
    boolean enableExpiredIp;
    boolean enableHttps;

    private InitConfig() {
    }

    @Override
    public String toString() {
        return "region:" + region + ", https:" + enableHttps + ", cacheIp:" + enableCacheIp + ", expiredIp:"
                + enableExpiredIp + ", preResolveAfterNetworkChanged:" + preResolveAfterNetworkChanged
                + ", secretKey set:" + (secretKey != null) + ", aesSecretKey set:" + (aesSecretKey != null);
    }

    public static class Builder {

        private final InitConfig config = new InitConfig();

        public Builder setContext(Context context) {
            config.context = context;
            return this;
        }

        public Builder setSecretKey(String secretKey) {
            config.secretKey = secretKey;
            return this;
        }

        public Builder setAesSecretKey(String aesSecretKey) {
            config.aesSecretKey = aesSecretKey;
            return this;
        }

        public Builder setRegion(Region region) {
            config.region = region;
            return this;
        }

        public Builder setEnableCacheIp(boolean enable) {
            config.enableCacheIp = enable;
            return this;
        }

        public Builder setPreResolveAfterNetworkChanged(boolean enable) {
            config.preResolveAfterNetworkChanged = enable;
            return this;
        }

        public Builder setEnableExpiredIp(boolean enable) {
            config.enableExpiredIp = enable;
            return this;
        }

        public Builder setEnableHttps(boolean enable) {
            config.enableHttps = enable;
            return this;
        }

        public InitConfig build() {
            return config;
        }
    }
}
