/*
 * Drives the loan request and loan repayment screens through the others hub. lookup picks the
 * entry and the lender, then fills the beneficiary and amount dialogs; pay checks the looked-up
 * name and enters the PIN. Each test then checks wallets, the borrower's outstanding balance in
 * the server ledger and the receipt. Amounts are typed as digits read in hundredths, so 300000 is
 * 3000.00, and the borrower starts at 5000 outstanding, as the refused repayment shows.
 */
package com.garvavio.fetswalletmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Jobs 28 and 29: loan request and repayment, the others hub's first two entries. */
public class LoanTest extends AgentTest {
    /**
     * Set by lookup and then used by pay and the tests, so lookup must run first in each test.
     */
    Activity a;
    Dialog pin, done;
    AlertDialog alert;

    /** The hub entry, the company from getLoanCompanies, beneficiary and amount: lookupBill. */
    void lookup(int entry, String beneficiary, String amount) {
        a = hub(entry);
        list(R.id.productView, 2).performItemClick(null, 0, 0);
        // The two screens are separate classes with like-named dialogs, so every field is read
        // through whichever cast matches the hub entry.
        boolean request = a instanceof LoanRequestActivity;
        LoanRequestActivity q = request ? (LoanRequestActivity) a : null;
        LoanRepayment r = request ? null : (LoanRepayment) a;
        enter(request ? q.account_dialog : r.account_dialog, request ? q.dialogAccountEdit : r.dialogAccountEdit, beneficiary);
        enter(request ? q.amount_dialog : r.amount_dialog, request ? q.dialogAmountEdit : r.dialogAmountEdit, amount);
        pin = request ? q.pin_dialog : r.pin_dialog;
        done = request ? q.dialogCompleted : r.dialogCompleted;
        alert = request ? q.alert : r.alert;
    }

    /**
     * Waits for the dialog to show before typing, because the dialogs appear one after another as
     * each step completes.
     */
    static void enter(Dialog d, EditText e, String text) {
        waitFor(d::isShowing);
        e.setText(text);
        click(d.getWindow().getDecorView(), R.id.ok_btn);
    }

    /** After the lookup the confirmation panel; confirmed with this PIN. */
    void pay(String pinText) {
        // The confirmation panel shows once the lookup reply arrives, and the looked-up name is
        // checked before confirming.
        waitFor(() -> a.findViewById(R.id.completedProcess).getVisibility() == View.VISIBLE);
        assertEquals("Chika Eze", ((TextView) a.findViewById(R.id.nameText)).getText().toString());
        click(a.getWindow().getDecorView(), R.id.confirm_btn);
        enter(pin, (EditText) pin.findViewById(R.id.pin), pinText);
    }

    JSONObject borrower() throws Exception {
        return server.ledger.root.getJSONArray("loanCompanies").getJSONObject(0).getJSONArray("borrowers").getJSONObject(0);
    }

    @Test
    public void loanRequest() throws Exception {
        lookup(0, "08030000003", "300000");
        pay("1234");
        waitFor(done::isShowing);
        String ref = ref("LOAN");
        // The title carries only the last 12 characters of the reference, while the receipt's
        // receiptNo carries the full reference.
        assertEquals("Payment completed successfully with REF:" + ref.substring(ref.length() - 12), text(done, R.id.payCompleteTitle));
        assertEquals(5000, wallet("08030000003", "defaultWallet"), 0.001);
        // 5000 outstanding plus the 3000.00 requested gives 8000.
        assertEquals(8000, borrower().getDouble("outstanding"), 0.001);
        assertEquals(ref, receipt().getString("receiptNo"));
    }

    @Test
    public void unknownBeneficiaryRefused() {
        lookup(0, "08030000004", "300000");
        assertEquals("No loan account for 08030000004 at QuickCredit MFB", alertText(alert));
    }

    @Test
    public void loanRepayment() throws Exception {
        lookup(1, "08030000003", "200000");
        pay("1234");
        waitFor(done::isShowing);
        // 50000 less the 2000.00 repaid and a further 50 gives 47950, while commission rises by
        // 20, from 1250.5 to 1270.5.
        assertEquals(47950, wallet("08030000001", "defaultWallet"), 0.001);
        assertEquals(1270.5, wallet("08030000001", "commissionWallet"), 0.001);
        assertEquals(3000, borrower().getDouble("outstanding"), 0.001);
        assertEquals(ref("LOAN_REPAYMENT"), receipt().getString("receiptNo"));
    }

    @Test
    public void repaymentWithEmptyPinRefused() throws Exception {
        lookup(1, "08030000003", "200000");
        pay("");
        // The empty PIN is refused by an alert, and the ledger's outstanding balance stays at its
        // starting 5000.
        assertEquals("Please add pin to continue", alertText(alert));
        assertEquals(5000, borrower().getDouble("outstanding"), 0.001);
    }

    @Test
    public void emptiedAmount() {
        for (int entry = 0; entry < 2; entry++) {
            a = hub(entry);
            EditText amount = a instanceof LoanRequestActivity ? ((LoanRequestActivity) a).dialogAmountEdit : ((LoanRepayment) a).dialogAmountEdit;
            amount.setText("");
            // Clearing the amount field on either screen puts back the formatted zero instead of
            // leaving the field empty.
            assertEquals("0.00", amount.getText().toString());
        }
    }
}
