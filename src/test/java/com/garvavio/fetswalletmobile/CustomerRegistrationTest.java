/*
 * Tests the customer registration form, opened from the signed-in agent's menu. The form's fields
 * are typed in, then OK sends it. The server's stored account is read back to check the customer
 * type, gender, address, email and the referring agent. Missing fields are refused on the device,
 * and a number that already has a wallet is refused by the server.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 13: registering a customer from the menu. */
public class CustomerRegistrationTest extends AppTest {
    /**
     * The form is the next activity the menu starts, and its decor view is returned so type and
     * click can find the fields by id.
     */
    private View openForm() {
        menu(signedIn(), R.id.nav_register);
        CustomerRegistration form = open(nextStarted());
        return form.getWindow().getDecorView();
    }

    @Test
    public void registersCustomer() throws Exception {
        View root = openForm();
        type(root, R.id.fName, "Emeka");
        type(root, R.id.lName, "Nwosu");
        type(root, R.id.msisdn, "08030000009");
        type(root, R.id.email, "emeka+shop@example.com");
        type(root, R.id.address, "Plot 4 & 5, Allen Avenue Ikeja");
        // The male radio button is what makes gender_id come back as "1".
        root.findViewById(R.id.radioMale).performClick();
        click(root, R.id.ok_button);
        waitFor(() -> String.valueOf(shown(R.id.payCompleteTitle)).startsWith("Registration successful: Emeka Nwosu (08030000009)"));
        JSONObject acc = server.ledger.account("08030000009");
        assertEquals("CUSTOMER", acc.getString("customerType"));
        assertEquals("1", acc.getString("gender_id"));
        // The recommender is the signed-in agent's number, 08030000001.
        assertEquals("08030000001", acc.getString("recommender"));
        assertEquals("Plot 4 & 5, Allen Avenue Ikeja", acc.getString("addr1"));
        assertEquals("emeka+shop@example.com", acc.getString("email"));
    }

    @Test
    public void refusesMissingFieldsAndKnownNumber() {
        View root = openForm();
        type(root, R.id.fName, "Chika");
        type(root, R.id.msisdn, "08030000003");
        click(root, R.id.ok_button);
        // With only the first name and number filled, the form refuses before anything is sent.
        assertEquals("Please enter all fields!", shown(R.id.txtNotify));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        type(root, R.id.address, "5 Marina Road Lagos");
        click(root, R.id.ok_button);
        // 08030000003 already exists on the server, so this refusal comes back from it, which is
        // why the test waits.
        waitFor(() -> "08030000003 already has a wallet".equals(shown(R.id.txtNotify)));
        // The refused registration leaves the existing account without a recommender.
        assertNull(server.ledger.account("08030000003").optString("recommender", null));
    }
}
