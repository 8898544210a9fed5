/*
 * Callback that PaymentHubSDK hands to PaymentModel to receive a result code, message and data.
 */
package com.hl.paymethub;

public interface PaymentResultListener {
    void onPaymentCallBack(int code, String msg, String data);
}
