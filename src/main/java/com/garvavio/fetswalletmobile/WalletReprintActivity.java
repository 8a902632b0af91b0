/*
 * Asks the user for a transaction reference, fetches the matching receipt from the server and
 * prints it on the Bluetooth printer whose address is saved in preferences. onCreate builds four
 * dialogs (a notice alert, a loader, a completion dialog and the reference entry) and then calls
 * checkPrinter, which shows the reference dialog only after the service reaches state 3. Pressing
 * OK starts checkReference; its background call returns JSON that printReceipt turns into printer
 * commands sent through SendDataByte. The shared currentState field decides what the alert's OK
 * button does: actionCmd posts it to payHandler, where PRINTERERROR and PAYCOMPLETED close the
 * activity.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import org.json.JSONObject;

import printer.BluetoothService;
import printer.Command;
import printer.PrintPicture;
import printer.PrinterCommand;

public class WalletReprintActivity extends AppCompatActivity {
    public SharedPreferences sp;
    public int printerStatus;
    Dialog loadingDialog;
    Dialog dialogCompleted;
    public Dialog referenceNumberDialog;
    public TextView notifyTxt;
    public ImageView notifyImg;
    /**
     * Starts at 0 (DONOTHING), so the alerts raised by checkPrinter only dismiss themselves; code
     * sets PAYCOMPLETED or PRINTERERROR before showing an alert whose OK should close the
     * activity.
     */
    public int currentState ;
    public  final int NOPAPER = 3;
    public final int DONOTHING = 0;
    public final int PRINTERERROR = 6;
    public final int PAYCOMPLETED = 10;
    public ImageButton completeCloseBtn;
    public TextView completeMessage;
    public ImageButton closeLoader;
    public ImageButton closeSupervisor;
    public EditText referenceEntered;
    public Button okRef;
    public TextView LoaderTitle;
    public JSONObject profileData;
    public ImageView  completeImageView;
    public AlertDialog alert;
    Bitmap fets = null;
    /**
     * Static, so checkPrinter creates the adapter and service once per process and later instances
     * of this activity reuse the same objects.
     */
    public static BluetoothAdapter mBluetoothAdapter;
    public static BluetoothService mService;
    /**
     * Charset names; printReceipt passes CHINESE to every text command.
     */
    public static final String CHINESE = "GBK";
    public static final String KOREAN = "EUC-KR";
    public static final String THAI = "CP874";
    /**
     * Holds the package versionName, set in onCreate and printed in the receipt footer; it stays
     * empty if the package lookup throws.
     */
    public static final String BIG5 = "BIG5";String versionCode = "";
    //listener
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DONOTHING:
                    break;
                case PRINTERERROR:
                    finish();
                    break;
                case PAYCOMPLETED:
                    // Falls off the end of the switch, so it behaves the same as PRINTERERROR.
                    finish();
            }
        }
    };

    AlertDialog dialog;
    /**
     * Wraps the state in a Message's what field so payHandler handles it after the current
     * callback completes.
     */
    public void sendMsgInner(int model) {
        Message msg = new Message();
        msg.what = model;
        payHandler.sendMessage(msg);
    }

    /**
     * Called only by the alert's OK button; the alert is not cancelable, so this is the single way
     * out of it.
     */
    public void actionCmd() {

        alert.dismiss();
        sendMsgInner(currentState);
    }

    BluetoothDevice device;
    String address;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reprint_template);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sp = getSharedPreferences("garvavio_otc_settings", Context.MODE_PRIVATE);
        // "0" is the default for a missing entry; in that case profileData stays null and the code
        // that reads it later throws inside its own try block.
        String pdata = sp.getString(getResources().getString(R.string.key_userData), "0");
        // A missing address yields "0", which fails checkBluetoothAddress, so checkPrinter shows
        // the printer-not-found notice.
        address = sp.getString(getResources().getString(R.string.key_printerAddress), "0");
        fets = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.fets_logo);
        // Both steps share one try, so a failed package lookup also skips parsing the profile, and
        // malformed profile JSON leaves profileData null.
        try{
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionName;
            if(!pdata.equals("0")){
                profileData = new JSONObject(pdata);
            }
        }catch (Exception e){

        }
        View notifyview = getLayoutInflater().inflate(R.layout.notification_dialog, null);
        notifyTxt = (TextView) notifyview.findViewById(R.id.txtNotify);
        notifyImg = (ImageView)notifyview.findViewById(R.id.imgNotify);
        alert = new AlertDialog.Builder(WalletReprintActivity.this).setView(notifyview).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                actionCmd();
            }
        }).create();

        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.progressive_loader);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        closeLoader = (ImageButton) loadingDialog.findViewById(R.id.closeLoader);
        closeLoader.setBackgroundDrawable(null);
        closeLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        LoaderTitle = (TextView) loadingDialog.findViewById(R.id.waitTitle);

        dialogCompleted = new Dialog(this);
        dialogCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCompleted.setCancelable(false);
        dialogCompleted.setContentView(R.layout.pay_complete_dialog);
        // The width is set after setContentView so the dialog spans the screen instead of wrapping
        // its content.
        dialogCompleted.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        completeCloseBtn = (ImageButton) dialogCompleted.findViewById(R.id.pay_complete_Loader);
        completeMessage = (TextView) dialogCompleted.findViewById(R.id.payCompleteTitle);
        completeImageView = (ImageView) dialogCompleted.findViewById(R.id.payCompleteView);
        completeCloseBtn.setBackgroundDrawable(null);
        completeCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCompleted.hide();
                finish();
            }
        });

        // Entry dialog for the reference; SOFT_INPUT_STATE_VISIBLE opens the keyboard when it
        // appears.
        referenceNumberDialog = new Dialog(this);
        referenceNumberDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        referenceNumberDialog.setCancelable(false);
        referenceNumberDialog.setContentView(R.layout.reference_dialog);
        referenceNumberDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        referenceNumberDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        closeSupervisor = (ImageButton) referenceNumberDialog.findViewById(R.id.refCloseLoader);
        closeSupervisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referenceNumberDialog.hide();
                finish();
            }
        });
        closeSupervisor.setBackgroundDrawable(null);
        referenceEntered =(EditText)referenceNumberDialog.findViewById(R.id.pin);
        okRef = (Button) referenceNumberDialog.findViewById(R.id.ok_btn);
        okRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                referenceNumberDialog.hide();
                // Whitespace-only input counts as empty, but the value sent later in
                // checkReference is the untrimmed text, e.g. " 123 " passes this check and is sent
                // with its spaces.
                if (referenceEntered.getText().toString().trim().length() > 0) {
                    loadingDialog.show();
                    referenceNumberDialog.hide();
                    loadingDialog.show();
                    checkReference lp = new checkReference();
                    lp.execute();
                } else {
                    notifyTxt.setText("Enter Reference Number");
                    notifyImg.setImageResource(R.drawable.ic_warning);
                    // PAYCOMPLETED makes the warning's OK close the activity, so an empty
                    // reference ends this screen instead of reopening the entry dialog.
                    currentState = PAYCOMPLETED;
                    referenceEntered.setText("");
                    referenceNumberDialog.hide();
                    alert.show();
                }
            }
        });
        // Runs last because it shows loadingDialog, alert or referenceNumberDialog, all of which
        // must already be built.
        checkPrinter();
    }


    /**
     * Lazily creates the shared adapter and service, then connects and waits on the calling
     * thread. After the wait, state 3 opens reference entry, states 2 and 0 show a failure notice,
     * and any other state only hides the loader, leaving no dialog on screen.
     */
    private void checkPrinter() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if(mService == null){
            mService = new BluetoothService();
        }
        if(!BluetoothAdapter.checkBluetoothAddress(address)){
            notifyTxt.setText("Printer not found!, setup printer to continue");
            alert.show();
        }else{
            device = mBluetoothAdapter.getRemoteDevice(address);
            mService.connect(device);
            long startTime = System.currentTimeMillis();
            LoaderTitle.setText("Connecting to Printer...");
            loadingDialog.show();
            // wait up to 5 seconds for the printer to reach state 3 (connected)
            while(mService.getState() != 3){
                if((System.currentTimeMillis() - startTime) > 5 * 1000){
                    break;
                }
            }
            if(mService.getState() == 3){
                loadingDialog.hide();
                referenceNumberDialog.show();
            }
            else if((mService.getState() == 2) || (mService.getState() == 0)){
                loadingDialog.hide();
                notifyTxt.setText("Failed to connect Printer");
                alert.show();
            }else{
                loadingDialog.hide();
            }
        }

    }

    /**
     * Every printer write passes through this guard; when the service is not in state 3 the data
     * is dropped with a toast, so a lost connection during printReceipt gives one toast per
     * command, 10 or 11 in all.
     */
    public void SendDataByte(byte[] data) {
        if(mService.getState() != 3){
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);
    }

    /**
     * Sends init, the logo, agent name, payee line, account/date/reference block, amount, optional
     * token and footer, then a cut and printer reset. Any missing required key or null profileData
     * throws into the empty catch, so the commands already sent stay printed and the rest is
     * skipped.
     */
    void printReceipt(final JSONObject receipt){
        try {
            // Groups thousands and forces two decimals, e.g. 1234.5 formats as "1,234.50" and the
            // amount line reads "NGN1,234.50"; with no 0 in the integer part, 0.5 becomes ".50".
            DecimalFormat formatter = new DecimalFormat("###,###,###.00");
            byte[] fets_icon = PrintPicture.POS_PrintBMP(fets,384, 0);
            SendDataByte(Command.ESC_Init);
            SendDataByte(Command.LF);
            SendDataByte(fets_icon);
            SendDataByte(PrinterCommand.POS_Print_Text("Agent Name: "+profileData.getString("name"), CHINESE, 0,0,0,0));
            String forText = "For :";
            String forTxt = "";
            // Merchant wins over bank; a value of one character or fewer counts as absent, and if
            // both are absent the line prints "For :" with no name.
            if(receipt.has("merchant") && receipt.opt("merchant").toString().trim().length() > 1){
                forTxt = receipt.getString("merchant") + " (" + receipt.optString("product") + ")";
            }else if(receipt.has("bank") && receipt.opt("bank").toString().trim().length() > 1){
                forText = "To :";
                forTxt = receipt.getString("bank");
            }
            SendDataByte(PrinterCommand.POS_Print_Text("\n"+forText+forTxt.toUpperCase()+"\n",CHINESE,0,0,1,0));
            String accountLine = "";
            // customerNum is required, since getString throws when it is missing; values of two
            // characters or fewer print no account line.
            if(receipt.getString("customerNum").length() > 2) {
                accountLine = "Account #:" + receipt.getString("customerNum");
            }
            String receiptBody = accountLine + "\n...........................";
            // transDate is optional, while vidiconRef and amount use getString/getDouble and abort
            // the rest of the receipt when missing.
            receiptBody += receipt.has("transDate") ? "\nDate: " + receipt.getString("transDate") : "";
            receiptBody += "\nRef:  "+receipt.getString("vidiconRef");
            receiptBody += "\n...........................\n";
            SendDataByte(PrinterCommand.POS_Print_Text(receiptBody,CHINESE,0,0,0,0));
            String price = "NGN"+formatter.format(receipt.getDouble("amount"));
            SendDataByte(PrinterCommand.POS_Print_Text("AMOUNT:\t\t"+price+"\n",CHINESE,0,0,1,0));
            String footer = "...........................\n";
            // When a token longer than one character is printed, its block already begins with a
            // dotted rule, so the footer starts with a plain newline instead of a second rule.
            if(receipt.has("service_token")){
                if(receipt.opt("service_token").toString().trim().length()>1) {
                    SendDataByte(PrinterCommand.POS_Print_Text("...........................\nToken:   " + receipt.getString("service_token"), CHINESE, 0, 0, 0, 0));
                    footer = "\n";
                }
            }
            footer += "FETS OTC\t\t"+versionCode+"\nSupport:\t\"234(1)5550123\"\n\n\n";
            SendDataByte(PrinterCommand.POS_Print_Text(footer,CHINESE,0,0,0,0));
            // Cuts the paper, then resets the printer for the next job.
            SendDataByte(PrinterCommand.POS_Set_Cut(1));
            SendDataByte(PrinterCommand.POS_Set_PrtInit());
        }catch (Exception ex){

        }
    }
    /**
     * onPreExecute builds the query on the UI thread from the entered text, doInBackground asks
     * the server for the receipt, and onPostExecute hides the loader and shows an alert on
     * failure.
     */
    private class checkReference extends AsyncTask<Void,Void,Boolean>{
        String param = "",errorMessage;
        @Override
        protected void onPreExecute() {
            try{
                // If profileData is null the exception is swallowed and param stays empty, so the
                // request is sent without parameters.
                param = "msisdn="+profileData.getString("msisdn")+"&tnxRefNumber="+referenceEntered.getText().toString();
            }catch(Exception e){

            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            util u = new util();
            try{
                // The JSON returned for the getTransactionReceipt endpoint decides success; any
                // exception, including a null response, is caught below and returns false.
                final JSONObject response = u.serviceConnectGet("getTransactionReceipt",param);
                System.out.println(response.toString());
                System.out.println("sam param:"+param);
                // A vidiconRef key marks a receipt; showing the dialog and printing are posted to
                // the UI thread because they touch views and the printer from here.
                if(response.has("vidiconRef") && (response.getString("vidiconRef") != null)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeMessage.setText("Transaction completed successful");
                            dialogCompleted.show();
                            printReceipt(response);
                        }
                    });
                    return true;
                }else{
                    // Reads "message", or "Message" when the lower-case key is absent; if neither
                    // exists getString throws, the catch returns false, and errorMessage stays
                    // null, so the alert reads "Server Message : null".
                    errorMessage = response.getString(!response.has("message") ? "Message" : "message");
                    System.out.println("failed to get response to print");
                    return false;
                }
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            loadingDialog.hide();
            if(!aBoolean){
                currentState = PRINTERERROR;
                notifyTxt.setText("Server Message : "+errorMessage);
                notifyImg.setImageResource(R.drawable.ic_warning);
                alert.show();
            }
        }
    }
}
