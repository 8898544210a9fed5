/*
 * Activity that WeChat launches to deliver payment results. The IWXAPI from WechatManager parses
 * the intent and calls onResp. For COMMAND_PAY_BY_WX it maps errCode 0, -1 and -2 to status 0, 1
 * and 2 in WechatPay.callBackPayResult. It also passes the raw errCode as a string and errStr,
 * with null replaced by "". Any other errCode gets no callback, and the activity finishes after
 * each response.
 */
package com.hl.wechat.core.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hl.base.utils.HLLog;
import com.hl.wechat.core.WechatManager;
import com.hl.wechat.core.WechatPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private final String TAG = "WXPayEntryActivity";
    /**
     * These values are compared with errCode: 0 success, -1 failure, -2 user cancel.
     */
    private static int PAY_SUCCESS = 0;
    private static int PAY_ERROR = -1;
    private static int PAY_CANCEL = -2;
    private IWXAPI api;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WechatManager.getInstance().getWxApi(this);

        try {
            Intent intent = getIntent();
            if (api != null) {
                api.handleIntent(intent, this);
            } else {
                finish();
            }
        } catch (Exception e) {
            HLLog.e(TAG, "WX onCreate error:" + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest intent before it is handled.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        HLLog.i(TAG, "onPayFinish,type:" + baseReq.getType() + " errorCode:" + baseReq.getType());

    }

    @Override
    public void onResp(BaseResp baseResp) {
        HLLog.i(TAG, "onPayFinish, type=" + baseResp.getType() + " errCode:" + baseResp.errCode);

        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {//支付结果
            if (baseResp.errCode == PAY_SUCCESS) {//成功
                // The first argument is this class's own status (0 success); the second carries
                // WeChat's errCode, e.g. "0".
                WechatPay.getInstance().callBackPayResult(0, String.valueOf(baseResp.errCode), baseResp.errStr == null ? "" : baseResp.errStr, "");
            } else if (baseResp.errCode == PAY_ERROR) {//失败
                WechatPay.getInstance().callBackPayResult(1, String.valueOf(baseResp.errCode), baseResp.errStr == null ? "" : baseResp.errStr, "");
            } else if (baseResp.errCode == PAY_CANCEL) {//取消
                WechatPay.getInstance().callBackPayResult(2, String.valueOf(baseResp.errCode), baseResp.errStr == null ? "" : baseResp.errStr, "");
            }
        }
        // The guard skips finish when the activity is already finishing, such as after onCreate
        // has finished it.
        if (!isFinishing()) {
            finish();
        }
    }


}
