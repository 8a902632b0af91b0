package com.garvavio.fetswalletmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import walletserver.Ledger;
import walletserver.WalletServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts a fresh wallet-server stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected WalletServer server;

    @Before
    public void startServer() throws Exception {
        server = WalletServer.start(0);
        System.setProperty("wallet.server", server.base());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("garvavio_otc_settings", Context.MODE_PRIVATE);
    }

    protected static String key(int id) {
        return app().getString(id);
    }

    /** Runs the main looper until the condition holds, giving background requests time to end. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The next activity the app started, waited for. */
    protected static Intent nextStarted() {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }

    /** Agent 08030000001's profile as LoginActivity stores it under key_userData. */
    protected static final String PROFILE = "{\"name\":\"Ada Obi Ventures\",\"msisdn\":\"08030000001\",\"customerID\":1001,\"walletID\":201,"
            + "\"accountType\":\"AGENT\",\"balance\":50000.0,\"commissionID\":202,\"commission\":1250.5,\"email\":\"ada@example.com\","
            + "\"status\":\"ACTIVE\",\"engineWallet\":false}";
    protected static final String PRINTER = "00:11:22:33:44:55";

    /** MainActivity as sign-in leaves it. */
    protected static MainActivity signedIn() {
        return signedIn(50000.0, 1250.5);
    }

    /** MainActivity as sign-in leaves it for agent 08030000001, with the stored balance and commission given. */
    protected static MainActivity signedIn(double balance, double commission) {
        prefs().edit().putString(key(R.string.key_userData), PROFILE.replace("50000.0", "" + balance).replace("1250.5", "" + commission)).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a MainActivity tile and opens the screen it starts, past its delayed first popup. */
    protected static <T extends Activity> T tile(int id) {
        click(signedIn().getWindow().getDecorView(), id);
        T screen = open(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    /** Opens MainActivity's menu (its settings button) and picks the item with this id. */
    protected static void menu(Activity main, int itemId) {
        click(main.getWindow().getDecorView(), R.id.fabSetting);
        View v = shadowOf(app()).getLatestPopupWindow().getContentView();
        while (!(v instanceof ListView)) v = ((ViewGroup) v).getChildAt(0);
        ListView list = (ListView) v;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) { list.performItemClick(null, i, i); return; }
        throw new AssertionError("no menu item " + itemId);
    }

    /** The Bluetooth socket of the printer (Robolectric gives every device the same one). */
    protected static BluetoothSocket printerSocket() throws Exception {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** A bonded printer at PRINTER; returns what reaches its socket, the printout. */
    protected static ByteArrayOutputStream printer() throws Exception {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER);
        shadowOf(d).setName("Thermal printer");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(d));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(printerSocket()).setOutputStream(new PipedOutputStream() {
            @Override public void write(int b) { out.write(b); }
            @Override public void write(byte[] b, int off, int len) { out.write(b, off, len); }
        });
        return out;
    }

    protected static String text(ByteArrayOutputStream printout) {
        return new String(printout.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** The stand-in's balance of this account's wallet flagged "defaultWallet" or "commissionWallet". */
    protected double wallet(String msisdn, String flag) {
        return Ledger.balance(Ledger.wallet(server.ledger.find(msisdn), flag));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The message of this notice alert, once it shows. */
    protected static String alertText(AlertDialog alert) {
        waitFor(alert::isShowing);
        return ((TextView) alert.findViewById(R.id.txtNotify)).getText().toString();
    }

    /** Fills a change-PIN form (old, new and confirmed PIN) and taps its OK. */
    protected static void changePin(View form, String old, String pin, String confirm) {
        type(form, R.id.old_pin, old);
        type(form, R.id.new_pin, pin);
        type(form, R.id.confirm_pin, confirm);
        click(form, R.id.ok_button);
    }

    /** The text of view id in the dialog shown last, or null when it is gone or has no such view. */
    protected static String shown(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d == null || !d.isShowing() ? null : d.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }
}
