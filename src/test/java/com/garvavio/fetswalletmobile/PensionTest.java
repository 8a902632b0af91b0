/*
 * Drives the pension screen from the others hub, where product picks one of the fund's products
 * through a search. Either the contribution flow runs (account and amount dialogs, a lookup, then
 * OTP and PIN) or the registration form is drawn from the product's parts in the server ledger.
 * Several tests first change the ledger or register a replacement processAppRequest reply, to
 * check how the screen handles a missing hasNext, a missing payload, or a later part that is
 * absent at first.
 */
package com.garvavio.fetswalletmobile;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import walletserver.Ledger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 27: pensions, the others hub's fourth entry. */
public class PensionTest extends AgentTest {
    /**
     * Set by product and read by every helper and test after it.
     */
    Pension p;

    /** The hub's Pensions entry, the fund from getOrgs, and the product found through the search. */
    void product(String search) {
        // Index 3 is the hub's fourth row, Pensions.
        p = hub(3);
        later();
        choose(search);
    }

    /**
     * Accounts of the second fund in the ledger: index 0 is the one contributed to, and index 1 is
     * the one registration opens.
     */
    JSONObject account(int i) throws Exception {
        return server.ledger.root.getJSONArray("orgs").getJSONObject(1).getJSONArray("accounts").getJSONObject(i);
    }

    /** The contribution for PEN100000001 (500,000) up to the lookup's confirmation. */
    void lookup() {
        product("contribution");
        p.dialogAccountEdit.setText("PEN100000001");
        click(p.account_dialog.getWindow().getDecorView(), R.id.ok_btn);
        // Typed as hundredths, so 500000 is the 5000.00 that the completion title reports.
        p.dialogAmountEdit.setText("500000");
        click(p.amount_dialog.getWindow().getDecorView(), R.id.ok_btn);
        waitFor(() -> p.findViewById(R.id.completedProcess).getVisibility() == View.VISIBLE);
    }

    @Test
    public void contributionWithOtp() throws Exception {
        lookup();
        assertEquals("Ngozi Okafor", ((TextView) p.findViewById(R.id.nameText)).getText().toString());
        click(p.getWindow().getDecorView(), R.id.confirm_btn);
        waitFor(p.token_dialog::isShowing);
        // The token is the one the ledger holds for this account.
        p.dialogTokenEdit.setText(server.ledger.root.getJSONObject("otps").getString("CREST/PEN100000001"));
        click(p.token_dialog.getWindow().getDecorView(), R.id.ok_btn);
        p.dialogPinEdit.setText("1234");
        click(p.pin_dialog.getWindow().getDecorView(), R.id.ok_btn);
        waitFor(p.dialogCompleted::isShowing);
        assertEquals("Voluntary Contribution of 5000.00 for Ngozi Okafor successful", text(p.dialogCompleted, R.id.payCompleteTitle));
        // 50000 less the 5000.00 contributed and a further 25 gives 44975; 25 is also the charge
        // that lookupWithoutPayload's reply sets.
        assertEquals(44975, wallet("08030000001", "defaultWallet"), 0.001);
        assertEquals(125000, account(0).getDouble("balance"), 0.001);
        assertEquals(ref("CONTRIBUTION"), receipt().getString("receiptNo"));
    }

    @Test
    public void registration() throws Exception {
        product("rsa");
        View form = popup().getContentView();
        assertEquals("Crest Pensions (Open Account)", ((TextView) form.findViewById(R.id.newAccountTitle)).getText().toString());
        partOne(form);
        field(form, "Employer").setText("Lagos State Water");
        // The view with id 3334, which partOne waits for, is tapped to submit the part and open
        // the account.
        opened(form, 3334);
        assertEquals("RSA", account(1).getJSONObject("details").getString("scheme"));
        assertEquals("PEN100000002", receipt().getString("customerNumber"));
    }

    @Test
    public void amountEmptied() {
        product("contribution");
        p.dialogAccountEdit.setText("PEN100000001");
        click(p.account_dialog.getWindow().getDecorView(), R.id.ok_btn);
        p.dialogAmountEdit.setText("500000");
        // Emptying the field after typing must put back 0.00 instead of leaving it blank.
        p.dialogAmountEdit.setText("");
        assertEquals("0.00", p.dialogAmountEdit.getText().toString());
    }

    @Test
    public void sameAccountAfterCancel() {
        product("contribution");
        p.dialogAccountEdit.setText("PEN100000001");
        click(p.account_dialog.getWindow().getDecorView(), R.id.ok_btn);
        click(p.amount_dialog.getWindow().getDecorView(), R.id.AmtDialogClose); // back to the products
        // Choosing the first product row again reopens the account dialog with the same account
        // number still entered, so OK alone leads straight to the amount dialog.
        list(R.id.productView, 1).performItemClick(null, 0, 0);
        click(p.account_dialog.getWindow().getDecorView(), R.id.ok_btn);
        assertTrue(p.amount_dialog.isShowing());
    }

    @Test
    public void lookupWithoutPayload() {
        // The reply carries a message and a charge but no payload, and the confirmation still
        // shows the name from its message.
        server.register("processAppRequest", c -> Ledger.ok("Ngozi Okafor").put("charge", 25));
        lookup();
        assertEquals("Ngozi Okafor", text(p, R.id.nameText));
    }

    @Test
    public void finalPartWithoutHasNext() throws Exception {
        // With hasNext removed, the first part acts as the last, so its button opens the account
        // directly.
        rsa().getJSONArray("parts").getJSONObject(0).remove("hasNext");
        product("rsa");
        View form = popup().getContentView();
        partOne(form);
        opened(form, 3334);
    }

    @Test
    public void registrationReplyWithoutAccountNumber() throws Exception {
        product("rsa");
        View form = popup().getContentView();
        partOne(form);
        // Registered after the first part is filled, so the submit gets a reply with an empty
        // payload, and the completion then shows that reply's message alone.
        server.register("processAppRequest", c -> Ledger.ok("Registration received").put("payload", new JSONObject()));
        click(form, 3334);
        waitFor(p.dialogCompleted::isShowing);
        assertEquals("Registration received", text(p.dialogCompleted, R.id.payCompleteTitle));
    }

    @Test
    public void laterPartRetried() throws Exception {
        JSONArray parts = rsa().getJSONArray("parts");
        // Pointing part one at a part 2 that the ledger does not hold makes the submit fail with
        // the alert checked next.
        parts.getJSONObject(0).put("hasNext", true).put("nextPart", 2);
        product("rsa");
        View form = popup().getContentView();
        partOne(form);
        click(form, 3334);
        assertEquals("No form part 2", alertText(p.alert));
        Thread.sleep(300); // the user reads the alert
        // The missing part is added while the alert is still showing, so Try Again can fetch it.
        parts.put(new JSONObject("{\"hasNext\": false, \"fields\": [{\"name\": \"nextOfKin\", \"label\": \"Next of Kin\", \"type\": \"text\", \"sealed\": false}]}"));
        p.alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Try Again
        waitFor(() -> form.findViewById(3335) != null);
        field(form, "Next of Kin").setText("Ada Obi");
        opened(form, 3335);
        // The field from the added part is saved in the opened account's details.
        assertEquals("Ada Obi", account(1).getJSONObject("details").getString("nextOfKin"));
    }

    /** The fund's RSA Registration product in the ledger. */
    JSONObject rsa() throws Exception {
        // First product of the second fund; tests change it in place before product opens the
        // form.
        return server.ledger.root.getJSONArray("orgs").getJSONObject(1).getJSONArray("products").getJSONObject(0);
    }

    /** The registration form's first part, once drawn, filled in. */
    void partOne(View form) {
        // The form's fields are drawn only after the parts arrive, so filling waits for the submit
        // view to exist.
        waitFor(() -> form.findViewById(3334) != null);
        field(form, "First Name").setText("Emeka");
        field(form, "Last Name").setText("Obi");
        field(form, "Phone Number").setText("08036660001");
    }

    /** The form's button tapped: Emeka Obi's account opened. */
    void opened(View form, int button) {
        click(form, button);
        waitFor(p.dialogCompleted::isShowing);
        assertEquals("Account opened for Emeka Obi, account number PEN100000002", text(p.dialogCompleted, R.id.payCompleteTitle));
    }
}
