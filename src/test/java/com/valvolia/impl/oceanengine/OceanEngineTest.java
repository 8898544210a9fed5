/*
 * Sends statistic events through Main.callGroup and reads what BDConvert logged under its tag, to
 * see how each Unity event becomes a report. Each logged line is "event ", the report name, a
 * space and the JSON parameters, so the tests compare whole lines or cut off the prefix.
 * Parameters arrive from Unity as strings and are converted: number "2" becomes content_num 2 and
 * is_success "true" a boolean.
 */
package com.valvolia.impl.oceanengine;

import static org.junit.Assert.assertEquals;

import com.calrevia.unity.bridge.Main;
import com.calrevia.unity.bridge.Unity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OceanEngineTest {

    /** A purchase sent by callGroup reaches ConvertReportHelper, the amount divided by 100. */
    @Test
    public void purchaseReachesConvertReportHelper() throws Exception {
        Main main = Unity.start();
        main.callGroup("statistic", "onEventPurchase", "{\"type\":\"gem\",\"name\":\"pack\",\"content_id\":\"p1\","
                + "\"number\":\"2\",\"payment_channel\":\"wechat\",\"currency\":\"CNY\",\"is_success\":\"true\","
                + "\"amount\":\"1999\"}");
        List<String> events = events();
        assertEquals(1, events.size());
        // Cutting the "event purchase " prefix leaves the parameter JSON, so the first event must
        // be the purchase report.
        JSONObject params = new JSONObject(events.get(0).substring("event purchase ".length()));
        assertEquals(19, params.getInt("currency_amount"));
        assertEquals("gem", params.getString("content_type"));
        assertEquals(2, params.getInt("content_num"));
        assertEquals(true, params.getBoolean("is_success"));
    }

    /** Each event name goes to its own report; level and view-content events are dropped. */
    @Test
    public void eventsMapToReports() throws Exception {
        Main main = Unity.start();
        main.callGroup("statistic", "onEventRegister", "{\"register_method\":\"phone\"}");
        main.callGroup("statistic", "onEventLogin", "{\"method\":\"wechat\",\"is_success\":\"true\"}");
        main.callGroup("statistic", "onEventCreateGameRole", "{\"role_id\":\"r1\"}");
        main.callGroup("statistic", "onEventCustomize", "{\"stage\":\"3\"}");
        main.callGroup("statistic", "onEventUpdateLevel", "{\"level\":\"9\"}");
        main.callGroup("statistic", "onEventViewContent", "{\"content_id\":\"c\"}");
        List<String> events = events();
        // Six calls give four lines, because the level and view-content calls log nothing.
        assertEquals(4, events.size());
        // register_method is renamed to method and is_success true is added though Unity sent
        // none; create_gamerole renames role_id to gamerole_id, and custom_event passes its fields
        // through unchanged.
        assertEquals("event register {\"method\":\"phone\",\"is_success\":true}", events.get(0));
        assertEquals("event login {\"method\":\"wechat\",\"is_success\":true}", events.get(1));
        assertEquals("event create_gamerole {\"gamerole_id\":\"r1\"}", events.get(2));
        assertEquals("event custom_event {\"stage\":\"3\"}", events.get(3));
    }

    /** The events BDConvert logged as sent, oldest first. */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        // Only messages starting with "event " count, so other BDConvert log lines don't change
        // the counts; ShadowLog keeps them in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BDConvert")) {
            if (item.msg.startsWith("event ")) {
                events.add(item.msg);
            }
        }
        return events;
    }
}
