/*
 * Drives DataReportManager through Main and Robolectric's main looper. report queues events with
 * reportEvent, and idle advances virtual time so that posted sends and the minute timer fire. Sent
 * batches come back as "OnDataReport" messages under CommonSDK, captured by Unity. restart
 * imitates a new app start: it drops the old manager's timer and instance and lets CommonSDK.init
 * build a new one, so the tests can see what the SQLite buffer kept. Two tests call
 * DatabaseManager.runInTransaction directly to check rollback and lock release.
 */
package com.hl.data.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteException;
import android.os.Looper;

import com.calrevia.unity.bridge.Main;
import com.calrevia.unity.bridge.Unity;
import com.hl.base.HLBase;
import com.hl.base.utils.ThreadUtil;
import com.hl.sqlite.DatabaseManager;
import com.hl.sqlite.DbHelper;
import com.valvolia.impl.common.CommonSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Event reports: SQLite buffer, sent at 30 events and every minute, cleared by id, reloaded on restart. */
@RunWith(RobolectricTestRunner.class)
public class DataReportManagerTest {

    @Before
    public void forgetEarlierTests() throws Exception {
        // Both singletons outlive a test; the database must be this test's.
        Field db = DatabaseManager.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        // Closing the earlier database handle before nulling it keeps a test from using the
        // previous test's database. The first test finds null here.
        if (db.get(null) != null) ((DatabaseManager) db.get(null)).close();
        db.set(null, null);
        // Nulling this makes getInstance build a new manager for this test.
        DataReportManager.sInstance = null;
    }

    private static void report(int count) {
        for (int i = 0; i < count; i++) {
            Map<String, Object> data = new HashMap<>();
            // Each event carries {"n": i}, so the first of a batch has "n":0.
            data.put("n", i);
            DataReportManager.getInstance().reportEvent("start_payment_hub_pay", data);
        }
        // idle(0) runs only tasks that are already due, such as a send triggered by the 30th
        // event, without letting the minute timer fire.
        idle(0);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A new app start: the old timer is gone, CommonSDK.init starts a new manager. */
    private static void restart(Main main) throws Exception {
        Field timer = DataReportManager.class.getDeclaredField("repeatTask");
        timer.setAccessible(true);
        // Removing the old timer task means only the new manager's timer can report during later
        // idles.
        ThreadUtil.clearRunnable((Runnable) timer.get(DataReportManager.getInstance()));
        DataReportManager.sInstance = null;
        new CommonSDK().init(main);
        // Earlier reports are forgotten, so the assertions after restart see only new ones.
        Unity.clear();
    }

    private static JSONArray lastReport() throws Exception {
        // The result's "data" is itself JSON text holding the array of entries.
        return new JSONArray(Unity.last("CommonSDK", "OnDataReport").getString("data"));
    }

    @Test
    public void thirtyEventsAreSentAtOnceAndClearedIdsStayGoneAfterRestart() throws Exception {
        Main main = Unity.start();
        report(29);
        // 29 events stay below the batch size, so nothing is sent.
        assertTrue(Unity.results("CommonSDK", "OnDataReport").isEmpty());
        report(1);
        // The 30th event sends all 30 in exactly one report.
        assertEquals(1, Unity.results("CommonSDK", "OnDataReport").size());
        JSONArray entries = lastReport();
        assertEquals(30, entries.length());
        JSONObject first = entries.getJSONObject(0);
        assertEquals("start_payment_hub_pay", first.getString("event_name"));
        assertEquals("{\"n\":0}", first.getString("event_data"));

        JSONArray ids = new JSONArray();
        for (int i = 0; i < entries.length(); i++) ids.put(entries.getJSONObject(i).getString("id"));
        // checkClearData takes {"data": "<JSON array of ids as text>"}.
        main.call("CommonSDK", "checkClearData", new JSONObject().put("data", ids.toString()).toString());
        idle(0);
        restart(main);
        // 61 seconds pass the one-minute timer. No report means the cleared rows were deleted from
        // SQLite, not just forgotten by the old manager.
        idle(61);
        assertTrue(Unity.results("CommonSDK", "OnDataReport").isEmpty());
    }

    /** A failure in a nested transaction rolls the outer one back. */
    @Test
    public void nestedFailureRollsBackTheOuterTransaction() {
        Unity.start();
        DataReportManager reports = DataReportManager.getInstance();
        DatabaseManager db = DatabaseManager.getInstance(HLBase.getAppContext());
        // The test expects this call to return without throwing, even though the inner transaction
        // throws.
        db.runInTransaction(() -> {
            reports.insert("start_payment_hub_pay", "{}", 1, "outer-row", 1, "t");
            return db.runInTransaction(() -> {
                throw new IllegalStateException("constraint");
            });
        });
        // The outer insert must be gone from the rows read back.
        for (ReportDataModel row : reports.listAll()) assertNotEquals("outer-row", row.getId());
    }

    /** A database that cannot be opened leaves the lock free for other threads. */
    @Test
    public void failedOpenReleasesTheLock() throws Exception {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(DbHelper.DB_NAME);
        // A directory at the database path makes opening fail with SQLiteException. The assert
        // also shows the path did not exist before.
        assertTrue(file.mkdirs());
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        assertThrows(SQLiteException.class, () -> db.runInTransaction(() -> 1));
        assertTrue(file.delete());
        ExecutorService other = Executors.newSingleThreadExecutor();
        // After the directory is deleted, another thread's transaction must finish within 10 s,
        // which it could not do if the failed open had left the lock held.
        assertEquals(Integer.valueOf(2), other.submit(() -> db.runInTransaction(() -> 2)).get(10, TimeUnit.SECONDS));
        other.shutdown();
    }

    @Test
    public void fewerEventsAreSentEachMinuteAndUnclearedOnesAgainAfterRestart() throws Exception {
        Main main = Unity.start();
        report(2);
        // Two events stay below 30, so nothing is sent before the first minute passes.
        idle(59);
        assertTrue(Unity.results("CommonSDK", "OnDataReport").isEmpty());
        // At 61 s the timer sends both events in one report.
        idle(2);
        assertEquals(2, lastReport().length());
        String kept = lastReport().getJSONObject(1).getString("id");
        // Only the first id is cleared; the second stays in the buffer.
        DataReportManager.getInstance().clearData(Collections.singletonList(lastReport().getJSONObject(0).getString("id")));

        restart(main);
        idle(61);
        // After restart, the new timer sends exactly one report holding only the uncleared event,
        // under its original id.
        assertEquals(1, Unity.results("CommonSDK", "OnDataReport").size());
        assertEquals(1, lastReport().length());
        assertEquals(kept, lastReport().getJSONObject(0).getString("id"));
    }
}
