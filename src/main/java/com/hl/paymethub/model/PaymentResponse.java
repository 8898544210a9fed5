/*
 * Mutable bean for the route response body. getCode and getMessage report the status, with 200
 * meaning OK, and getData holds the payload. current_time can be set but has no getter here.
 */
package com.hl.paymethub.model;

/**
 * Body of the route response: code 200 means OK, message explains any other code.
 */
public class PaymentResponse {
    private int code;
    private String message;
    private long current_time;
    private PaymentResponseData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCurrent_time(long current_time) {
        this.current_time = current_time;
    }

    public PaymentResponseData getData() {
        return data;
    }

    public void setData(PaymentResponseData data) {
        this.data = data;
    }
}
