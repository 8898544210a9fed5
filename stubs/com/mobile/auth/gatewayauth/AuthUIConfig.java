// Stand-in for the phone-number auth SDK's page settings (a sign-in service, not rebuilt here):
// keeps what the page draws. Without a carrier login there is no number to show, and the nav bar,
// logo, slogan, switch text, operator protocol, privacy alert, animations and orientation belong to
// the SDK's own page, so those setters keep nothing.
package com.mobile.auth.gatewayauth;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class AuthUIConfig {

    String privacyOneName;
    String privacyOneUrl;
    String privacyTwoName;
    String privacyTwoUrl;
    int privacyBaseColor = 0xFF808080;
    int privacyProtocolColor = 0xFF2563EB;
    Typeface protocolTypeface;
    int protocolGravity;
    int privacyOffsetY;
    int privacyTextSizeDp = 12;
    boolean checkboxHidden;
    String protocolShakePath;
    Drawable checkedImg;
    Drawable uncheckedImg;
    int logBtnOffsetY;
    int logBtnWidth;
    int logBtnHeight = 50;
    Drawable logBtnBackground;
    int logBtnTextColor = 0xFFFFFFFF;
    Typeface logBtnTypeface;
    String logBtnText = "";
    String pageBackgroundPath;
    /** 0 fills the window. */
    int dialogWidth;
    int dialogHeight;
    boolean dialogBottom;

    public static class Builder {

        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setAppPrivacyOne(String name, String url) {
            config.privacyOneName = name;
            config.privacyOneUrl = url;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            config.privacyTwoName = name;
            config.privacyTwoUrl = url;
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int protocolColor) {
            config.privacyBaseColor = baseColor;
            config.privacyProtocolColor = protocolColor;
            return this;
        }

        public Builder setProtocolTypeface(Typeface typeface) {
            config.protocolTypeface = typeface;
            return this;
        }

        public Builder setPrivacyOperatorIndex(int index) {
            return this;
        }

        public Builder setVendorPrivacyPrefix(String prefix) {
            return this;
        }

        public Builder setVendorPrivacySuffix(String suffix) {
            return this;
        }

        public Builder setProtocolGravity(int gravity) {
            config.protocolGravity = gravity;
            return this;
        }

        public Builder setPrivacyAlertIsNeedShow(boolean show) {
            return this;
        }

        public Builder setPrivacyOffsetY(int offsetDp) {
            config.privacyOffsetY = offsetDp;
            return this;
        }

        public Builder setPrivacyTextSizeDp(int sizeDp) {
            config.privacyTextSizeDp = sizeDp;
            return this;
        }

        public Builder setNavHidden(boolean hidden) {
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            return this;
        }

        public Builder setSloganHidden(boolean hidden) {
            return this;
        }

        public Builder setSwitchAccHidden(boolean hidden) {
            return this;
        }

        public Builder setNumberLayoutGravity(int gravity) {
            return this;
        }

        public Builder setNumberColor(int color) {
            return this;
        }

        public Builder setNumberSizeDp(int sizeDp) {
            return this;
        }

        public Builder setNumberTypeface(Typeface typeface) {
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetDp) {
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetDp) {
            config.logBtnOffsetY = offsetDp;
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int marginDp) {
            return this;
        }

        public Builder setLogBtnWidth(int widthDp) {
            config.logBtnWidth = widthDp;
            return this;
        }

        /** The button is always centred across the page. */
        public Builder setLogBtnLayoutGravity(int gravity) {
            return this;
        }

        public Builder setLogBtnHeight(int heightDp) {
            config.logBtnHeight = heightDp;
            return this;
        }

        public Builder setLogBtnBackgroundDrawable(Drawable drawable) {
            config.logBtnBackground = drawable;
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            config.logBtnTextColor = color;
            return this;
        }

        public Builder setLogBtnTypeface(Typeface typeface) {
            config.logBtnTypeface = typeface;
            return this;
        }

        public Builder setLogBtnText(String text) {
            config.logBtnText = text;
            return this;
        }

        /** The name of a drawable of the app. */
        public Builder setPageBackgroundPath(String name) {
            config.pageBackgroundPath = name;
            return this;
        }

        public Builder setDialogWidth(int widthDp) {
            config.dialogWidth = widthDp;
            return this;
        }

        public Builder setDialogHeight(int heightDp) {
            config.dialogHeight = heightDp;
            return this;
        }

        public Builder setDialogBottom(boolean bottom) {
            config.dialogBottom = bottom;
            return this;
        }

        public Builder setAuthPageActIn(String enterAnim, String exitAnim) {
            return this;
        }

        public Builder setAuthPageActOut(String enterAnim, String exitAnim) {
            return this;
        }

        public Builder setScreenOrientation(int orientation) {
            return this;
        }

        public Builder setCheckboxHidden(boolean hidden) {
            config.checkboxHidden = hidden;
            return this;
        }

        /** The name of an anim of the app, played on the privacy line when login is tapped unchecked. */
        public Builder setProtocolShakePath(String name) {
            config.protocolShakePath = name;
            return this;
        }

        public Builder setCheckedImgDrawable(Drawable drawable) {
            config.checkedImg = drawable;
            return this;
        }

        public Builder setUncheckedImgDrawable(Drawable drawable) {
            config.uncheckedImg = drawable;
            return this;
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
