/*
 * Tests the cashout screen's two types, Cash Out from a customer's wallet and Redeem Cash of a
 * code. Each run picks the type, enters the customer number, the code and the amount, waits for
 * the lookup's confirmation, and then pays with the PIN. Checks cover the receipt text, the
 * printer feed in preferences, and the balances of the agent and the customer on the test server.
 * cancelledCashOut leaves the screen back at the type list after a finished lookup, so later fills
 * show whether anything from that lookup carries over.
 */
package com.garvavio.fetswalletmobile;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21 and 22: cash out of a customer's wallet and redeeming a code, from the cashout tile. */
public class CashoutTest extends PayTest {
    /**
     * Opens the cashout tile and fills it in one call.
     */
    private CashoutActivity start(String type, String number, String code, String amount) {
        return fill(tile(R.id.cashout), type, number, code, amount);
    }

    /** Picks the type in the list shown and enters the customer, code and amount, up to the confirmation. */
    private CashoutActivity fill(CashoutActivity a, String type, String number, String code, String amount) {
        pick(R.id.transferView, type);
        enter(R.id.editCustomerAccount, number);
        enter(R.id.editCustomerCode, code);
        enter(R.id.amount, amount);
        // The confirm button only shows once the lookup has answered, so callers can read its name
        // text straight after.
        waitFor(() -> a.findViewById(R.id.confirm_btn).isShown());
        return a;
    }

    @Test
    public void cashOut() throws Exception {
        CashoutActivity a = start("Cash Out", "08030000003", "5521", "1500.00");
        assertEquals("Chika Eze", text(a, R.id.nameText));
        tap(a, R.id.confirm_btn);
        enter(R.id.pin, "1234");
        assertEquals("Transfer completed successfully", receipt());
        assertEquals("Chika Eze", stored(R.string.key_currPrinterFeed).getString("customerName"));
        // 51500 is the agent's 50000 plus the 1500 cashed out.
        assertEquals(51500, storedBalance(), 0);
        // 400 is the customer's 2000 less the 1500 and the charge of 100.
        assertEquals(400, balance("08030000003"), 0);
    }

    @Test
    public void redeem() throws Exception {
        // With no printer, no receipt is shown, so the test waits for the stored profile to reach
        // the new balance instead.
        prefs().edit().putBoolean(key(R.string.key_isPrinter), false).commit();
        CashoutActivity a = start("Redeem Cash", "08071112222", "482913", "2000.00");
        assertEquals("Cash from Chika Eze", text(a, R.id.nameText));
        // The reference is entered on the confirmation, after the lookup has named who sent the
        // cash.
        type(a.getWindow().getDecorView(), R.id.editReference, "240504120000003");
        tap(a, R.id.confirm_btn);
        enter(R.id.pin, "1234");
        // 52000 is 50000 plus the 2000 redeemed.
        waitFor(() -> prefs().getString(key(R.string.key_userData), "").contains("\"balance\":52000"));
        assertEquals(52000, storedBalance(), 0);
        // The server marks the first redeem code paid, so that code cannot be used a second time.
        assertTrue(server.ledger.root.getJSONArray("redeemCodes").getJSONObject(0).getBoolean("paid"));
    }

    @Test
    public void wrongCode() {
        tile(R.id.cashout);
        pick(R.id.transferView, "Cash Out");
        enter(R.id.editCustomerAccount, "08030000003");
        enter(R.id.editCustomerCode, "0000");
        enter(R.id.amount, "1500.00");
        // A wrong code is refused at lookup, so the customer's 2000 is untouched.
        assertEquals("Wrong cash out code for 08030000003", alert());
        assertEquals(2000, balance("08030000003"), 0);
    }

    @Test
    public void wrongPin() {
        CashoutActivity a = start("Cash Out", "08030000003", "5521", "1500.00");
        tap(a, R.id.confirm_btn);
        enter(R.id.pin, "9999");
        // After a rejected PIN, neither side's balance changes.
        assertEquals("Invalid PIN, please try again", alert());
        assertEquals(50000, balance(AGENT), 0);
        assertEquals(2000, balance("08030000003"), 0);
    }

    @Test
    public void loaderClosedWhilePaying() throws Exception {
        CashoutActivity a = start("Cash Out", "08030000003", "5521", "1500.00");
        tap(a, R.id.confirm_btn);
        closeLoaderWhilePaying(a, a.loadingDialog, a.dialogCompleted);
        // Closing the loader mid-payment still ends at the 51500 that cashOut reaches.
        assertEquals(51500, storedBalance(), 0);
    }

    /** Cash Out's lookup for Chika Eze (charge 100), then Cancel: the type list again. */
    private CashoutActivity cancelledCashOut() {
        CashoutActivity a = start("Cash Out", "08030000003", "5521", "1500.00");
        click(a.getWindow().getDecorView(), R.id.cancel_btn);
        return a;
    }

    @Test
    public void redeemAfterCancelledCashOut() throws Exception {
        CashoutActivity a = fill(cancelledCashOut(), "Redeem Cash", "08071112222", "482913", "2000.00");
        type(a.getWindow().getDecorView(), R.id.editReference, "240504120000003");
        tap(a, R.id.confirm_btn);
        enter(R.id.pin, "1234");
        assertEquals("Transfer completed successfully", receipt());
        // Redeem has no charge, so the missing charge in the feed shows that the cancelled Cash
        // Out's charge of 100 did not carry over.
        assertFalse(stored(R.string.key_currPrinterFeed).has("charge"));
    }

    @Test
    public void unnamedCustomerAfterCancelledCashOut() throws Exception {
        CashoutActivity a = cancelledCashOut();
        // The customer's name fields are blanked on the server after the first lookup, so any name
        // in the feed could only come from the cancelled lookup.
        server.ledger.find("08030000003").put("customerName", "").put("firstname", "").put("lastname", "");
        fill(a, "Cash Out", "08030000003", "5521", "1500.00");
        tap(a, R.id.confirm_btn);
        enter(R.id.pin, "1234");
        assertEquals("Transfer completed successfully", receipt());
        assertFalse(stored(R.string.key_currPrinterFeed).has("customerName"));
    }
}
