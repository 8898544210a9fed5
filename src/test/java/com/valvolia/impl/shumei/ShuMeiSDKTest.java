/*
 * Checks that ShuMeiSDK init reports the device id to Unity as an OnGetDeviceId reply; the test
 * reads the reply right after init, without waiting. The second test fetches the SDK instance
 * registered in TestMainApplication's sdkIDMap and blanks organizationId by reflection before
 * init, so the error reply is taken.
 */
package com.valvolia.impl.shumei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calrevia.unity.bridge.Main;
import com.calrevia.unity.bridge.TestMainApplication;
import com.calrevia.unity.bridge.Unity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShuMeiSDKTest {

    /**
     * Both URLs use port 1 on loopback, where nothing answers.
     */
    private static final String INIT = "{\"url\":\"https://127.0.0.1:1/id\",\"configUrl\":\"https://127.0.0.1:1/conf\"}";

    /** Init reaches Unity as OnGetDeviceId code 0 with the id. */
    @Test
    public void initSendsDeviceIdToUnity() throws Exception {
        Main main = Unity.start();
        main.call("ShuMeiSDK", "init", INIT);
        JSONObject first = Unity.last("ShuMeiSDK", "OnGetDeviceId");
        assertEquals(0, first.getInt("code"));
        assertFalse(first.getString("data").isEmpty());
        // The data must equal the static sDeviceId, so init both keeps the id and sends it.
        assertEquals(ShuMeiSDK.sDeviceId, first.getString("data"));
    }

    /** Without an organization no id can be made: code 1, the error code as msg, empty data. */
    @Test
    public void initWithoutOrganizationSendsErrorCode() throws Exception {
        Main main = Unity.start();
        // The change goes into the registered instance under "ShuMeiSDK", the object that init
        // runs on.
        Object sdk = TestMainApplication.<Map<?, ?>>registry("sdkIDMap").get("ShuMeiSDK");
        Field organization = ShuMeiSDK.class.getDeclaredField("organizationId");
        organization.setAccessible(true);
        organization.set(sdk, "");

        main.call("ShuMeiSDK", "init", INIT);
        JSONObject result = Unity.last("ShuMeiSDK", "OnGetDeviceId");
        assertEquals(1, result.getInt("code"));
        assertFalse(result.getString("msg").isEmpty());
        assertEquals("", result.getString("data"));
    }
}
