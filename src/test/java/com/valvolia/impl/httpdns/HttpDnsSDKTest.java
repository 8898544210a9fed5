package com.valvolia.impl.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrevia.unity.bridge.Main;
import com.calrevia.unity.bridge.Unity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsSDKTest {

    /** Job: after initHttpDns, getHostByNameAsync answers from another thread with the addresses. */
    @Test
    public void resolvesLocalhostAfterInit() throws Exception {
        Main main = Unity.start();
        assertTrue(main.callBool("HttpDnsSDK", "sdkInstall", "{}"));
        main.call("HttpDnsSDK", "initHttpDns", "{\"account_id\":\"job\",\"secret_key\":\"s\",\"region\":\"hk\","
                + "\"enable_cache_ip\":\"true\"}");
        main.call("HttpDnsSDK", "getHostByNameAsync", "{\"domain\":\"localhost\"}");

        JSONObject result = awaitResult();
        assertEquals(0, result.getInt("code"));
        JSONObject data = new JSONObject(result.getString("data"));
        assertEquals("localhost", data.getString("domain"));
        assertTrue(data.getJSONArray("ipv4").toString().contains("\"127.0.0.1\""));

        main.call("HttpDnsSDK", "cleanCache", "{}");
        assertTrue(logged("HttpDnsService", "account job cleaned cache of all hosts"));
    }

    /** No account (an empty account_id replaces an earlier one): lookups send nothing. */
    @Test
    public void noAccountMeansNoCallback() throws Exception {
        Main main = Unity.start();
        main.call("HttpDnsSDK", "initHttpDns", "{\"account_id\":\"earlier\"}");
        main.call("HttpDnsSDK", "initHttpDns", "{\"account_id\":\"\",\"region\":\"us\"}");
        main.call("HttpDnsSDK", "getHostByNameAsync", "{\"domain\":\"localhost\"}");
        Thread.sleep(300);
        assertNull(Unity.last("HttpDnsSDK", "getHostByNameAsync"));
    }

    /** The region is matched in any case; a missing or unknown one falls back to SG. */
    @Test
    public void regionFallsBackToSg() {
        Main main = Unity.start();
        main.call("HttpDnsSDK", "initHttpDns", "{\"account_id\":\"r-de\",\"region\":\"De\"}");
        main.call("HttpDnsSDK", "initHttpDns", "{\"account_id\":\"r-mars\",\"region\":\"mars\"}");
        main.call("HttpDnsSDK", "initHttpDns", "{\"account_id\":\"r-none\"}");
        assertTrue(logged("HttpDns", "init account r-de with region:DE,"));
        assertTrue(logged("HttpDns", "init account r-mars with region:SG,"));
        assertTrue(logged("HttpDns", "init account r-none with region:SG,"));
    }

    private static JSONObject awaitResult() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        JSONObject result;
        while ((result = Unity.last("HttpDnsSDK", "getHostByNameAsync")) == null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return result;
    }

    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }
}
