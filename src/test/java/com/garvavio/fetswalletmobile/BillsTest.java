/*
 * Tests the bill payment flow that starts from the bills tile on the dashboard. Each test picks a
 * biller and a product, enters the customer number (and an amount for priced-by-amount products),
 * and waits for the lookup's confirmation. It then enters the PIN and checks the receipt, the
 * printer feed stored in preferences, and the balances reported by the test server. The helpers
 * biller, product and lookedUp each bring the screen to a fixed point, and the tests go on from
 * there. Results arrive after background work, so each step that depends on them waits through
 * waitFor before asserting.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: bills from the bills tile, billers fetched from the stand-in; lookup, then payBill or payBill_energy. */
public class BillsTest extends PayTest {
    /**
     * Opens the bills tile and picks the biller by the name shown in the merchant list, which
     * leaves that biller's products ready to pick.
     */
    private BillsActivity biller(String name) {
        BillsActivity a = tile(R.id.billsLayout);
        pick(R.id.merchantView, name);
        return a;
    }

    /** Searches the product popup through its filter, then picks the one product left. */
    private static void product(String search, String name) {
        // Takes the latest popup as the product popup, so this must be called straight after a
        // biller is picked.
        PopupWindow p = shadowOf(app()).getLatestPopupWindow();
        ((SearchView) p.getContentView().findViewById(R.id.productsSearchView)).setQuery(search, false);
        // Waiting for exactly one row lets the filter finish, and it also ensures the search
        // narrowed to a single product, so pick cannot land on another match.
        waitFor(() -> ((ListView) p.getContentView().findViewById(R.id.productView)).getCount() == 1);
        pick(R.id.productView, name);
    }

    @Test
    public void fixedPriceWithLookup() throws Exception {
        BillsActivity a = biller("Star TV");
        pick(R.id.productView, "Basic Bouquet");
        enter(R.id.editCustomerAccount, "7012345678");
        // Confirming here starts the lookup, and the name and charge below come back from it.
        tap(a, R.id.confirm_btn);
        assertEquals("Ngozi Okafor", text(a, R.id.nameText));
        assertEquals("₦100.00", text(a, R.id.chargeText));
        enter(R.id.pin, "1234");
        assertTrue(receipt().contains("paid to Star TV (Basic Bouquet) for 7012345678"));
        JSONObject feed = stored(R.string.key_currPrinterFeed);
        assertEquals("Ngozi Okafor", feed.getString("customerName"));
        assertEquals(100, feed.getDouble("charge"), 0);
        // 47400 is the agent's 50000 less 2600, and that 2600 includes the charge of 100.
        assertEquals(47400, storedBalance(), 0);
        assertEquals(5000, balance("08090000002"), 0);
    }

    @Test
    public void prepaidMeterToken() throws Exception {
        BillsActivity a = biller("Ikeja Electric");
        product("prepaid", "Prepaid Meter");
        enter(R.id.editCustomerAccount, "45010012345");
        // The amount is entered after the meter number, and the lookup only follows this step,
        // hence the wait for the confirm button.
        enter(R.id.amount, "5000.00");
        waitFor(() -> a.findViewById(R.id.confirm_btn).isShown());
        // The number typed into editCustomerAccount after the lookup is the value the feed's phone
        // field is checked against below.
        type(a.getWindow().getDecorView(), R.id.editCustomerAccount, "08035556666");
        tap(a, R.id.confirm_btn);
        enter(R.id.pin, "1234");
        String done = receipt();
        JSONObject feed = stored(R.string.key_currPrinterFeed);
        assertTrue(done.endsWith("Token: " + feed.getString("creditToken")));
        // The token is five groups of four digits joined by hyphens, for example
        // 1234-5678-9012-3456-7890.
        assertTrue(feed.getString("creditToken").matches("\\d{4}(-\\d{4}){4}"));
        assertEquals("65.61 kWh", feed.getString("value"));
        assertEquals(1200, feed.getDouble("arrears"), 0);
        assertEquals("12 Allen Avenue, Ikeja", feed.getString("address"));
        assertEquals("08035556666", feed.getString("phone"));
        // 44900 is 50000 less the 5000 amount and a charge of 100.
        assertEquals(44900, storedBalance(), 0);
    }

    @Test
    public void refusedLookup() {
        biller("Ikeja Electric");
        product("prepaid", "Prepaid Meter");
        enter(R.id.editCustomerAccount, "45099999999");
        enter(R.id.amount, "1000.00");
        // The server refuses this meter number at lookup, and the alert names both the number and
        // the biller.
        assertEquals("Customer 45099999999 not found at Ikeja Electric", alert());
    }

    @Test
    public void billerSearchResetShowsAll() {
        BillsActivity a = tile(R.id.billsLayout);
        ListView[] billers = new ListView[1];
        // The one-element array lets the lambda keep the merchant list it finds, and the wait
        // holds until the popup exists and lists all 3 billers.
        waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null
                && (billers[0] = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.merchantView)) != null && billers[0].getCount() == 3);
        a.filter.filter("star");
        waitFor(() -> billers[0].getCount() == 1);
        // A null constraint resets the filter, so the list returns from 1 biller to all 3.
        a.filter.filter(null);
        waitFor(() -> billers[0].getCount() == 3);
    }

    @Test
    public void emptiedAmount() {
        BillsActivity a = tile(R.id.billsLayout);
        // Clearing the amount field makes the screen write "0.00" back, so the field never stays
        // empty.
        a.dialogAmountEdit.setText("");
        assertEquals("0.00", a.dialogAmountEdit.getText().toString());
    }

    /** Star TV's Basic Bouquet for 7012345678, up to the confirmation its lookup shows. */
    private BillsActivity lookedUp() {
        BillsActivity a = biller("Star TV");
        pick(R.id.productView, "Basic Bouquet");
        enter(R.id.editCustomerAccount, "7012345678");
        waitFor(() -> a.findViewById(R.id.confirm_btn).isShown());
        return a;
    }

    @Test
    public void otherBillerAfterCancelledLookup() throws Exception {
        BillsActivity a = lookedUp();
        // Cancel on the confirmation returns to the biller list, so a different biller can be
        // picked on the same screen.
        click(a.getWindow().getDecorView(), R.id.cancel_btn);
        pick(R.id.merchantView, "City Water Board");
        pick(R.id.productView, "Water Bill");
        enter(R.id.editCustomerAccount, "WB1001");
        enter(R.id.amount, "1000.00");
        tap(a, R.id.confirm_btn);
        enter(R.id.pin, "1234");
        assertTrue(receipt().contains("paid to City Water Board"));
        // The water bill had no lookup name, so a missing customerName shows that Star TV's
        // earlier lookup did not carry over.
        assertFalse(stored(R.string.key_currPrinterFeed).has("customerName"));
    }

    @Test
    public void cancelledPinAlertKeepsTheLookup() {
        BillsActivity a = lookedUp();
        tap(a, R.id.confirm_btn);
        // An empty PIN is refused before any payment is made.
        enter(R.id.pin, "");
        assertEquals("Please add pin to continue", alert());
        a.alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !a.alert.isShowing());
        // Dismissing the PIN alert with its negative button must leave the completed lookup in
        // place, name included.
        assertTrue(a.findViewById(R.id.completedProcess).isShown());
        assertEquals("Ngozi Okafor", text(a, R.id.nameText));
    }

    @Test
    public void loaderClosedWhilePaying() throws Exception {
        BillsActivity a = lookedUp();
        tap(a, R.id.confirm_btn);
        closeLoaderWhilePaying(a, a.loadingDialog, a.dialogCompleted);
        // The balance matches fixedPriceWithLookup, so closing the loader neither stops the
        // payment nor repeats it.
        assertEquals(47400, storedBalance(), 0);
    }
}
