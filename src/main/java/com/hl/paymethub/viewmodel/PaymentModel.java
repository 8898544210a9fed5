/*
 * Runs one payment flow. onCreate shows a PaymentView, points the WeChat and Alipay wrappers at
 * the configured app id and host, and sends the view's pay clicks to createChannelOrder.
 * createChannelOrder posts the order to the payment host and passes the raw response to the chosen
 * channel's purchase call. That channel reports back through one of the two callbacks held here,
 * and each callback packs the outcome, with the currency and amount of the last selected method,
 * into a JSON string for the caller's listener before closing the view. onCreate must run before
 * any order, because the order reads the PaymentData it stores.
 */
package com.hl.paymethub.viewmodel;

import android.widget.Toast;

import com.hl.alipay.Alipay;
import com.hl.base.HLBase;
import com.hl.base.utils.HLLog;
import com.hl.base.utils.HLStringUtils;
import com.hl.base.utils.JoyHttp;
import com.hl.base.utils.ThreadUtil;
import com.hl.base.view.HLViewManager;
import com.hl.paymethub.PaymentHubSDK;
import com.hl.paymethub.PaymentResultListener;
import com.hl.paymethub.model.PaymentData;
import com.hl.paymethub.model.PaymentMethod;
import com.hl.paymethub.view.PaymentView;
import com.hl.wechat.core.WechatPay;

import java.util.HashMap;
import java.util.Map;

public class PaymentModel {

    /**
     * Used as the id of the PaymentView that onCreate creates.
     */
    private String PAGE_ID = "payment_hub";
    private PaymentView thisView;
    private PaymentData data;

    private PaymentResultListener resultListener;

    /**
     * Puts Alipay's four result values under the keys pay_type, data, result_code, pay_result and
     * pay_msg, and serialises them with HLStringUtils. It passes payResult and payMsg to the
     * listener alongside that JSON, then closes the view.
     */
    private final Alipay.PayCallBack alipayCallback = new Alipay.PayCallBack() {
        @Override
        public void onPayCallBack(int payResult, String resultCode, String payMsg, String data) {
            Map<String, Object> map = new HashMap<>();
            map.put("pay_type", "alipay");
            map.put("data", data);
            map.put("result_code", resultCode);
            map.put("pay_result", payResult);
            map.put("pay_msg", payMsg);
            // createChannelOrder stores the selected method before any purchase starts, so
            // currency and amount are normally present. Without a method, the JSON simply lacks
            // both keys.
            if (PaymentModel.this.method != null) {
                map.put("currency", PaymentModel.this.method.getCurrency());
                map.put("amount", PaymentModel.this.method.getDisplayAmount());
            }
            if (resultListener != null) resultListener.onPaymentCallBack(payResult, payMsg, HLStringUtils.mapToJsonStr(map));
            if (thisView != null) thisView.closeCurrentView();
        }
    };
    private final WechatPay.PayCallBack wechatCallBack = new WechatPay.PayCallBack() {
        @Override
        public void onPayCallBack(int payResult, String resultCode, String payMsg, String data) {
            // When WeChat is missing, this branch only shows a short toast on the UI thread and
            // returns, so the listener is not called and the view stays open.
            if (resultCode != null && resultCode.equals(WechatPay.WECHAT_NOT_INSTALLED)) {
                HLLog.w("WechatPay", "wechat is not installed");
                ThreadUtil.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HLBase.getActivity(), "微信未安装", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // Same JSON layout as the Alipay callback, with pay_type set to wechat.
            Map<String, Object> map = new HashMap<>();
            map.put("pay_type", "wechat");
            map.put("data", data);
            map.put("result_code", resultCode);
            map.put("pay_result", payResult);
            map.put("pay_msg", payMsg);
            if (PaymentModel.this.method != null) {
                map.put("currency", PaymentModel.this.method.getCurrency());
                map.put("amount", PaymentModel.this.method.getDisplayAmount());
            }
            if (resultListener != null) resultListener.onPaymentCallBack(payResult, payMsg, HLStringUtils.mapToJsonStr(map));
            if (thisView != null) thisView.closeCurrentView();
        }
    };


    /**
     * Stores the data and listener that the later order and both callbacks depend on. The SDKs are
     * initialised from paymentData's config before the click listener is set, so no order can
     * start against an uninitialised channel.
     */
    public void onCreate(PaymentData paymentData, PaymentResultListener paymentResultListener) {
        this.data = paymentData;
        this.resultListener = paymentResultListener;
        thisView = new PaymentView(HLBase.getActivity(), PAGE_ID);
        HLViewManager.showView(thisView);
        thisView.setPaymentData(paymentData);

        WechatPay.getInstance().init(paymentData.getPaymentConfig().getWxAppId(), paymentData.getPaymentConfig().getHost());
        Alipay.getInstance().init(paymentData.getPaymentConfig().getHost());
        thisView.setOnPayClickListener(this::createChannelOrder);
    }

    /**
     * Last method the user paid with, overwritten on each pay click and read by both callbacks.
     */
    private PaymentMethod method;

    /**
     * Posts pay_type, order_id and the app's package name to the host's channel-order-create
     * endpoint, sending the order token as a header on top of JoyHttp's base headers. The response
     * body then decides nothing here except which channel it is handed to.
     */
    public void createChannelOrder(PaymentMethod method, String payType) {
        this.method = method;
        String url = "https://" + data.getPaymentConfig().getHost() + "/sdk/channel-order-create";

        HashMap<String, String> reqHeaders = JoyHttp.baseHeader(HLBase.getActivity());
        reqHeaders.put("token", data.getPayInfo().getToken());

        HashMap<String, String> params = new HashMap<>();
        params.put("pay_type", payType);
        params.put("order_id", data.getPayInfo().getOrderId());
        params.put("package_name", HLBase.getAppContext().getPackageName());

        JoyHttp.post(url
                , params
                , reqHeaders
                , new JoyHttp.Callback() {
                    @Override
                    public void onResponse(String response) {
                        // The response body goes to the channel unparsed; each channel reads its
                        // own fields from it.
                        doPurchaseWithPayType(payType, response);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A network failure reports PaymentHubSDK.ERROR with the exception message
                        // and an empty data string, then closes the view.
                        if (resultListener != null) resultListener.onPaymentCallBack(PaymentHubSDK.ERROR, "Network request failed: " + e.getMessage(), "");
                        if (thisView != null) thisView.closeCurrentView();
                    }
                });
    }

    public void doPurchaseWithPayType(String payType, String orderResponse) {
        // Only wechat and alipay start a purchase; any other payType does nothing and no callback
        // follows.
        switch (payType) {
            case "wechat":
                WechatPay.getInstance().purchase(orderResponse, wechatCallBack);
                break;
            case "alipay":
                Alipay.getInstance().purchase(orderResponse, alipayCallback);
                break;
        }
    }
}
