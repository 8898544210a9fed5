/*
 * Runs an Alipay payment. purchase checks and parses a JSON order from the server, then hands the
 * order string to ThreadUtil.exec, where doRealPurchase calls the SDK's PayTask.payV2 with the
 * activity held by HLBase. The SDK's result map is posted to a Handler on the main looper, which
 * turns the status code into SUCCESS, CANCEL or ERROR and passes it to the stored PayCallBack.
 * Each failure before the SDK call goes through the same callback with state ERROR. Callers share
 * one instance obtained through getInstance.
 */
package com.hl.alipay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.hl.base.HLBase;
import com.hl.base.utils.HLLog;
import com.hl.base.utils.HLStringUtils;
import com.hl.base.utils.ThreadUtil;

import java.util.Map;

public class Alipay {
    /**
     * Message what-code that marks a payment result; handleMessage acts on no other code.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final String TAG = "Alipay";
    private static final String SDKID = "Alipay";
    /**
     * State codes passed as the first argument of PayCallBack.onPayCallBack.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int CANCEL = 2;
    /**
     * Only one listener is held: both purchase and setPayCallBack replace it, and a result goes to
     * whichever listener is set when it arrives.
     */
    private PayCallBack callBack;
    private String orderID = "";

    private boolean isAliPayInstalled = false;

    private String authHost = "";
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static Alipay instance;

    public static Alipay getInstance() {
        if (instance == null) {
            synchronized (Alipay.class) {
                if (instance == null) {
                    instance = new Alipay();
                }
            }
        }
        return instance;
    }

    public interface PayCallBack {
        /**
         * resultStatus is the SDK's raw code; it is empty when the failure happened before the SDK
         * returned.
         */
        void onPayCallBack(int state, String resultStatus, String result, String memo);
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings({"unused"})
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    HLLog.i(TAG, "purchase result:" + payResult.toString());
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        callBackPayResult(SUCCESS, resultStatus, resultInfo, payResult.getMemo());
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // resultStatus 为6001代表支付取消
                        callBackPayResult(CANCEL, resultStatus,  resultInfo, payResult.getMemo());
                    } else {
                        // Any other code, for example "4000", is reported as ERROR and the raw
                        // code is kept.
                        callBackPayResult(ERROR, resultStatus, resultInfo, payResult.getMemo());
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };


    public void init(String productKey) {
    }

    public void purchase(String purchaseInfo, PayCallBack listener) {
        callBack = listener;
        try {
            // A null or empty order string is rejected before parsing, with state ERROR and an
            // empty status.
            if (purchaseInfo == null || purchaseInfo.isEmpty()) {
                callBackPayResult(ERROR, "", "alipay not installed", "");
                HLLog.e(TAG, "purchase error data");
                return;
            }

            // If parsing throws, the catch below reports ERROR with the exception message.
            AlipayCreateOrderResponse orderResponse = HLStringUtils.jsonStringToObject(purchaseInfo, AlipayCreateOrderResponse.class);
            if (orderResponse == null || orderResponse.getData() == null) {// 服务端返回的字段解析错误
                callBackPayResult(ERROR, "", "字段解析错误", "");
                HLLog.e(TAG, "alipay Error: " + "error response");
                return;
            }
            // orderID is stored before orderInfo is checked, so it is set even when that check
            // fails.
            orderID = orderResponse.getData().getOrderId();
            String res = orderResponse.getData().getOrderInfo();
            if (res == null) {// 服务端返回的字段解析错误
                callBackPayResult(ERROR, "", "orderInfo error", "");
                HLLog.e(TAG, "alipay Error: " + "error response");
                return;
            }
            // The SDK call runs through ThreadUtil.exec rather than here, because payV2 blocks
            // until the payment flow ends.
            ThreadUtil.exec(()->{
                doRealPurchase(res);
            });
        } catch (Exception e) {
            callBackPayResult(ERROR, "", e.getMessage(), "");
            HLLog.e(TAG, "alipay Error: " + e.getMessage());
        }
    }

    public void doRealPurchase(String res) {
        try {
            // The activity is the one last given to HLBase; it is null if none was set or if
            // onDestroy cleared it.
            PayTask alipay = new PayTask(HLBase.getActivity());
            // true asks the SDK to show its loading indicator; the map comes back only after the
            // user finishes or leaves the payment.
            Map<String, String> result = alipay.payV2(res, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            // This failure is reported on the thread that called doRealPurchase, not through
            // mHandler.
            callBackPayResult(ERROR, "", e.getMessage(), "");
            HLLog.e(TAG, "alipay Error: " + e.getMessage());
        }
    }

    public void callBackPayResult(int state, String resultStatus, String result, String memo) {
        // With no listener set, the result is dropped.
        if (callBack != null) {
            callBack.onPayCallBack(state, resultStatus, result, memo);
        }
    }

    public void setPayCallBack(PayCallBack callBack) {
        this.callBack = callBack;
    }

}
