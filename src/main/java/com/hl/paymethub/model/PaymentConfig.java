/*
 * Immutable settings that PaymentHubSDK builds from its own fields for each payment: server host,
 * WeChat app id, game code and environment.
 */
package com.hl.paymethub.model;

import com.hl.paymethub.PaymentHubSDK;

public class PaymentConfig {
    private final String host;
    private final String wxAppId;
    private final PaymentHubSDK.Environment env;
    private final String gameCode;

    /**
     * Argument order is host, app id, game code, environment, which differs from the field order;
     * the two middle Strings can be swapped without a compile error.
     */
    public PaymentConfig(String host, String wxAppId, String gameCode,PaymentHubSDK.Environment env) {
        this.host = host;
        this.wxAppId = wxAppId;
        this.env = env;
        this.gameCode=gameCode;
    }

    public String getHost() {
        return host;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getGameCode(){return gameCode;}

    public PaymentHubSDK.Environment getEnv() {
        return env;
    }
}
