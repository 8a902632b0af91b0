/*
 * Tests the dashboard of a signed-in agent: profile display, swipe refresh, commission rollover
 * from the menu and from the push button, PIN change and logout. Refresh is started by calling the
 * SwipeRefreshLayout's private listener through reflection. The refresh reloads the balance and
 * commission, and it also stores airtime and bills data in preferences. Server replies can be
 * replaced through server.register to force error paths. After an alert is dismissed, the main
 * looper is idled so that the dialog and loader states can be asserted.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import walletserver.Ledger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5-8: dashboard and its refresh, commission rollover, change PIN, logout. */
public class DashboardTest extends AppTest {
    /**
     * Reads the signed-in agent's account on the server.
     */
    private JSONObject agent() {
        return server.ledger.account("08030000001");
    }

    @Test
    public void showsProfileAndSwipeRefreshReadsServer() throws Exception {
        // Starts from a stored profile whose balance shows as ₦100.00, so a change after refresh
        // shows the server was read.
        MainActivity main = signedIn(100, 0);
        assertEquals("\u20A6100.00", text(main, R.id.balance));
        assertEquals("Welcome, Ada Obi Ventures", text(main, R.id.acctName));
        // The pull gesture ends in an animation that Robolectric never draws; its end calls this listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeContainer))).onRefresh();
        waitFor(() -> prefs().getString(key(R.string.key_airtimeData), "").contains("Airtel"));
        assertEquals("\u20A650,000.00", text(main, R.id.balance));
        assertEquals("\u20A61,250.50", text(main, R.id.commission));
        assertTrue(prefs().getString(key(R.string.key_airtimeData), "").contains("MTN"));
        waitFor(() -> prefs().getString(key(R.string.key_billsData), "").contains("Ikeja Electric"));
        // The refresh also writes the server's 50000 into the stored profile, not only into the
        // view.
        assertEquals(50000, new JSONObject(prefs().getString(key(R.string.key_userData), "")).getDouble("balance"), 0);
    }

    @Test
    public void menuRollsOverCommissionThenFindsNone() {
        MainActivity main = signedIn();
        menu(main, R.id.nav_moveComm);
        // 51,250.50 is the 50000 balance plus the 1,250.50 commission moved in.
        waitFor(() -> text(main, R.id.balance).equals("\u20A651,250.50"));
        assertEquals("\u20A6.00", text(main, R.id.commission));
        assertEquals(51250.5, wallet("08030000001", "defaultWallet"), 0);
        assertEquals(0, wallet("08030000001", "commissionWallet"), 0);
        menu(main, R.id.nav_moveComm);
        // A second rollover finds no commission and shows the notice instead.
        assertEquals("No commission balance to authorize the transaction", shown(R.id.txtNotify));
        main.alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.loadingDialog.isShowing());
    }

    @Test
    public void pushButtonRollsOverCommissionThenServerFindsNone() {
        MainActivity main = signedIn();
        // The first pass, with a null reply, expects the rollover to succeed; the second expects
        // the server's refusal text.
        for (String reply : new String[]{null, "No commission balance to roll over"}) {
            click(main.getWindow().getDecorView(), R.id.pushComm);
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Push", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> reply == null ? text(main, R.id.balance).equals("\u20A651,250.50") : reply.equals(shown(R.id.txtNotify)));
        }
        assertEquals(51250.5, wallet("08030000001", "defaultWallet"), 0);
    }

    @Test
    public void changesPin() throws Exception {
        MainActivity main = signedIn();
        menu(main, R.id.nav_changePin);
        // The three values are the old PIN, the new PIN and its repeat.
        changePin(shadowOf(app()).getLatestPopupWindow().getContentView(), "1234", "4321", "4321");
        waitFor(() -> "Pin successfully changed".equals(shown(R.id.payCompleteTitle)));
        assertEquals("4321", agent().getString("pin"));
    }

    @Test
    public void changePinRefusesMismatchAndWrongOldPin() throws Exception {
        MainActivity main = signedIn();
        menu(main, R.id.nav_changePin);
        View w = shadowOf(app()).getLatestPopupWindow().getContentView();
        changePin(w, "1234", "4321", "4322");
        // A mismatched repeat is refused on the device, before the old PIN is checked.
        assertEquals("New Pin did not match New Pin(Same)", shown(R.id.txtNotify));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        changePin(w, "9999", "4321", "4321");
        waitFor(() -> "Invalid PIN, please try again".equals(shown(R.id.txtNotify)));
        // After both refusals, the server still holds the original PIN.
        assertEquals("1234", agent().getString("pin"));
    }

    @Test
    public void logoutClearsProfileAndOpensLogin() throws Exception {
        MainActivity main = signedIn();
        menu(main, R.id.nav_logout);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        JSONObject profile = new JSONObject(prefs().getString(key(R.string.key_userData), ""));
        // Logout keeps a profile entry but removes the number and name from it.
        assertFalse(profile.has("msisdn") || profile.has("name"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void okAfterRolloverDoesNotRollOverAgain() throws Exception {
        MainActivity main = signedIn();
        menu(main, R.id.nav_moveComm);
        waitFor(() -> text(main, R.id.balance).equals("\u20A651,250.50"));
        // Code 20 makes every later lookupInner reply fail with this message.
        server.register("lookupInner", c -> Ledger.reply(20, "Service unavailable"));
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeContainer))).onRefresh();
        waitFor(() -> "Service unavailable".equals(shown(R.id.txtNotify)));
        // Pressing OK on the failed refresh's alert must only close it, not start another
        // rollover.
        main.alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.loadingDialog.isShowing());
    }
}
