// Stand-in for ByteDance's ad conversion SDK (an ad service, not rebuilt here): turns each
// report into an event name and JSON parameters and hands it to BDConvert, which logs it.
package com.bytedance.ads.convert.event;

import com.bytedance.ads.convert.BDConvert;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertReportHelper {

    public static void onEventRegister(String method, boolean success) {
        send("register", "method", method, "is_success", success);
    }

    public static void onEventPurchase(String type, String name, String contentId, int number, String channel,
                                       String currency, boolean success, int amount) {
        send("purchase", "content_type", type, "content_name", name, "content_id", contentId,
                "content_num", number, "payment_channel", channel, "currency", currency, "is_success", success,
                "currency_amount", amount);
    }

    public static void onLoginEvent(String method, boolean success) {
        send("login", "method", method, "is_success", success);
    }

    public static void onCreateGameRoleEvent(String roleId) {
        send("create_gamerole", "gamerole_id", roleId);
    }

    public static void onEventV3(String event, JSONObject params) {
        BDConvert.INSTANCE.send(event, String.valueOf(params));
    }

    /** keyValues: name, value, name, value ... */
    private static void send(String event, Object... keyValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                params.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        BDConvert.INSTANCE.send(event, params.toString());
    }
}
