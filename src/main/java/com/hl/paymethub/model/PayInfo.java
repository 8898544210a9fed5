package com.hl.paymethub.model;

/**
 * Mutable bean of one purchase request as Unity sent it: region, role, order, token and the
 * product name shown on the panel.
 */
public class PayInfo {
    private String region;
    private String roleId;
    private String orderId;
    private String token;
    private String displayName;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
