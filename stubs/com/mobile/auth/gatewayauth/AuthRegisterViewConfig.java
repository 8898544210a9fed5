// Stand-in for the phone-number auth SDK's custom view registration (a sign-in service, not
// rebuilt here): a view the app made, added to the auth page as it is, with its own layout params.
package com.mobile.auth.gatewayauth;

import android.view.View;

public class AuthRegisterViewConfig {

    final View view;

    private AuthRegisterViewConfig(Builder builder) {
        view = builder.view;
    }

    public static class Builder {

        private View view;

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** The page has one part, so every view goes there. */
        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig(this);
        }
    }
}
