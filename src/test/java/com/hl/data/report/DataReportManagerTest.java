package com.hl.data.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calrevia.unity.bridge.Main;
import com.calrevia.unity.bridge.Unity;
import com.hl.base.utils.ThreadUtil;
import com.hl.sqlite.DatabaseManager;
import com.valvolia.impl.common.CommonSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Event reports: SQLite buffer, sent at 30 events and every minute, cleared by id, reloaded on restart. */
@RunWith(RobolectricTestRunner.class)
public class DataReportManagerTest {

    @Before
    public void forgetEarlierTests() throws Exception {
        // Both singletons outlive a test; the database must be this test's.
        Field db = DatabaseManager.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        if (db.get(null) != null) ((DatabaseManager) db.get(null)).close();
        db.set(null, null);
        DataReportManager.sInstance = null;
    }

    private static void report(int count) {
        for (int i = 0; i < count; i++) {
            Map<String, Object> data = new HashMap<>();
            data.put("n", i);
            DataReportManager.getInstance().reportEvent("start_payment_hub_pay", data);
        }
        idle(0);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A new app start: the old timer is gone, CommonSDK.init starts a new manager. */
    private static void restart(Main main) throws Exception {
        Field timer = DataReportManager.class.getDeclaredField("repeatTask");
        timer.setAccessible(true);
        ThreadUtil.clearRunnable((Runnable) timer.get(DataReportManager.getInstance()));
        DataReportManager.sInstance = null;
        new CommonSDK().init(main);
        Unity.clear();
    }

    private static JSONArray lastReport() throws Exception {
        return new JSONArray(Unity.last("CommonSDK", "OnDataReport").getString("data"));
    }

    @Test
    public void thirtyEventsAreSentAtOnceAndClearedIdsStayGoneAfterRestart() throws Exception {
        Main main = Unity.start();
        report(29);
        assertTrue(Unity.results("CommonSDK", "OnDataReport").isEmpty());
        report(1);
        assertEquals(1, Unity.results("CommonSDK", "OnDataReport").size());
        JSONArray entries = lastReport();
        assertEquals(30, entries.length());
        JSONObject first = entries.getJSONObject(0);
        assertEquals("start_payment_hub_pay", first.getString("event_name"));
        assertEquals("{\"n\":0}", first.getString("event_data"));

        JSONArray ids = new JSONArray();
        for (int i = 0; i < entries.length(); i++) ids.put(entries.getJSONObject(i).getString("id"));
        main.call("CommonSDK", "checkClearData", new JSONObject().put("data", ids.toString()).toString());
        idle(0);
        restart(main);
        idle(61);
        assertTrue(Unity.results("CommonSDK", "OnDataReport").isEmpty());
    }

    @Test
    public void fewerEventsAreSentEachMinuteAndUnclearedOnesAgainAfterRestart() throws Exception {
        Main main = Unity.start();
        report(2);
        idle(59);
        assertTrue(Unity.results("CommonSDK", "OnDataReport").isEmpty());
        idle(2);
        assertEquals(2, lastReport().length());
        String kept = lastReport().getJSONObject(1).getString("id");
        DataReportManager.getInstance().clearData(Collections.singletonList(lastReport().getJSONObject(0).getString("id")));

        restart(main);
        idle(61);
        assertEquals(1, Unity.results("CommonSDK", "OnDataReport").size());
        assertEquals(1, lastReport().length());
        assertEquals(kept, lastReport().getJSONObject(0).getString("id"));
    }
}
