/*
 * Runs airtime and data purchases through AirtimeActivity using PayTest helpers. tab() opens the
 * tile, switches mode with a radio button and picks a telco. Each purchase test then fills the
 * number, amount and PIN and checks the receipt text, the stored printer feed and the balances.
 * Other tests cover a telco without a priced data product, an empty PIN, an emptied amount field,
 * and a failed telco fetch retried after the server address is restored.
 */
package com.garvavio.fetswalletmobile;

import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 15 and 16: airtime and data bundles, from the airtime tile, on a fresh sign-in (no telcos cached). */
public class AirtimeTest extends PayTest {
    private AirtimeActivity tab(int radio, String telco) {
        AirtimeActivity a = tile(R.id.airtimeLayout);
        a.findViewById(radio).performClick();
        pick(R.id.merchantView, telco);
        return a;
    }

    @Test
    public void airtime() throws Exception {
        AirtimeActivity a = tab(R.id.radioAirtime, "MTN");
        enter(R.id.editCustomerAccount, "08031234567");
        enter(R.id.amount, "500.00");
        tap(a, R.id.confirm_btn);
        enter(R.id.pin, "1234");
        assertTrue(receipt().startsWith("Airtime completed successfully with REF:"));
        JSONObject feed = stored(R.string.key_currPrinterFeed);
        assertEquals("MTN", feed.getString("biller"));
        assertEquals("08031234567", feed.getString("customerNumber"));
        // Buying 500 of airtime takes the stored balance from 50000 to 49500 and credits 500 to
        // account 08090000004.
        assertEquals(49500, storedBalance(), 0);
        assertEquals(500, balance("08090000004"), 0);
    }

    @Test
    public void dataBundle() throws Exception {
        AirtimeActivity a = tab(R.id.radioData, "MTN");
        pick(R.id.productView, "MTN 1GB Data");
        enter(R.id.editCustomerAccount, "08031234567");
        tap(a, R.id.confirm_btn);
        enter(R.id.pin, "1234");
        assertTrue(receipt().startsWith("Internet Data completed successfully with REF:"));
        assertEquals("MTN 1GB Data", stored(R.string.key_currPrinterFeed).getString("product"));
        // No amount is entered here, and the stored balance falls from 50000 to 49000, so the
        // bundle's own price of 1000 is charged.
        assertEquals(49000, storedBalance(), 0);
    }

    @Test
    public void telcoWithoutPricedProduct() {
        tab(R.id.radioData, "Glo");
        assertEquals("No Data found", alert());
    }

    @Test
    public void emptyPin() {
        AirtimeActivity a = tab(R.id.radioAirtime, "Airtel");
        enter(R.id.editCustomerAccount, "08021234567");
        enter(R.id.amount, "200.00");
        tap(a, R.id.confirm_btn);
        enter(R.id.pin, "");
        assertEquals("Please add pin to continue", alert());
        // The loading dialog must be gone and the agent's 50000 unchanged, showing that the empty
        // PIN sent nothing.
        assertFalse(a.loadingDialog.isShowing());
        assertEquals(50000, balance(AGENT), 0);
    }

    @Test
    public void emptiedAmount() {
        AirtimeActivity a = tile(R.id.airtimeLayout);
        a.dialogAmountEdit.setText("");
        // Clearing the field puts 0.00 back, so the amount is never left blank.
        assertEquals("0.00", a.dialogAmountEdit.getText().toString());
    }

    @Test
    public void telcoListTriedAgain() {
        AirtimeActivity a = tile(R.id.airtimeLayout);
        // Port 1 on the loopback address refuses connections, which makes the telco request fail.
        System.setProperty("wallet.server", "http://127.0.0.1:1/");
        a.findViewById(R.id.radioAirtime).performClick();
        assertEquals("Error occurred, please try again later", alert());
        System.setProperty("wallet.server", server.base());
        // The positive button retries the telco list against the restored server address.
        a.alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(R.id.merchantView, "MTN");
    }
}
