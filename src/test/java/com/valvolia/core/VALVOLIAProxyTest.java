/*
 * Tests the module registry of VALVOLIAProxy, which the tests read and clear through
 * TestMainApplication.registry. sdkIDMap is keyed by sdk id, and moduleMap holds lists of modules
 * keyed by sdk_type. One test calls the private loadSDKs by reflection with a two-entry sdk_list.
 * The other shows that init through Unity.start reports code 1 while the id map is empty, and code
 * 0 once a module is present and init is called again.
 */
package com.valvolia.core;

import static com.calrevia.unity.bridge.TestMainApplication.registry;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calrevia.unity.bridge.Main;
import com.calrevia.unity.bridge.MainJobsTest;
import com.calrevia.unity.bridge.Unity;
import com.valvolia.core.define.SDKBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/** The registry rules that init and the calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class VALVOLIAProxyTest {

    @Test
    public void aModuleReportingAnotherIdIsSkipped() throws Exception {
        Map<String, SDKBase> ids = registry("sdkIDMap");
        Map<String, List<SDKBase>> groups = registry("moduleMap");
        ids.clear();
        groups.clear();
        Method load = VALVOLIAProxy.class.getDeclaredMethod("loadSDKs", Application.class, JSONObject.class);
        load.setAccessible(true);
        load.invoke(VALVOLIAProxy.getInstance(), RuntimeEnvironment.getApplication(), new JSONObject("{\"sdk_list\":["
                + "{\"sdk_class_name\":\"com.valvolia.impl.common.CommonSDK\",\"sdk_id\":\"Common\",\"sdk_type\":\"tool\",\"extra\":{}},"
                + "{\"sdk_class_name\":\"com.calrevia.unity.bridge.MainJobsTest$Probe\",\"sdk_id\":\"Probe\",\"sdk_type\":\"tool\",\"extra\":{}}]}"));
        assertEquals("[Probe]", ids.keySet().toString());
        assertEquals(1, groups.get("tool").size());
    }

    @Test
    public void initFailsWithCodeOneOnAnEmptyModuleListAndCanBeRetried() throws Exception {
        Map<String, SDKBase> ids = registry("sdkIDMap");
        ids.clear();
        Main main = Unity.start();
        assertEquals(1, Unity.last("base", "init").optInt("code"));
        ids.put("Probe", new MainJobsTest.Probe());
        // This drops the failed init result, so the next Unity.last can only see the retry's
        // result.
        Unity.clear();
        main.VALVOLIAInit(Unity.GAME_OBJECT, Unity.INIT_JSON);
        // The retry's result is read only after the main looper has run its queued work.
        ShadowLooper.idleMainLooper();
        assertEquals(0, Unity.last("base", "init").optInt("code", -1));
    }
}
