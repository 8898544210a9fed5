/*
 * Connects the gateway phone-number login SDK to the SDKBase plugin flow. onCreate stores the auth
 * secret from the config JSON. init builds the token listener, obtains PhoneNumberAuthHelper,
 * creates the dialog UI config, hands over the secret and starts an environment check, so onCreate
 * has to run before init. login closes any open page, configures the dialog with the terms and
 * privacy URLs and requests a token. The listener turns a token into a success callback, and a
 * failure into a cancel for the back code or an error otherwise.
 */
package com.valvolia.impl.aliphoneauth;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.hl.base.utils.HLLog;
import com.valvolia.core.VALVOLIAProxy;
import com.valvolia.core.define.SDKBase;
import com.valvolia.core.define.VALVOLIAConstant;
import com.valvolia.core.utils.StringUtils;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.HashMap;
import java.util.Map;

public class OneKeyLogin extends SDKBase {



    /**
     * Static, so the secret read in one onCreate is seen by every instance's init.
     */
    private static String aliAuthSecret;

    private BaseUIConfig mUIConfig;

    private static final int LOGIN_TIMEOUT = 5000;

    private static final String ALI_AUTH_SECRET = "aliPhoneSecret";

    private TokenResultListener mTokenResultListener;

    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;

    private boolean isSupport = false;

    @Override
    public void onCreate(Application application, String configJson) {
        super.onCreate(application, configJson);

       aliAuthSecret =  StringUtils.string2JsonObj(configJson).optString(ALI_AUTH_SECRET);
    }

    @Override
    public void init(Activity activity) {
        mTokenResultListener = new TokenResultListener() {

            @Override
            public void onTokenSuccess(String tokenJson) {
                HLLog.i(OneKeyLogin.class,"获取token成功："+tokenJson);
                try {
                    TokenRet tokenRet = TokenRet.fromJson(tokenJson);
                    // 600024 returns early; 600001 and 600000 are separate ifs checked in turn.
                    if ("600024".equals(tokenRet.getCode())){
                        //当前环境支持一键登录
                        isSupport = true;
                        return;
                    }

                    if ("600001".equals(tokenRet.getCode())) {
                        //唤起授权页成功：600001
                         HLLog.i(OneKeyLogin.class,"唤起授权页成功：");
                        if(mUIConfig != null){
                            //重置授权页状态
                            mUIConfig.reset();
                        }
                    }
                    // On 600000 the page is closed first, then the token fills both identity and
                    // channel_token, with empty email and name, and is reported as a JSON success.
                    if ("600000".equals(tokenRet.getCode())) {
                        String accessToken = tokenRet.getToken();
                        mPhoneNumberAuthHelper.quitLoginPage();
                        Map<String, Object> data = new HashMap<>();
                        data.put("identity", accessToken);
                        data.put("channel_token", accessToken);
                        data.put("email", "");
                        data.put("name", "");
                        OneKeyLogin.this.callback("login",VALVOLIAConstant.SUCCESS, "", StringUtils.mapToJsonStr(data));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onTokenFailed(String message) {
                HLLog.e(OneKeyLogin.class,"获取token失败："+message);
                mPhoneNumberAuthHelper.hideLoginLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(message);
                    //用户点击返回取消登录
                    if ("700000".equals(tokenRet.getCode())) {
                        OneKeyLogin.this.onLoginCancel();
                        return;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                OneKeyLogin.this.callback("login",VALVOLIAConstant.ERROR, message, "");
                mPhoneNumberAuthHelper.quitLoginPage();

            }
        };
        //初始化SDK
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(VALVOLIAProxy.getInstance().getApplicationContext(), mTokenResultListener);
        // DIALOG_LAND maps to DialogConfig in BaseUIConfig.init; the page's actual orientation is
        // picked later from the activity in configAuthPage.
        mUIConfig = BaseUIConfig.init(BaseUIConfig.DIALOG_LAND, VALVOLIAProxy.getInstance().getApplicationContext(), mPhoneNumberAuthHelper,this);

        //设置日志是否输出
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);

        mPhoneNumberAuthHelper.setAuthSDKInfo(aliAuthSecret);
        mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);
        //检查当前环境是否支持一键登录
        mPhoneNumberAuthHelper.checkEnvAvailable(2);
    }

    /**
     * 一键登录
     */
    public void login(Map<String, String> map) {
        try {
            // Closes any page still open from an earlier attempt before building the new one.
            if (this.mPhoneNumberAuthHelper != null) {
                this.mPhoneNumberAuthHelper.quitLoginPage();
            }
            this.writeLog("start login()");
            String termsUrl = map.get("termsOfServiceUrl");
            String privacyUrl = map.get("privacyUrl");
            // If init has not run (helper null) or no UI config exists, nothing happens and no
            // callback is sent; exceptions are only logged. The page is configured before
            // getLoginToken so it opens with these URLs.
            if ((this.mPhoneNumberAuthHelper != null) && mUIConfig!=null) {
                //设置UI
                mUIConfig.configAuthPage(termsUrl,privacyUrl);
                this.mPhoneNumberAuthHelper.getLoginToken(VALVOLIAProxy.getInstance().getApplicationContext(), LOGIN_TIMEOUT);

            }
        } catch (Exception e) {
            HLLog.e("OneKeyLogin","login error: " + e.getMessage());
        }
    }

    public void realLogin(Map<String, String> map) {

    }

    /**
     * 登录请求被取消
     */
    void onLoginCancel() {
        callback("login", VALVOLIAConstant.CANCEL, "phoneNumberLogin not available", "");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        writeLog("onActivityResult requestCode："+requestCode+" resultCode:"+resultCode);

    }

    @Override
    public void onResume(Activity activity) {
        if(mUIConfig != null){
            mUIConfig.onResume();
        }
    }
}
