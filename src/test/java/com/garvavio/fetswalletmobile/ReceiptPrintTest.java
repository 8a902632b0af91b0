/*
 * Checks receipt printing by PrinterService and the pending-receipts screen. A payment is imitated
 * by storing the profile and a receipt under key_currPrinterFeed and then starting the service.
 * Depending on the stored address, how the socket behaves and key_isMerchantCopy, the receipt
 * prints as one or two copies or is appended to the JSON array under key_PrinterFeeds.
 * PrinterActivity lists that array, and each entry can be printed or removed. Tests poll with
 * waitFor because printing finishes after the call returns, and treat "0" in these preferences as
 * empty.
 */
package com.garvavio.fetswalletmobile;

import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 36-37: the receipt printed after a payment, and the pending receipts. */
public class ReceiptPrintTest extends AppTest {
    /** A receipt as AirtimeActivity stores it under key_currPrinterFeed after a purchase. */
    static final String RECEIPT = "{\"customerName\":\"Tunde Bakare\",\"amount\":500,\"name\":\"Airtime/Data\",\"biller\":\"MTN\","
            + "\"product\":\"MTN Airtime\",\"customerNumber\":\"08031234567\",\"date\":\"2024-05-02 10:15:00\",\"receiptNo\":\"240502101500007\",\"charge\":0}";

    /** What a payment screen does once paid: the receipt stored, then PrinterService started. */
    private static void paid() {
        // Both values go in one commit, so the service finds the profile and the receipt together
        // when it starts.
        prefs().edit().putString(key(R.string.key_userData), PROFILE).putString(key(R.string.key_currPrinterFeed), RECEIPT).commit();
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, in place of a real
        // service start.
        Robolectric.buildService(PrinterService.class).create().startCommand(0, 1);
    }

    private static String feeds() {
        // Gives "0" when nothing was ever queued, so callers either compare against "0" or parse
        // the string as a JSON array.
        return prefs().getString(key(R.string.key_PrinterFeeds), "0");
    }

    @Test
    public void paymentPrintsCustomerAndMerchantCopies() throws Exception {
        ByteArrayOutputStream out = printer();
        prefs().edit().putString(key(R.string.key_printerAddress), PRINTER).commit();
        paid();
        // Waits for the merchant copy, then checks the customer copy and the receipt fields in the
        // same captured stream.
        waitFor(() -> text(out).contains("MERCHANT COPY"));
        String p = text(out);
        // Worked example: receiptNo 240502101500007 prints as "Ref:  502101500007", without its
        // first three digits, and amount 500 prints as NGN500.00.
        assertTrue(p, p.contains("CUSTOMER COPY") && p.contains("Airtime/Data") && p.contains("MTN Airtime")
                && p.contains("Account #:08031234567") && p.contains("Ref:  502101500007") && p.contains("NGN500.00"));
        // A printed receipt is cleared by setting key_currPrinterFeed back to "0".
        assertEquals("0", prefs().getString(key(R.string.key_currPrinterFeed), ""));
    }

    @Test
    public void merchantCopyOffPrintsCustomerCopyOnly() throws Exception {
        ByteArrayOutputStream out = printer();
        prefs().edit().putString(key(R.string.key_printerAddress), PRINTER).putBoolean(key(R.string.key_isMerchantCopy), false).commit();
        paid();
        // With no merchant copy to wait for, the reset of the current feed to "0" marks the end of
        // the job.
        waitFor(() -> prefs().getString(key(R.string.key_currPrinterFeed), "").equals("0"));
        assertTrue(text(out).contains("CUSTOMER COPY"));
        assertFalse(text(out).contains("MERCHANT COPY"));
        // Once done, the service stops itself, and the next stopped service recorded is
        // PrinterService.
        assertEquals(PrinterService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // mService is read statically; 0 is BluetoothService's closed state, so the link was
        // dropped after printing.
        assertEquals(0, PrinterService.mService.getState());
    }

    @Test
    public void noPrinterQueuesReceiptOnce() throws Exception {
        paid();
        // No printer address is stored, so the service stopping is the only sign that it has
        // finished queueing.
        waitFor(() -> shadowOf(app()).getNextStoppedService() != null);
        JSONArray queued = new JSONArray(feeds());
        // Exactly one entry shows the receipt was queued once, not added twice.
        assertEquals(1, queued.length());
        assertEquals("240502101500007", queued.getJSONObject(0).getString("receiptNo"));
    }

    @Test
    public void printerNotConnectingQueuesReceipt() throws Exception {
        ByteArrayOutputStream out = printer();
        // With the link refused, the receipt must be queued instead, and the stream must stay
        // empty (size 0).
        printerSocket().close(); // the printer refuses the link
        prefs().edit().putString(key(R.string.key_printerAddress), PRINTER).commit();
        paid();
        waitFor(() -> !feeds().equals("0"));
        assertEquals(1, new JSONArray(feeds()).length());
        assertEquals(0, out.size());
    }

    /** PrinterActivity opened from the menu with the queued receipt listed. */
    private PrinterActivity pending() {
        // key_isMerchantCopy is off, so a print from this list gives a single customer copy.
        prefs().edit().putString(key(R.string.key_PrinterFeeds), "[" + RECEIPT + "]").putBoolean(key(R.string.key_isMerchantCopy), false).commit();
        menu(signedIn(), R.id.nav_pendingReceipt);
        PrinterActivity a = open(nextStarted());
        ListView list = a.findViewById(R.id.printsView);
        // One queued receipt gives one row; callers click that row's buttons through
        // getChildAt(0).
        assertEquals(1, list.getAdapter().getCount());
        return a;
    }

    @Test
    public void nothingPending() {
        menu(signedIn(), R.id.nav_pendingReceipt);
        // With key_PrinterFeeds unset, the screen shows this notice instead of rows.
        assertEquals("No Pending receipts.", ((PrinterActivity) open(nextStarted())).notifyTxt.getText().toString());
    }

    @Test
    public void pendingReceiptPrinted() throws Exception {
        ByteArrayOutputStream out = printer();
        prefs().edit().putString(key(R.string.key_printerAddress), PRINTER).commit();
        ListView list = pending().findViewById(R.id.printsView);
        click(list.getChildAt(0), R.id.print_btn);
        // Printing a pending receipt removes it from the queue, which leaves "[]" rather than "0".
        waitFor(() -> feeds().equals("[]"));
        String p = text(out);
        assertTrue(p, p.contains("CUSTOMER COPY") && p.contains("MTN Airtime") && p.contains("Account #:08031234567") && p.contains("Ref:  502101500007"));
    }

    @Test
    public void pendingReceiptRemoved() {
        ListView list = pending().findViewById(R.id.printsView);
        click(list.getChildAt(0), R.id.remove_btn);
        // Removal needs no printer and takes effect at once, so there is no waitFor here.
        assertEquals("[]", feeds());
        TextView done = ShadowDialog.getLatestDialog().findViewById(R.id.payCompleteTitle);
        assertEquals("240502101500007 removed successfully", done.getText().toString());
    }

    @Test
    public void slowPrinterShowsLoaderThenPrints() throws Exception {
        ByteArrayOutputStream out = printer();
        // blockConnect holds the socket's connect(), so BluetoothService stays in state 2
        // (connecting) while the loader is checked.
        shadowOf(printerSocket()).blockConnect(); // the printer is slow to take the link
        prefs().edit().putString(key(R.string.key_printerAddress), PRINTER).commit();
        PrinterActivity a = pending();
        click(((ListView) a.findViewById(R.id.printsView)).getChildAt(0), R.id.print_btn);
        // The loader must be showing while the connect is blocked; after unblocking, the receipt
        // prints and the loader closes.
        assertTrue(a.loadingDialog.isShowing());
        shadowOf(printerSocket()).unblockConnect();
        waitFor(() -> feeds().equals("[]"));
        assertTrue(text(out).contains("CUSTOMER COPY") && !a.loadingDialog.isShowing());
    }

    @Test
    public void pendingReceiptWithoutReferencePrintsItself() throws Exception {
        ByteArrayOutputStream out = printer();
        // This entry has no receiptNo and no product, unlike RECEIPT, and it is queued first.
        String cashout = "{\"customerName\":\"Bola Ade\",\"amount\":2000,\"name\":\"Transfer\",\"biller\":\"Cash Out\","
                + "\"customerNumber\":\"08039876543\",\"date\":\"2024-05-02 11:00:00\"}";
        prefs().edit().putString(key(R.string.key_printerAddress), PRINTER).putBoolean(key(R.string.key_isMerchantCopy), false)
                .putString(key(R.string.key_PrinterFeeds), "[" + cashout + "," + RECEIPT + "]").commit();
        menu(signedIn(), R.id.nav_pendingReceipt);
        ListView list = ((PrinterActivity) open(nextStarted())).findViewById(R.id.printsView);
        // Clicking row 0 must print that row's own entry: only the cash-out number may appear, and
        // the wait ends when that entry leaves the queue.
        click(list.getChildAt(0), R.id.print_btn);
        waitFor(() -> !feeds().contains("08039876543"));
        String p = text(out);
        assertTrue(p, p.contains("Account #:08039876543") && !p.contains("08031234567"));
    }
}
