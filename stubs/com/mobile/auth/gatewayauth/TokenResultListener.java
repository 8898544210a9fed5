// Stand-in for the phone-number auth SDK's result listener (a sign-in service, not rebuilt here):
// each answer is a TokenRet JSON string, to onTokenSuccess or onTokenFailed.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
