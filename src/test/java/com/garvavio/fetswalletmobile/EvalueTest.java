/*
 * Signs in, opens the e-value request screen from the menu, fills the teller number and amount,
 * confirms with the PIN, then checks the success dialog against the request the server ledger
 * recorded.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: an e-value request from MainActivity's menu; products from getEcoMerchants. */
public class EvalueTest extends AppTest {
    @Test
    public void evalueRequest() throws Exception {
        menu(signedIn(), R.id.nav_evalueRequest);
        EvalueRequestActivity a = open(nextStarted());
        // The product spinner fills after the screen opens, so typing waits until it holds its
        // three entries.
        waitFor(() -> ((Spinner) a.findViewById(R.id.product_spinner)).getCount() == 3);
        View root = a.getWindow().getDecorView();
        type(root, R.id.tellerNo, "TLR778");
        type(root, R.id.amountVal, "10000");
        click(root, R.id.continue_button);
        type(root, R.id.pin, "1234");
        click(root, R.id.confirm_btn);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Successful!", shadowOf(done).getTitle().toString());
        // The first recorded request is read back so that the dialog's reference, the amount and
        // the remarks can be matched against what the server stored.
        JSONObject req = server.ledger.root.getJSONArray("evalueRequests").getJSONObject(0);
        assertTrue(shadowOf(done).getMessage().toString().contains("REF:" + req.getString("ref")));
        assertEquals(10000, req.getDouble("amount"), 0);
        // Remarks begin with the selected product and then the teller number typed above.
        assertTrue(req.getString("remarks").startsWith("Product : Float Top-up Teller No : TLR778"));
    }
}
