package com.garvavio.fetswalletmobile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import org.json.JSONObject;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for jobs reached from the dashboard of a signed-in agent (08030000001). */
public abstract class AgentTest extends AppTest {
    /** Opens the others hub (remit tile) and the screen its entry at this position starts. */
    static <T extends Activity> T hub(int position) {
        othersActivity hub = tile(R.id.remit);
        ((ListView) hub.findViewById(R.id.othersList)).performItemClick(null, position, 0);
        return open(nextStarted());
    }

    /** Lets the screens' delayed posts run (their first popup shows 25 ms after start). */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static PopupWindow popup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** The list in the popup last shown, once it holds this many rows. */
    static ListView list(int id, int rows) {
        ListView[] l = new ListView[1];
        waitFor(() -> popup() != null && popup().isShowing() && (l[0] = popup().getContentView().findViewById(id)).getCount() == rows);
        return l[0];
    }

    /** The organisation (the list's one row), then the product that the product search leaves. */
    static void choose(String search) {
        list(R.id.transferView, 1).performItemClick(null, 0, 0);
        SearchView products = popup().getContentView().findViewById(R.id.productsSearchView);
        products.setQuery("", false); // a new product list keeps the last search's text
        products.setQuery(search, false);
        list(R.id.productView, 1).performItemClick(null, 0, 0);
    }

    /** The edit text of the form field labelled so. */
    static EditText field(View v, String label) {
        if (v instanceof TextInputLayout && label.equals(String.valueOf(((TextInputLayout) v).getHint())))
            return ((TextInputLayout) v).getEditText();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = field(((ViewGroup) v).getChildAt(i), label);
            if (e != null) return e;
        }
        return null;
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The receipt handed to PrinterService, checked to carry the last transaction's reference. */
    JSONObject receipt() throws Exception {
        assertEquals(PrinterService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        return new JSONObject(prefs().getString(key(R.string.key_currPrinterFeed), "{}"));
    }

    /** The reference of the ledger's latest transaction of this type. */
    String ref(String type) throws Exception {
        for (int i = server.ledger.transactions.length() - 1; ; i--)
            if (server.ledger.transactions.getJSONObject(i).getString("type").equals(type)) return server.ledger.transactions.getJSONObject(i).getString("ref");
    }
}
