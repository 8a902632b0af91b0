/*
 * Drives the agency banking screen end to end against the test server's ledger. Helpers walk the
 * tile, bank, product search, account and amount dialogs, confirmation, OTP and PIN in the order
 * the screen shows them. The tests then check wallet, commission and account balances, the receipt
 * feed and error alerts. Several tests edit the ledger's org or product JSON before the flow to
 * exercise missing form parts, a data URI logo and a lookup reply without payload. Each helper
 * waits for the view or dialog it needs, because requests finish in the background.
 */
package com.garvavio.fetswalletmobile;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import walletserver.Ledger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 25 and 26: agency banking from the dashboard's banking tile. */
public class AgencyBankingTest extends AgentTest {
    /**
     * This is set by product() or by a direct tile() call, and every helper below reads its
     * dialogs and fields.
     */
    AgencyBankingActivity a;

    /** The banking tile, the bank from getOrgs, and the product found through the product search. */
    void product(String search) {
        a = tile(R.id.banking);
        choose(search);
    }

    /** Account and amount entered: the server's LOOKUP. */
    void lookup(String account, String amount) {
        a.dialogAccountEdit.setText(account);
        // Clicks go to the dialog's decor view because the OK button lives in the dialog's window,
        // not in the activity's.
        click(a.account_dialog.getWindow().getDecorView(), R.id.ok_btn);
        // A successful account step must lead to the amount dialog before an amount can be typed.
        assertTrue(a.amount_dialog.isShowing());
        a.dialogAmountEdit.setText(amount);
        // The amount is typed in minor units, so 200000 shows up as 2000.00 in the deposit
        // message.
        click(a.amount_dialog.getWindow().getDecorView(), R.id.ok_btn);
    }

    /** Confirmed after a lookup; for an OTP product the token the server sent (or another) entered. */
    void confirm(boolean rightOtp) throws Exception {
        waitFor(() -> a.findViewById(R.id.completedProcess).getVisibility() == View.VISIBLE);
        click(a.getWindow().getDecorView(), R.id.confirm_btn);
        // Products whose isOpt is false skip the token dialog and go straight to the PIN step.
        if (a.selectedProduct.isOpt()) {
            waitFor(a.token_dialog::isShowing);
            // The expected token is read from the ledger's otps object under UTB/ plus the
            // screen's account number, for example UTB/2001000001.
            String otp = server.ledger.root.getJSONObject("otps").getString("UTB/" + a.accountNumber);
            // A wrong token is 222222 when the real one is 111111 and 111111 otherwise, so it can
            // never match by chance.
            a.dialogTokenEdit.setText(rightOtp ? otp : otp.equals("111111") ? "222222" : "111111");
            click(a.token_dialog.getWindow().getDecorView(), R.id.ok_btn);
        }
    }

    void pin(String pin) {
        waitFor(a.pin_dialog::isShowing);
        a.dialogPinEdit.setText(pin);
        click(a.pin_dialog.getWindow().getDecorView(), R.id.ok_btn);
    }

    JSONObject account(int i) throws Exception {
        // Index 0 is the account the deposit and withdrawal tests move money in, and index 2 is
        // the one whose details the opening tests check.
        return server.ledger.root.getJSONArray("orgs").getJSONObject(0).getJSONArray("accounts").getJSONObject(i);
    }

    @Test
    public void depositWithoutOtp() throws Exception {
        product("deposit");
        lookup("2001000001", "200000");
        confirm(true);
        assertEquals("Tunde Bakare", ((TextView) a.findViewById(R.id.nameText)).getText().toString());
        pin("1234");
        waitFor(a.dialogCompleted::isShowing);
        assertEquals("Cash Deposit of 2000.00 for Tunde Bakare successful", text(a.dialogCompleted, R.id.payCompleteTitle));
        // The agent's wallet starts at 50000, as wrongOtpRefused asserts, so 47950 means 2050 left
        // it for a 2000 deposit, while commission gained 20.
        assertEquals(47950, wallet("08030000001", "defaultWallet"), 0.001);
        assertEquals(1270.5, wallet("08030000001", "commissionWallet"), 0.001);
        assertEquals(77000, account(0).getDouble("balance"), 0.001);
        JSONObject r = receipt();
        assertEquals(ref("DEPOSIT"), r.getString("receiptNo"));
        assertEquals("2001000001", r.getString("customerNumber"));
    }

    @Test
    public void withdrawalWithOtp() throws Exception {
        product("withdrawal");
        lookup("2001000001", "200000");
        confirm(true);
        pin("1234");
        waitFor(a.dialogCompleted::isShowing);
        // The agent's wallet gains the 2000 withdrawn (50000 to 52000), while the account ends
        // 4100 below the deposit test's 77000, that is 2000 each way plus 100 more.
        assertEquals(52000, wallet("08030000001", "defaultWallet"), 0.001);
        assertEquals(72900, account(0).getDouble("balance"), 0.001);
        assertEquals(ref("WITHDRAWAL"), receipt().getString("receiptNo"));
    }

    @Test
    public void wrongOtpRefused() throws Exception {
        product("withdrawal");
        lookup("2001000001", "200000");
        confirm(false);
        pin("1234");
        // The wrong token is refused only once the PIN is sent, and the unchanged 50000 shows that
        // no money moved.
        assertTrue(alertText(a.alert).startsWith("Invalid OTP"));
        assertEquals(50000, wallet("08030000001", "defaultWallet"), 0.001);
        a.alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // a new transaction, the same account
        // The same screen is reused, so only the bank and product steps are repeated before the
        // retry succeeds with the right token.
        choose("withdrawal");
        lookup("2001000001", "200000");
        confirm(true);
        pin("1234");
        waitFor(a.dialogCompleted::isShowing);
    }

    @Test
    public void emptyPinRefused() throws Exception {
        product("deposit");
        lookup("2001000001", "200000");
        confirm(true);
        // Counting transactions before the empty PIN proves that no request reached the ledger.
        int before = server.ledger.transactions.length();
        pin("");
        assertEquals("Please add pin to continue", alertText(a.alert));
        assertEquals(before, server.ledger.transactions.length());
    }

    @Test
    public void unknownAccountRefused() {
        product("deposit");
        lookup("2001999999", "200000");
        // The unknown account gets past the account dialog, because lookup asserts the amount
        // dialog appeared, and is refused only once the amount is sent.
        assertEquals("Account 2001999999 not found at Unity Trust Bank", alertText(a.alert));
    }

    @Test
    public void accountOpeningOverTwoParts() throws Exception {
        product("open");
        // Picking this product shows the registration form popup instead of the account dialog.
        View form = popup().getContentView();
        assertEquals("Unity Trust Bank (Open Account)", ((TextView) form.findViewById(R.id.newAccountTitle)).getText().toString());
        partOne(form);
        partTwo(form);
        JSONObject details = account(2).getJSONObject("details");
        assertEquals("1990-03-05", details.getString("dob"));
        assertEquals("Ikeja", details.getString("branch"));
        assertEquals("4 Allen Avenue, Ikeja", details.getString("address"));
        assertEquals("2001000003", receipt().getString("customerNumber"));
    }

    @Test
    public void productSearchIgnoresCase() {
        // The capitalised query still finds Cash Deposit because productAdapter lowercases both
        // the name and the query before matching.
        product("Deposit");
        assertEquals("Cash Deposit", a.selectedProduct.getName());
    }

    @Test
    public void bankLogoGivenAsDataUri() throws Exception {
        JSONObject org = server.ledger.root.getJSONArray("orgs").getJSONObject(0);
        // The logo must still decode when the stored Base64 carries a data URI header, and a
        // bitmap height of 108 shows that one was drawn.
        org.put("base64Image", "data:image/png;base64," + org.getString("base64Image"));
        a = tile(R.id.banking);
        ListView banks = list(R.id.transferView, 1);
        ImageView logo = banks.getAdapter().getView(0, null, banks).findViewById(R.id.tranferLogo);
        assertEquals(108, ((BitmapDrawable) logo.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void sameAccountAfterCancel() {
        product("deposit");
        a.dialogAccountEdit.setText("2001000001");
        click(a.account_dialog.getWindow().getDecorView(), R.id.ok_btn);
        // The second lookup must still reach the confirmation view after the first was abandoned
        // halfway, with the product picked again and the account typed anew.
        click(a.amount_dialog.getWindow().getDecorView(), R.id.AmtDialogClose); // back to the products
        list(R.id.productView, 1).performItemClick(null, 0, 0);
        lookup("2001000001", "200000");
        waitFor(() -> a.findViewById(R.id.completedProcess).getVisibility() == View.VISIBLE);
    }

    @Test
    public void lookupWithoutPayload() {
        // This replaces the processAppRequest handler with a reply built from Ledger.ok plus a
        // charge of 50 and nothing else, and the screen must still show the name.
        server.register("processAppRequest", c -> Ledger.ok("Tunde Bakare").put("charge", 50));
        product("deposit");
        lookup("2001000001", "200000");
        waitFor(() -> a.findViewById(R.id.completedProcess).getVisibility() == View.VISIBLE);
        assertEquals("Tunde Bakare", text(a, R.id.nameText));
    }

    @Test
    public void finalPartWithoutHasNext() throws Exception {
        // Removing hasNext from the second part checks that a part without the flag still ends the
        // form.
        openAccount().getJSONArray("parts").getJSONObject(1).remove("hasNext");
        product("open");
        View form = popup().getContentView();
        partOne(form);
        partTwo(form);
    }

    @Test
    public void laterPartRetried() throws Exception {
        JSONArray parts = openAccount().getJSONArray("parts");
        // Part 2 is taken out before the flow and put back before Try Again, so the retry must
        // fetch it anew.
        Object two = parts.remove(1);
        product("open");
        View form = popup().getContentView();
        partOne(form);
        assertEquals("No form part 2", alertText(a.alert));
        parts.put(two);
        Thread.sleep(300); // the user reads the alert
        a.alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Try Again
        partTwo(form);
        assertEquals("1990-03-05", account(2).getJSONObject("details").getString("dob"));
    }

    @Test
    public void accountOpeningAgainAfterFailedForm() throws Exception {
        // Without parts the form fails at part 1, and the parts are restored before the product is
        // picked again in the same popup.
        Object parts = openAccount().remove("parts");
        product("open");
        View form = popup().getContentView();
        assertEquals("No form part 1", alertText(a.alert));
        Thread.sleep(300); // the user reads the alert
        a.alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(form, R.id.registerWindowClose); // back to the products
        openAccount().put("parts", parts);
        list(R.id.productView, 1).performItemClick(null, 0, 0);
        partOne(form);
        partTwo(form);
    }

    /** The bank's Open Account product in the ledger. */
    JSONObject openAccount() throws Exception {
        return server.ledger.root.getJSONArray("orgs").getJSONObject(0).getJSONArray("products").getJSONObject(0);
    }

    /** Part 1 of the account-opening form (form 1), once drawn, filled in and continued. */
    void partOne(View form) {
        // The view with id 3334, which is clicked below to continue, appearing means part 1 has
        // been drawn.
        waitFor(() -> form.findViewById(3334) != null);
        field(form, "First Name").setText("Bola");
        field(form, "Last Name").setText("Ade");
        field(form, "Phone Number").setText("08035550001");
        click(form, 10003001); // form 1, field 3: the date picker's button
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2 here is the third month, which the ledger stores as
        // 03.
        d.updateDate(1990, 2, 5);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field fills only after the dialog's callback runs on the looper, so the helper waits
        // for it.
        waitFor(() -> field(form, "Date of Birth").length() > 0);
        click(form, 3334);
    }

    /** Part 2, once drawn with the second form button, filled in and registered. */
    void partTwo(View form) {
        waitFor(() -> form.findViewById(3335) != null);
        field(form, "Home Address").setText("4 Allen Avenue, Ikeja");
        click(form, 3335);
        // Registration ends in the completion dialog, whose title names the new account number.
        waitFor(a.dialogCompleted::isShowing);
        assertEquals("Account opened for Bola Ade, account number 2001000003", text(a.dialogCompleted, R.id.payCompleteTitle));
    }
}
