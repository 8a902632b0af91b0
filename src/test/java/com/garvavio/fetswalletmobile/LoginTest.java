/*
 * Builds LoginActivity directly and checks the sign-in outcomes. An agent lands on MainActivity
 * with the profile and billers stored in preferences. Other account types and wrong PINs are
 * refused by an alert with nothing stored, and a pending account must first set a new PIN in a
 * popup. The login screen's reset, FAQ and sign-up popups are covered too, along with a billers
 * failure during sign-in and one entry of the bundled state list.
 */
package com.garvavio.fetswalletmobile;

import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import walletserver.Ledger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-4: sign in, first PIN activation and the login screen's popups. */
public class LoginTest extends AppTest {
    /**
     * The screen under test and its decor view, set by signIn or built directly, for later clicks
     * and alert checks.
     */
    LoginActivity a;
    View root;

    void signIn(String msisdn, String pin) {
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        root = a.getWindow().getDecorView();
        click(root, R.id.sign_in_layout);
        type(root, R.id.username, msisdn);
        type(root, R.id.pin, pin);
        click(root, R.id.sign_in_button);
    }

    @Test
    public void agentSignsIn() throws Exception {
        signIn("08030000001", "1234");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The profile is stored as JSON under key_userData; if the key were missing, the
        // empty-string fallback would fail to parse.
        JSONObject p = new JSONObject(prefs().getString(key(R.string.key_userData), ""));
        assertEquals("08030000001", p.getString("msisdn"));
        assertEquals("Ada Obi Ventures", p.getString("name"));
        assertEquals(50000, p.getDouble("balance"), 0);
        assertEquals(1250.5, p.getDouble("commission"), 0);
        // Billers are kept as a JSON array under key_billsData, the same call that
        // billersFailureLeavesLoginUsable makes fail.
        JSONArray bills = new JSONArray(prefs().getString(key(R.string.key_billsData), ""));
        assertEquals(3, bills.length());
        assertEquals("Ikeja Electric", bills.getJSONObject(0).getString("name"));
    }

    @Test
    public void otherAccountTypesRefused() {
        signIn("08030000003", "1111");
        // The trailing null ends the loop. Each pass checks the refusal for the account just
        // tried, dismisses it, then tries the next account, so three refusals are checked and the
        // last pass breaks before typing.
        for (String[] acc : new String[][]{{"08030000004", "2222"}, {"08090000001", "3333"}, null}) {
            assertTrue(alertText(a.alert).startsWith("Sorry, This App is only for agents"));
            a.alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            if (acc == null) break;
            type(root, R.id.username, acc[0]);
            type(root, R.id.pin, acc[1]);
            click(root, R.id.sign_in_button);
        }
        assertNull(prefs().getString(key(R.string.key_userData), null));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void emptyFieldDoesNothing() {
        signIn("08030000001", "");
        // With the PIN left empty, tapping sign in produces neither a dialog nor a started
        // activity.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void wrongPinShowsServerMessage() {
        signIn("08030000001", "9999");
        assertEquals("Invalid PIN, please try again", alertText(a.alert));
        assertNull(prefs().getString(key(R.string.key_userData), null));
    }

    PopupWindow pinPopup() {
        signIn("08030000002", "0000");
        // A one-element array lets the lambda keep the popup it found, since captured locals must
        // be effectively final.
        PopupWindow[] w = new PopupWindow[1];
        waitFor(() -> (w[0] = shadowOf(app()).getLatestPopupWindow()) != null && w[0].isShowing());
        return w[0];
    }

    @Test
    public void firstPinActivation() throws Exception {
        View v = pinPopup().getContentView();
        assertEquals("Hello Bayo Ade, Enter new Pin to activate your account", ((TextView) v.findViewById(R.id.name)).getText().toString());
        // The old PIN comes first, then the new PIN twice; matching entries save the new PIN on
        // the server and activate the account.
        changePin(v, "0000", "4321", "4321");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("4321", server.ledger.find("08030000002").getString("pin"));
        assertEquals("ACTIVE", server.ledger.find("08030000002").getString("activeStatus"));
    }

    @Test
    public void mismatchedPins() throws Exception {
        changePin(pinPopup().getContentView(), "0000", "4321", "4322");
        // Mismatched entries leave the server's PIN unchanged.
        assertEquals("New Pin did not match New Pin(Same)", alertText(a.alert));
        assertEquals("0000", server.ledger.find("08030000002").getString("pin"));
    }

    @Test
    public void loginPopups() {
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        root = a.getWindow().getDecorView();
        click(root, R.id.pinReset);
        assertEquals("Call 234(1)5550123 to reset your PIN", alertText(a.alert));
        a.alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each pair holds the button that opens a popup and the control inside it that closes that
        // popup.
        for (int[] ids : new int[][]{{R.id.faq_btn, R.id.faqWindowClose}, {R.id.sign_up_layout, R.id.notifyWindowClose}}) {
            click(root, ids[0]);
            PopupWindow w = shadowOf(app()).getLatestPopupWindow();
            assertTrue(w.isShowing());
            click(w.getContentView(), ids[1]);
            assertFalse(w.isShowing());
        }
    }

    @Test
    public void billersFailureLeavesLoginUsable() {
        // The billers call is made to fail so the test can check the error alert and that
        // dismissing it closes the loading dialog.
        server.register("getAllMerchants", c -> Ledger.reply(20, "Billers unavailable"));
        signIn("08030000001", "1234");
        assertEquals("Billers unavailable", alertText(a.alert));
        a.alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(a.loadingDialog.isShowing());
    }

    @Test
    public void crossRiverHasItsOwnAreas() throws Exception {
        // NigeriaStates is indexed from zero, so index 8 is the ninth state and the inner index 8
        // is its ninth local area.
        JSONObject state = new util().NigeriaStates().getJSONObject(8);
        assertEquals("Cross River", state.getString("name"));
        assertEquals("CALABAR SOUTH", state.getJSONArray("lga").getJSONObject(8).getString("name"));
    }
}
