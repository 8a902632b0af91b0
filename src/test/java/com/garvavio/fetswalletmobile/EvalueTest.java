package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: an e-value request from MainActivity's menu; products from getEcoMerchants. */
public class EvalueTest extends PayTest {
    @Test
    public void evalueRequest() throws Exception {
        MainActivity main = signedIn();
        click(main.getWindow().getDecorView(), R.id.fabSetting);
        View v = shadowOf(app()).getLatestPopupWindow().getContentView();
        while (!(v instanceof ListView)) v = ((ViewGroup) v).getChildAt(0);
        ListView menu = (ListView) v;
        int i = 0;
        while (((MenuItem) menu.getAdapter().getItem(i)).getItemId() != R.id.nav_evalueRequest) if (++i == menu.getCount()) fail();
        menu.performItemClick(null, i, i);
        EvalueRequestActivity a = open(nextStarted());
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
        JSONObject req = server.ledger.root.getJSONArray("evalueRequests").getJSONObject(0);
        assertTrue(shadowOf(done).getMessage().toString().contains("REF:" + req.getString("ref")));
        assertEquals(10000, req.getDouble("amount"), 0);
        assertTrue(req.getString("remarks").startsWith("Product : Float Top-up Teller No : TLR778"));
    }
}
