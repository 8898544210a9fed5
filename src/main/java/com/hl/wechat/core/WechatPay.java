/*
 * Starts a WeChat app payment from the server's order response. purchase stores the caller's
 * callback, checks that WeChat is installed, reads the signed order fields from the JSON and sends
 * them as a PayReq through the shared IWXAPI. This method reports only local failures, through
 * callBackPayResult. callBackPayResult is public, so other code can deliver the final result to
 * the stored callback.
 */
package com.hl.wechat.core;

import com.hl.base.HLBase;
import com.hl.base.utils.HLLog;
import com.hl.base.utils.HLStringUtils;
import com.hl.wechat.core.model.WechatCreateOrderResponse;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WechatPay {

    public static final String WECHAT_NOT_INSTALLED = "not_installed";

    private boolean isWechatInstalled = false;
    private static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";

    public static final String TAG = "WechatIAP";
    private static final String SDKID = "WechatIAP";
    private String orderID;
    private String wxAppID;
    private IWXAPI iwxapi;

    private static volatile WechatPay instance = null;

    public static WechatPay getInstance() {
        if (instance == null) {
            synchronized (WechatPay.class) {
                if (instance == null) {
                    instance = new WechatPay();
                }
            }
        }
        return instance;
    }

    /**
     * Hands the app id to WechatManager, which needs it before the first IWXAPI is built.
     */
    public void init(String wxAppId, String host) {
        WechatManager.getInstance().setWxAppID(wxAppId);
    }

    /**
     * 微信方式购买
     * @param orderResponse 调服务器接口返回的response
     */
    public void purchase(String orderResponse, PayCallBack callBack) {
        // Replaces any earlier callback, including one from setPayCallBack, so each purchase
        // reports to its own caller.
        this.callBack = callBack;
        isWechatInstalled = WechatManager.checkApkExist(HLBase.getAppContext(), WECHAT_PACKAGE_NAME);
        if (!isWechatInstalled) {
            HLLog.e(TAG, "wechat is not installed");
            // Local failures use payResult 1 with code "not_installed" for missing WeChat and "0"
            // for anything else.
            callBackPayResult(1, WECHAT_NOT_INSTALLED, "wechat is not installed", "");
            return;
        }
        try {
            // The response must parse into WechatCreateOrderResponse with a data object. A parse
            // exception lands in the catch below and reports payResult 1, code 0 and the exception
            // message.
            WechatCreateOrderResponse response = HLStringUtils.jsonStringToObject(orderResponse, WechatCreateOrderResponse.class);
            if (response == null || response.getData() == null) {
                HLLog.e(TAG, "wechat purchase error: null data");
                callBackPayResult(1, "0", "wechat purchase error: null data", "");
                return;
            }
            PayReq req = new PayReq();
            req.appId = WechatManager.getInstance().getWxAppID();
            req.partnerId = response.getData().getPartner_id();
            req.prepayId = response.getData().getPrepay_id();
            // Fixed package value that WeChat's app pay request carries alongside the
            // server-signed fields.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = response.getData().getNonce_str();
            req.timeStamp = response.getData().getTimestamp();
            req.sign = response.getData().getSign();
            IWXAPI iwxapi = WechatManager.getInstance().getWxApi(HLBase.getAppContext());
            // The fields are sent as received; the sign comes from the server and is not checked
            // here.
            iwxapi.sendReq(req);
        } catch (Exception e) {
            HLLog.e(TAG, "wechat purchase error:" + e.getMessage());
            callBackPayResult(1, "0", e.getMessage(), "");
        }
    }

    /**
     * Does nothing when no callback has been stored.
     */
    public void callBackPayResult(int result, String code, String msg, String data) {
        if (callBack != null) callBack.onPayCallBack(result, code, msg, data);
    }

    private PayCallBack callBack;

    public void setPayCallBack(PayCallBack callBack) {
        this.callBack = callBack;
    }

    class WechatPurchaseOrderData {
        String order_id;
        String partner_id;
        String nonce_str;
        String timestamp;
        String prepay_id;
        String sign;
    }

    /**
     * Receives the numeric result, a string code, a message and a data string; PaymentModel
     * forwards all four to its listener.
     */
    public interface PayCallBack {
        void onPayCallBack(int payResult, String resultCode, String payMsg,String data);
    }
}
