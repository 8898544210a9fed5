/*
 * Plain holder for the string fields of a created WeChat pay order: nonce, order id, partner id,
 * prepay id, signature and timestamp. It has no logic beyond getters and setters.
 * getOrderId/setOrderId and getOrder_id/setOrder_id both read and write the same order_id field,
 * so a value set through either pair is seen by both.
 */
package com.hl.wechat.core.model;

public class WechatCreateOrderData {
    private String nonce_str;
    private String order_id;
    private String partner_id;
    private String prepay_id;
    private String sign;
    private String timestamp;

    /**
     * Same field as getOrder_id.
     */
    public String getOrderId(){
        return this.order_id;
    }

    public void setOrderId(String orderId){
        this.order_id = orderId;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPartner_id() {
        return partner_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPartner_id(String partner_id) {
        this.partner_id = partner_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
