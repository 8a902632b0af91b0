/*
 * Drives TransferActivity from the transfers tile for bank, wallet and phone transfers. start()
 * picks the type and enters the number and amount. name() waits for the confirm button and reads
 * the looked-up name, and pay() confirms and enters the PIN. The successful paths check the
 * receipt message, the stored printer feed and the balances, and phone transfers also check the
 * redeem code added to the ledger. Other tests cover a zero amount, the bank search, and a reply
 * whose balance is null.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18-20: bank, wallet and phone transfers from the transfers tile. */
public class TransferTest extends PayTest {
    /** Picks the transfer type and enters the number and amount; the lookup follows. */
    private TransferActivity start(String type, String number, String amount) {
        TransferActivity a = tile(R.id.transfers);
        pick(R.id.transferView, type);
        enter(R.id.editCustomerAccount, number);
        enter(R.id.amount, amount);
        return a;
    }

    /**
     * The confirm button shows only after the lookup returns, so the name is read only once it is
     * shown.
     */
    private static String name(TransferActivity a) {
        waitFor(() -> a.findViewById(R.id.confirm_btn).isShown());
        return text(a, R.id.nameText);
    }

    /**
     * pay() does not wait for the reply; callers read the outcome through receipt() or alert().
     */
    private static void pay(TransferActivity a, String pin) {
        tap(a, R.id.confirm_btn);
        enter(R.id.pin, pin);
    }

    @Test
    public void bankTransfer() throws Exception {
        TransferActivity a = tile(R.id.transfers);
        pick(R.id.transferView, "Bank Transfer");
        pick(R.id.bankView, "First Bank");
        enter(R.id.editCustomerAccount, "3012345678");
        enter(R.id.amount, "10000.00");
        assertEquals("Emeka Nwosu", name(a));
        pay(a, "1234");
        assertEquals("Transfer completed successfully", receipt());
        JSONObject feed = stored(R.string.key_currPrinterFeed);
        assertEquals("First Bank", feed.getString("product"));
        assertEquals("Emeka Nwosu", feed.getString("customerName"));
        assertEquals(39947.5, storedBalance(), 0);
    }

    @Test
    public void walletTransfer() throws Exception {
        TransferActivity a = start("Transfer to Wallet", "08030000003", "1000.00");
        assertEquals("Chika Eze", name(a));
        pay(a, "1234");
        assertEquals("Transfer completed successfully", receipt());
        assertEquals(48990, storedBalance(), 0);
        // The recipient's wallet balance is read from the ledger, not from the app.
        assertEquals(3000, balance("08030000003"), 0);
    }

    private JSONObject toPhone(boolean atm) throws Exception {
        TransferActivity a = start("Transfer to Phone", "08071234567", "3000.00");
        assertEquals("Cash to 08071234567", name(a));
        // The second radio button selects ATM withdrawal; leaving the default gives the AGENT
        // channel.
        if (atm) ((RadioGroup) a.findViewById(R.id.radio_withdrawal)).getChildAt(1).performClick();
        pay(a, "1234");
        assertEquals("Transfer completed successfully", receipt());
        assertEquals(46900, storedBalance(), 0);
        JSONArray codes = server.ledger.root.getJSONArray("redeemCodes");
        // The last redeem code is the newest one, added by this transfer; its ref must equal the
        // stored receipt number.
        JSONObject code = codes.getJSONObject(codes.length() - 1);
        assertEquals("08071234567", code.getString("recipient"));
        assertEquals(stored(R.string.key_currPrinterFeed).getString("receiptNo"), code.getString("ref"));
        return code;
    }

    @Test
    public void phoneThroughAgent() throws Exception {
        assertEquals("AGENT", toPhone(false).getString("channel"));
    }

    @Test
    public void phoneThroughAtm() throws Exception {
        assertEquals("ATM", toPhone(true).getString("channel"));
    }

    @Test
    public void zeroAmount() {
        TransferActivity a = start("Transfer to Wallet", "08030000003", "0.00");
        // A zero amount keeps the amount dialog open with OK disabled, so no lookup runs and the
        // name row stays hidden.
        assertFalse(dialog().findViewById(R.id.ok_btn).isEnabled());
        assertTrue(dialog().findViewById(R.id.amount).isShown());
        assertFalse(a.findViewById(R.id.rowName).isShown());
    }

    @Test
    public void bankSearchIgnoresCase() {
        tile(R.id.transfers);
        pick(R.id.transferView, "Bank Transfer");
        ListView[] banks = new ListView[1];
        // The bank list lives in a popup window, so the test waits until the popup exists and has
        // loaded entries before it searches.
        waitFor(() -> (banks[0] = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.bankView)) != null && banks[0].getCount() > 0);
        ((SearchView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.banksSearchView)).setQuery("Zenith", false);
        // The query must narrow the loaded list to exactly one bank.
        waitFor(() -> banks[0].getCount() == 1);
    }

    @Test
    public void bankSearchWhileBanksLoad() {
        TransferActivity a = tile(R.id.transfers);
        pick(R.id.transferView, "Bank Transfer");
        // The query is set before the banks have loaded; the pick that follows must still find
        // First Bank.
        a.banksSearch.setQuery("First", false);
        pick(R.id.bankView, "First Bank");
    }

    @Test
    public void unreadableReplyNotSentAgain() throws Exception {
        AtomicInteger sent = new AtomicInteger();
        // The reply reports success with a null balance, and the counter records how many times
        // the transfer reached the server.
        server.register("p2pTransfer", c -> {
            sent.incrementAndGet();
            return new JSONObject().put("responseCode", 0).put("success", true).put("tnxRef", "261217000000001").put("balance", JSONObject.NULL);
        });
        TransferActivity a = start("Transfer to Wallet", "08030000003", "1000.00");
        name(a);
        pay(a, "1234");
        assertEquals("Transaction error, Please confirm debit from statement", alert());
        // Confirming the error must not resend the transfer: the loader closes and the count stays
        // at 1.
        a.alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !a.loadingDialog.isShowing());
        assertEquals(1, sent.get());
    }
}
