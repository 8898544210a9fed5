/*
 * Drives the RegionAgreement module through Main.call, then clicks the dialog's views by their
 * visible text, as a user would. show and click idle the main looper after each action, so view
 * changes and results settle before the next step. find walks the decor view depth-first and skips
 * hidden subtrees. agreement builds the payload with the agreement object serialized as a string
 * inside data. Confirmed choices come back through Unity.last under RegionAgreement and Agree,
 * with the chosen ids comma-joined in section_ids.
 */
package com.valvolia.impl.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calrevia.unity.bridge.Main;
import com.calrevia.unity.bridge.Unity;
import com.hl.base.view.HLViewManager;
import com.valvolia.impl.agreement.model.TreeNode;
import com.valvolia.impl.agreement.view.AgreementView;
import com.valvolia.impl.agreement.view.TriStateCheckBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Region agreement through Main, then the rules of the dialog and its view framework. */
@RunWith(RobolectricTestRunner.class)
public class RegionAgreementTest {

    /**
     * A new activity is started for each test in setUp, after HLViewManager has been cleared.
     */
    private Main main;

    @Before
    public void setUp() {
        // HLViewManager is static: forget views of an earlier test's activity.
        HLViewManager.cleanAllViews();
        main = Unity.start();
    }

    /** Two required sections (one with a link) and an optional section of two items. */
    private static String agreement() throws Exception {
        JSONArray sections = new JSONArray()
                .put(new JSONObject().put("id", "terms").put("type", "single_selection_with_link").put("required", true)
                        .put("content", "User Agreement").put("content_prefix", "I have read the ")
                        .put("link", "https://127.0.0.1/terms"))
                .put(new JSONObject().put("id", "age").put("type", "single_selection").put("required", true)
                        .put("content", "I am over 18"))
                .put(new JSONObject().put("id", "mail").put("type", "multiple_selection").put("required", false)
                        .put("content", "Send me news").put("items", new JSONArray()
                                .put(new JSONObject().put("id", "mail_game").put("content", "Game news"))
                                .put(new JSONObject().put("id", "mail_event").put("content", "Events"))));
        // agreement_id is an int here but comes back as the string "7". region_code CN comes back
        // under the key region. content is the label of the root box that the tests click as
        // "Agree to all".
        JSONObject data = new JSONObject().put("agreement_id", 7).put("title", "Agreement")
                .put("region_prefix", "Region").put("region", "Mainland").put("region_code", "CN")
                .put("content", "Agree to all").put("confirm_button_text", "Confirm").put("sections", sections);
        // data is nested as a string, not as an object. The nullSectionIsSkipped test depends on
        // the escaped quotes this produces.
        return new JSONObject().put("data", data.toString()).toString();
    }

    private void show(String json) {
        main.call("RegionAgreement", "showAgreement", json);
        // Idling runs the queued UI work, so the dialog is on screen before any find.
        ShadowLooper.idleMainLooper();
    }

    private void click(String text) {
        TextView view = find(text);
        // It fails with the text when no shown view matches, so a hidden or missing label is
        // reported here and not as a NullPointerException.
        assertNotNull("no visible view shows " + text, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The shown view whose text is text, or null. */
    private TextView find(String text) {
        return find(main.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        // isShown is false when this view or any ancestor is not visible, so the labels of a
        // hidden subtree are never returned.
        if (!view.isShown()) return null;
        // Only an exact match of the whole text counts, and the first match in depth-first order
        // wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Set<String> ids(JSONObject result) throws Exception {
        String joined = new JSONObject(result.getString("data")).getString("section_ids");
        // Splitting into a set makes order irrelevant; an empty section_ids would give a set
        // holding one empty string.
        return new HashSet<>(Arrays.asList(joined.split(",")));
    }

    @Test
    public void showTickConfirmSendsAgree() throws Exception {
        show(agreement());
        assertNotNull(find("Agreement"));
        click("I have read the User Agreement");
        click("I am over 18");
        click("Confirm");

        JSONObject result = Unity.last("RegionAgreement", "Agree");
        assertEquals(0, result.getInt("code"));
        JSONObject data = new JSONObject(result.getString("data"));
        assertEquals("CN", data.getString("region"));
        assertEquals("7", data.getString("agreement_id"));
        assertEquals(new HashSet<>(Arrays.asList("terms", "age")), ids(result));

        main.call("RegionAgreement", "showToast", "{\"msg\":\"Saved\"}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmStaysDisabledWhileARequiredSectionIsUnticked() throws Exception {
        show(agreement());
        Button confirm = (Button) find("Confirm");
        assertFalse(confirm.isEnabled());
        click("I am over 18");
        click("Game news");
        assertFalse(confirm.isEnabled());
        click("I have read the User Agreement");
        assertTrue(confirm.isEnabled());
        click("I am over 18");
        assertFalse(confirm.isEnabled());
    }

    /** A parent box shows its items' tri-state, and its id follows what the box shows. */
    @Test
    public void parentBoxShowsTheStateOfItsItems() throws Exception {
        show(agreement());
        TriStateCheckBox section = (TriStateCheckBox) find("Send me news");
        // One item ticked leaves the section INDETERMINATE, both give CHECKED, and unticking one
        // gives INDETERMINATE again.
        click("Game news");
        assertEquals(TreeNode.State.INDETERMINATE, section.getTriState());
        click("Events");
        assertEquals(TreeNode.State.CHECKED, section.getTriState());
        click("Game news");
        assertEquals(TreeNode.State.INDETERMINATE, section.getTriState());

        // Ticking every item one by one selects the section, and unticking one deselects it.
        click("I have read the User Agreement");
        click("I am over 18");
        click("Confirm");
        // Game news was clicked twice, so only Events is ticked: the ids include mail_event but
        // not mail.
        assertEquals(new HashSet<>(Arrays.asList("terms", "age", "mail_event")),
                ids(Unity.last("RegionAgreement", "Agree")));
        // With both items ticked, mail itself joins the ids next to both item ids.
        click("Game news");
        click("Confirm");
        assertEquals(new HashSet<>(Arrays.asList("terms", "age", "mail", "mail_game", "mail_event")),
                ids(Unity.last("RegionAgreement", "Agree")));

        // The root box ticks and unticks everything; its own id is no section.
        click("Agree to all");
        // Everything was ticked at this point, so the first root click unticks all boxes and
        // disables Confirm. Confirm is looked up again instead of using a stored reference.
        assertFalse(((Button) find("Confirm")).isEnabled());
        click("Agree to all");
        assertEquals(TreeNode.State.CHECKED, section.getTriState());
        click("Confirm");
        assertEquals(new HashSet<>(Arrays.asList("terms", "age", "mail", "mail_game", "mail_event")),
                ids(Unity.last("RegionAgreement", "Agree")));
    }

    @Test
    public void nullSectionIsSkipped() throws Exception {
        // A null is inserted as the first section. The pattern uses escaped quotes because
        // sections sits inside the data string. The dialog must still show the sections that
        // follow.
        show(agreement().replace("\\\"sections\\\":[", "\\\"sections\\\":[null,"));
        assertNotNull(find("I am over 18"));
    }

    @Test
    public void closeAgreementAndBackKeyCloseTheShownDialog() throws Exception {
        // Two rounds show that closeAgreement hides the dialog and that a new show works after a
        // close.
        for (int round = 0; round < 2; round++) {
            show(agreement());
            assertNotNull(find("Agreement"));
            main.call("RegionAgreement", "closeAgreement", "{}");
            ShadowLooper.idleMainLooper();
            assertNull("round " + round, find("Agreement"));
        }

        // The back key closes the shown dialog and leaves Main open.
        show(agreement());
        // While the dialog is shown, it is registered in HLViewManager under
        // AgreementView.GROUP_ID with the key agreement; the back key removes it from there as
        // well.
        assertTrue(HLViewManager.contains(AgreementView.GROUP_ID, "agreement"));
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(find("Agreement"));
        assertFalse(HLViewManager.contains(AgreementView.GROUP_ID, "agreement"));
        assertFalse(main.isFinishing());

        // With every dialog closed, the back key reaches the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void dataThatIsNotJsonShowsNothing() throws Exception {
        main.call("RegionAgreement", "showAgreement", "{\"data\":\"not json {\"}");
        main.call("RegionAgreement", "showAgreement", "{}");
        ShadowLooper.idleMainLooper();
        ViewGroup content = main.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            assertFalse(content.getChildAt(i) instanceof AgreementView);
        }
        main.call("RegionAgreement", "closeAgreement", "{}");
        ShadowLooper.idleMainLooper();

        show(agreement());
        assertNotNull(find("Agreement"));
    }
}
