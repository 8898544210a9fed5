// Stand-in for Aliyun HTTPDNS's init settings (a DNS service, replaced here by this machine's
// resolver): keys, region, https, the disk cache and pre-resolving concern Aliyun's service only,
// so they keep nothing; HttpDnsService applies enableExpiredIp to its memory cache.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public class InitConfig {

    boolean enableExpiredIp;

    private InitConfig() {
    }

    public static class Builder {

        private final InitConfig config = new InitConfig();

        public Builder setContext(Context context) {
            return this;
        }

        public Builder setSecretKey(String secretKey) {
            return this;
        }

        public Builder setAesSecretKey(String aesSecretKey) {
            return this;
        }

        public Builder setRegion(Region region) {
            return this;
        }

        public Builder setEnableCacheIp(boolean enable) {
            return this;
        }

        public Builder setPreResolveAfterNetworkChanged(boolean enable) {
            return this;
        }

        public Builder setEnableExpiredIp(boolean enable) {
            config.enableExpiredIp = enable;
            return this;
        }

        public Builder setEnableHttps(boolean enable) {
            return this;
        }

        public InitConfig build() {
            return config;
        }
    }
}
