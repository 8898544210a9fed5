/*
 * Immutable bundle of one payment's token, order id, region, role id and PaymentData, all set once
 * in the constructor and read through getters.
 */
package com.hl.paymethub.model;

public class PaymentContext {
    private final PaymentData paymentData;
    private final String token;
    private final String orderId;
    private final String region;
    private final String roleId;

    /**
     * The four Strings come first, in the order token, order id, region, role id. Nothing is
     * checked, so nulls are kept as given.
     */
    public PaymentContext(String token, String orderId, String region, String roleId, PaymentData paymentData) {
        this.token = token;
        this.orderId = orderId;
        this.region = region;
        this.roleId = roleId;
        this.paymentData = paymentData;
    }

    public String getToken() {
        return token;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRegion() {
        return region;
    }

    public String getRoleId() {
        return roleId;
    }

    public PaymentData getPaymentData() {
        return paymentData;
    }
}
