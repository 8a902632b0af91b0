package com.garvavio.fetswalletmobile;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 27: pensions, the others hub's fourth entry. */
public class PensionTest extends AgentTest {
    Pension p;

    /** The hub's Pensions entry, the fund from getOrgs, and the product found through the search. */
    void product(String search) {
        p = hub(3);
        later();
        choose(search);
    }

    JSONObject account(int i) throws Exception {
        return server.ledger.root.getJSONArray("orgs").getJSONObject(1).getJSONArray("accounts").getJSONObject(i);
    }

    @Test
    public void contributionWithOtp() throws Exception {
        product("contribution");
        p.dialogAccountEdit.setText("PEN100000001");
        click(p.account_dialog.getWindow().getDecorView(), R.id.ok_btn);
        p.dialogAmountEdit.setText("500000");
        click(p.amount_dialog.getWindow().getDecorView(), R.id.ok_btn);
        waitFor(() -> p.findViewById(R.id.completedProcess).getVisibility() == View.VISIBLE);
        assertEquals("Ngozi Okafor", ((TextView) p.findViewById(R.id.nameText)).getText().toString());
        click(p.getWindow().getDecorView(), R.id.confirm_btn);
        waitFor(p.token_dialog::isShowing);
        p.dialogTokenEdit.setText(server.ledger.root.getJSONObject("otps").getString("CREST/PEN100000001"));
        click(p.token_dialog.getWindow().getDecorView(), R.id.ok_btn);
        p.dialogPinEdit.setText("1234");
        click(p.pin_dialog.getWindow().getDecorView(), R.id.ok_btn);
        waitFor(p.dialogCompleted::isShowing);
        assertEquals("Voluntary Contribution of 5000.00 for Ngozi Okafor successful", text(p.dialogCompleted, R.id.payCompleteTitle));
        assertEquals(44975, wallet("08030000001", "defaultWallet"), 0.001);
        assertEquals(125000, account(0).getDouble("balance"), 0.001);
        assertEquals(ref("CONTRIBUTION"), receipt().getString("receiptNo"));
    }

    @Test
    public void registration() throws Exception {
        product("rsa");
        View form = popup().getContentView();
        assertEquals("Crest Pensions (Open Account)", ((TextView) form.findViewById(R.id.newAccountTitle)).getText().toString());
        waitFor(() -> form.findViewById(3334) != null);
        field(form, "First Name").setText("Emeka");
        field(form, "Last Name").setText("Obi");
        field(form, "Phone Number").setText("08036660001");
        field(form, "Employer").setText("Lagos State Water");
        click(form, 3334);
        waitFor(p.dialogCompleted::isShowing);
        assertEquals("Account opened for Emeka Obi, account number PEN100000002", text(p.dialogCompleted, R.id.payCompleteTitle));
        assertEquals("RSA", account(1).getJSONObject("details").getString("scheme"));
        assertEquals("PEN100000002", receipt().getString("customerNumber"));
    }
}
