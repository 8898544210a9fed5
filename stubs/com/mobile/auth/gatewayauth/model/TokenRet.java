// Stand-in for the phone-number auth SDK's result model (a sign-in service, not rebuilt here):
// the fields of an answer's JSON string that callers read.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {

    private String code;
    private String token;

    /**
     * Reads code and token from an answer; a missing field reads as "". Text that is not a JSON
     * object gives null.
     */
    public static TokenRet fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            TokenRet ret = new TokenRet();
            ret.code = object.optString("code");
            ret.token = object.optString("token");
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
