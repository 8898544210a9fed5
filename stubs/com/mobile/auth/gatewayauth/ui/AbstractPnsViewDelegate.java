// Stand-in for the phone-number auth SDK's layout delegate (a sign-in service, not rebuilt here):
// the page hands it the view inflated from a registered layout, then calls onViewCreated.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {

    private View rootView;

    /** Called by the page before onViewCreated; findViewById searches this view. */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public abstract void onViewCreated(View view);
}
