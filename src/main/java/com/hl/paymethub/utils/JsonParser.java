/*
 * Turns a payment-routing JSON string into a PaymentResponse model, descending from the top-level
 * object into an optional data object and then into each entry of its routers array.
 * parsePaymentResponse is the only public entry point and calls parsePaymentResponseData, which
 * calls parsePaymentRouter once per array element. Scalar fields are read with opt* calls, so a
 * missing field gets a fixed default instead of an error. Only malformed JSON or a wrong
 * structural type for data, routers or a router entry raises JSONException.
 */
package com.hl.paymethub.utils;

import com.hl.paymethub.model.PaymentResponse;
import com.hl.paymethub.model.PaymentResponseData;
import com.hl.paymethub.model.PaymentRouter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static PaymentResponse parsePaymentResponse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        PaymentResponse response = new PaymentResponse();

        // Missing top-level fields fall back to 0 or "", so a body of "{}" yields code 0, an empty
        // message and no data.
        response.setCode(jsonObject.optInt("code", 0));
        response.setMessage(jsonObject.optString("message", ""));
        response.setCurrent_time(jsonObject.optLong("current_time", 0));

        // has() is also true when data is JSON null, and getJSONObject then throws, because null
        // is not an object.
        if (jsonObject.has("data")) {
            JSONObject data = jsonObject.getJSONObject("data");
            response.setData(parsePaymentResponseData(data));
        }

        return response;
    }

    private static PaymentResponseData parsePaymentResponseData(JSONObject data) throws JSONException {
        PaymentResponseData responseData = new PaymentResponseData();

        // When routers is absent, setRouters is never called. An empty array produces an empty
        // list.
        if (data.has("routers")) {
            JSONArray routersArray = data.getJSONArray("routers");
            List<PaymentRouter> routers = new ArrayList<>();

            for (int i = 0; i < routersArray.length(); i++) {
                // Every element must be an object; a string or number entry makes getJSONObject
                // throw and aborts the whole parse.
                JSONObject routerObject = routersArray.getJSONObject(i);
                PaymentRouter router = parsePaymentRouter(routerObject);
                routers.add(router);
            }

            responseData.setRouters(routers);
        }

        return responseData;
    }

    /**
     * Uses only opt* getters, so this method never throws. org.json coerces compatible types, for
     * example "1" read by optInt gives 1 and a number read by optString gives its text.
     */
    private static PaymentRouter parsePaymentRouter(JSONObject routerObject) {
        PaymentRouter router = new PaymentRouter();

        router.setRouter_key(routerObject.optString("router_key", ""));
        router.setName(routerObject.optString("name", ""));
        router.setPay_type(routerObject.optString("pay_type", ""));
        router.setPay_channel_id(routerObject.optString("pay_channel_id", ""));
        router.setPay_category(routerObject.optString("pay_category", ""));
        router.setIcon(routerObject.optString("icon", ""));
        router.setCurrency(routerObject.optString("currency", ""));
        router.setCheckout_mode(routerObject.optString("checkout_mode", ""));
        router.setIap_open(routerObject.optInt("iap_open", 0));
        router.setOwp_open(routerObject.optInt("owp_open", 0));
        router.setRefund_supported(routerObject.optString("refund_supported", ""));
        // The limits and the two amounts below stay strings exactly as sent, so no numeric parsing
        // or rounding happens here.
        router.setDown_limit(routerObject.optString("down_limit", ""));
        router.setUp_limit(routerObject.optString("up_limit", ""));
        router.setLimit_currency(routerObject.optString("limit_currency", ""));
        // Fee, discount and bonus rates default to 0.0 when absent or not numeric.
        router.setFee_rate_percent(routerObject.optDouble("fee_rate_percent", 0.0));
        router.setFee_rate_fixed(routerObject.optDouble("fee_rate_fixed", 0.0));
        router.setDiscount_rate(routerObject.optDouble("discount_rate", 0.0));
        router.setIs_recommend(routerObject.optInt("is_recommend", 0));
        router.setDisplay_amount(routerObject.optString("display_amount", ""));
        router.setPay_amount(routerObject.optString("pay_amount", ""));
        router.setBonus_percent(routerObject.optDouble("bonus_percent", 0.0));
        router.setBonus_item_id(routerObject.optInt("bonus_item_id", 0));
        router.setBonus_item_icon_url(routerObject.optString("bonus_item_icon_url", ""));
        router.setBonus_item_num(routerObject.optInt("bonus_item_num", 0));

        return router;
    }
}
