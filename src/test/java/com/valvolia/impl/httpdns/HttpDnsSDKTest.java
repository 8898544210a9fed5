/*
 * Checks HttpDnsSDK through the Unity bridge: sdkInstall must report true, and initHttpDns must be
 * called before getHostByNameAsync. The lookup's reply arrives later, so the test waits on
 * Unity.last and then expects code 0 with the domain and an ipv4 array.
 */
package com.valvolia.impl.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrevia.unity.bridge.Main;
import com.calrevia.unity.bridge.Unity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsSDKTest {

    /** After initHttpDns, getHostByNameAsync answers from another thread with the addresses. */
    @Test
    public void resolvesLocalhostAfterInit() throws Exception {
        Main main = Unity.start();
        assertTrue(main.callBool("HttpDnsSDK", "sdkInstall", "{}"));
        main.call("HttpDnsSDK", "initHttpDns", "{\"account_id\":\"job\",\"secret_key\":\"s\",\"region\":\"hk\","
                + "\"enable_cache_ip\":\"true\"}");
        main.call("HttpDnsSDK", "getHostByNameAsync", "{\"domain\":\"localhost\"}");

        JSONObject result = Unity.await(() -> Unity.last("HttpDnsSDK", "getHostByNameAsync"));
        assertEquals(0, result.getInt("code"));
        JSONObject data = new JSONObject(result.getString("data"));
        assertEquals("localhost", data.getString("domain"));
        // Checked by substring on the array's JSON text, so any other addresses in the list do not
        // matter.
        assertTrue(data.getJSONArray("ipv4").toString().contains("\"127.0.0.1\""));
    }
}
