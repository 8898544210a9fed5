/*
 * Immutable holder for one payment panel session: the shown order text, the purchase request, the
 * payment configuration and the available methods. The constructor stores the given references as
 * they are, so later changes to the PayInfo or the list show through this object.
 */
package com.hl.paymethub.model;

import java.util.List;

/**
 * Everything the payment panel shows and needs to create a channel order.
 */
public class PaymentData {
    private final OrderInfo orderInfo;
    private final PayInfo payInfo;
    private final PaymentConfig paymentConfig;
    private final List<PaymentMethod> paymentMethods;

    public PaymentData(OrderInfo orderInfo, PayInfo payInfo, PaymentConfig paymentConfig,
                       List<PaymentMethod> paymentMethods) {
        this.orderInfo = orderInfo;
        this.payInfo = payInfo;
        this.paymentConfig = paymentConfig;
        this.paymentMethods = paymentMethods;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public PaymentConfig getPaymentConfig() {
        return paymentConfig;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }
}
