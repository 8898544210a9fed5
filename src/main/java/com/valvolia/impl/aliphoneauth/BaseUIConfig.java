/*
 * Base for the one-key-login auth page layout. It holds the PhoneNumberAuthHelper, the owning
 * OneKeyLogin, and the caller's context with its application context, and it offers a factory that
 * picks the concrete layout by UI type. Subclasses implement configAuthPage, calling
 * updateScreenSize to get the screen in dp and the text-view helpers to build extra views.
 * isChecked mirrors the agreement checkbox: the subclass's click listener sets it, and reset
 * clears it when a new page opens.
 */
package com.valvolia.impl.aliphoneauth;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

public abstract class BaseUIConfig {

    //全屏竖屏
    public static final int FULL_PORT = 0;

    //全屏横屏
    public static final int FULL_LAND = 1;

    //弹窗模式竖屏
    public static final int DIALOG_PORT = 2;

    //弹窗模式横屏
    public static final int DIALOG_LAND = 3;

    //弹窗模式，底部弹起
    public static final int DIALOG_BOTTOM = 4;

    public static final int CUSTOM_VIEW = 5;
    public static final int CUSTOM_XML = 6;
    public static final int CUSTOM_GIF = 7;
    public static final int CUSTOM_MOV = 8;
    public static final int CUSTOM_PIC = 9;

    // 全屏竖屏app隐私弹窗
    public static final int FULL_PORT_PRIVACY = 10;

    // 全屏横屏app隐私弹窗
    public static final int FULL_LAND_PRIVACY = 11;

    public PhoneNumberAuthHelper mAuthHelper;

    protected OneKeyLogin mPhoneAuthSDK;

    public Context mContext;

    /**
     * mActivity keeps the context as passed and is used to create views and load drawables and
     * strings; mContext is its application context, used for the top margin and screen metrics.
     */
    public Context mActivity;
    // checkbox默认是否选择
    protected boolean isChecked = false;

    public int mScreenWidthDp;
    public int mScreenHeightDp;

    public BaseUIConfig(Context context, PhoneNumberAuthHelper phoneNumberAuthHelper, OneKeyLogin phoneNumberLogin) {
        mActivity = context;
        mContext = context.getApplicationContext();
        mAuthHelper = phoneNumberAuthHelper;

        mPhoneAuthSDK = phoneNumberLogin;
    }

    /**
     * @param UIType  界面样式类型
     */
    public static BaseUIConfig init(int UIType,
                                    Context context,
                                    PhoneNumberAuthHelper phoneNumberAuthHelper,
                                    OneKeyLogin phoneNumberLogin) {
        // Only DIALOG_PORT and DIALOG_LAND build a config, both as DialogConfig; every other type,
        // including the full-screen, custom and privacy ones, returns null, so callers must
        // null-check the result.
        BaseUIConfig uiConfig = null;
        switch (UIType) {
            case DIALOG_LAND:
            case DIALOG_PORT:
                uiConfig = new DialogConfig(context, phoneNumberAuthHelper, phoneNumberLogin);
                break;

        }

        if (uiConfig == null) {
            return null;
        } else {
            return uiConfig;
        }
    }

    public void onResume() { }

    /**
     * 配置授权页
     *
     * @param termsUrl   服务条款地址
     * @param privacyUrl 隐私协议地址
     */
    public abstract void configAuthPage(String termsUrl,String privacyUrl);

    /**
     * Builds a grey text view, 50 dp high and horizontally centred, pushed down by a top margin of
     * top dp; its layout params assume a RelativeLayout parent.
     */
    protected View initTipsView(int top, float textSizeDp) {
        TextView tipsView = new TextView(mActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(mActivity,50));
        layoutParams.setMargins(0, AppUtils.dp2px(mContext,top), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        tipsView.setText(R.string.tips);
        tipsView.setTextColor(0xff808080);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
        tipsView.setLayoutParams(layoutParams);
        return tipsView;
    }

    protected View initSwitchView(int top, int textSizeDp) {
        TextView switchView = new TextView(mActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(mActivity,50));
        layoutParams.setMargins(0, AppUtils.dp2px(mContext,top), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        switchView.setText(R.string.switch_msg);
        switchView.setTextColor(0xff000000);
        switchView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
        switchView.setLayoutParams(layoutParams);
        return switchView;
    }
    /**
     * Reads the pixel size and converts it to dp, e.g. 1080 x 2400 px at density 3 gives 360 x 800
     * dp; DialogConfig reads these fields right after calling this.
     */
    protected void updateScreenSize(int orientation) {

        mScreenWidthDp = AppUtils.px2dp(mContext, AppUtils.getPhoneWidthPixels(mContext));
        mScreenHeightDp = AppUtils.px2dp(mContext, AppUtils.getPhoneHeightPixels(mContext));

    }

    /**
     * 重置授权页状态
     */
    public void reset(){
        isChecked = false;
    }
}
