package com.hl.paymethub.model;

/**
 * One payment method of the panel, built from a route of the route response. The id is the
 * route's router_key and the discount is a whole percent.
 */
public class PaymentMethod {
    private final String id;
    private final String name;
    private final String icon;
    private final int discountPercent;
    private final String payType;
    private final String currency;
    private final String displayAmount;

    public PaymentMethod(String id, String name, String icon, int discountPercent, String payType,
                         String currency, String displayAmount) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.discountPercent = discountPercent;
        this.payType = payType;
        this.currency = currency;
        this.displayAmount = displayAmount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getDiscountPercent() {
        return discountPercent;
    }

    public String getPayType() {
        return payType;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDisplayAmount() {
        return displayAmount;
    }
}
