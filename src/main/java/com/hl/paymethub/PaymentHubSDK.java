/*
 * Starts a payment for an order. pay() checks its inputs, asks the server at host for the payment
 * routers available to that order, and turns the reply into PaymentData that a PaymentModel shows
 * on the activity's UI thread. Results reach the caller through the PaymentCallback kept in a
 * field. ERROR is sent from here for bad input, a network failure, a non-200 reply or a parse
 * error, and codes from PaymentModel are forwarded unchanged. Each pay() call overwrites that
 * field, so replies to an earlier call go to the latest callback. Instances come only from
 * Builder.
 */
package com.hl.paymethub;

import android.app.Activity;

import com.hl.base.utils.HLStringUtils;
import com.hl.base.utils.JoyHttp;
import com.hl.data.report.DataReportManager;
import com.hl.paymethub.model.OrderInfo;
import com.hl.paymethub.model.PayInfo;
import com.hl.paymethub.model.PaymentConfig;
import com.hl.paymethub.model.PaymentData;
import com.hl.paymethub.model.PaymentMethod;
import com.hl.paymethub.model.PaymentResponse;
import com.hl.paymethub.model.PaymentRouter;
import com.hl.paymethub.utils.JsonParser;
import com.hl.paymethub.viewmodel.PaymentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentHubSDK {
    private final Environment env;
    private final String host;
    private final String wxAppId;
    private final Activity activity;
    private final String gameCode;
    private final String packageName;
    /**
     * Result codes for PaymentCallback. This class itself only sends ERROR; codes from
     * PaymentModel pass through as they arrive.
     */
    public static final int SUCCESS=0;
    public static final int ERROR=1;
    public static final int CANCEL=2;
    private PaymentCallback paymentCallback;

    private PaymentHubSDK(Builder builder) {
        this.env = builder.env;
        this.activity = builder.activity;
        this.wxAppId = builder.wxAppId;
        this.host = builder.host;
        this.gameCode = builder.gameCode;
        this.packageName = builder.packageName;
    }

    public void pay(PayInfo payInfo, PaymentCallback paymentCallback) {
        // The start event is reported before any check, so calls later rejected for an unusable
        // activity are still counted; a null payInfo skips it.
        if (payInfo != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("region", payInfo.getRegion());
            params.put("source","sdk");
            params.put("order_id", payInfo.getOrderId());
            params.put("display_name", payInfo.getDisplayName());
            DataReportManager.getInstance().reportEvent("start_payment_hub_pay", params);
        }
        // Stored before the checks so that the early errors below and the asynchronous replies
        // both reach this callback.
        this.paymentCallback = paymentCallback;
        if (activity == null || activity.isFinishing()) {
            if (this.paymentCallback != null) {
                this.paymentCallback.onCallBack(ERROR, "Activity is not available","");
            }
            return;
        }
        if (payInfo == null) {
            if (this.paymentCallback != null) {
                this.paymentCallback.onCallBack(ERROR, "PayInfo is null", "");
            }
            return;
        }

        String baseUrl = "https://" + host + "/sdk/pay-routers";
        HashMap<String, String> headers = JoyHttp.baseHeader(activity);
        // The per-order token rides in a header on top of JoyHttp's base headers, while the query
        // below carries region, source and order id.
        headers.put("token", payInfo.getToken());


        HashMap<String, String> params = new HashMap<>();
        params.put("region", payInfo.getRegion());
        params.put("source","sdk");
        params.put("order_id", payInfo.getOrderId());
        JoyHttp.get(baseUrl, params, headers, new JoyHttp.Callback() {
            @Override
            public void onResponse(String response) {
                parseAndOpenPaymentPanel(response, payInfo);
            }
            @Override
            public void onFailure(Exception e) {
                // A failed request ends with ERROR, the exception's message and empty data, plus a
                // failure event that carries no details.
                if (PaymentHubSDK.this.paymentCallback != null) {
                    PaymentHubSDK.this.paymentCallback.onCallBack(ERROR, "Network request failed: " + e.getMessage(),"");
                }
                DataReportManager.getInstance().reportEvent("paymenthub_gettype_failed", new HashMap<>());
            }
        });
    }

    private void openPaymentPanel(PaymentData paymentData) {
        // Checked again because the activity may have finished while the request was in flight;
        // this failure also emits its own event.
        if (activity == null || activity.isFinishing()) {
            if (this.paymentCallback != null) {
                this.paymentCallback.onCallBack(ERROR, "Activity is not available","");
            }
            DataReportManager.getInstance().reportEvent("paymenthub_open_failed", new HashMap<>());
            return;
        }
        // The panel is built on the UI thread, and every reply gets a fresh PaymentModel and
        // listener.
        activity.runOnUiThread(() -> {
            PaymentResultListener listener = new PaymentResultListener() {
                @Override
                public void onPaymentCallBack(int code, String msg, String data) {
                    // Reads the field when the result arrives, not when the panel opened.
                    if (paymentCallback != null) {
                        paymentCallback.onCallBack(code, msg, data);
                    }
                }
            };
            PaymentModel model = new PaymentModel();
            model.onCreate(paymentData, listener);
        });
    }

    private void parseAndOpenPaymentPanel(String jsonResponse, PayInfo payInfo) {
        try {
            PaymentResponse paymentResponse = JsonParser.parsePaymentResponse(jsonResponse);
            // Any code but 200 is an error. For code 403 with message "denied", data is the JSON
            // of pay_type "unknown", empty data, result_code "403" and error_msg "denied", and the
            // same map goes to the failure event.
            if (paymentResponse.getCode() != 200) {
                if (paymentCallback != null) {
                    Map<String,Object> errorData=new HashMap<>();
                    errorData.put("pay_type","unknown");
                    errorData.put("data","");
                    errorData.put("result_code",paymentResponse.getCode()+"");
                    errorData.put("error_msg", paymentResponse.getMessage());
                    paymentCallback.onCallBack(ERROR, paymentResponse.getMessage(), HLStringUtils.mapToJsonStr(errorData));
                    DataReportManager.getInstance().reportEvent("paymenthub_gettype_failed", errorData);
                }
                return;
            }
            PaymentData paymentData = convertToPaymentData(paymentResponse, payInfo);
            openPaymentPanel(paymentData);
        } catch (Exception e) {
            if (paymentCallback != null) {
                paymentCallback.onCallBack(ERROR, "Parse response failed: " + e.getMessage(),"");
            }
        }
    }

    /**
     * Each router becomes one PaymentMethod, kept in router order. A reply without data or routers
     * gives an empty list, and the panel still opens.
     */
    private PaymentData convertToPaymentData(PaymentResponse response, PayInfo payInfo) {
        OrderInfo orderInfo = new OrderInfo(payInfo.getDisplayName());
        PaymentConfig config = new PaymentConfig(host, wxAppId,gameCode, env);
        List<PaymentMethod> paymentMethods = new ArrayList<>();
        if (response.getData() != null && response.getData().getRouters() != null) {
            for (PaymentRouter router : response.getData().getRouters()) {
                // The rate is scaled by 100 and truncated toward zero, so 0.15 gives 15 and 0.125
                // gives 12.
                int discount = (int) (router.getDiscount_rate() * 100);
                PaymentMethod method = new PaymentMethod(
                        router.getRouter_key(),
                        router.getName(),
                        router.getIcon(),
                        discount,
                        router.getPay_type(),
                        router.getCurrency(),
                        router.getDisplay_amount()
                );
                paymentMethods.add(method);
            }
        }
        return new PaymentData(orderInfo, payInfo, config, paymentMethods);
    }

    /**
     * Setters return the builder for chaining. env starts as CN, and every other field stays null
     * until set.
     */
    public static class Builder {
        private Environment env = Environment.CN;
        private String host;
        private String wxAppId;
        private String gameCode;
        private Activity activity;
        private String packageName;

        public Builder setEnv(Environment env) {
            this.env = env;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setWechatAppId(String wxAppId) {
            this.wxAppId = wxAppId;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public PaymentHubSDK build() {
            // Only the activity is checked; host, app id, game code and package name may be
            // missing.
            if (activity == null) {
                throw new IllegalArgumentException("Activity cannot be null");
            }
            return new PaymentHubSDK(this);
        }

        public Builder setGameCode(String gameCode) {
            this.gameCode = gameCode;
            return this;
        }
    }

    /**
     * Carried into PaymentConfig for each payment; nothing in this class branches on it.
     */
    public enum Environment {
        CN,
        OVERSEAS
    }

    public interface PaymentCallback {
        /**
         * data is empty for local and network errors, a JSON object for a non-200 reply, and
         * whatever PaymentModel supplies otherwise.
         */
        void onCallBack(int code, String msg, String data);
    }
}
