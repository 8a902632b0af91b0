/*
 * Covers both ways into card funding: the main screen's add-money popup, whose card button opens
 * the funding screen, and the menu entry. A valid amount reveals the confirmation panel and loads
 * the payment page in a WebView. An amount that is too small is refused before anything loads.
 */
package com.garvavio.fetswalletmobile;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: funding the wallet by card, from the add-money popup or the menu. */
public class FundWalletTest extends AppTest {
    /**
     * Reads a TextView's text as a plain String so that assertEquals can compare it.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void addMoneyPopupLoadsPaymentPage() {
        MainActivity main = signedIn();
        click(main.getWindow().getDecorView(), R.id.addMoney);
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals("2. Enter 8030000001 as the account number.", text(popup, R.id.option_two));
        click(popup, R.id.pay_card_btn);
        View root = open(nextStarted()).getWindow().getDecorView();
        // The phone field arrives filled with the signed-in agent's number in its leading-zero
        // form, unlike the popup's wording.
        assertEquals("08030000001", text(root, R.id.msisdn));
        type(root, R.id.amountVal, "5000");
        click(root, R.id.continue_button);
        assertEquals(View.VISIBLE, root.findViewById(R.id.confirmationView).getVisibility());
        // An outside payment gateway: the WebView is asked to load it.
        assertEquals("https://www.garvavio.com/mobile/fetspay.html", shadowOf((WebView) root.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void menuOpensFundWalletWhichRefuses50() {
        menu(signedIn(), R.id.nav_fundWallet);
        View root = open(nextStarted()).getWindow().getDecorView();
        type(root, R.id.amountVal, "50");
        click(root, R.id.continue_button);
        assertEquals("Invalid amount entered", shown(R.id.txtNotify));
        // No URL was loaded, which shows that the refusal stops the flow before the WebView step.
        assertNull(shadowOf((WebView) root.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
