/*
 * Lays out the one-key-login auth page as a dialog sized from the current screen. configAuthPage
 * first registers a listener for the SDK's UI event codes and clears custom views registered
 * earlier. It then derives the dialog size and a layout unit vc from the screen in dp, adds a tips
 * view and an XML action bar with close and other-login buttons, and finally passes an
 * AuthUIConfig carrying the terms and privacy URLs to PhoneNumberAuthHelper. OneKeyLogin.login
 * calls it before each getLoginToken, so every attempt rebuilds the page.
 */
package com.valvolia.impl.aliphoneauth;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hl.base.utils.HLLog;
import com.valvolia.core.CallbackManager;
import com.valvolia.core.VALVOLIAProxy;
import com.valvolia.core.utils.DevicesUtils;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogConfig extends BaseUIConfig {

    public DialogConfig(Context context, PhoneNumberAuthHelper phoneNumberAuthHelper, OneKeyLogin phoneNumberLogin) {
        super(context, phoneNumberAuthHelper, phoneNumberLogin);
    }

    @Override
    public void configAuthPage(String termsUrl,String privacyUrl) {
        // Most event codes are only logged; the three back codes close the page, and the checkbox
        // code copies the new state into isChecked, the field that reset clears.
        mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonString) {
                JSONObject jsonObj = null;
                // A payload that fails to parse becomes an empty JSONObject, on which optString
                // returns an empty string and optBoolean returns false.
                try {
                    if (!TextUtils.isEmpty(jsonString)) {
                        jsonObj = new JSONObject(jsonString);
                    }
                } catch (JSONException e) {
                    jsonObj= new JSONObject();
                }
                switch (code) {
                    // 点击协议富文本文字回调
                    case "700004":
                        HLLog.i(DialogConfig.class,"点击协议，name: " + jsonObj.optString("name") + ", url: " + jsonObj.optString("url"));
                        break;
                    // 点击授权页默认“切换其他登录方式”文本回调
                    case "700001":
                        HLLog.i(DialogConfig.class,"点击了授权页默认切换其他登录方式");
                        break;
                    // 点击授权页默认“登录”按钮回调
                    case "700002":
                        HLLog.i(DialogConfig.class,"点击了登录按钮");
                        break;
                    // 点击授权页默认“返回”按钮回调
                    case "700000":
                        HLLog.i(DialogConfig.class,"点击了授权页默认返回按钮");
                        //授权页关闭
                        mAuthHelper.quitLoginPage();
                        break;
                    // 点击授权页默认“checkbox”回调
                    case "700003":
                        isChecked = jsonObj.optBoolean("isChecked");
                        HLLog.i(DialogConfig.class,"checkbox状态变为" + isChecked);
                        break;
                    // 授权页默认的返回按钮改为用户控制
                    case "700010":
                        HLLog.i(DialogConfig.class,"用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制");

                        //授权页关闭
                        mAuthHelper.quitLoginPage();
                        break;
                    // 授权页默认的物理返回键改为用户控制
                    case "700011":
                        HLLog.i(DialogConfig.class,"用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制");
                        //授权页关闭
                        mAuthHelper.quitLoginPage();
                        break;
                    default:
                        break;
                }
            }
        });
        //移除自定布局
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
        //根据当前界面横竖屏指定授权页方向
        int screenOrientation = DevicesUtils.isOrientationPortrait(VALVOLIAProxy.getInstance().getActivity())
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;


        int dialogHeight, dialogWidth;
        updateScreenSize(screenOrientation);
        int screenW = mScreenWidthDp;
        int screenH = mScreenHeightDp;
        // vc为界面元素尺寸与偏移的计算单位
        int vc = 0, hc = 0;
        // Orientation comes from the host activity at call time. min and max make the sizes
        // independent of which side the metrics report as width, and integer division truncates vc
        // to whole dp.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            // Portrait example, 360 x 800 dp: width = 360*8/9 = 320, height = (int)(320*0.95) =
            // 304, vc = (304-90)/21 = 10. The login button set below then ends at 17+4 = 21 vc.
            vc = Math.min(screenW,screenH)*8 / 9;
            dialogWidth = vc;
            // 弹窗高度
            dialogHeight = (int)(vc * 0.95);

            vc = (dialogHeight-90)/21;
        } else {
            // Landscape example, 800 x 360 dp: width = (int)(800*0.45) = 360, height =
            // (int)(360*0.7) = 252, vc = (252-90)/18 = 9.
            hc = (int)(Math.max(screenW,screenH)*0.45);
            vc = (int)(Math.min(screenH,screenW)*0.7);
            dialogWidth = hc;
            // 弹窗高度
            dialogHeight = vc;
            vc = (dialogHeight-90)/18;
        }

        HLLog.i(DialogConfig.class,"configAuthPage dialogWidth:" + dialogWidth);
        HLLog.i(DialogConfig.class,"configAuthPage dialogHeight:" + dialogHeight);


        //-------界面元素相关自定义view↓-------

        int rootViewId = 0;
        // The tips view gets a 5 vc top margin and text 1.3 vc high, e.g. 50 dp and 13 dp when vc
        // is 10.
        AuthRegisterViewConfig tipsViewConfig = new AuthRegisterViewConfig.Builder()
                .setView(initTipsView(vc*5, vc*1.3f))
                .setRootViewId(rootViewId)
                .build();
        mAuthHelper.addAuthRegistViewConfig("switch_msg",tipsViewConfig);

        // Reports showPage to the host here, during configuration, before OneKeyLogin requests the
        // token that opens the page.
        CallbackManager.getInstance().callback("OneKeyLogin", "showPage", 0, "", "");

         // Custom action bar inflated from the layout: the close button and the other-login text
         // each quit the page first and then send their own host callback, closePage or
         // showOtherLoginType, both with code 0 and empty strings.
         mAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_port_dialog_action_bar, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mAuthHelper.quitLoginPage();
                                CallbackManager.getInstance().callback("OneKeyLogin", "closePage", 0, "", "");
                            }
                        });
                        ImageView jyAuthLogoImage = (ImageView) findViewById(R.id.jy_phone_auth_bg);
                        jyAuthLogoImage.setImageResource(R.drawable.bg);
                        TextView anotherLoginText = (TextView) findViewById(R.id.text_another_login);
                        anotherLoginText.setTextColor(0xFF808080);
                        anotherLoginText.setText("其他登录方式");
                        anotherLoginText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAuthHelper.quitLoginPage();
                                CallbackManager.getInstance().callback("OneKeyLogin", "showOtherLoginType", 0, "", "");
                            }
                        });
                    }
                }).build());

        // All vertical sizes scale with vc. With vc 10, the number is 35 dp, the login button sits
        // at 170 dp and is 40 dp high, and the privacy text is at 90 dp with 15 dp type. The
        // button width is the dialog width less 60, e.g. 320 gives 260.
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                // 设置隐私条款页
                .setAppPrivacyOne("《服务条款》", termsUrl)
                .setAppPrivacyTwo("《隐私协议》", privacyUrl)
                // 设置协议字体颜色及基准色
                .setAppPrivacyColor(0xFF808080, 0xFF2563EB)
                // 隐私条款页协议加粗
                .setProtocolTypeface(Typeface.DEFAULT_BOLD)
                .setPrivacyOperatorIndex(3)
                // 隐藏导航栏
                .setNavHidden(true)
                // 隐藏logo
                .setLogoHidden(true)
                // 隐藏slogan
                .setSloganHidden(true)
                // 设置号码
                .setSwitchAccHidden(true)
                .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)
                .setNumberColor(0xFF494949)
                .setNumberSizeDp((int)(vc*3.5))
                .setNumberTypeface(Typeface.DEFAULT_BOLD)
                .setNumFieldOffsetY(0)
                // 设置弹窗模式背景样式
                .setPageBackgroundPath("dialog_page_background")
                // 设置登录按钮
                .setLogBtnOffsetY(vc*17)
                .setLogBtnMarginLeftAndRight(0)
                .setLogBtnWidth(dialogWidth-60)
                .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL)
                .setLogBtnHeight(vc*4)
                .setLogBtnBackgroundDrawable(ContextCompat.getDrawable(mActivity,R.drawable.bg_click_login))
                .setLogBtnTextColor(0xFFFFFFFF)
                .setLogBtnTypeface(Typeface.DEFAULT_BOLD)
                .setLogBtnText(mActivity.getString(R.string.login))
                .setDialogWidth(dialogWidth)
                .setDialogHeight(dialogHeight)
                .setDialogBottom(false)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setCheckboxHidden(false)
                .setProtocolShakePath("protocol_shake")
                .setCheckedImgDrawable(ContextCompat.getDrawable(mActivity,R.drawable.btn_checked))
                .setUncheckedImgDrawable(ContextCompat.getDrawable(mActivity,R.drawable.btn_uncheck))
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setProtocolGravity(Gravity.CENTER_VERTICAL)
                .setScreenOrientation(screenOrientation)
                .setPrivacyAlertIsNeedShow(false)
                .setPrivacyOffsetY(vc*9)
                .setPrivacyTextSizeDp((int)(vc*1.5))
                .setAuthPageActIn("", "")
                .setAuthPageActOut("", "")

                .create());
    }

    /**
     * dp转px
     */
    private int dp2px(Context context, float dpValue) {
        // Same rounding and fallback as AppUtils.dp2px: 10 dp at density 2 gives 20 px, and a
        // density read that throws returns the dp value unchanged.
        final float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        }catch (Exception e){
            return (int) dpValue;
        }
        return (int) (dpValue * scale + 0.5f);
    }

}
