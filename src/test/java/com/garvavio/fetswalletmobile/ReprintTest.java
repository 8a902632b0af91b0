/*
 * Covers reprinting a ledger transaction by its reference from two menu entries.
 * WalletReprintActivity takes the reference in a dialog and prints the transaction.
 * PrintReceiptActivity takes the reference and starts RefPrinting, which the tests run by hand
 * from the captured intent. That service prints a customer reprint, raises an overlay alert before
 * the merchant reprint, then stops. Unknown references show the server's message on either screen.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 38-39: reprint of a bill paid through the stand-in, and print by reference, from the ledger's records. */
public class ReprintTest extends AppTest {
    /** The agent's bill payment to Star TV in the stand-in's ledger. */
    static final String REF = "240502101500001";

    /**
     * This is a plain static helper, not a JUnit fixture: each test calls it to store the printer
     * address and get the stream to read.
     */
    private static ByteArrayOutputStream setUp() throws Exception {
        ByteArrayOutputStream out = printer();
        prefs().edit().putString(key(R.string.key_printerAddress), PRINTER).commit();
        return out;
    }

    /** WalletReprintActivity from the menu, its reference entered once the printer connected. */
    private static WalletReprintActivity reprint(String ref) {
        menu(signedIn(), R.id.nav_reprint);
        WalletReprintActivity a = open(nextStarted());
        // The reference is typed into the latest dialog's pin field, then confirmed with its OK
        // button.
        Dialog d = ShadowDialog.getLatestDialog();
        type(d.getWindow().getDecorView(), R.id.pin, ref);
        click(d.getWindow().getDecorView(), R.id.ok_btn);
        return a;
    }

    @Test
    public void reprintPrintsLedgerTransaction() throws Exception {
        ByteArrayOutputStream out = setUp();
        // A bill is paid first, so the ledger holds a fresh transaction whose tnxRef is then
        // reprinted.
        String ref = new util().serviceConnect("payBill", "msisdn=08030000001&password=1234&merchant_id=2002&product_id=503"
                + "&amount=2500&customerRefNum=7012345678&remarks=PAYMENT FOR STAR TV").getString("tnxRef");
        reprint(ref);
        waitFor(() -> text(out).contains("Ref:  " + ref));
        String p = text(out);
        assertTrue(p, p.contains("For :STAR TV (BASIC BOUQUET)") && p.contains("Account #:7012345678") && p.contains("NGN2,500.00"));
    }

    @Test
    public void reprintOfUnknownReferenceShowsServerMessage() throws Exception {
        setUp();
        WalletReprintActivity a = reprint("999");
        waitFor(() -> a.alert.isShowing());
        assertEquals("Server Message : No transaction found with reference 999", a.notifyTxt.getText().toString());
    }

    /** PrintReceiptActivity from the menu, the reference entered. */
    private static PrintReceiptActivity byReference(String ref) {
        menu(signedIn(), R.id.nav_printReceipt);
        PrintReceiptActivity a = open(nextStarted());
        type(a.ref_dialog.getWindow().getDecorView(), R.id.editCustomerAccount, ref);
        click(a.ref_dialog.getWindow().getDecorView(), R.id.ok_btn);
        return a;
    }

    @Test
    public void printByReferencePrintsBothCopies() throws Exception {
        ByteArrayOutputStream out = setUp();
        // A receipt is left under key_currPrinterFeed so the test can check, further down, that
        // printing by reference leaves it untouched.
        prefs().edit().putString(key(R.string.key_currPrinterFeed), ReceiptPrintTest.RECEIPT).commit();
        byReference(REF);
        Intent[] started = new Intent[1];
        // The intent goes into a one-element array because the lambda cannot assign a local
        // variable; Robolectric records the start but does not run RefPrinting, so it is built
        // from that intent below.
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null);
        Robolectric.buildService(RefPrinting.class, started[0]).create().startCommand(0, 1);
        // key_refPrinterFeed going back to "0" marks the customer reprint as done, before the
        // merchant prompt is answered.
        waitFor(() -> prefs().getString(key(R.string.key_refPrinterFeed), "").equals("0"));
        String p = text(out);
        // Worked example: REF 240502101500001 prints as "Ref:  502101500001". The type and biller
        // lines print with no separator between them, so they are matched as one string.
        assertTrue(p, p.contains("CUSTOMER COPY\n(Reprint)") && p.contains("Type :BILLFor :Star TV (Star TV Basic Bouquet)")
                && p.contains("Account #:7012345678") && p.contains("Ref:  502101500001") && p.contains("NGN2,500.00"));
        assertEquals(ReceiptPrintTest.RECEIPT, prefs().getString(key(R.string.key_currPrinterFeed), ""));
        // A service has no activity window, so its merchant-copy prompt must be an application
        // overlay window.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().type);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(out).contains("MERCHANT COPY\n(Reprint)"));
        // RefPrinting stops itself only after the merchant reprint.
        assertEquals(RefPrinting.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void printByUnknownReferenceShowsServerMessage() throws Exception {
        setUp();
        PrintReceiptActivity a = byReference("999");
        waitFor(() -> a.alert.isShowing());
        TextView msg = a.alert.findViewById(R.id.txtNotify);
        // Unlike WalletReprintActivity, this screen shows the server message without a "Server
        // Message : " prefix.
        assertEquals("No transaction found with reference 999", msg.getText().toString());
    }

    @Test
    public void printByReferenceWithoutMerchantCopyStops() throws Exception {
        ByteArrayOutputStream out = setUp();
        // With the merchant copy off there is no prompt: the service stops after the customer
        // reprint and its link is closed (state 0).
        prefs().edit().putBoolean(key(R.string.key_isMerchantCopy), false).commit();
        byReference(REF);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null);
        Robolectric.buildService(RefPrinting.class, started[0]).create().startCommand(0, 1);
        waitFor(() -> prefs().getString(key(R.string.key_refPrinterFeed), "").equals("0"));
        assertTrue(text(out).contains("CUSTOMER COPY\n(Reprint)"));
        assertEquals(RefPrinting.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, RefPrinting.mService.getState());
    }
}
