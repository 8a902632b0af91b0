/*
 * Lists receipts that are waiting to be printed and lets the user print one on a Bluetooth receipt
 * printer or remove it from the list. The pending receipts are stored as a JSON array string in
 * shared preferences. onCreate parses that array into currentPrintFeeds, and loadUnprintedReceipt
 * turns each entry into a PendingReceipt for the list adapter. doPrinting starts the printer
 * connection, finds the matching JSON entry and sets it as printerObj, then starts printProcess.
 * That task waits for the connection, prints, and calls deleteReceipt on the UI thread, which
 * rewrites the stored array and rebuilds the list. The task copies printerObj and selectedReceipt
 * when it is constructed, so doPrinting must set both before creating it.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import printer.BluetoothService;
import printer.Command;
import printer.PrintPicture;
import printer.PrinterCommand;

public class PrinterActivity extends AppCompatActivity {

    /**
     * Charset names passed to PrinterCommand.POS_Print_Text: THAI is used only for the caption
     * line, and CHINESE for the rest of the receipt.
     */
    public static final String CHINESE = "GBK";
    public static final String THAI = "CP874";
    public static final String KOREAN = "EUC-KR";
    public static final String BIG5 = "BIG5";
    /**
     * These are static, so one Bluetooth service and adapter are shared by every instance of the
     * activity; doPrinting creates them the first time it is called.
     */
    public static BluetoothService mService = null;
    public static BluetoothAdapter mBluetoothAdapter = null;
    /**
     * When true, a second "MERCHANT" copy is printed, but only for entries that have a receiptNo.
     * It defaults to true when the preference is absent.
     */
    public boolean merchantCopy ;
    public ImageButton completeCloseBtn;
    public TextView completeMessage;
    public ImageView completeImageView;
    public Dialog dialogCompleted;
    public Dialog loadingDialog;
    public TextView LoaderTitle;
    public ImageButton closeLoader;
    public AlertDialog alert;
    public TextView notifyTxt;
    public ImageView notifyImg;
    public SharedPreferences sp;
    public String versionCode = "";
    public Bitmap fets = null;
    public Bitmap fetsIbedc;
    BluetoothDevice device;

    /**
     * Supplies the agent name printed on every receipt. If the stored user data is the "0"
     * default, new JSONObject throws, and the catch in onCreate skips the remaining setup,
     * including loading the list.
     */
    public JSONObject profileData;
    public JSONObject printerObj;
    /**
     * In-memory copy of the stored pending array. deleteReceipt replaces this copy and the stored
     * preference together, so the two stay in step.
     */
    public JSONArray currentPrintFeeds = new JSONArray();
    public PendingReceipt selectedReceipt;
    String address;
    ReceiptAdapter receiptAdapter;
    private ListView printsList;
    private List<PendingReceipt> pendingReceiptList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Each missing preference reads as "0", which later code treats as "not set".
        sp = getSharedPreferences("garvavio_otc_settings", MODE_PRIVATE);
        String userData = sp.getString(getResources().getString(R.string.key_userData), "0");
        String printerObj = sp.getString(getResources().getString(R.string.key_currPrinterFeed), "0");
        String feeds = sp.getString(getResources().getString(R.string.key_PrinterFeeds), "0");
        address = sp.getString(getResources().getString(R.string.key_printerAddress), "0");
        merchantCopy = sp.getBoolean(getResources().getString(R.string.key_isMerchantCopy), true);

        fetsIbedc = BitmapFactory.decodeResource(this.getBaseContext().getResources(), R.drawable.fets_ibedc_logo);
        fets = BitmapFactory.decodeResource(this.getBaseContext().getResources(), R.drawable.fets_logo);
        dialogCompleted = new Dialog(this);
        loadingDialog = new Dialog(this);

        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.progressive_loader);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        // Closing the loader ends the whole activity, not just the dialog.
        closeLoader = (ImageButton) loadingDialog.findViewById(R.id.closeLoader);
        closeLoader.setBackgroundDrawable(null);
        closeLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LoaderTitle = (TextView) loadingDialog.findViewById(R.id.waitTitle);

        View messageView = getLayoutInflater().inflate(R.layout.notification_dialog, null);
        notifyTxt = (TextView) messageView.findViewById(R.id.txtNotify);
        notifyImg = (ImageView) messageView.findViewById(R.id.imgNotify);
        notifyImg.setImageResource(R.drawable.ic_warning);

        // The OK button has an empty handler, so pressing it only dismisses the alert; the same
        // alert and notifyTxt are reused for every message.
        alert = new AlertDialog.Builder(this).setView(messageView).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).create();

        dialogCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCompleted.setCancelable(false);
        dialogCompleted.setContentView(R.layout.pay_complete_dialog);
        dialogCompleted.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        completeCloseBtn = (ImageButton) dialogCompleted.findViewById(R.id.pay_complete_Loader);
        completeMessage = (TextView) dialogCompleted.findViewById(R.id.payCompleteTitle);
        completeImageView = (ImageView) dialogCompleted.findViewById(R.id.payCompleteView);
        completeCloseBtn.setBackgroundDrawable(null);
        // hide() keeps the dialog so deleteReceipt can show it again later with new text.
        completeCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCompleted.hide();
            }
        });

        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            this.profileData = new JSONObject(userData);

            if (!printerObj.equals("0")) {
                this.printerObj = new JSONObject(printerObj);
            }
            if (!feeds.equals("0")) {
                currentPrintFeeds = new JSONArray(feeds);
            }

            // The ListView must be looked up before loadUnprintedReceipt, because that method sets
            // the adapter on it.
            printsList = (ListView) findViewById(R.id.printsView);
            loadUnprintedReceipt();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole list from currentPrintFeeds on each call, including after every deletion.
     * The keys customerNumber, name and date are required; if one is missing, the loop throws and
     * stops, and no adapter is set for that pass. A missing amount becomes 0 and a missing
     * receiptNo becomes an empty ref.
     */
    public void loadUnprintedReceipt(){
        try{
            pendingReceiptList = new Vector<PendingReceipt>();
            JSONObject jsonObj;
            for (int i = 0; i< currentPrintFeeds.length(); i++){
                jsonObj = currentPrintFeeds.getJSONObject(i);
                PendingReceipt obj =  new PendingReceipt();
                obj.setAccount(jsonObj.getString("customerNumber"));
                obj.setName(jsonObj.getString("name"));
                if (jsonObj.has("biller")) {
                    obj.setProduct(jsonObj.getString("biller"));
                }
                obj.setDate(jsonObj.getString("date"));

                obj.setAmount(jsonObj.has("amount") ? jsonObj.getDouble("amount") : 0);
                obj.setRef(jsonObj.has("receiptNo") ? jsonObj.getString("receiptNo") : "");

                pendingReceiptList.add(obj);
            }
            // An empty feed shows the "No Pending receipts." notice instead of setting a new
            // adapter.
            if (pendingReceiptList.size()>0) {
                receiptAdapter = new ReceiptAdapter(this, pendingReceiptList);
                printsList.setAdapter(receiptAdapter);
            } else {
                notifyTxt.setText("No Pending receipts.");
                alert.show();
            }

        } catch( Exception ex ){ ex.printStackTrace(); }
    }

    /**
     * Starts one print. This must run on the UI thread, because it shows dialogs and printProcess
     * is an AsyncTask.
     */
    public void doPrinting(PendingReceipt obj){
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (mService == null) {
            mService = new BluetoothService();
        }

        // The "0" default for an unset printer address fails this format check, so the user is
        // asked to set up a printer before any connection is tried.
        if( !BluetoothAdapter.checkBluetoothAddress(address) ){
            notifyTxt.setText("Printer not found!, setup printer to continue");
            alert.show(); return;
        }

        device = mBluetoothAdapter.getRemoteDevice(address);
        // The connection is started here, and printProcess polls the service state until it
        // becomes connected.
        mService.connect(device);
        LoaderTitle.setText("Connecting to Printer...");
        loadingDialog.show();

        // Cleared so that a stale entry from an earlier print cannot be printed when no entry
        // matches.
        printerObj = null;
        System.out.println(obj.getRef() + " " + obj.getName());
        try {
            this.selectedReceipt = obj;
            JSONObject jsonObj;
            // An entry with a receiptNo matches obj's ref, one without matches obj's account, as in
            // deleteReceipt. With no match printerObj stays null and nothing is printed.
            for( int i = 0; i<currentPrintFeeds.length(); i++ ){
                jsonObj = currentPrintFeeds.getJSONObject(i);
                if( jsonObj.has("receiptNo") ? jsonObj.getString("receiptNo").equals(obj.getRef())
                        : jsonObj.getString("customerNumber").equals(obj.getAccount()) ){
                    printerObj = jsonObj;
                    break;
                } else {
                    System.out.println("fifth printer");
                }
            }

            // The task waits for the connection, then prints.
            if (printerObj != null) {
                // This caption prints as "CUSTOMER COPY" at the top of the slip.
                new printProcess("CUSTOMER").execute();
            } else {
                loadingDialog.hide();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void doRemoveObj(PendingReceipt obj){
        this.selectedReceipt = obj;
        deleteReceipt(obj, true);

    }

    /**
     * Builds a new array that keeps every entry not matching obj, using the same matching rule as
     * doPrinting. The two checks exclude each other on has("receiptNo"), so each kept entry is
     * added once, and every matching entry is dropped, not just the first. Example: for
     * [{receiptNo:"A1"},{customerNumber:"123"}] with ref "A1" and account "999", only the second
     * entry is kept.
     */
    public void deleteReceipt(PendingReceipt obj, boolean completed){
        JSONArray newFeedsArr = new JSONArray();
        JSONObject tempObj;

        try {
            for( int x = 0; x < currentPrintFeeds.length(); x++ ){
                tempObj = currentPrintFeeds.getJSONObject(x);
                if( (tempObj.has("receiptNo") ) && ( !tempObj.getString("receiptNo").equals(obj.getRef())) ){
                    newFeedsArr.put(tempObj);
                }
                if( (!tempObj.has("receiptNo") ) && ( !tempObj.getString("customerNumber").equals(obj.getAccount())) ){
                    newFeedsArr.put(tempObj);
                }
            }

            // commit() writes synchronously before the in-memory array is replaced, so the stored
            // feed and the displayed list agree.
            sp.edit().putString(getResources().getString(R.string.key_PrinterFeeds), newFeedsArr.toString()).commit();
            currentPrintFeeds = newFeedsArr;
            loadUnprintedReceipt();

            // The print task passes false, so a successful print is not announced as a removal.
            if( completed ) {
                completeMessage.setText(obj.getRef() + " removed successfully");
                dialogCompleted.show();
            }

        } catch ( Exception e     ){ e.printStackTrace();
            notifyTxt.setText("Error Occurred, try again.");
            alert.show();
        }
    }

    // SEND COMMAND REQUEST TO SDK:
    private void SendDataString(String data)
    {
        // State 3 means connected. In any other state the data is dropped and only a toast is
        // shown.
        if (mService.getState() != 3) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        if (data.length() > 0) {
            try {
                // The string is encoded as GBK bytes; if the charset is unavailable, nothing is
                // sent.
                mService.write(data.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) { }
        }
    }

    /**
     * Every piece of a receipt goes through here, one call per section. When the printer is not
     * connected, each call is skipped on its own, so a slip can come out partly printed.
     */
    public void SendDataByte(byte[] data) {
        if (mService.getState() != 3) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);
    }


    /**
     * Waits for the printer, prints the receipt held in printerObj, optionally prints a merchant
     * copy, then removes the entry from the pending feeds.
     */
    private class printProcess extends AsyncTask<Void, Void, Boolean> {
        String printType;
        // The receipt chosen when this task was created; a later doPrinting changes the fields of
        // the activity, not these.
        JSONObject printerObj = PrinterActivity.this.printerObj;
        PendingReceipt selectedReceipt = PrinterActivity.this.selectedReceipt;

        /**
         * The integer part has no minimum digits: 1234.5 formats as "1,234.50" and 0.5 formats as
         * ".50".
         */
        DecimalFormat form  = new DecimalFormat("###,###,###.00");
        String PTSPNAme = "garvavio OTC", TelNumber = "0800 000 000 00";

        printProcess(String printType){
            this.printType = printType;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Wait up to 5 seconds for the connection (state 3 = connected), off the main thread.
            long connectMills = System.currentTimeMillis();
            while ((mService.getState() != 3) && ((System.currentTimeMillis() - connectMills) <= 5000)) {
            }
            // The state is read once, so the UI message and the return check below act on the same
            // value.
            final int state = mService.getState();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.hide();
                    // Only states 0 and 2 show the failure alert. Any other state below 3 just
                    // hides the loader, and the task still returns false.
                    if ((state == 0) || (state == 2)) {
                        // Not Connectd show error
                        notifyTxt.setText("Failed to connect Printer");
                        alert.show();
                    }
                }
            });
            if (state != 3) {
                return false;
            }
            try {
                boolean processed = printReceipt(printType);
                if( processed ) {
                    // The result of the merchant copy is not checked, so the entry is removed once
                    // the customer copy succeeds.
                    if( merchantCopy && printerObj.has("receiptNo")) {
                        long currTimeMills = System.currentTimeMillis();

                        // Wait 5 seconds before printing the merchant copy
                        while ((System.currentTimeMillis() - currTimeMills) < 5000) {
                        }
                        printReceipt("MERCHANT");
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removal runs on the UI thread because it updates the list adapter
                            // and the dialogs.
                            deleteReceipt(selectedReceipt, false);
                        }
                    });

                }
                System.out.println("Processing payment");

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        /**
         * Sends the receipt section by section in a fixed order: caption, logo, agent, service,
         * account, date/ref, amount, extras, footer, cut. A missing required key (name,
         * customerNumber, date, or the profile name) throws and returns false, but any sections
         * already sent have been printed.
         */
        public boolean printReceipt(String caption){
            try {
                boolean isRef = printerObj.has("receiptNo");
                String ref = isRef ? printerObj.getString("receiptNo") : "";

                // A missing amount gives null and a missing charge gives "", so the later checks
                // leave out the AMOUNT block and the Charge line.
                String amount = printerObj.has("amount") ? "NGN" + form.format(printerObj.getDouble("amount")) : null;
                String charge = printerObj.has("charge") ? "NGN" + form.format(printerObj.getDouble("charge")) : "";

                // Only the last 12 characters are kept: "1234567890ABCDEF" becomes "567890ABCDEF".
                if (ref.length() > 12) {
                    ref = ref.substring(ref.length() - 12);
                }

                // Converts the logo to printer bytes at a width of 384 dots.
                byte[] c = PrintPicture.POS_PrintBMP(fets, 384, 0);

                // The caption is sent before ESC_Init and the logo, so it prints as the first line
                // of the slip.
                SendDataByte(PrinterCommand.POS_Print_Text(caption + " COPY" + "\n", THAI, 0, 1, 1, 0));
                SendDataByte(Command.ESC_Init);
                SendDataByte(Command.LF);

                SendDataByte(c);

                SendDataByte(PrinterCommand.POS_Print_Text("Agent Name", CHINESE, 0, 0, 0, 0));
                String newmsg = "\n" + profileData.getString("name");
                SendDataByte(PrinterCommand.POS_Print_Text(newmsg, CHINESE, 0, 0, 0, 0));

                String services = "For :";
                String serviceType = printerObj.getString("name");
                // For "Bills" with biller "PHCN", this line reads "Bills (PHCN)". For "Transfer",
                // it shows the biller alone, and the product label changes to "To :".
                if (serviceType.equals("Bills")) {
                    serviceType += " (" + printerObj.getString("biller") + ")";
                } else if (serviceType.equals("Transfer")) {
                    serviceType = printerObj.getString("biller");
                    services = "To :";
                }
                newmsg = "\n..............................";
                newmsg += "\n" + serviceType;
                SendDataByte(PrinterCommand.POS_Print_Text(newmsg, CHINESE, 0, 0, 1, 0));
                if (printerObj.has("product")) {
                    newmsg = "\n" + services + printerObj.getString("product");
                    SendDataByte(PrinterCommand.POS_Print_Text(newmsg, CHINESE, 0, 0, 0, 0));
                }

                String accountNo = "\nAccount #:" + printerObj.getString("customerNumber");
                if (printerObj.has("customerName")) {
                    accountNo += "\nName :" + printerObj.getString("customerName");
                }

                if (printerObj.has("address")) {
                    accountNo += "\nAddress :" + printerObj.getString("address");
                }
                SendDataByte(PrinterCommand.POS_Print_Text(accountNo, CHINESE, 0, 0, 0, 0));

                String extraRef = "\n..............................";
                extraRef += "\nDate: " + printerObj.getString("date");
                // The Ref line is printed only when the ref has more than one character, so
                // entries without a receiptNo leave it out.
                extraRef += ref.length() > 1 ? "\nRef:  " + ref : "";
                if (printerObj.has("invoiceNumber")) {
                    extraRef += "\nReceipt: " + printerObj.getString("invoiceNumber");
                }
                SendDataByte(PrinterCommand.POS_Print_Text(extraRef, CHINESE, 0, 0, 0, 0));

                if(amount != null) {
                    String formatted_token = "\nAMOUNT:\t\t" + amount;
                    SendDataByte(PrinterCommand.POS_Print_Text(formatted_token, CHINESE, 0, 0, 1, 0));
                    newmsg = "\n..............................";
                    SendDataByte(PrinterCommand.POS_Print_Text(newmsg, CHINESE, 0, 0, 0, 0));
                }

                String extraDetails = "";
                if(charge.length() > 1){
                    extraDetails += "\nCharge:   "+charge;
                }
                if (printerObj.has("creditToken")) {
                    extraDetails += "\nToken:   " + printerObj.getString("creditToken");
                }
                if (printerObj.has("value")) {
                    extraDetails += "\nValue:   " + printerObj.getString("value");
                }
                if (printerObj.has("rate")) {
                    extraDetails += "\nRate:    " + printerObj.getString("rate");
                }
                if (printerObj.has("vat")) {
                    extraDetails += "\nVat:    " + printerObj.getString("vat");
                }
                if (printerObj.has("arrears")) {
                    extraDetails += "\nArrears:    " + printerObj.getString("arrears");
                }
                // The dotted separator is added only when extras were printed, and it then becomes
                // the start of the footer text.
                if (extraDetails.length() > 0) {
                    SendDataByte(PrinterCommand.POS_Print_Text(extraDetails, CHINESE, 0, 0, 0, 0));
                    extraDetails = "\n..............................";
                }

                newmsg = extraDetails + "\nChannel: " + PTSPNAme + "\nVersion: " + versionCode + "\nTEL: " + TelNumber + "\n\n\n";

                SendDataByte(PrinterCommand.POS_Print_Text(newmsg, CHINESE, 0, 0, 0, 0));
                // After the paper is cut, the printer is re-initialised so the next slip starts
                // from the default settings.
                SendDataByte(PrinterCommand.POS_Set_Cut(1));
                SendDataByte(PrinterCommand.POS_Set_PrtInit());

                return true;
            } catch(Exception ex){ ex.printStackTrace(); return false; }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The service is stopped after every task, whether it succeeded or failed, so each
            // print opens a new connection in doPrinting.
            mService.stop();
        }
    }

}
