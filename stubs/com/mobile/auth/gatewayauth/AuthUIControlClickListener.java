// Stand-in for the phone-number auth SDK's page event listener (a sign-in service, not rebuilt
// here): gets the event code (700000 back, 700002 login button, 700003 checkbox, 700004 protocol
// link) and the event's JSON details.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {

    void onClick(String code, Context context, String jsonString);
}
