/*
 * Activity that WeChat launches to deliver results for login, message sharing and mini-program
 * launch. The IWXAPI from WechatManager parses the incoming intent and calls back onReq or onResp.
 * onResp maps errCode to SUCCESS, CANCEL or ERROR and reports it through
 * WechatManager.callbackWechat under "Wechat". For shares it uses the name WechatShare stored
 * before sending. The activity finishes after each response.
 */
package com.hl.wechat.core.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hl.base.utils.HLLog;
import com.hl.base.utils.HLStringUtils;
import com.hl.wechat.core.WechatCommon;
import com.hl.wechat.core.WechatManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // api may be null; in that case no intent is handled, no callback is made and the
        // activity finishes.
        api = WechatManager.getInstance().getWxApi(this);

        try {
            Intent intent = getIntent();
            if (api != null) {
                api.handleIntent(intent, this);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns the newest one rather than the
        // one the activity was created with.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {
        HLLog.i(WXEntryActivity.class, "onReq, type:"+baseReq.getType()+ " errorCode:" + baseReq.getType());
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp res) {
        HLLog.i(WXEntryActivity.class, "onResp, type=" + res.getType() + " errCode:" + res.errCode);
        // Pay responses are only logged here; WXPayEntryActivity is the one that forwards pay
        // results.
        if (res.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {//支付结果
            HLLog.i(WXEntryActivity.class, "onPayFinish,errCode=" + res.errCode);
        }

        // This branch does not return; it falls past the checks below, which match no other type,
        // and reaches the finish at the end.
        if (res.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // 微信登录返回结果
            if (res.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast is valid only because the type is COMMAND_SENDAUTH. The auth code is
                // sent under both "identity" and "channel_token", with empty email and name.
                String code = ((SendAuth.Resp) res).code;
                Map<String, Object> data = new HashMap<>();
                data.put("identity", code);
                data.put("channel_token", code);
                data.put("email", "");
                data.put("name", "");
                WechatManager.getInstance().callbackWechat("Wechat", "login", WechatCommon.SUCCESS, HLStringUtils.mapToJsonStr(data), "");
            } else if (res.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                WechatManager.getInstance().callbackWechat("Wechat", "login", WechatCommon.CANCEL, "", "");
            } else {
                WechatManager.getInstance().callbackWechat("Wechat", "login", WechatCommon.ERROR, "", "");
            }
        }

        if(res.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
            if (res.errCode == BaseResp.ErrCode.ERR_OK) {
                // The method name comes from WechatManager, where each WechatShare method stores
                // it just before sendReq, so the result carries the name of the share that was
                // sent.
                WechatManager.getInstance().callbackWechat("Wechat", WechatManager.getInstance().getCurrentShareType(), WechatCommon.SUCCESS, "", "");
            } else if (res.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                WechatManager.getInstance().callbackWechat("Wechat", WechatManager.getInstance().getCurrentShareType(), WechatCommon.CANCEL, "", "");
            } else {
                WechatManager.getInstance().callbackWechat("Wechat", WechatManager.getInstance().getCurrentShareType(), WechatCommon.ERROR, "", "");
            }
            // Returns after finishing so the closing finish below is not called a second time.
            finish();
            return;
        } else if(res.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            // 跳转小程序返回结果
            HLLog.i(WXEntryActivity.class, "jump mini code:" + res.errCode);
            // The cast is valid only inside this COMMAND_LAUNCH_WX_MINIPROGRAM branch.
            WXLaunchMiniProgram.Resp realRes = (WXLaunchMiniProgram.Resp) res;
            if (res.errCode == BaseResp.ErrCode.ERR_OK) {
                WechatManager.getInstance().callbackWechat("Wechat", "jumpToMiniProgram", WechatCommon.SUCCESS, "", "");
            } else if (res.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                WechatManager.getInstance().callbackWechat("Wechat", "jumpToMiniProgram", WechatCommon.CANCEL, "", "");
            } else {
                WechatManager.getInstance().callbackWechat("Wechat", "jumpToMiniProgram", WechatCommon.ERROR, "", "");
            }
            String extraData = realRes.extMsg; //对小程序返回的数据
        }
        // Every response type other than message sharing ends here, including pay and unknown
        // types.
        finish();
    }
}
