/*
 * Wraps a payment SDK as a pluggable module. onCreate reads the WeChat app id from the JSON
 * config. init builds the payment client from that id, the shared API host and game code, and the
 * current activity's package name. purchase then sends a pay request and relays the result, so
 * calls must come in that order.
 */
package com.valvolia.impl.payment;

import android.app.Activity;
import android.app.Application;

import com.hl.base.HLBase;
import com.hl.paymethub.PaymentHubSDK;
import com.hl.paymethub.model.PayInfo;
import com.valvolia.core.VALVOLIAInitConfig;
import com.valvolia.core.define.SDKBase;
import com.valvolia.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentHub extends SDKBase {

    private String wechatAppId;
    /**
     * Null until init runs, and purchase checks it before paying.
     */
    private PaymentHubSDK paymentHubSDK;//支付sdk

    @Override
    public void onCreate(Application application, String data) {
        super.onCreate(application, data);
        JSONObject jsonObject = StringUtils.string2JsonObj(data);
        // A missing key gives an empty string rather than null, and that value is passed on to the
        // builder.
        wechatAppId = jsonObject.optString("wechatAppId", "");
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        paymentHubSDK = new PaymentHubSDK.Builder().setHost(VALVOLIAInitConfig.getInstance().getApiHost())
                .setWechatAppId(wechatAppId)
                .setActivity(activity)
                .setGameCode(VALVOLIAInitConfig.getInstance().getGameCode())
                .setPackageName(HLBase.getActivity().getPackageName())
                .setActivity(HLBase.getActivity())
                .build();
    }

    /**
     * 充值接口
     *
     * @param paramMap :
     *                 region:区服
     *                 role_id:角色Id
     *                 order_id:订单号
     *                 token:令牌
     *                 displayer_name:显示名称
     */
    public void purchase(Map<String, String> paramMap) {
        // A null map becomes an empty one, so every PayInfo field is set to null instead of
        // throwing.
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }
        PayInfo payInfo = new PayInfo();
        payInfo.setRegion(paramMap.get("region"));
        payInfo.setRoleId(paramMap.get("role_id"));
        payInfo.setOrderId(paramMap.get("order_id"));
        payInfo.setToken(paramMap.get("token"));
        payInfo.setDisplayName(paramMap.get("displayer_name"));

        // Before init, the request is dropped and no callback fires.
        if (paymentHubSDK != null) {
            paymentHubSDK.pay(payInfo, new PaymentHubSDK.PaymentCallback() {

                @Override
                public void onCallBack(int status, String message, String data) {
                    // Status, message and data pass through unchanged under the name "purchase".
                    callback("purchase", status, message, data);
                }
            });
        }


    }

}
