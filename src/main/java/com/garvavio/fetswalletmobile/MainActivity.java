/*
 * Runs the wallet home screen: it reads the agent profile saved as JSON in SharedPreferences,
 * shows balance, commission and name, and sends taps on the service tiles and the settings menu to
 * other activities. Network calls run in AsyncTask inner classes that call util.serviceConnect or
 * serviceConnectGet off the UI thread, write results back into profileData and preferences, and
 * touch views only through runOnUiThread or onPostExecute. Pull-to-refresh starts serviceBalance,
 * which on success launches the bills and telco loaders in parallel to cache merchant lists. One
 * AlertDialog serves every message, and the processState field decides whether its OK button
 * starts a commission rollover. A Bluetooth printer address picked in DeviceListActivity is saved
 * and then used to print a test receipt through BluetoothService.
 */
package com.garvavio.fetswalletmobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import printer.BluetoothService;
import printer.Command;
import printer.PrintPicture;
import printer.PrinterCommand;

public class MainActivity extends AppCompatActivity {

    /**
     * Set to true only by requestPermission, that is, when onCreate found the overlay permission
     * not granted.
     */
    boolean permission=false;
    /**
     * The two values processState can take; alertCmd compares against commissionState, and any
     * other value makes the shared alert's OK button just close it.
     */
    public final int commissionState=1,otherState=2;
    /**
     * Mode of the shared alert. The push button and the menu rollover set it to commissionState
     * before a request. Cancel, a successful rollover, the PIN OK button and the no-commission
     * message reset it to otherState. It starts at 0, which matches neither constant, so an OK tap
     * before any of these runs does nothing.
     */
    public int processState;
    private FloatingActionButton fab;

    /**
     * Request code sent along with the overlay permission request in requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Preference store: key_userData holds the profile JSON, key_printerAddress the printer's
     * Bluetooth address, and key_billsData and key_airtimeData the cached merchant lists.
     */
    public SharedPreferences sp;
    /**
     * Parsed profile shared by the click handlers and by pushCommission, activateWallet and
     * serviceBalance. It stays null if no profile was stored, so handlers that read it then throw
     * and fall into their catch blocks. The tasks write balance and commission into it and persist
     * it back under key_userData.
     */
    public JSONObject profileData;
    /**
     * Copies of the profile balance and commission used to format the labels; serviceBalance
     * updates them on its background thread before its UI runnable reads them.
     */
    private double walletBalance,walletCommission;
    private String walletName;
    public ImageView notifyImg;
    private TextView notifyTxt,LoaderTitle,welcomeTxt,balanceView,commissionView;

    private TextView optionTwo;
    private TextView optionThree;
    private ImageButton addMoneyBtn;
    private ImageButton pushCommBtn;
    PopupMenu popup,addMoneyMenu;
    /**
     * Logos decoded once in onCreate; fets is printed at the top of the test receipt.
     */
    public Bitmap fetsIbedc,fets=null;
    private LinearLayout remit,bills,transfers,airtime,banking,cashout;
    private ImageButton remitClose,closeLoader,bankingClose,billsClose;
    private PopupWindow remitPopup,airtimePopup,bankingPopup,billsPopup,cashoutPopup;
    private LinearLayout remitNcto;
    public View addMoneyView,changePinView;
    private PopupWindow changePinWindow;
    private SwipeRefreshLayout swipeContainer;
    private EditText changePinNew,changePinConfirmPin,changePinOld;
    private Button cardFundWallet,changePinOk_btn;
    private ImageButton closeChangePinWindow;
    private TextView changePinWelcomeTxt;
    /**
     * Single notification dialog reused for every message. Callers set notifyTxt, show the dialog,
     * then adjust the visibility and text of its buttons.
     */
    public AlertDialog alert;
    /**
     * Both are created lazily by the test-print menu item on first use and kept for later taps.
     */
    public BluetoothAdapter mBluetoothAdapter=null;
    public BluetoothService mService=null;
    Dialog loadingDialog,dialogCompleted;
    private TextView completeMessage;
    public ImageView completeImageView;
    private ImageButton completeCloseBtn;
    /**
     * Request codes for startActivityForResult; onActivityResult here handles only
     * REQUEST_CONNECT_DEVICE.
     */
    public static final int REQUEST_CHOSE_BMP = 3;
    public static final int REQUEST_CAMER = 4;
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;
    /**
     * Holds the package versionName string rather than the numeric version code, and is printed on
     * the test receipt; it stays empty if the package lookup fails.
     */
    public String versionCode="";

    /**
     * Charset names passed to getBytes and to PrinterCommand.POS_Print_Text when text is sent to
     * the printer.
     */
    public static final String CHINESE = "GBK";
    public static final String THAI = "CP874";
    public static final String KOREAN = "EUC-KR";
    public static final String BIG5 = "BIG5";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Private preference file; its userData entry uses the string "0" as the marker for no
        // saved profile.
        sp = getSharedPreferences("garvavio_otc_settings", Context.MODE_PRIVATE);
        String userData = sp.getString(getResources().getString(R.string.key_userData), "0");

        loadingDialog = new Dialog(MainActivity.this);
        if (!checkPermission()){
            requestPermission();
        }
        dialogCompleted = new Dialog(MainActivity.this);
        fetsIbedc = BitmapFactory.decodeResource(this.getBaseContext().getResources(),R.drawable.fets_ibedc_logo);
        fets = BitmapFactory.decodeResource(this.getBaseContext().getResources(),R.drawable.fets_logo);
        // requestWindowFeature must come before setContentView, or Android throws when the feature
        // is requested after content was added.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.progressive_loader);
        // With both flags off, back presses and outside taps cannot dismiss the loader; it goes
        // away when a task calls hide.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        closeLoader = (ImageButton) loadingDialog.findViewById(R.id.closeLoader);
        closeLoader.setBackgroundDrawable(null);
        closeLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelProcess();
            }
        });
        LoaderTitle = loadingDialog.findViewById(R.id.waitTitle);


        // Inflated with a null parent because the layout becomes the dialog's custom view;
        // notifyTxt and notifyImg are kept so later code can swap the message.
        View alertDilogView = getLayoutInflater().inflate(R.layout.notification_dialog,null);
        notifyTxt = alertDilogView.findViewById(R.id.txtNotify);
        notifyImg = alertDilogView.findViewById(R.id.imgNotify);
        notifyImg.setImageResource(R.drawable.ic_warning);
        // An AlertDialog's buttons only exist after show, which is why every caller calls show
        // first and only then sets the visibility and text of BUTTON_POSITIVE and BUTTON_NEGATIVE.
        // Both buttons route through alertCmd or alertCmd_cancel, so what they do depends on
        // processState at the moment of the tap.
        alert = new AlertDialog.Builder(MainActivity.this)
                .setView(alertDilogView)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertCmd_cancel();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertCmd();
                    }
                })
                .create();

        // The version lookup and the profile parse share one try: if the stored JSON is malformed
        // or lacks balance or name, the fields keep their defaults (0.0 and null) and the labels
        // below show those.
        try{
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pinfo.versionName;
            if (!userData.equals("0")){
                profileData = new JSONObject(userData);
                walletBalance = profileData.getDouble("balance");
                // isNull is true both for a missing key and for a JSON null, so either case gives
                // 0 commission instead of an exception.
                walletCommission = profileData.isNull("commission") == true ? 0:profileData.getDouble("commission");
                walletName = profileData.getString("name");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        pushCommBtn = (ImageButton)findViewById(R.id.pushComm);
        // Asks for confirmation before a rollover; only when the user then taps Push does alertCmd
        // start pushCommission.
        pushCommBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyTxt.setText("Hello dear, clicking on push button will rollover your commission to your main balance.");
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("Push");
                // Set after show so that alertCmd reads the OK tap as a rollover request; Cancel
                // resets it through alertCmd_cancel.
                processState = commissionState;

            }
        });

        addMoneyBtn = (ImageButton)findViewById(R.id.addMoney);
        // Fills the bank-transfer instructions with the wallet's phone number in local form, then
        // shows the add-money popup. Any exception, such as a null profile or an msisdn shorter
        // than three characters, is swallowed and the popup is not shown.
        addMoneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    System.out.println("add menu add");
                    String msisdn = profileData.getString("msisdn");
                    System.out.println(msisdn.substring(0,3) + " check");
                    // Strips a leading "234" or a leading "0": for example "2348012345678" becomes
                    // "8012345678", and "08012345678" also becomes "8012345678"; any other prefix
                    // is left unchanged.
                    if (msisdn.substring(0,3).equals("234")){
                        msisdn = msisdn.substring(3);
                    }
                    else if (msisdn.substring(0,1).equals("0")){
                        msisdn = msisdn.substring(1);
                    }
                    optionTwo.setText("2. Enter " +msisdn + " as the account number.");
                    optionThree.setText("3. Confirm your wallet name as " + profileData.getString("name") + " before completing transaction.");
                    bankingPopup.showAtLocation(addMoneyView,Gravity.CENTER, 0, 0);
                }catch (Exception e){

                }
            }
        });

        fab = findViewById(R.id.fabSetting);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("RestrictedApi")
            public void onClick(View v) {

                popup = new PopupMenu(MainActivity.this, v);

                // A fresh menu is built on each tap. MenuBuilder and MenuPopupHelper are
                // support-library classes marked restricted, which is the reason for the
                // RestrictedApi suppression, and setForceShowIcon makes the item icons visible in
                // the popup.
                MenuBuilder menuBuilder =new MenuBuilder(MainActivity.this);
                MenuInflater inflater = new MenuInflater(MainActivity.this);
                inflater.inflate(R.menu.popup_menu, menuBuilder);

                MenuPopupHelper optionsMenu = new MenuPopupHelper(MainActivity.this, menuBuilder, v);
                optionsMenu.setForceShowIcon(true);

                menuBuilder.setCallback(new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {

                        // Each handled item returns true to consume the selection; an id not
                        // listed falls through to false.
                        switch (item.getItemId()) {

                            case R.id.nav_fundWallet:
                                Intent fundWalletIntent = new Intent(MainActivity.this, FundWalletActivity.class);
                                startActivity(fundWalletIntent);
                                return true;

                            case R.id.nav_pendingReceipt:
                                Intent pendingReceiptIntent = new Intent(MainActivity.this, PrinterActivity.class);
                                startActivity(pendingReceiptIntent);
                                return true;

                            // Logout keeps the stored profile but drops its msisdn and name before
                            // opening LoginActivity, then finishes this activity so that back
                            // cannot return to it.
                            case R.id.nav_logout:
                                try{
                                    // org.json removes a key when put is given null, so the saved
                                    // JSON no longer contains msisdn or name at all.
                                    profileData.put("msisdn",null);
                                    profileData.put("name",null);
                                    // commit writes synchronously, so the change is stored before
                                    // LoginActivity starts; an exception such as a null
                                    // profileData skips both the write and the navigation.
                                    sp.edit().putString(getResources().getString(R.string.key_userData),profileData.toString()).commit();

                                    Intent logoutIntent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(logoutIntent);
                                    finish();
                                }catch (Exception e ){

                                }

                                return true;

                            // The menu rollover checks the commission first. getDouble throws if
                            // commission is missing or null, and the catch then only logs it, so
                            // nothing is shown.
                            case R.id.nav_moveComm:
                                try{
                                    if (profileData.getDouble("commission") > 0){
                                        LoaderTitle.setText("Rolling over commission");
                                        loadingDialog.show();
                                        // Set before execute so that, if the task fails, the "Try
                                        // Again" button of the failure alert reruns the rollover
                                        // through alertCmd.
                                        processState = commissionState;
                                        new pushCommission().execute();

                                    }else{
                                        // otherState makes OK on this message simply close the
                                        // alert.
                                        processState = otherState;
                                        notifyTxt.setText("No commission balance to authorize the transaction");
                                        alert.show();
                                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                                        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("OK");
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();

                                }

                                return true;

                            // Reuses the PIN popup built in onCreate; its fields keep whatever was
                            // typed last until a successful change clears them.
                            case R.id.nav_changePin:
                                changePinWelcomeTxt.setText("PIN is important to your wallet. please keep it only to yourself");
                                changePinWindow.showAtLocation(changePinView, Gravity.CENTER, 0, 0);

                                return true;

                            case R.id.nav_register:
                                Intent customerRegistrationIntent = new Intent(MainActivity.this,CustomerRegistration.class);
                                startActivity(customerRegistrationIntent);

                                return true;

                            // Connects to the saved printer and prints a test receipt. The connect
                            // call is followed by a polling loop on the calling thread, so this
                            // menu callback does not return until the state reaches 3 or five
                            // seconds pass.
                            case R.id.nav_test_printer:
                                try{
                                    // Each is created only once and then reused, so mService
                                    // carries its state between taps; Printer_Test calls stop on
                                    // it at the end of a print.
                                    if (mBluetoothAdapter == null)
                                        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                    if (mService == null)
                                        mService = new BluetoothService();



                                    // "0" is the default when no printer was set up; it fails
                                    // checkBluetoothAddress and leads to the "Please setup
                                    // printer" toast.
                                    String address = sp.getString(getResources().getString(R.string.key_printerAddress), "0");

                                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                                        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                                        mService.connect(device);
                                        // startTime marks the connect call. For example, if the
                                        // state reaches 3 after 1.2 s the loop ends there; if it
                                        // never does, the loop gives up once more than 5000 ms
                                        // have passed and the branches below read whatever state
                                        // remains.
                                        long startTime =System.currentTimeMillis();
                                        System.out.println("start timne:" + mService.getState());
                                        // wait up to 5 seconds for the printer to connect
                                        while (mService.getState() != 3){
                                            if ((System.currentTimeMillis() - startTime) >5000) break;
                                        }
                                        System.out.println("end time:" + mService.getState());
                                        // Only state 3 is treated as ready, matching the check in
                                        // SendDataByte. States 0 and 2 give the reconnect toast,
                                        // and any other value is only logged.
                                        if (mService.getState() == 3 ) {
                                            System.out.println("this should print...");
                                            Printer_Test();
                                        } else if (mService.getState() == 0 || mService.getState()== 2) {
                                            Toast.makeText(MainActivity.this, "Taking too long to connect, please reconnect printer", Toast.LENGTH_LONG).show();

                                        } else {
                                            System.out.println("System is acting up " + mService.getState());
                                        }
                                    } else {
                                        Toast.makeText(MainActivity.this, "Printer not available, Please setup printer", Toast.LENGTH_LONG).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                return true;

                            // Opens the device picker for a result; the chosen address arrives in
                            // onActivityResult under REQUEST_CONNECT_DEVICE.
                            case R.id.nav_printSetup:
                                Intent serverIntent = new Intent(MainActivity.this, DeviceListActivity.class);
                                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                                return true;

                            case R.id.nav_evalueRequest:
                                Intent evalueRequestIntent = new Intent(MainActivity.this,EvalueRequestActivity.class);
                                startActivity(evalueRequestIntent);
                                return true;

                            case R.id.nav_settings:


                                startActivity(new Intent(MainActivity.this,Settings.class));
                                return true;

                            case R.id.nav_printReceipt:
                                Intent printerIntent = new Intent(MainActivity.this, PrintReceiptActivity.class);
                                startActivity(printerIntent);
                                return true;
                            case R.id.nav_reprint:
                                startActivity(new Intent(MainActivity.this,WalletReprintActivity.class));
                                return true;

                            case R.id.nav_statement:
                                Intent statementIntent = new Intent(MainActivity.this, StatementActivity.class);
                                startActivity(statementIntent);
                                return true;
                        }
                        return false;
                    }

                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {

                    }
                });

                optionsMenu.show();



            }
        });


        // Initialize a new instance of LayoutInflater service
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflate the custom layout/view
        addMoneyView = inflater.inflate(R.layout.add_money_window,null);
        // Initialize a new instance of popup window
        bankingPopup = new PopupWindow(addMoneyView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes input focus, so its buttons and the back key act on the popup
        // while it is shown.
        bankingPopup.setFocusable(true);
        // These two lines are rewritten on every add-money tap with the current msisdn and name.
        optionTwo = addMoneyView.findViewById(R.id.option_two);
        optionThree = addMoneyView.findViewById(R.id.option_three);
        cardFundWallet = addMoneyView.findViewById(R.id.pay_card_btn);
        bankingClose  = addMoneyView.findViewById(R.id.moneyWindowClose);
        bankingClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankingPopup.dismiss();
            }
        });

        // Dismisses the popup before starting FundWalletActivity so it is not left open behind the
        // new screen.
        cardFundWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankingPopup.dismiss();
                Intent fundWalletIntent = new Intent(MainActivity.this,FundWalletActivity.class);
                startActivity(fundWalletIntent);
            }
        });

        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The PIN-change popup is built once here and reused by the nav_changePin menu item.
        changePinView = layoutInflater.inflate(R.layout.activate_account_window, null);
        changePinWindow = new PopupWindow(
                changePinView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        changePinWindow.setFocusable(true);
        changePinWelcomeTxt = (TextView)changePinView.findViewById(R.id.name);
        changePinOld = (EditText)changePinView.findViewById(R.id.old_pin);
        changePinNew = (EditText)changePinView.findViewById(R.id.new_pin);
        changePinConfirmPin = (EditText)changePinView.findViewById(R.id.confirm_pin);
        changePinOk_btn = (Button)changePinView.findViewById(R.id.ok_button);
        closeChangePinWindow = (ImageButton)changePinView.findViewById(R.id.activatorWindowClose);
        closeChangePinWindow.setBackgroundDrawable(null);
        closeChangePinWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePinWindow.dismiss();
            }
        });

        // Checks the two new-PIN fields and, if they agree, starts activateWallet with the loader
        // showing.
        changePinOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set first so that any alert shown from this flow, including the task's failure
                // alert, closes on OK without starting a rollover.
                processState = otherState;
                // Only a non-empty confirmation that differs from the new PIN after trimming shows
                // the error. For example, new "1234" with confirm "1243" shows it, while an empty
                // confirm falls through to the next test.
                if (!changePinConfirmPin.getText().toString().trim().isEmpty() && !changePinConfirmPin.getText().toString().trim().equals(changePinNew.getText().toString().trim())){
                    notifyTxt.setText("New Pin did not match New Pin(Same)");
                    alert.show();
                    alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("OK");
                }

                else if(changePinConfirmPin.getText().toString().trim().equals(changePinNew.getText().toString().trim())){
                    loadingDialog.show();
                    LoaderTitle.setText("Updating Pin, Securing your wallet...");
                    new activateWallet().execute();
                }
            }
        });

        // Same order as the loader: the feature is requested before the content view is set.
        dialogCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCompleted.setCancelable(false);
        dialogCompleted.setContentView(R.layout.pay_complete_dialog);
        // setLayout after setContentView makes the dialog full width while its height follows its
        // content.
        dialogCompleted.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        completeCloseBtn = (ImageButton) dialogCompleted.findViewById(R.id.pay_complete_Loader);
        completeMessage = (TextView)dialogCompleted.findViewById(R.id.payCompleteTitle);
        completeImageView = (ImageView)dialogCompleted.findViewById(R.id.payCompleteView);
        completeCloseBtn.setBackgroundDrawable(null);
        completeCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keeps the dialog object for reuse by the next successful PIN change, unlike
                // dismiss.
                dialogCompleted.hide();
            }
        });


        balanceView = findViewById(R.id.balance);
        commissionView = findViewById(R.id.commission);
        welcomeTxt = findViewById(R.id.acctName);
        // With this pattern 1234567.5 formats as "1,234,567.50", and 0 formats as ".00" because
        // the "#" digits before the point are optional.
        DecimalFormat formatter = new DecimalFormat("###,###,###.00");

        balanceView.setText("\u20A6" +formatter.format(walletBalance));
        commissionView.setText("\u20A6" +formatter.format((walletCommission)));
        // walletName is null when no profile was loaded, which gives "Welcome, null".
        welcomeTxt.setText("Welcome, " + walletName);

        remit = findViewById(R.id.remit);
        bills = findViewById(R.id.billsLayout);
        transfers = findViewById(R.id.transfers);
        airtime = findViewById(R.id.airtimeLayout);
        banking = findViewById(R.id.banking);
        cashout = findViewById(R.id.cashout);

        // The remittance popup gets its own close button and a link that opens HomeActivity; the
        // remit tile itself opens othersActivity.
        LayoutInflater popupRemitLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View remitPopupView = popupRemitLayoutInflater.inflate(R.layout.remittance_window,null);
        remitClose = remitPopupView.findViewById(R.id.closePopup);
        remitClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remitPopup.dismiss();
            }
        });
        remitClose.setBackgroundDrawable(null);
        remitPopup = new PopupWindow(remitPopupView
                ,ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT
        );
        remitNcto = remitPopupView.findViewById(R.id.ncto);
        // Each service tile opens its own activity with a plain intent that carries no extras.
        remit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent otheractivity = new Intent(MainActivity.this,othersActivity.class);
                startActivity(otheractivity);
            }
        });

        bills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent otheractivity = new Intent(MainActivity.this,BillsActivity.class);
                startActivity(otheractivity);
            }
        });


        remitNcto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ncto = new Intent(MainActivity.this,HomeActivity.class);
                startActivity(ncto);
            }
        });

        transfers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent transferintent = new Intent(MainActivity.this,TransferActivity.class);
                startActivity(transferintent);
            }
        });

        airtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent airtimeintent = new Intent(MainActivity.this,AirtimeActivity.class);
                startActivity(airtimeintent);
            }
        });

        banking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bankingintent = new Intent(MainActivity.this,AgencyBankingActivity.class);
                startActivity(bankingintent);
            }
        });

        cashout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cashoutintent = new Intent(MainActivity.this,CashoutActivity.class);
                startActivity(cashoutintent);
            }
        });

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts the refresh chain. The spinner is stopped by the bills loader, or by
                // whichever step fails, and not by serviceBalance succeeding.
                new serviceBalance().execute();
            }
        });



    }

    /**
     * Handles only the device-picker result; other request codes and a cancelled picker fall
     * through with no action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {


                    // Get the device MAC address
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Validates the returned address before saving it; a malformed one shows the
                    // setup-failed alert instead.
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        // Saved under key_printerAddress, which the test-print menu item reads.
                        sp.edit().putString(getResources().getString(R.string.key_printerAddress), address).commit();
                        Toast.makeText(MainActivity.this, "Printer setup completed successfully", Toast.LENGTH_LONG).show();
                    }
                    else {
                        notifyTxt.setText("Setup failed, please try again!");
                        alert.show();
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("OK");
                    }
                }
                break;

        }
    }

    @Override
    public void onRestart(){
        // onRestart already runs on the UI thread, so runOnUiThread executes the body at once,
        // before super.onRestart. It rereads whatever profile was last saved, including values the
        // tasks in this class persisted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    System.out.println("I was here finally");
                    String userData = sp.getString(getResources().getString(R.string.key_userData), "0");
                    // A null or "0" entry means no profile, and the labels are left as they were.
                    if  (userData != null && !userData.equals("0")){
                        profileData = new JSONObject(userData);
                        walletBalance = profileData.getDouble("balance");
                        // Unlike onCreate there is no isNull guard: a null or missing commission
                        // throws, the catch logs it, and none of the three labels is updated even
                        // though walletBalance has already changed.
                        walletCommission = profileData.getDouble("commission");
                        walletName = profileData.getString("name");
                        DecimalFormat formatter = new DecimalFormat("###,###,###.00");

                        balanceView.setText("\u20A6" +formatter.format(walletBalance));
                        // Here the commission is wrapped in brackets, for example "[₦1,250.00]",
                        // while onCreate and the tasks write it without brackets.
                        commissionView.setText("[\u20A6" +formatter.format((walletCommission)) + "]");
                        welcomeTxt.setText("Welcome, " + walletName);

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        super.onRestart();
    }

    /**
     * Sends text to the printer. A state other than 3 shows the not-connected toast and sends
     * nothing, an empty string sends nothing, and otherwise the text is encoded as GBK before
     * writing.
     */
    private void SendDataString(String data) {
        if (mService.getState() != 3) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        if (data.length() > 0) {
            try {
                mService.write(data.getBytes(CHINESE));
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Asks ContextCompat whether SYSTEM_ALERT_WINDOW is granted and returns the result.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.SYSTEM_ALERT_WINDOW);
        if (result == PackageManager.PERMISSION_GRANTED){

            return true;

        } else {

            return false;

        }
    }

    /**
     * Every printer command in Printer_Test goes through here, so each one repeats the state
     * check; if the link drops midway, each remaining command shows its own toast and is not
     * written.
     */
    public void SendDataByte(byte[] data) {
        System.out.println("Printer state is " + mService.getState());
        if (mService.getState() != 3) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        mService.write(data);

    }

    /**
     * Prints a receipt with the logo, name, msisdn, balance and app version. The order is fixed:
     * init, line feed, bitmap, paper feed, four text blocks, cut, init again, then stop on the
     * service. Any exception skips the rest and shows a "Printer Error" dialog.
     */
    public void Printer_Test() {

            try{
                DecimalFormat formatter = new DecimalFormat("###,###,###.00");

                // All three texts are built before anything is sent, so a profile missing name,
                // msisdn or balance, as after logout, throws into the catch with nothing printed.
                String nameTxt = "Name: \n " + profileData.getString("name") + " .\n";
                String msisdnTxt = "Msisdn: \n " + profileData.getString("msisdn") + " .\n";
                String balTxt = "Bal: \n" +  formatter.format(profileData.getDouble("balance")) + ".\nVersion:" +versionCode+ "\n";

                String msg = "fets POS Printer!\n\n";
                // The bitmap is converted before the first command, so a failure here also sends
                // nothing.
                byte[] bp = PrintPicture.POS_PrintBMP(fets, 384, 0);

                SendDataByte(Command.ESC_Init);
                SendDataByte(Command.LF);
                SendDataByte(bp);
                SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(15));

                SendDataByte(PrinterCommand.POS_Print_Text(msg, MainActivity.THAI, 0, 0, 1, 0));
                SendDataByte(PrinterCommand.POS_Print_Text(nameTxt, MainActivity.CHINESE, 0, 0, 0, 0));
                SendDataByte(PrinterCommand.POS_Print_Text(msisdnTxt, MainActivity.THAI, 0, 0, 0, 0));
                SendDataByte(PrinterCommand.POS_Print_Text(balTxt, MainActivity.KOREAN, 0, 0, 0, 0));


                // stop is called only after every command has been passed to SendDataByte.
                SendDataByte(PrinterCommand.POS_Set_Cut(1));
                SendDataByte(PrinterCommand.POS_Set_PrtInit());
                mService.stop();
            }catch (Exception e){
                    e.printStackTrace();
                // The dialog's button handler is empty, so tapping it only closes the dialog.
                AlertDialog.Builder builder;
                // Build an AlertDialog
                builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Printer Error")
                        .setMessage("Exception occurred")
                        .setCancelable(false)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();


            }

    }

    /**
     * Every OK tap on the shared alert lands here, whatever message it shows, but it starts a
     * rollover only while processState equals commissionState. A failed rollover leaves
     * processState at commissionState, so its "Try Again" button reruns pushCommission; a
     * successful one moves it to otherState. Any other message shown in this alert closes
     * harmlessly only if processState was moved off commissionState first.
     */
    public void alertCmd(){
        if (processState == commissionState){
            LoaderTitle.setText("Rolling over commission");
            loadingDialog.show();
            new pushCommission().execute();

        }
    }

    /**
     * Cancel on the shared alert always leaves it in otherState, so a pending push confirmation or
     * a "Try Again" cannot fire on a later OK.
     */
    public void alertCmd_cancel(){
        processState = otherState;
    }

    /**
     * Records that the request was made and asks for SYSTEM_ALERT_WINDOW with
     * PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        permission=true;
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{ Manifest.permission.SYSTEM_ALERT_WINDOW},
                PERMISSION_REQUEST_CODE);
    }



    public void cancelProcess(){
    }

    /**
     * Moves commission to the main balance by calling rollOverprofits for the profile msisdn. On
     * success it stores the returned balance and zero commission in profileData and preferences
     * and updates the labels; on failure onPostExecute shows the error with Try Again. It is
     * started from the push alert through alertCmd and from the menu item, in both cases with the
     * loader already showing.
     */
    private class pushCommission extends AsyncTask<Void,Void,Boolean> {
        private String errorMessage = "";

        @Override
        protected void onCancelled() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean status = false;
            util Api = new util();
            JSONObject paymentRespond = null;
            try{
                // Form-style body of msisdn and a fixed channel_id of 6, concatenated as is.
                String paras = "msisdn=" + profileData.getString("msisdn")  + "&channel_id=" + 6;
                paymentRespond = Api.serviceConnect("rollOverprofits", paras);
                // A null response leaves status false and errorMessage empty, so the failure alert
                // then shows no text.
                if (paymentRespond != null){
                    // Success is responseCode read as the string "0"; org.json's getString also
                    // turns a numeric 0 into "0".
                    if(paymentRespond.getString("responseCode").equals("0")){

                        // balance is optional: when it is absent, profileData keeps the old
                        // balance while commission is still set to 0.
                        if (paymentRespond.has("balance")){
                            double balance = paymentRespond.getDouble("balance");
                            profileData.put("balance",balance);

                        }
                        profileData.put("commission",0);
                        // The view updates and the preference write are posted to the UI thread;
                        // status becomes true right after posting, before the runnable has
                        // necessarily run.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The rollover is done, so a later OK on another message must
                                // not start it again.
                                processState = otherState;
                                try{
                                    DecimalFormat formatter = new DecimalFormat("###,###,###.00");
                                    balanceView.setText("\u20A6" +formatter.format((profileData.getDouble("balance"))));
                                    commissionView.setText("\u20A6" +formatter.format((profileData.getDouble("commission"))));
                                    // Persisting here lets onRestart and later launches show the
                                    // rolled-over values.
                                    sp.edit().putString(getResources().getString(R.string.key_userData),profileData.toString()).commit();

                                }catch (Exception e){

                                    e.printStackTrace();
                                }

                            }
                        });
                        status =  true;
                    }else{
                        // The error text may sit under "message" or "Message"; if neither exists
                        // getString throws and the catch replaces it with the generic text.
                        if (paymentRespond.has("message")){
                            errorMessage = paymentRespond.getString("message");
                        }
                        else{
                            errorMessage = paymentRespond.getString("Message");
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                errorMessage = "Error occur, please try again";
            }

            return status;
        }


        @Override
        protected void onPostExecute(final Boolean success) {

            // The loader is hidden in both outcomes.
            loadingDialog.hide();
            // After a failure processState is still commissionState, so "Try Again" goes through
            // alertCmd and reruns the rollover, while Cancel resets it.
            if (!success){
                // Also stops a pull-to-refresh spinner in case one was running.
                swipeContainer.setRefreshing(false);
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("Try Again");
            }

        }




    }

    /**
     * Changes the wallet PIN through changePassword. onPreExecute reads the three PIN fields and
     * builds the request, doInBackground sends it and on responseCode 0 posts the popup cleanup
     * and the completion dialog, and onPostExecute shows any error.
     */
    private class activateWallet extends AsyncTask<Void,Void,Boolean> {

        /**
         * Filled in onPreExecute and read in doInBackground; AsyncTask runs these in that order,
         * so paras is built before the request is sent.
         */
        String paras,errorMessage,old_pin,new_pin,confirm_pin,msisdn;



        @Override
        protected void onPreExecute(){
            try{
                old_pin = changePinOld.getText().toString();
                new_pin = changePinNew.getText().toString();
                confirm_pin = changePinConfirmPin.getText().toString();
                msisdn = profileData.getString("msisdn");
                // PINs go into the body exactly as typed, untrimmed, while the OK handler compared
                // trimmed values. orgSortCode comes from the profile's customerID; if that or
                // msisdn is missing, the catch logs it and paras stays null for doInBackground.
                paras = "msisdn=" + msisdn
                        + "&old_password=" + old_pin
                        + "&new_password=" + new_pin
                        + "&confirm_password=" + confirm_pin
                        + "&orgSortCode=" + profileData.getLong("customerID");

            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            util Api = new util();
            JSONObject results = Api.serviceConnect("changePassword",paras);
            try{

                // A null results object or a missing responseCode throws here and ends in the
                // catch with the supervisor message.
                int responseCode = results.getInt("responseCode");
                if (responseCode == 0){

                    // UI work is posted because doInBackground runs off the main thread; clearing
                    // the fields keeps the old PINs from showing when the popup is opened again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            changePinWindow.dismiss();
                            changePinOld.setText("");
                            changePinNew.setText("");
                            changePinConfirmPin.setText("");

                            completeMessage.setText("Pin successfully changed");
                            dialogCompleted.show();

                        }
                    });

                    return true;

                }
                else{
                    // Same fallback between "message" and "Message"; if neither exists the catch
                    // sets the supervisor message.
                    if (results.has("message")){
                        errorMessage = results.getString("message");
                    }else{
                        errorMessage = results.getString("Message");
                    }

                    return false;
                }
            }catch(Exception e){
                errorMessage = "An error occurred, please contact supervisor";
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // The loader is hidden in both outcomes; only a failure shows the alert, with a single
            // OK that closes it because processState is otherState.
            loadingDialog.hide();
            if (!success){
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("OK");
            }

        }




    }

    /**
     * Fetches the wallet list with lookupInner and takes the balances of the default and
     * commission wallets. On success it saves them into the profile and preferences, updates the
     * labels and starts the two merchant loaders; on failure it stops the spinner and shows the
     * message.
     */
    private class serviceBalance extends AsyncTask<Void,Void,Boolean> {
        private String errorMessage = "";

        @Override
        protected void onCancelled() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean status = false;
            util Api = new util();
            JSONObject paymentRespond = null;
            try{
                String paras = "msisdn=" + profileData.getString("msisdn");
                paymentRespond = Api.serviceConnect("lookupInner", paras);
                if (paymentRespond != null){
                    if(paymentRespond.getString("responseCode").equals("0")){


                        // Both flags are checked for each wallet, so one wallet can feed both
                        // totals; if several wallets share a flag the last one wins, and a flag
                        // with no match leaves its total at 0. For example, wallets {default,
                        // 5000} and {commission, 250} give balance 5000 and commission 250. A
                        // wallet without either flag key makes getBoolean throw into the catch.
                        JSONArray wallets = paymentRespond.getJSONArray("wallets");
                        double defaultBal = 0,commwallet =0;
                        for (int i = 0; i < wallets.length();i++){
                            JSONObject wallet = wallets.getJSONObject(i);
                            if (wallet.getBoolean("defaultWallet")){
                                defaultBal = wallet.getDouble("availableBalance");
                            }if (wallet.getBoolean("commissionWallet")){
                                commwallet = wallet.getDouble("availableBalance");
                            }

                        }

                        profileData.put("balance", defaultBal);
                        profileData.put("commission",commwallet);
                        // The preference write happens on the background thread before the UI
                        // update, so the saved profile is current even if the runnable runs later.
                        sp.edit().putString(getResources().getString(R.string.key_userData), profileData.toString()).commit();

                        walletBalance = profileData.getDouble("balance");
                        // commwallet was just stored as a number, so isNull is false here and the
                        // result is commwallet itself.
                        walletCommission = profileData.isNull("commission") ==true ? 0:commwallet;


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DecimalFormat formatter = new DecimalFormat("###,###,###.00");

                                balanceView.setText("\u20A6" +formatter.format(walletBalance));
                                commissionView.setText("\u20A6" +formatter.format((walletCommission)));
                                // Both loaders use THREAD_POOL_EXECUTOR so they run in parallel
                                // instead of queuing one behind the other on AsyncTask's default
                                // serial executor.
                                new loadBillsInfoamation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                new loadTelcoInfoamation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            }
                        });
                        // Returning true leaves the spinner running; loadBillsInfoamation stops it
                        // when it finishes.
                        status =  true;
                    }else{
                        if (paymentRespond.has("message")){
                            errorMessage = paymentRespond.getString("message");
                        }
                        else{
                            errorMessage = paymentRespond.getString("Message");
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                errorMessage = "Error occur, please try again";
            }

            return status;
        }


        @Override
        protected void onPostExecute(final Boolean success) {

            // The failure path stops the spinner itself because the merchant loaders were never
            // started.
            if (!success){
                swipeContainer.setRefreshing(false);
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("Ok");
            }

        }

    }


    /**
     * Downloads all merchants with getAllMerchants, keeps those with at least one product, tags
     * each with a category and labels chosen from its name, and saves the list under
     * key_billsData. Telco merchants are left out here; loadTelcoInfoamation stores them under
     * their own key.
     */
    private class loadBillsInfoamation extends AsyncTask<Void,Void,Boolean> {
        String errorMessage;

        @Override
        protected void onPreExecute(){

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            util Api = new util();

            JSONObject results = Api.serviceConnectGet("getAllMerchants","");
            try{

                // The response code may use either capitalization; if neither key exists getInt
                // throws and the task returns false.
                int responseCode = results.has("responseCode") == true ? results.getInt("responseCode") : results.getInt("ResponseCode");
                if (responseCode == 0){
                    // "list" holds categories, each with a "merchants" array; the two loops
                    // flatten them into one array.
                    JSONArray merchantCategories = results.getJSONArray("list");
                    JSONArray merchantsWithProducts = new JSONArray();
                    for(int newInt = 0 ; newInt < merchantCategories.length(); newInt ++){

                        JSONArray merchants;
                        merchants = merchantCategories.getJSONObject(newInt).getJSONArray("merchants");
                        for(int eachMerchant = 0; eachMerchant < merchants.length(); eachMerchant +=1){
                            JSONObject eachMerchantObj = merchants.getJSONObject(eachMerchant);
                            // Merchants with no products are skipped, which also ensures the
                            // getJSONObject(0) calls below find an element.
                            if (eachMerchantObj.getJSONArray("products").length() > 0){
                                merchantItem eachMerchantItem = new merchantItem();

                                boolean addMerchant=false;
                                JSONObject merchantAdd = new JSONObject();
                                String merchantName = eachMerchantObj.getString("name");

                                merchantAdd.put("name", eachMerchantObj.getString("name"));
                                merchantAdd.put("wallet_id", eachMerchantObj.getLong("wallet_id"));
                                merchantAdd.put("msisdn", eachMerchantObj.getString("msisdn"));
                                merchantAdd.put("id", eachMerchantObj.getLong("id"));
                                merchantAdd.put("products", eachMerchantObj.getJSONArray("products"));
                                // period and lookup are copied from the first product only.
                                merchantAdd.put("period", eachMerchantObj.getJSONArray("products").getJSONObject(0).getBoolean("period"));
                                merchantAdd.put("lookup", eachMerchantObj.getJSONArray("products").getJSONObject(0).getBoolean("lookup"));


                                // Categories are chosen by substring on the lowercased name,
                                // tested in this order: "edc" or "electric" gives category 1 with
                                // a phone-number field, "tv" gives 2, the four telco names are
                                // dropped, and everything else gives 3. For example, "City
                                // Electric" gives 1, and a name containing both "electric" and
                                // "tv" also gives 1 because the first test wins.
                                if (merchantName.toLowerCase().indexOf("edc") != -1 || merchantName.toLowerCase().indexOf("electric") != -1){
                                    merchantAdd.put("category_id", 1);
                                    merchantAdd.put("category_desc","Make postpaid and prepaid payment. Token available instantly");
                                    merchantAdd.put("accountLabel","Meter/Account Number");
                                    merchantAdd.put("phoneNumber",true);
                                    addMerchant = true;
                                }else if(merchantName.toLowerCase().indexOf("tv") != -1){
                                    merchantAdd.put("category_id", 2);
                                    merchantAdd.put("category_desc","Continue with your non-stop sport, news and movies.");
                                    merchantAdd.put("accountLabel","SmartCard/Decoder Number");
                                    merchantAdd.put("phoneNumber",false);
                                    addMerchant = true;
                                }else if((merchantName.toLowerCase().indexOf("mtn") != -1 || merchantName.toLowerCase().indexOf("airtel") != -1 || merchantName.toLowerCase().indexOf("glo") != -1 || merchantName.toLowerCase().indexOf("9mobile") != -1)){
                                    // telco merchants are loaded separately
                                }else{
                                    merchantAdd.put("category_id", 3);
                                    merchantAdd.put("category_desc","Make payment by clicking on this category");
                                    merchantAdd.put("accountLabel","Account Number");
                                    merchantAdd.put("phoneNumber",false);
                                    addMerchant = true;
                                }
                                // addMerchant stays false only in the telco branch.
                                if (addMerchant) {
                                    merchantsWithProducts.put(merchantAdd);
                                }
                            }
                        }

                    }
                    // An empty result keeps the previously cached list instead of overwriting it
                    // with an empty array.
                    if (merchantsWithProducts.length() > 0){
                        sp.edit().putString(getResources().getString(R.string.key_billsData), merchantsWithProducts.toString()).commit();
                    }

                    // On success the spinner and the loader are cleared here, on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeContainer.setRefreshing(false);
                            System.out.println(merchantsWithProducts.toString());
                            loadingDialog.hide();
                        }
                    });

                    return true;

                }
                else{
                    // On a non-zero code the message is read but only a console line is printed;
                    // no alert is shown.
                    if (results.has("message")){
                        errorMessage = results.getString("message");
                    }else{
                        errorMessage = results.getString("Message");
                    }
                    System.out.println("failed to Update Profile Settings");

                    return false;
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            return false;

        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // Only failure is handled here, since success already stopped the spinner in the
            // posted runnable.
            if (!success){
                swipeContainer.setRefreshing(false);
            }

        }

    }
    /**
     * Downloads telco merchants with getTelcoMerchants and stores those that have products under
     * key_airtimeData, each with phone-number labels and category 1. It runs alongside
     * loadBillsInfoamation and does not stop the spinner on success.
     */
    private class loadTelcoInfoamation extends AsyncTask<Void,Void,Boolean> {
        String errorMessage;

        @Override
        protected void onPreExecute(){

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            util Api = new util();

            JSONObject results = Api.serviceConnectGet("getTelcoMerchants","");
            try{

                int responseCode = results.has("responseCode") == true ? results.getInt("responseCode") : results.getInt("ResponseCode");
                if (responseCode == 0){
                    // Here the array key is "merchants" at the top level, with no category nesting
                    // as in the bills response.
                    JSONArray merchantCategories = results.getJSONArray("merchants");
                    JSONArray merchantsWithProducts = new JSONArray();
                    for(int eachMerchant = 0 ; eachMerchant < merchantCategories.length(); eachMerchant ++){


                        JSONObject eachMerchantObj = merchantCategories.getJSONObject(eachMerchant);
                        if (eachMerchantObj.getJSONArray("products").length() > 0){


                            JSONObject merchantAdd = new JSONObject();

                            merchantAdd.put("name", eachMerchantObj.getString("name"));
                            merchantAdd.put("wallet_id", eachMerchantObj.getLong("wallet_id"));
                            merchantAdd.put("msisdn", eachMerchantObj.getString("msisdn"));
                            merchantAdd.put("id", eachMerchantObj.getLong("id"));
                            merchantAdd.put("products", eachMerchantObj.getJSONArray("products"));
                            merchantAdd.put("period", eachMerchantObj.getJSONArray("products").getJSONObject(0).getBoolean("period"));
                            merchantAdd.put("lookup", eachMerchantObj.getJSONArray("products").getJSONObject(0).getBoolean("lookup"));
                            // Every telco entry gets the same fixed label fields, unlike the
                            // name-based choice in the bills loader.
                            merchantAdd.put("phoneNumber",false);
                            merchantAdd.put("accountLabel","Phone Number");
                            merchantAdd.put("category_id",1);
                            merchantAdd.put("category_desc","Telco Data");
                            merchantsWithProducts.put(merchantAdd);



                        }



                    }
                    // Same rule as the bills cache: an empty list does not overwrite what was
                    // stored before.
                    if (merchantsWithProducts.length() > 0){
                        sp.edit().putString(getResources().getString(R.string.key_airtimeData), merchantsWithProducts.toString()).commit();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println(merchantsWithProducts.toString());
                        }
                    });

                    return true;

                }
                else{
                    if (results.has("message")){
                        errorMessage = results.getString("message");
                    }else{
                        errorMessage = results.getString("Message");
                    }
                    System.out.println("failed to Update airtime data");

                    return false;
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            return false;

        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // A failure here stops the spinner, which can end it before the bills loader has
            // finished.
            if (!success){
                swipeContainer.setRefreshing(false);
            }

        }

    }
}
