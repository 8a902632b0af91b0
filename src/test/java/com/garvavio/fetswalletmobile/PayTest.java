package com.garvavio.fetswalletmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The payment screens' steps, from MainActivity as sign-in leaves agent 08030000001. */
public abstract class PayTest extends AppTest {
    static final String AGENT = "08030000001";

    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** Taps the row showing this text in the list of the popup shown last. */
    protected static void pick(int listId, String row) {
        ListView[] list = new ListView[1];
        waitFor(() -> {
            PopupWindow p = shadowOf(app()).getLatestPopupWindow();
            return p != null && p.isShowing() && (list[0] = p.getContentView().findViewById(listId)) != null && list[0].getCount() > 0;
        });
        for (int i = 0; i < list[0].getCount(); i++)
            if (text(list[0].getAdapter().getView(i, null, list[0])).contains(row)) { list[0].performItemClick(null, i, i); return; }
        fail("no row " + row);
    }

    protected static View dialog() {
        Dialog[] d = new Dialog[1];
        waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing());
        return d[0].getWindow().getDecorView();
    }

    /** Types into the field of the dialog shown last and taps its OK. */
    protected static void enter(int field, String text) {
        View d = dialog();
        type(d, field, text);
        click(d, R.id.ok_btn);
    }

    /** Waits for a view of the screen to show, then taps it. */
    protected static void tap(Activity screen, int id) {
        waitFor(() -> screen.findViewById(id).isShown());
        click(screen.getWindow().getDecorView(), id);
    }

    /** The message of the screen's notice alert, once it shows. */
    protected static String alert() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) a.findViewById(R.id.txtNotify)).getText().toString();
    }

    /** Waits for the receipt to be handed to PrinterService; returns the completion message shown. */
    protected static String receipt() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PrinterService.class.getName(), started[0].getComponent().getClassName());
        return ((TextView) dialog().findViewById(R.id.payCompleteTitle)).getText().toString();
    }

    protected static JSONObject stored(int key) throws Exception {
        return new JSONObject(prefs().getString(key(key), "{}"));
    }

    /** The stand-in's balance of this account's main wallet. */
    protected double balance(String msisdn) {
        return wallet(msisdn, "defaultWallet");
    }

    /** The new balance stored in the profile, checked against the stand-in's. */
    protected double storedBalance() throws Exception {
        double b = stored(R.string.key_userData).getDouble("balance");
        assertEquals(balance(AGENT), b, 0.001);
        return b;
    }

    /** PIN 1234 entered and the loader closed while the request runs: the screen ends, leaving no dialog. */
    protected static void closeLoaderWhilePaying(Activity a, Dialog loader, Dialog completed) {
        enter(R.id.pin, "1234");
        click(loader.getWindow().getDecorView(), R.id.closeLoader);
        assertTrue(a.isFinishing());
        assertFalse(loader.isShowing());
        waitFor(() -> shadowOf(app()).getNextStartedService() != null);
        assertFalse(completed.isShowing());
    }
}
