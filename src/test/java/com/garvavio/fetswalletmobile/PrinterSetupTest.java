/*
 * Drives the printer entries of the main menu. Choosing a bonded device stores its address and
 * shows a success toast. A test print with an address stored writes the agent's details to the
 * printer stream, and a test print with none stored asks for setup. Each test starts from a
 * signed-in MainActivity and reads its result from preferences, the latest toast or the printed
 * bytes.
 */
package com.garvavio.fetswalletmobile;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 34-35: printer setup from the bonded devices, and the test print. */
public class PrinterSetupTest extends AppTest {
    @Test
    public void pickedPrinterIsStored() throws Exception {
        // printer() is called before the device list opens, so the list has an entry to click at
        // position 0; its stream is not read in this test.
        printer();
        MainActivity main = signedIn();
        menu(main, R.id.nav_printSetup);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        DeviceListActivity devices = open(started.intent);
        // The device list is taken as the first child of the content frame, so the test relies on
        // the activity's content being that ListView.
        ListView list = (ListView) ((ViewGroup) devices.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(list.performItemClick(null, 0, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
        // Robolectric does not pass results between activities, so the picked device's result
        // intent is handed back to MainActivity by hand.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(devices).getResultIntent());
        // The default "0" differs from PRINTER, so the check fails if no address was stored.
        assertEquals(PRINTER, prefs().getString(key(R.string.key_printerAddress), "0"));
        assertEquals("Printer setup completed successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testPrintReachesPrinter() throws Exception {
        ByteArrayOutputStream out = printer();
        prefs().edit().putString(key(R.string.key_printerAddress), PRINTER).commit();
        menu(signedIn(), R.id.nav_test_printer);
        String p = text(out);
        assertTrue(p, p.contains("fets POS Printer!") && p.contains("Ada Obi Ventures") && p.contains("08030000001") && p.contains("50,000.00") && p.contains("Version:1.0"));
    }

    @Test
    public void testPrintWithoutPrinterAsksForSetup() {
        menu(signedIn(), R.id.nav_test_printer);
        assertEquals("Printer not available, Please setup printer", ShadowToast.getTextOfLatestToast());
    }
}
