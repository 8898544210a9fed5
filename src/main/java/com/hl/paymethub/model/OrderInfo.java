package com.hl.paymethub.model;

/**
 * Order text shown in the panel's order section.
 */
public class OrderInfo {
    private final String productInfo;

    public OrderInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public String getProductInfo() {
        return productInfo;
    }
}
