// Stand-in for Alipay's PayTask (a billing service, not rebuilt here): every payment ends unpaid, as when the user leaves the cashier (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers as Alipay does when the user leaves the payment: resultStatus "6001", an empty
     * result and the memo Alipay shows. orderInfo is not looked at.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
