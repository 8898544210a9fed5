package com.hl.wechat.core.model;

/**
 * Gson target of the channel-order response for WeChat Pay:
 * {"data":{"order_id","partner_id","prepay_id","nonce_str","timestamp","sign"}}.
 */
public class WechatCreateOrderResponse {
    private WechatCreateOrderData data;

    public WechatCreateOrderData getData() {
        return data;
    }
}
