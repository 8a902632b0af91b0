/*
 * Tests the disbursement screen: downloading the payroll, storing a location, paying a household
 * by ID or by QR scan, and syncing paid rows to the server. Local payee rows live in the app's
 * database, which db reaches to seed and inspect them. stock and paid write rows in the form a
 * download or a payment leaves them. Paying needs a stored location, the payee's password animal
 * picked from a grid, and a photo returned from the camera before the payment is recorded. The
 * Places shadow answers every geocoder lookup with a fixed address list, and FileProvider's static
 * root cache is cleared before each test.
 */
package com.garvavio.fetswalletmobile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import walletserver.Ledger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 30-33: disbursement (HomeActivity, opened from othersActivity's Disbursement entry). */
@Config(shadows = DisbursementTest.Places.class)
public class DisbursementTest extends AppTest {
    /** The geocoder's answer: ShadowGeocoder keeps it per instance, and the app makes its own. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * The list is static, so every geocoder the app creates returns what the test set; it
         * stays set across later tests.
         */
        static List<Address> found = Collections.emptyList();
        /**
         * Ignores the coordinates and the maximum and returns the whole list.
         */
        @Implementation protected List<Address> getFromLocation(double lat, double lon, int max) { return found; }
    }

    /**
     * Opened before each test, on the same app context the activity uses, so rows written here are
     * the ones the screen reads.
     */
    NctoDbAdapter db;

    @Before
    public void signIn() {
        // The stored profile signs the agent in, and the permissions are granted so that camera,
        // location and storage calls are not refused.
        prefs().edit().putString(key(R.string.key_userData), PROFILE).commit();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        db = new NctoDbAdapter(app());
    }

    /** FileProvider keeps the roots it first read, and each test has its own files folder. */
    @Before
    public void forgetFileRoots() throws Exception {
        // sCache is static, so without clearing it a later test would reuse a root pointing at an
        // earlier test's files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Item 2 of the others list is the Disbursement entry, and its click starts the HomeActivity
     * opened here.
     */
    HomeActivity home() {
        ListView list = Robolectric.buildActivity(othersActivity.class).setup().get().findViewById(R.id.othersList);
        list.performItemClick(null, 2, 2);
        return open(nextStarted());
    }

    /** The stand-in's payees stored as the download leaves them; paid as a payment leaves them. */
    void stock(boolean paid) throws Exception {
        JSONArray ps = server.ledger.root.getJSONArray("payees");
        for (int i = 0; i < ps.length(); i++) {
            // The round trip through toString copies each payee, so adding the date leaves the
            // server's data unchanged.
            db.insertTransactionRecord(new JSONObject(ps.getJSONObject(i).toString()).put("date", "2024-05-01"));
            if (paid) paid(ps.getJSONObject(i).getString("houseHoldNo"), 3000);
        }
    }

    /** The household's row as a payment of this amount leaves it. */
    void paid(String household, double amount) throws Exception {
        // paidto is "caregiver" here; paying the alternate giver stores "alternate" instead.
        db.updateName(household, new JSONObject().put("ref", "000010001").put("paidto", "caregiver").put("amount", amount).put("paymentDate", "01/05/24"));
    }

    void located() {
        // A stored location lets pay and sync pass the location check that
        // refusesPayWithoutLocation and syncWithoutLocationShowsNotice run into without it.
        prefs().edit().putString(key(R.string.key_gpsLocation), "{\"latitude\":\"6.602\",\"longitude\":\"3.352\",\"address\":\"Ikeja\"}").commit();
    }

    static String notice(HomeActivity a) {
        // Fails unless the notice alert is showing, so a missing notice cannot pass as empty text.
        assertTrue(a.alert.isShowing());
        return a.notifyText.getText().toString();
    }

    /** Pay with ID, the household number entered in its dialog. */
    static void payById(HomeActivity a, String household) {
        click(a.getWindow().getDecorView(), R.id.payWithId);
        type(a.payIdDialog.getWindow().getDecorView(), R.id.myID, household);
        click(a.payIdDialog.getWindow().getDecorView(), R.id.ok_btn);
    }

    void pickAnimal(String name) {
        PopupWindow w = shadowOf(app()).getLatestPopupWindow();
        assertTrue(w.isShowing());
        GridView grid = w.getContentView().findViewById(R.id.grid_animals);
        // Clicks every grid item whose name matches, and the popup must already be showing.
        for (int i = 0; i < grid.getCount(); i++)
            if (((PetAuthItem) grid.getItemAtPosition(i)).getName().equals(name)) grid.performItemClick(null, i, i);
    }

    @Test
    public void downloadsPayroll() throws Exception {
        HomeActivity a = home();
        download(a);
        assertEquals("Payee records downloaded successfully", notice(a));
        assertEquals("0", text(a, R.id.paidNo));
        assertEquals("2", text(a, R.id.unpaidNo));
        // ₦5,500.50 is the two payees' amounts together, 3000 and 2500.50.
        assertEquals("\u20a65,500.50", text(a, R.id.balance));
        assertEquals(2, db.getBenCount());
        // Waits for the server to mark the second payee saved, which only happens after the
        // download has finished.
        waitFor(() -> server.ledger.root.optJSONArray("payees").optJSONObject(1).optBoolean("saved"));
    }

    @Test
    public void storesLocation() throws Exception {
        Address place = new Address(Locale.getDefault());
        place.setAddressLine(0, "12 Allen Avenue"); place.setSubLocality("Ikeja"); place.setLocality("Lagos"); place.setCountryName("Nigeria");
        // The address must be set before home() so the geocoder the screen creates answers with
        // it.
        Places.found = Collections.singletonList(place);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(6.6018); fix.setLongitude(3.3515); fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        HomeActivity a = home();
        click(a.getWindow().getDecorView(), R.id.locationBtn);
        JSONObject gps = new JSONObject(prefs().getString(key(R.string.key_gpsLocation), "{}"));
        // The fix at latitude 6.6018 is stored as "6.602", rounded to three places.
        assertEquals("6.602", gps.getString("latitude"));
        // The address parts are joined as the line, a space and a comma, then the sub-locality,
        // locality and country separated by ", ".
        assertEquals("12 Allen Avenue , Ikeja, Lagos, Nigeria", gps.getString("address"));
        assertEquals("12 Allen Avenue , Ikeja, Lagos, Nigeria", text(a, R.id.gpsAddress));
    }

    @Test
    public void paysById() throws Exception {
        stock(false);
        located();
        HomeActivity a = home();
        payById(a, "HH1001");
        // Goat is HH1001's password animal; HH1002's is bird, as refusesWrongAnimal and scansQr
        // show.
        pickAnimal("goat");
        assertTrue(a.dialogProfile.isShowing());
        assertEquals("Amina Musa", a.name.getText().toString());
        assertEquals("Sani Musa", a.nameOther.getText().toString());
        // Choosing the alternate giver is what makes paidto come back as "alternate".
        a.dialogProfile.findViewById(R.id.giverAlternate).performClick();
        click(a.dialogProfile.getWindow().getDecorView(), R.id.pay_btn);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.garvavio.fetswalletmobile.provider", photo.getAuthority());
        // Writes two bytes at the file the Uri's last segment names under Pictures/NCTO, as if the
        // camera saved a photo; without it, the payment fails as in photoNotKeptShowsNotice.
        Files.write(new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "NCTO/" + photo.getLastPathSegment()).toPath(), new byte[] {1, 2});
        // Only the camera's OK result records the payment, so the dialog and row checks come after
        // it.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(a.payCompleteDialog.isShowing());
        JSONObject paid = db.getBeneficiary("HH1001");
        assertEquals(3000, paid.getDouble("paid_amount"), 0);
        assertEquals("alternate", paid.getString("paidto"));
        assertEquals("1", text(a, R.id.paidNo));
        assertEquals("Amina Musa", text(a, R.id.payId));
        JSONObject receipt = new JSONObject(prefs().getString(key(R.string.key_currPrinterFeed), "{}"));
        assertEquals("HH1001", receipt.getString("customerNumber"));
        // The payment starts PrinterService for the receipt stored just above.
        assertEquals(PrinterService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void scansQr() throws Exception {
        stock(false);
        HomeActivity a = home();
        click(a.getWindow().getDecorView(), R.id.payWithScan);
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivityPortrait.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "NCTO:LA1002:4Y2U2AqrV2kuRneP1+EQJg=="));
        // The scanned code selects Grace Okon's household, whose password animal is then asked
        // for.
        assertEquals("Grace Okon's Password", a.windowTitle.getText().toString());
        pickAnimal("bird");
        assertTrue(a.dialogProfile.isShowing());
        assertEquals("\u20a62,500.50", a.payAmount.getText().toString());
        assertEquals(View.GONE, a.otherMandate.getVisibility());
    }

    @Test
    public void syncsPaidRows() throws Exception {
        stock(false);
        paid("HH1001", 3000);
        located();
        HomeActivity a = home();
        sync(a);
        assertEquals("Payee records synchronized successfully", notice(a));
        // The synced HH1001 row is removed locally, which leaves only the unpaid HH1002.
        assertEquals(1, db.getBenCount());
        assertEquals("HH1002", db.getBeneficiary("HH1002").getString("houseHoldNo"));
        JSONObject synced = server.ledger.root.getJSONArray("disbursements").getJSONObject(0);
        assertEquals("HH1001", synced.getString("houseHoldNo"));
        // The stored latitude is sent with the synced payment.
        assertEquals("6.602", synced.getString("latitude"));
        assertTrue(server.ledger.root.getJSONArray("payees").getJSONObject(0).getBoolean("paid"));
    }

    @Test
    public void refusesWithoutPayees() {
        HomeActivity a = home();
        click(a.getWindow().getDecorView(), R.id.payWithId);
        assertEquals("No available Payee, Please download payee records", notice(a));
    }

    @Test
    public void refusesWhenAllPaid() throws Exception {
        stock(true);
        HomeActivity a = home();
        click(a.getWindow().getDecorView(), R.id.payWithScan);
        assertEquals("No available Payee, beneficiary list completed", notice(a));
    }

    @Test
    public void refusesUnknownQr() throws Exception {
        stock(false);
        HomeActivity a = home();
        click(a.getWindow().getDecorView(), R.id.payWithScan);
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "NCTO:XX9999:AAAA"));
        assertEquals("Payee not found for ", notice(a));
    }

    @Test
    public void refusesWrongAnimal() throws Exception {
        stock(false);
        HomeActivity a = home();
        payById(a, "HH1002");
        pickAnimal("goat");
        // A wrong animal closes the flow before the profile dialog opens.
        assertEquals("Password Not correct!, next failed attempt will block your account", notice(a));
        assertFalse(a.dialogProfile.isShowing());
    }

    @Test
    public void refusesPayWithoutLocation() throws Exception {
        stock(false);
        HomeActivity a = home();
        payById(a, "HH1002");
        pickAnimal("bird");
        click(a.dialogProfile.getWindow().getDecorView(), R.id.pay_btn);
        assertEquals("Please get your geographic location by clicking on the button at the top right corner.", notice(a));
        // A payment refused for lack of a location records nothing.
        assertEquals(0, db.getTotalPaid());
    }

    /** The payroll download, up to its closing notice. */
    static void download(HomeActivity a) {
        click(a.getWindow().getDecorView(), R.id.loadPay);
        // Each poll advances the main looper by one second, so delayed steps in the download run
        // before the check for the closing notice.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); return a.alert.isShowing(); });
    }

    /** Paid rows sent, up to the closing notice. */
    static void sync(HomeActivity a) {
        click(a.getWindow().getDecorView(), R.id.syncPaid);
        waitFor(() -> a.alert.isShowing());
    }

    /** Payee HH1002 found by ID and pay pressed: the camera intent started. */
    Intent camera(HomeActivity a) {
        payById(a, "HH1002");
        pickAnimal("bird");
        click(a.dialogProfile.getWindow().getDecorView(), R.id.pay_btn);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    @Test
    public void downloadKeepsPayeeWithoutSchedule() throws Exception {
        // The key is removed under the spelling the payee data uses.
        server.ledger.root.getJSONArray("payees").getJSONObject(1).remove("shedule");
        download(home());
        assertEquals(2, db.getBenCount());
        // The mandate is still stored for a payee that has no schedule.
        assertEquals("Grace Okon", new JSONArray(db.getBeneficiary("HH1002").getString("mandate")).getJSONObject(0).getString("fullname"));
    }

    @Test
    public void failedSaveRetriedWithPause() throws Exception {
        AtomicInteger saves = new AtomicInteger();
        // Every schedule save is refused and counted.
        server.register("saveCardSchedule", c -> { saves.incrementAndGet(); return Ledger.reply(20, "Schedule not saved, try again"); });
        download(home());
        int before = saves.get();
        // Runs the main looper for about a second in 20 ms steps, giving retries time to happen.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        // At most one more save in that second shows that retries are spaced out rather than sent
        // back to back.
        assertTrue(saves.get() <= before + 1);
    }

    @Test
    public void payAgainAfterCameraCancelled() throws Exception {
        stock(false);
        located();
        HomeActivity a = home();
        shadowOf(a).receiveResult(camera(a), Activity.RESULT_CANCELED, null);
        // Cancelling the camera closes the loader and enables pay again, so the payment can be
        // retried.
        assertFalse(a.loadingDialog.isShowing());
        assertTrue(a.payButton.isEnabled());
    }

    @Test
    public void photoNotKeptShowsNotice() throws Exception {
        stock(false);
        located();
        HomeActivity a = home();
        shadowOf(a).receiveResult(camera(a), Activity.RESULT_OK, null); // the camera left no photo
        assertEquals("Payment Failed, please try again", notice(a));
        assertFalse(a.loadingDialog.isShowing());
        assertTrue(a.payButton.isEnabled());
        // A missing photo records no payment.
        assertEquals(0, db.getTotalPaid());
    }

    @Test
    public void syncWithoutLocationShowsNotice() throws Exception {
        stock(false);
        paid("HH1001", 3000);
        HomeActivity a = home();
        click(a.getWindow().getDecorView(), R.id.syncPaid);
        // Sync is refused before anything is sent, and the loader does not stay open.
        assertEquals("Please get your geographic location by clicking on the button at the top right corner.", notice(a));
        assertFalse(a.loadingDialog.isShowing());
    }

    @Test
    public void refusedSyncShowsNotice() throws Exception {
        stock(false);
        paid("HH1001", 3000);
        // The server already holds HH1001 as paid, so it refuses the sync.
        server.ledger.root.getJSONArray("payees").getJSONObject(0).put("paid", true);
        located();
        HomeActivity a = home();
        sync(a);
        assertEquals("Household HH1001 already paid", notice(a));
        // After the refused sync, both rows stay in the local database.
        assertEquals(2, db.getBenCount());
    }

    @Test
    public void syncSendsAmountsWithCents() throws Exception {
        JSONObject p = new JSONObject(server.ledger.root.getJSONArray("payees").getJSONObject(1).toString()).put("date", "2024-05-01");
        // The schedule amount is set to 1234.56 so that any loss of the cents would show up in the
        // synced values.
        p.getJSONObject("shedule").getJSONArray("schedule").getJSONObject(0).put("amount", "1234.56");
        db.insertTransactionRecord(p);
        paid("HH1002", 1234.56);
        located();
        HomeActivity a = home();
        sync(a);
        JSONObject synced = server.ledger.root.getJSONArray("disbursements").getJSONObject(0);
        // Both amount and paid_amount arrive as "1234.56", with the cents kept.
        assertEquals("1234.56", synced.get("amount").toString());
        assertEquals("1234.56", synced.get("paid_amount").toString());
    }
}
