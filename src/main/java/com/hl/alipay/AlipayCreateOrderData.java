/*
 * Holder for an order ID and an order-info string, with plain getters and setters; the order-info
 * string is what purchase passes to payV2.
 */
package com.hl.alipay;

public class AlipayCreateOrderData {
    private String order_id;
    private String order_info;

    public String getOrderId() {
        return order_id;
    }

    public String getOrderInfo() {
        return order_info;
    }

    public void setOrderId(String order_id) {
        this.order_id = order_id;
    }

    public void setOrderInfo(String order_info) {
        this.order_info = order_info;
    }
}
