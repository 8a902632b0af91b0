/*
 * Prints a transaction receipt on a saved Bluetooth printer, or queues it for later printing when
 * that fails. Each start reads the user profile, the current receipt, the queue of unprinted
 * receipts and the printer address from shared preferences. A background task parses these values
 * and connects to the printer. Once connected, the customer copy and an optional merchant copy are
 * printed. Every failure appends the current receipt to the queue in preferences. Each outcome
 * handled in the shown code ends by stopping the static Bluetooth connection and then this
 * service.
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
import android.view.Window;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import printer.BluetoothService;
import printer.Command;
import printer.PrintPicture;
import printer.PrinterCommand;

/**
 * A started (not bound) service whose Bluetooth adapter and connection are static, so later starts
 * reuse them.
 */
public class PrinterService extends Service {

    // Local Bluetooth adapter
    public static BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the services
    public static BluetoothService mService = null;

    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;


    /**
     * Charset names passed to PrinterCommand.POS_Print_Text; the receipt body uses CHINESE and
     * only the copy-type header uses THAI.
     */
    public static final String CHINESE = "GBK";
    public static final String BIG5 = "BIG5";
    public static final String KOREAN = "EUC-KR";
    public static final String THAI = "CP874";


    public SharedPreferences sp;
    public String address;
    /**
     * The receipt being printed; replaced by the parsed current-feed JSON in the background task,
     * otherwise left as the empty object set on each start.
     */
    public JSONObject printerObj;
    /**
     * Queue of receipts that could not be printed; every failure path appends printerObj and
     * writes the whole array back to preferences.
     */
    public JSONArray currentPrintFeeds;
    public Bitmap fetsIbedc;
    public Bitmap fets = null;
    public static final int REQUEST_CHOSE_BMP = 3;
    public static final int REQUEST_CAMER = 4;
    public String accountData;
    public JSONObject profileData;
    /**
     * Defaults to true when the preference key is missing, so a merchant copy follows the customer
     * copy by default.
     */
    public boolean merchantCopy;
    /**
     * Raw preference strings; "0" is the sentinel for "nothing stored" and is checked before
     * parsing.
     */
    public String printerDataStr;
    public String allPrinterDataStr;
    private static final int OVERLAY_PERMISSION_CODE = 5463;
    /**
     * Holds the package versionName for the receipt footer; stays empty until the background task
     * fills it.
     */
    public String versionCode = "";
    AlertDialog dialog;


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reset on every start so a receipt from an earlier start is not printed again when the
        // stored feed is "0".
        printerObj = new JSONObject();
        currentPrintFeeds = new JSONArray();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_MaterialDialogTheme);

        builder.setTitle("Merchant Copy");
        builder.setMessage("Click print to print merchant's copy.");

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The Bluetooth connection is stopped before the service, so a later start finds a
                // stopped connection to reconnect.
                mService.stop();
                PrinterService.this.stopService(new Intent(getBaseContext(), PrinterService.class));
            }
        });

        builder.setPositiveButton("Print", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The service is stopped only when printing returns true; on false the dialog
                // closes and the service keeps running.
                if (printReceipt("MERCHANT")) {
                    mService.stop();
                    PrinterService.this.stopService(new Intent(getBaseContext(), PrinterService.class));
                }
            }
        });

        dialog = builder.create();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Fixed dialog width of 280dp, height wraps its content
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(wlp);
        // Converts dp to pixels for the current display density; for example, 280dp at density 2.0
        // gives 560 px.
        lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // Show the dialog as a system window on top of other apps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        // Dialog animation
        wlp.windowAnimations = R.style.PauseDialogAnimation;

        // Get local Bluetooth adapter
        if (mBluetoothAdapter == null) {
            // Created only when the static field is still null, so one adapter and one
            // BluetoothService serve all starts.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }


        if (mService == null) {
            mService = new BluetoothService();
        }
        sp = getSharedPreferences("garvavio_otc_settings", MODE_PRIVATE);
        // A missing user-data key yields "0", which the JSONObject constructor rejects, so the
        // background task takes its catch path and queues the receipt.
        accountData = sp.getString(getResources().getString(R.string.key_userData), "0");
        printerDataStr = sp.getString(getResources().getString(R.string.key_currPrinterFeed), "0");
        allPrinterDataStr = sp.getString(getResources().getString(R.string.key_PrinterFeeds), "0");
        // The "0" default fails BluetoothAdapter.checkBluetoothAddress, which routes the receipt
        // to the queue instead of a connect attempt.
        address = sp.getString(getResources().getString(R.string.key_printerAddress), "0");
        merchantCopy = sp.getBoolean(getResources().getString(R.string.key_isMerchantCopy), true);
        fetsIbedc = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.fets_ibedc_logo);
        fets = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.fets_logo);
        // Parsing and connecting run off the main thread; START_STICKY lets the system restart the
        // service, and each start rereads preferences.
        new printerSetup().execute();
        return Service.START_STICKY;
    }



    /**
     * Encodes the text as GBK before writing; an empty string or a connection that is not in state
     * 3 sends nothing.
     */
    private void SendDataString(String data) {
        // 3 = connected
        if (mService.getState() != 3) {
            return;
        }

        if (data.length() > 0) {
            try {
                mService.write(data.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {

            }
        }
    }

    /**
     * Bytes are dropped unless the connection is in state 3, so printReceipt's true result means
     * only that no exception was thrown.
     */
    public void SendDataByte(byte[] data) {

        // 3 = connected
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
     * Sends one receipt built from printerObj and profileData, part by part; keys read with
     * getString and no has check ("name", "customerNumber", "date", profile "name") must exist, or
     * a JSONException makes it return false.
     */
    public boolean printReceipt(String copyType) {
        try {
            String refNo = "", amt = null;
            // The integer part has no required digit, so 1234.5 becomes "1,234.50" and 0.5 becomes
            // ".50".
            DecimalFormat df = new DecimalFormat("###,###,###.00");

            if (printerObj.has("receiptNo"))
                refNo = printerObj.getString("receiptNo");
            if (printerObj.has("amount")) {
                amt = "NGN" + df.format(printerObj.getDouble("amount"));
            }
            // Keeps only the last 12 characters; for example, "REF000123456789" (15 chars) prints
            // as "000123456789".
            if (refNo.length() > 12) refNo = refNo.substring(refNo.length() - 12);
            // The logo bitmap is converted to printer bytes at 384 dots wide.
            byte[] bmpData = PrintPicture.POS_PrintBMP(fets, 384, 0);

            // The copy label goes out first, before the init command, the line feed and the logo.
            SendDataByte(PrinterCommand.POS_Print_Text(copyType+" COPY\n", THAI, 0, 1, 1, 0));
            SendDataByte(Command.ESC_Init);
            SendDataByte(Command.LF);
            SendDataByte(bmpData);
            String msg1 = "A/Name: " + profileData.getString("name");
            SendDataByte(PrinterCommand.POS_Print_Text(msg1, CHINESE, 0, 0, 0, 0));
            String label = "For :";
            String msgFor = printerObj.getString("name");
            // The transaction name picks the layout: "Bills" prints as "Bills (<biller>)",
            // "Transfer" prints just the biller and relabels the product line "To :", and any
            // other name prints unchanged.
            if (msgFor.equals("Bills")) {
                msgFor = msgFor + " (" + printerObj.getString("biller") + ")";
            } else if (msgFor.equals("Transfer")) {
                msgFor = printerObj.getString("biller");
                label = "To :";
            }
            SendDataByte(PrinterCommand.POS_Print_Text("\n" + msgFor, CHINESE, 0, 0, 1, 0));
            if (printerObj.has("product")) {
                SendDataByte(PrinterCommand.POS_Print_Text("\n" + label + printerObj.getString("product"), CHINESE, 0, 0, 0, 0));
            }
            String msg = "\nAccount #:" + printerObj.getString("customerNumber");
            if (printerObj.has("customerName"))
                msg += "\nName :" + printerObj.getString("customerName");
            if (printerObj.has("address"))
                msg += "\nAddress :" + printerObj.getString("address");
            SendDataByte(PrinterCommand.POS_Print_Text(msg, CHINESE, 0, 0, 0, 0));
            // The Ref line is added only when the trimmed reference has at least two characters.
            String dateMsg = "\nDate: " + printerObj.getString("date") + (refNo.length() > 1 ? "\nRef:  " + refNo : "");
            if (printerObj.has("invoiceNumber"))
                dateMsg += "\nReceipt: " + printerObj.getString("invoiceNumber");
            SendDataByte(PrinterCommand.POS_Print_Text(dateMsg, CHINESE, 0, 0, 0, 0));
            // The amount line and its dotted rule appear only when an "amount" key was present.
            if (amt != null) {
                SendDataByte(PrinterCommand.POS_Print_Text("\nAMOUNT:\t" + amt, CHINESE, 0, 0, 1, 0));
                SendDataByte(PrinterCommand.POS_Print_Text("\n..............................", CHINESE, 0, 0, 0, 0));
            }
            msg = "";
            if (printerObj.has("creditToken"))
                msg = "\nToken:   " + printerObj.getString("creditToken");
            if (printerObj.has("value"))
                msg += "\nValue:   " + printerObj.getString("value");
            if (printerObj.has("rate"))
                msg += "\nRate:    " + printerObj.getString("rate");
            if (printerObj.has("vat"))
                msg += "\nVat:    " + printerObj.getString("vat");
            if (printerObj.has("arrears"))
                msg += "\nArrears:    " + printerObj.getString("arrears");
            // A separator is placed before the footer only when at least one optional token or
            // tariff field was printed; otherwise the footer follows directly.
            if (msg.length() > 0) {
                SendDataByte(PrinterCommand.POS_Print_Text(msg, CHINESE, 0, 0, 0, 0));
                msg = "\n..............................";
            }
            msg = msg + "fets OTC\t\t" + versionCode + "\nSupport:\t234(1)5550100\n\n\n";
            SendDataByte(PrinterCommand.POS_Print_Text(msg, CHINESE, 0, 0, 0, 0));

            // Each receipt ends with a cut and a printer re-initialisation, so the merchant copy
            // starts from a clean printer state.
            SendDataByte(PrinterCommand.POS_Set_Cut(1));
            SendDataByte(PrinterCommand.POS_Set_PrtInit());
            return true;
        } catch (Exception ex) { }
        return false;
    }

    private class printerSetup extends AsyncTask<Void, Void, Boolean> {

        String message = "";

        printerSetup() {

        }

        protected void onPreExecute() {

        }

        /**
         * Any failure while reading the version, parsing the JSON or connecting lands in the catch
         * block, which queues the receipt.
         */
        protected Boolean doInBackground(Void... params) {
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                profileData = new JSONObject(accountData);
                if (!printerDataStr.equals("0"))
                    printerObj = new JSONObject(printerDataStr);
                if (!allPrinterDataStr.equals("0"))
                    currentPrintFeeds = new JSONArray(allPrinterDataStr);

                // An invalid stored address skips the connect attempt and queues the receipt at
                // once.
                if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                    currentPrintFeeds.put(printerObj);
                    sp.edit().putString(getResources().getString(R.string.key_PrinterFeeds), currentPrintFeeds.toString()).commit();
                    message = "Printer not available, Print from setting";
                    return false;
                } else {
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    // Attempt to connect to the device
                    mService.connect(device);
                    long start = System.currentTimeMillis();
                    // Wait up to 2 seconds while connecting (state 2)
                    while (mService.getState() == 2 && (System.currentTimeMillis() - start) <= 2000l) ;
                }
            } catch (Exception ex) {
                currentPrintFeeds.put(printerObj);
                sp.edit().putString(getResources().getString(R.string.key_PrinterFeeds), currentPrintFeeds.toString()).commit();
                message = "Printer Error, Print from setting";
                return false;
            }
            return true;
        }

        /**
         * Runs on the main thread; a false result means the receipt is already queued, so only the
         * connection and the service are stopped.
         */
        protected void onPostExecute(final Boolean result) {

            if (result == false) {
                mService.stop();
                PrinterService.this.stopService(new Intent(getBaseContext(), PrinterService.class));
                return;
            }
            // 3 = connected
            if (mService.getState() == 3) {
                new printProcess("CUSTOMER").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // The whole queue array is rewritten under the feeds key with commit, which writes
                // synchronously.
                currentPrintFeeds.put(printerObj);
                sp.edit().putString(getResources().getString(R.string.key_PrinterFeeds), currentPrintFeeds.toString()).commit();
                message = "Failed to connect printer, Print from Setting";
                mService.stop();
                PrinterService.this.stopService(new Intent(getBaseContext(), PrinterService.class));
            }
        }
    }

    /**
     * Prints through onPostExecute, so the writes to the printer run on the main thread after an
     * empty background step.
     */
    private class printProcess extends AsyncTask<Void, Void, Boolean> {

        String printType;
        boolean actionFeed = false;

        printProcess(String printType) {
            this.printType = printType;
        }

        protected void onPreExecute() {

        }

        protected Boolean doInBackground(Void... params) {
            // actionFeed is still false here; it becomes true only after a successful print in
            // onPostExecute.
            return actionFeed;
        }

        protected void onPostExecute(final Boolean result) {
            try {
                // The result of the merchant copy is ignored; only the customer copy decides
                // between clearing the current feed and queueing it.
                if (printReceipt(printType)) {
                    actionFeed = true;

                    if (merchantCopy)
                        printReceipt("MERCHANT");
                    mService.stop();
                    PrinterService.this.stopService(new Intent(getBaseContext(), PrinterService.class));
                    // Setting the current feed to "0" means the next start will not reprint this
                    // receipt.
                    sp.edit().putString(getResources().getString(R.string.key_currPrinterFeed), "0").commit();
                } else {
                    currentPrintFeeds.put(printerObj);
                    sp.edit().putString(getResources().getString(R.string.key_PrinterFeeds), currentPrintFeeds.toString()).commit();
                    mService.stop();
                    PrinterService.this.stopService(new Intent(getBaseContext(), PrinterService.class));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                currentPrintFeeds.put(printerObj);
                sp.edit().putString(getResources().getString(R.string.key_PrinterFeeds), currentPrintFeeds.toString()).commit();
                mService.stop();
                PrinterService.this.stopService(new Intent(getBaseContext(), PrinterService.class));
            }
        }
    }
}
