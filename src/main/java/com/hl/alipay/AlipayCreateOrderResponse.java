package com.hl.alipay;

/**
 * Gson target of the channel-order response for Alipay: {"data":{"order_id","order_info"}}.
 */
public class AlipayCreateOrderResponse {
    private AlipayCreateOrderData data;

    public AlipayCreateOrderData getData() {
        return data;
    }
}
