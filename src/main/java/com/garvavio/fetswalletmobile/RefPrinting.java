/*
 * Reprints a stored transaction receipt on a Bluetooth printer from a started service.
 * onStartCommand reads several values from shared preferences: the user profile, the reprint feed,
 * the printer address and the merchant-copy flag. It then builds the merchant-copy dialog and
 * starts printerSetup, which parses the JSON and connects to the printer off the main thread. When
 * the connection reaches state 3, printProcess prints the customer copy and clears the stored
 * feed. It then either shows the dialog for a merchant copy or stops. Both dialog buttons and the
 * failure branches stop the shared static BluetoothService and then the service itself.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import org.json.JSONObject;

import printer.BluetoothService;
import printer.Command;
import printer.PrintPicture;
import printer.PrinterCommand;

public class RefPrinting extends Service {

    /**
     * Static, so the adapter and the BluetoothService outlive one service instance; onStartCommand
     * creates each only while it is still null.
     */
    public static BluetoothAdapter mBluetoothAdapter = null;
    /**
     * The checks below treat state 3 as connected and state 2 as connecting, and every write is
     * gated on state 3.
     */
    public static BluetoothService mService = null;
    public Bitmap fetsIbedc, fets = null;
    /**
     * Each string defaults to "0" when its key is missing. The feed is parsed only when it is not
     * "0". The profile is parsed regardless, and new JSONObject("0") throws, so a missing profile
     * makes printerSetup fail.
     */
    public String printerDataStr, accountData, address;
    /**
     * Charset names passed to PrinterCommand.POS_Print_Text; the receipt header uses THAI and the
     * body uses CHINESE.
     */
    public static final String THAI = "CP874";
    public static final String KOREAN = "EUC-KR";
    public static final String BIG5 = "BIG5";
    public static final String CHINESE = "GBK";
    /**
     * printerObj holds the receipt fields and profileData supplies the account name printed on the
     * receipt.
     */
    public JSONObject printerObj, profileData;
    /**
     * Read with default true, so a merchant copy is offered unless the preference is stored as
     * false.
     */
    public boolean merchantCopy;
    public SharedPreferences sp;
    /**
     * Filled with the package versionName in printerSetup and printed in the receipt footer.
     */
    public String versionCode = "";
    /**
     * Built once per start command and shown later by printProcess, which resets its title and
     * message first.
     */
    AlertDialog dialog;
    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;
    public static final int REQUEST_CHOSE_BMP = 3;
    public static final int REQUEST_CAMER = 4;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Returns START_STICKY after handing the slow work to printerSetup; the dialog is only built
     * here and shown later.
     */
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Reset on each start so fields from an earlier start are not reused; when no feed is
        // stored it stays empty and printReceipt fails at the first required field.
        printerObj = new JSONObject();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_MaterialDialogTheme);
        builder.setTitle("Merchant Copy");
        builder.setMessage("Click print to print merchant's copy.");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel skips the merchant copy and tears down the connection and the service.
                dialog.dismiss();
                mService.stop();
                stopService(new Intent(getBaseContext(), RefPrinting.class));
            }
        });
        builder.setPositiveButton("Print", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The merchant copy is printed on the main thread inside the click, before the
                // connection is stopped.
                dialog.dismiss();
                printReceipt("MERCHANT");
                mService.stop();
                stopService(new Intent(getBaseContext(), RefPrinting.class));
            }
        });
        dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(attributes);
        // 280dp converted to pixels for this display; at density 2.0, for example, the dialog is
        // 560 px wide.
        wlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        // A service has no window token, so the dialog shows as an overlay over other apps
        window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (mService == null) {
            mService = new BluetoothService();
        }
        // The same preferences file the Settings screen edits.
        sp = getSharedPreferences("garvavio_otc_settings", Context.MODE_PRIVATE);
        accountData = sp.getString(getResources().getString(R.string.key_userData), "0");
        printerDataStr = sp.getString(getResources().getString(R.string.key_refPrinterFeed), "0");
        address = sp.getString(getResources().getString(R.string.key_printerAddress), "0");
        merchantCopy = sp.getBoolean(getResources().getString(R.string.key_isMerchantCopy), true);
        fetsIbedc = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.fets_ibedc_logo);
        fets = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.fets_logo);
        // The version lookup, the parsing and the connection wait run in the background; printing
        // waits for its onPostExecute.
        new printerSetup().execute();
        return START_STICKY;
    }

    /**
     * Encodes text as GBK and writes it only in state 3; empty text and an unsupported charset
     * send nothing.
     */
    private void SendDataString(String data) {
        // Check that we're actually connected before trying anything
        if (mService.getState() != 3) {
            return;
        }
        // Check that there's actually something to send
        if (data.length() > 0) {
            try {
                mService.write(data.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Bytes are dropped silently outside state 3, so a connection lost mid-receipt skips the
     * remaining parts without an error.
     */
    public void SendDataByte(byte[] data) {
        if (mService.getState() != 3) {
            return;
        }
        mService.write(data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * Builds and sends one receipt from printerObj and profileData, and printType labels the
     * header, so "CUSTOMER" prints "CUSTOMER COPY". Any exception returns false, but parts already
     * sent stay printed.
     */
    public boolean printReceipt(String printType) {
        String token, Ref = "";
        String amt = null;
        boolean s;
        try {
            // The pattern requires no integer digit: 1234.5 becomes "1,234.50" and 0.5 becomes
            // ".50", each then prefixed with NGN.
            DecimalFormat formatter = new DecimalFormat("###,###,###.00");
            if (printerObj.has("receiptNo"))
                Ref = printerObj.getString("receiptNo");
            if (printerObj.has("amount")) {
                amt = "NGN" + formatter.format(printerObj.getDouble("amount"));
            }
            token = "";

            // Keeps the last 12 characters, so a 16-character number ABCDEFGHIJKLMNOP prints as
            // EFGHIJKLMNOP.
            if (Ref.length() > 12)
                Ref = Ref.substring(Ref.length() - 12);

            // The logo bitmap is converted to printer bytes with width 384 before anything is
            // sent.
            byte[] data = PrintPicture.POS_PrintBMP(fets, 384, 0);
            SendDataByte(PrinterCommand.POS_Print_Text(printType + " COPY\n(Reprint)" + "\n", THAI, 0, 1, 1, 0));
            SendDataByte(Command.ESC_Init);
            SendDataByte(Command.LF);
            SendDataByte(data);
            // profileData must hold "name"; if it does not, the exception ends the receipt here
            // with only the header and logo printed.
            SendDataByte(PrinterCommand.POS_Print_Text("A/Name: " + (profileData.getString("name")), CHINESE, 0, 0, 0, 0));

            // A receipt with a non-null productName prints "For :", any other "To :".
            SendDataByte(PrinterCommand.POS_Print_Text("\n" + "Type :" + printerObj.getString("tranType") + (printerObj.has("productName") && !printerObj.isNull("productName") ? "For :" + printerObj.getString("destinationName") + " (" + printerObj.getString("productName") + ")" + "\n" : "To :" + printerObj.getString("destinationName") + "\n"), CHINESE, 0, 0, 1, 0));
            SendDataByte(PrinterCommand.POS_Print_Text("\nAccount #:" + printerObj.getString("customerNum"), CHINESE, 0, 0, 0, 0));
            // The Ref line appears only when the receipt number has at least two characters.
            SendDataByte(PrinterCommand.POS_Print_Text("\nDate: " + (printerObj.getString("tranDate")) + (Ref.length() > 1 ? ("\nRef:  " + Ref) : ""), CHINESE, 0, 0, 0, 0));
            // The amount block and its separator appear only when "amount" was present.
            if (amt != null) {
                SendDataByte(PrinterCommand.POS_Print_Text("\nAMOUNT:\t" + amt, CHINESE, 0, 0, 1, 0));
                SendDataByte(PrinterCommand.POS_Print_Text("\n..............................", CHINESE, 0, 0, 0, 0));
            }

            // Optional fields are gathered into one string so they print as a single block, and
            // only when at least one exists.
            if (printerObj.has("token"))
                token += "\nToken:   " + printerObj.getString("token");
            if (printerObj.has("value"))
                token += "\nValue:   " + printerObj.getString("value");
            if (printerObj.has("rate"))
                token += "\nRate:    " + printerObj.getString("rate");
            if (printerObj.has("vat"))
                token += "\nVat:    " + printerObj.getString("vat");
            if (printerObj.has("arrears"))
                token += "\nArrears:    " + printerObj.getString("arrears");

            if (token.length() > 0) {
                SendDataByte(PrinterCommand.POS_Print_Text(token, CHINESE, 0, 0, 0, 0));
                // The separator is carried into the footer text; with no optional fields the
                // footer follows the amount block directly.
                token = "\n..............................";
            }

            SendDataByte(PrinterCommand.POS_Print_Text(token + "fets OTC\t\t" + versionCode + "\nSupport:\t234(1)5550123\n\n\n", CHINESE, 0, 0, 0, 0));
            // Cut and printer reset close the receipt.
            SendDataByte(PrinterCommand.POS_Set_Cut(1));
            SendDataByte(PrinterCommand.POS_Set_PrtInit());
            s = true;
        } catch (Exception e) {
            s = false;
        }
        return s;
    }

    /**
     * Background setup that returns true once a valid address has been tried, and false for an
     * invalid address or any exception.
     */
    private class printerSetup extends AsyncTask<Void, Void, Boolean> {
        String message = "";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                profileData = new JSONObject(accountData);

                if (!printerDataStr.equals("0"))
                    printerObj = new JSONObject(printerDataStr);

                // checkBluetoothAddress accepts only the upper-case colon-separated form, so the
                // "0" default takes the else branch.
                if (BluetoothAdapter.checkBluetoothAddress(address)) {
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    // Attempt to connect to the device
                    mService.connect(device);
                    // Busy-waits while in state 2 and gives up after 2000 ms; true is returned
                    // even if the connection never completed.
                    long start = System.currentTimeMillis();
                    // Wait up to two seconds while the connection is being established
                    while (mService.getState() == 2) {
                        if (System.currentTimeMillis() - start > 2000)
                            break;
                    }
                    return true;
                } else {
                    message = "Printer not available, Print from setting";
                }

            } catch (Exception E) {
                message = "Printer Error! Try again ";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // The outcome is judged by the live connection state as well as the returned flag;
            // state 3 starts the customer copy on the thread pool.
            if (mService.getState() == 3) {
                new printProcess("CUSTOMER").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // A connection still in state 2 after the wait, or in state 0, is treated as failed.
            if (mService.getState() == 0 || mService.getState() == 2) {
                message = "Failed to connect printer, Print from Setting";
                mService.stop();
                stopService(new Intent(getBaseContext(), RefPrinting.class));
            }
            // A false result stops the service whatever the connection state is.
            if (!aBoolean) {
                mService.stop();
                stopService(new Intent(getBaseContext(), RefPrinting.class));
            }
        }
    }

    /**
     * Prints one copy. doInBackground does no work and returns actionFeed while it is still false,
     * so printing runs in onPostExecute on the main thread, where the dialog can be shown.
     */
    private class printProcess extends AsyncTask<Void, Void, Boolean> {
        String printType;
        boolean actionFeed = false;

        printProcess(String type) {
            printType = type;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return actionFeed;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            try {
                if (printReceipt(printType)) {
                    actionFeed = true;
                    // With a merchant copy the dialog's buttons finish the job; otherwise the
                    // service stops right away.
                    if (merchantCopy) {
                        dialog.setTitle("Merchant Copy");
                        dialog.setMessage("Click print to print merchant's copy.");
                        dialog.show();
                        // The dialog's buttons are only available after show has built them.
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                    } else {
                        mService.stop();
                        stopService(new Intent(getBaseContext(), RefPrinting.class));
                    }
                    // commit writes synchronously, storing "0" under the reference printer feed key.
                    sp.edit().putString(getResources().getString(R.string.key_refPrinterFeed), "0").commit();
                } else {
                    mService.stop();
                    stopService(new Intent(getBaseContext(), RefPrinting.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
                mService.stop();
                stopService(new Intent(getBaseContext(), RefPrinting.class));
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }
}
