package com.garvavio.fetswalletmobile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.Key;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every screen element and flow value is a field of the activity. Closing the pay-complete dialog
 * calls cancelProcess, which finishes and restarts the activity, so the next payee begins with the
 * defaults set here and in onCreate.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Used both as the SecretKeySpec algorithm and as the Cipher transformation in decrypt. Naming
     * only the algorithm leaves the mode and padding to the security provider's default.
     */
    String ALGO = "AES";
    /**
     * Single notification dialog shared by the whole screen: callers first set notifyText and
     * notifyImg, then show it. It can't be cancelled by back or by an outside touch, so its OK
     * button, which calls actionCmd, is the way out.
     */
    public AlertDialog alert;
    NctoDbAdapter helper;
    public TextView payAmount ;
    SharedPreferences.Editor editor;
    public Dialog payIdDialog;
    public SharedPreferences appDb;
    public TextView name;
    public TextView age;
    public TextView status;
    public TextView id;
    public  ImageView profilePic;
    public Dialog dialogProfile;
    public TextView genderOther;
    public TextView nameOther;
    public TextView idOther;
    public TextView ageOther;
    public ImageView profilePicOther;
    public TextView gender;
    public EditText payID;
    public ImageButton payIdClose;
    private Button payIDBtn;
    private Button payIdDialogOk;
    private Button scanPayBtn;
    public TextView tabSchedule;
    private ImageButton cancel;
    TextView lastPayDate;
    TextView lastPayee;
    TextView syncDate;
    TextView paidTotal;
    TextView unPaidTotal;
    TextView  balance;
    public boolean isNCTOPicture;
    public boolean isPrinter;
    public Dialog pinDialog;
    public TextView pinNameText;
    public EditText pinText;
    public  ImageButton closePin;
    private Button pinDialogOk;
    /**
     * loadingDialog is shown at the start of payment, download and sync work and is hidden by
     * whichever path ends that work. payCompleteDialog closes a successful payment.
     */
    public Dialog loadingDialog , payCompleteDialog;
    public TextView loaderTitle , payCompleteTitle;
    public ImageButton closeLoader ,closePayComplete ;
    /**
     * Items behind the password grid. loadPassword replaces the list, and a grid tap uses its
     * position to index into it, so the list and the adapter have to be rebuilt together.
     */
    List<PetAuthItem> petList;
    GridView gvPassword;
    View popupPasswordView;
    public  TextView windowTitle;
    public ImageButton closePasswordWindow;
    PetAuthItem selectedPet;
    /**
     * Short day/month/two-digit-year pattern, used for the payment date stored with a paid record
     * and for the sync date shown on screen.
     */
    SimpleDateFormat dateFormat;
    /**
     * Holds the syncDate, lastPayee and lastPayDate keys. It is filled from the nctoInfo
     * preference in onCreate, changed by completePay and the background tasks, and written back to
     * that preference after each change.
     */
    JSONObject nctoInfoDate ;
    /**
     * Year-month-day pattern stamped as the date field of each downloaded payee record before it
     * is inserted.
     */
    SimpleDateFormat dateFormat2;
    JSONArray nctoData;
    JSONArray nctoPayeePayroll;
    JSONArray nctoPaidPayee;


    private PopupWindow passwordWindow;
    AnimalAdapter authenticatorAdapter;
    private Button loadPayeeBtn;
    private Button sycnPaidBtn;
    public TextView pinCardAmount;
    public TextView gpsLocation;
    public TextView gpsAddress;
    /**
     * Holds latitude and longitude as three-decimal strings plus a geocoded address. It is saved
     * under key_gpsLocation so it survives restarts, and its latitude key gates both payment and
     * sync.
     */
    public JSONObject gpsData;
    public ImageButton locationBtn;
    String keyText = "";
    public int passwordTries = 0;
    /**
     * Beneficiary record currently being served. The typed-ID or scanned-QR lookup sets it; the
     * password grid, the PIN dialog and completePay read it, and completePay uses its houseHoldNo
     * as the store key.
     */
    public JSONObject payee;
    public Button scanButton;
    public TextView scanContent;
    public ImageView completeImageView;
    public int processID;
    public int processState;
    public final int clearOldDataState = 5;
    private int DONOTHING = 0;
    public StringBuilder build;
    SegmentedGroup caregiversSegment;
    /**
     * giverRow and otherMandate are shown together, and only when a payee has a second mandate
     * entry.
     */
    TableRow giverRow;
    public LinearLayout otherMandate;
    public Button payButton;
    /**
     * Data-URI picture text of the mandate being shown; only the part after base64, is decoded.
     */
    public String imageBase64;
    /**
     * Absolute path of the file handed to the camera. onCaptureImageResult reads it back and does
     * nothing while it is null.
     */
    String mOutputFilePath;
    public ImageView notifyImg;
    public TextView notifyText;
    /**
     * Receipt fields built by completePay and saved as JSON under key_currPrinterFeed just before
     * PrinterService is started.
     */
    private JSONObject printerObj;
    public JSONObject profileData;
    public util services;
    /**
     * Sent as terminal_no in download and lock requests and passed to sync and receipt numbering.
     * It is read from the terminalID preference, or else taken from the profile's msisdn.
     */
    public String terminalID;
    public TextView transCompleteTitle;
    /**
     * Request code for the payment photo. onActivityResult routes a RESULT_OK with it to
     * onCaptureImageResult, and any other result with it back to an enabled pay button.
     */
    int TAKE_PHOTO_CODE = 20002;
    /**
     * A RESULT_OK with this code shows the completion dialog without touching the store.
     */
    int Test_PHOTO_CODE = 40001;
    /**
     * Who receives the cash, written as paidto by completePay. The segmented control switches it
     * between caregiver and alternate, and payees with a single mandate are forced back to
     * caregiver.
     */
    public String selectedGiver = "caregiver";
    public String cardHolderId = "";
    public String cardHolderName = "";
    /**
     * Holds the payee's acctKey. The password grid expects an item whose name matches it ignoring
     * case, and the PIN dialog uses it as the AES key material.
     */
    public String cardHolderPin = "";
    /**
     * Third colon-separated field of the payee's idCode: Base64 text that decrypt turns into the
     * PIN the card holder must type.
     */
    public String cardHolderEncryptedPin = "";
    /**
     * Payee amount copied at lookup time; completePay records and prints this value rather than
     * re-reading the payee.
     */
    public double disburseAmount = 0.0;
    /**
     * Day/month/four-digit-year plus hour and minute pattern, used for the receipt's date field.
     */
    SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");


    /**
     * Builds every dialog and listener up front. The listeners run later, so they can use views
     * such as name or payButton that are looked up further down this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Default VM policy, so file URIs can be handed to other apps
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The Dialog objects are created first so the setup blocks below can give each one a
        // layout and find its child views.
        dialogProfile   = new Dialog(this);
        loadingDialog   = new Dialog(this);
        payIdDialog     = new Dialog(this);
        payCompleteDialog     = new Dialog(this);
        pinDialog       = new Dialog(this);
        nctoData        = new JSONArray();
        helper           = new NctoDbAdapter(this);
        nctoPayeePayroll = new JSONArray();
        nctoPaidPayee = new JSONArray();
        nctoInfoDate = new JSONObject();


        // Camera, location and storage are each requested separately but with the same request
        // code, so onRequestPermissionsResult sees them all as one kind of answer.
        if(!checkPermission()) {
            requestPermission();
        }

        if(!checkPermissionLocation()) {
            requestPermission2();
        }

        if(!checkPermission3()) {
            requestPermission4();
        }


        // Private preference file shared by the whole screen: the user profile, location,
        // nctoInfo, printer feed and terminal ID all live here.
        appDb = getSharedPreferences("garvavio_otc_settings",MODE_PRIVATE);
        gpsData = new JSONObject();


        isPrinter = appDb.getBoolean(getResources().getString(R.string.key_isPrinter), true);
        // The text 0 is the not-stored marker for the string preferences read in this class, so a
        // stored value of exactly 0 is read as missing.
        String userData = appDb.getString(getResources().getString(R.string.key_userData), "0");
        String savedGps = appDb.getString(getResources().getString(R.string.key_gpsLocation), "0");

        // Set unconditionally, so the pay button takes the camera-photo branch and completePay
        // runs after the photo returns.
        isNCTOPicture =true;
        try {
            // With no user data stored, profileData and terminalID both stay null, and string
            // building later turns that terminalID into the text null.
            if (!userData.equals("0")) {
                profileData = new JSONObject(userData);
                terminalID = appDb.getString("terminalID","0");
                // A stored terminalID preference wins; the profile's msisdn stands in only when
                // that preference is absent.
                if(terminalID.equals("0")){
                    terminalID = profileData.getString("msisdn");
                }
            }
            if (!savedGps.equals("0")) {
                gpsData = new JSONObject(savedGps);
            }

        }catch(Exception e){
            // A malformed profile or location JSON is only printed here; the fields keep whatever
            // was set before the failure.
            e.printStackTrace();
        }


        // The util instance used to fetch the password items; the tasks and completePay create
        // their own.
        services    = new util();
        View actionView = getLayoutInflater().inflate(R.layout.notification_dialog,null);
        notifyText = (TextView)actionView.findViewById(R.id.txtNotify);
        notifyImg = (ImageView)actionView.findViewById(R.id.imgNotify);
        // Built once with a custom view, so notifyText and notifyImg can be rewritten before each
        // show without rebuilding the dialog.
        alert = new AlertDialog.Builder(this)
                .setView(actionView)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        actionCmd();
                    }
                })
                .create();

        // The PIN dialog can be left only through OK or through its close button, which restarts
        // the activity.
        pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pinDialog.setContentView(R.layout.dialog_pin);
        pinDialog.setCanceledOnTouchOutside(false);
        pinDialog.setCancelable(false);
        pinNameText = (TextView) pinDialog.findViewById(R.id.cardNamePin);
        pinCardAmount= (TextView) pinDialog.findViewById(R.id.pinAmount);
        pinText = (EditText)pinDialog.findViewById(R.id.pin);
        closePin = (ImageButton)pinDialog.findViewById(R.id.pinCloseLoader);
        closePin.setBackgroundDrawable(null);
        closePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 cancelProcess();
            }
        });


        // Reads a fix through GPSTracker, reverse-geocodes it, then saves it to preferences and
        // shows it, so the latitude checks in payment and sync pass afterwards.
        locationBtn = (ImageButton)findViewById(R.id.locationBtn);
        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    GPSTracker gps;
                    gps = new GPSTracker(HomeActivity.this);
                    if (gps.canGetLocation()) {
                        // Three-decimal pattern with no required integer digit: 12.34567 becomes
                        // 12.346, and 0.25 becomes .250.
                        DecimalFormat df2 = new DecimalFormat("#########.000");
                        String lat = String.valueOf(gps.latitude);
                        String lon = String.valueOf(gps.longitude);
                        // Geocoding gets the full-precision coordinates; only the stored and shown
                        // values are rounded.
                        String myLocation = ConvertPointToLocation(lat,lon);
                        gpsData.put("latitude",String.valueOf(df2.format(gps.latitude)) );
                        gpsData.put("longitude", String.valueOf(df2.format(gps.longitude)));
                        gpsData.put("address",myLocation);
                        // commit writes synchronously, so the saved location is on disk before the
                        // views update.
                        appDb.edit().putString(getResources().getString(R.string.key_gpsLocation), gpsData.toString()).commit();
                        HomeActivity.this.gpsLocation.setText("(" + gpsData.getString("latitude") + " , " + gpsData.getString("longitude") + ")");
                        HomeActivity.this.gpsAddress.setText(gpsData.getString("address"));
                        System.out.println("My location actvities: "+lon+ " "+lat+" Addr "+myLocation);
                    }
                    else{
                        System.out.println("Cannot get GPS Location");
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }

            }} );

        pinDialogOk  =(Button) pinDialog.findViewById(R.id.ok_btn);
        pinDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The typed PIN must equal, character for character, the text decrypted from
                    // the idCode field with acctKey as the key. A decrypt failure skips to the
                    // catch below.
                    String cardPin = decrypt(cardHolderEncryptedPin, cardHolderPin);
                    if (pinText.getText().toString().equals(cardPin)) {
                        // This path reads mandate as an object that wraps a mandate array, while
                        // the password grid parses mandate as array text. A payee stored in the
                        // other shape throws and ends in the catch.
                        JSONObject mandate = payee.getJSONObject("mandate").getJSONArray("mandate").getJSONObject(0);
                        imageBase64 = mandate.getString("picture");
                        // Splitting the data URI at base64, leaves the encoded image at index 1.
                        // Text without that marker has no index 1 and throws.
                        String[] pic = imageBase64.split("base64,");

                        if (mandate.has("fullname")) {
                            name.setText(mandate.getString("fullname"));
                        }

                          if (mandate.has("age")) {
                              age.setText(mandate.getString("age"));
                          }

                        if (mandate.has("mandateCode")) {
                            id.setText(mandate.getString("mandateCode"));
                        }


                        if (payee.has("amount_schedule")) {

                            JSONArray schedule = new JSONArray(payee.getString("amount_schedule"));
                            DecimalFormat df2 = new DecimalFormat("###,###,###.00");
                            String sch = "";
                            for (int i = 0; i < schedule.length(); i++) {
                                sch = sch + "\u20a6" + df2.format(Double.parseDouble(schedule.getJSONObject(i).getString("amount"))) + "(" + schedule.getJSONObject(i).getString("paymentScheduleCode") + ")";
                                if ((i + 1) != schedule.length()) {
                                    sch = sch + "\n";
                                }
                            }
                            tabSchedule.setText(sch);
                        }

                           if (payee.has("amount")) {
                               DecimalFormat df2 = new DecimalFormat("###,###,###.00");
                               payAmount.setText("\u20a6" + df2.format(payee.getDouble("amount")));
                           }


                        if (mandate.has("genderId")) {
                            gender.setText(mandate.getString("genderId").equals("1") ? "Male" : "Female");
                        }


                        byte[] decodedString = Base64.decode(pic[1], Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        // The image is scaled to 380 pixels wide, with the height taken from the
                        // aspect ratio: a 760 by 570 photo has a ratio of 1.333 and becomes 380 by
                        // 285. An undecodable image makes decodeByteArray return null, and the
                        // getWidth call then throws into the catch, with no placeholder picture.
                        float aspectRatio = (float) decodedByte.getWidth() /
                                (float) decodedByte.getHeight();
                        int ht = 380;
                        int wt = Math.round(ht / aspectRatio);

                        Bitmap PhotoSized= Bitmap.createScaledBitmap(decodedByte, ht, wt, false);

                        profilePic.setImageBitmap(PhotoSized);

                        // Paid status here depends only on whether the payee has a paid key,
                        // whatever its value; a paid payee gets no pay button.
                        if (payee.has("paid")) {
                            status.setVisibility(View.VISIBLE);
                            payButton.setVisibility(View.GONE);
                            status.setText("Paid");
                        } else {
                            status.setVisibility(View.GONE);
                            payButton.setVisibility(View.VISIBLE);

                        }

                        // A second mandate entry is shown as the alternate receiver and reveals
                        // the selector. Otherwise the selector is hidden and selectedGiver is
                        // reset, so an alternate choice left over from earlier can't be paid.
                        if (payee.getJSONObject("mandate").getJSONArray("mandate").length() > 1) {
                            mandate = payee.getJSONObject("mandate").getJSONArray("mandate").getJSONObject(1);
                            imageBase64 = mandate.getString("picture");
                            pic = imageBase64.split("base64,");

                            if (mandate.has("fullname")) {
                                nameOther.setText(mandate.getString("fullname"));
                            }


                            if (mandate.has("age")) {
                                ageOther.setText(mandate.getString("age"));

                            }

                            if (mandate.has("mandateCode")) {
                                idOther.setText(mandate.getString("mandateCode"));
                            }


                            if (mandate.has("genderId")) {
                                genderOther.setText(mandate.getString("genderId").equals("1") ? "Male" : "Female");
                            }


                            byte[] decodedString2 = Base64.decode(pic[1], Base64.DEFAULT);
                            Bitmap decodedByte2 = BitmapFactory.decodeByteArray(decodedString2, 0, decodedString2.length);
                            float aspectRatio2 = (float) decodedByte2.getWidth() /
                                    (float) decodedByte2.getHeight();
                            int ht2 = 380;
                            int wt2 = Math.round(ht2 / aspectRatio2);
                            Bitmap PhotoSized2= Bitmap.createScaledBitmap(decodedByte2, ht2, wt2, false);
                            profilePicOther.setImageBitmap(PhotoSized2);
                            giverRow.setVisibility(View.VISIBLE);
                            otherMandate.setVisibility(View.VISIBLE);
                        } else {
                            otherMandate.setVisibility(View.GONE);
                            giverRow.setVisibility(View.GONE);
                            selectedGiver = "caregiver";
                        }

                        // hide keeps the dialog, so it can be shown again without rebuilding it.
                        pinDialog.hide();

                        dialogProfile.show();


                    } else {
                        // A wrong PIN clears the field and leaves the PIN dialog up under the
                        // alert, so the user can retry.
                        pinText.setText("");
                        notifyText.setText("Pin Not correct, try again");
                        notifyImg.setImageResource(R.drawable.ic_warning);
                        processID = DONOTHING;
                        alert.show();

                    }

                } catch (Exception e) {
                    // Missing keys, bad Base64, an undecodable picture or a decrypt failure all
                    // end here with the same message.
                    e.printStackTrace();
                    notifyText.setText("Error Loading profile, report to Admin");
                    notifyImg.setImageResource(R.drawable.ic_warning);
                    processID = DONOTHING;
                    alert.show();
                }


            }
        });



        payCompleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        payCompleteDialog.setContentView(R.layout.pay_complete_dialog);
        payCompleteDialog.setCanceledOnTouchOutside(false);
        payCompleteDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
         payCompleteDialog.setCancelable(false);
        payCompleteTitle = (TextView) payCompleteDialog.findViewById(R.id.payCompleteTitle);
        closePayComplete  =(ImageButton) payCompleteDialog.findViewById(R.id.pay_complete_Loader);
        completeImageView = (ImageView)payCompleteDialog.findViewById(R.id.payCompleteView);
        closePayComplete.setBackgroundDrawable(null);
        // Closing the completion dialog restarts the activity, which clears the payee and
        // card-holder fields before the next payment.
        closePayComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payCompleteDialog.hide();
                cancelProcess();
            }
        });


        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.progressive_loader);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loaderTitle = (TextView)loadingDialog.findViewById(R.id.waitTitle);
        closeLoader  =(ImageButton) loadingDialog.findViewById(R.id.closeLoader);
        closeLoader.setBackgroundDrawable(null);
        // Closing the loader abandons the current step by restarting the activity.
        closeLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelProcess();
            }
        });



        payIdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        payIdDialog.setContentView(R.layout.dialog_pay_id);
        payIdDialog.setCanceledOnTouchOutside(false);
        payIdDialog.setCancelable(false);
        // Asks for the keyboard whenever the dialog gains focus, since the ID is typed.
        payIdDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        payID = (EditText) payIdDialog.findViewById(R.id.myID);
        payIdClose  =(ImageButton) payIdDialog.findViewById(R.id.pinClose);
        payIdClose.setBackgroundDrawable(null);
        // Closing clears the typed ID and restarts the activity.
        payIdClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payIdDialog.hide();
                payID.setText("");
                processID = DONOTHING;
                cancelProcess();
            }
        });


            payIdDialogOk  =(Button) payIdDialog.findViewById(R.id.ok_btn);
            payIdDialogOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{

                        // The typed text is looked up as it is. A result without houseHoldNo
                        // counts as not found, the same as null.
                        JSONObject beneficiary = helper.getBeneficiary(payID.getText().toString());
                        if(beneficiary!=null && beneficiary.has("houseHoldNo")) {
                            payee = beneficiary;
                            // idCode must have at least three colon-separated fields; fewer makes
                            // index 2 throw into the generic error below.
                            String[] mysplit = beneficiary.getString("idCode").split(":");
                            cardHolderEncryptedPin= mysplit[2];
                            payIdDialog.hide();
                            // Hides the keyboard opened for the ID field before the password popup
                            // covers the screen.
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(payID.getWindowToken(), 0);
                            // Here mandate is stored as JSON array text, and its first entry names
                            // the card holder.
                            JSONArray mandate = new JSONArray(payee.getString("mandate"));
                            cardHolderName = mandate.getJSONObject(0).getString("fullname");
                            cardHolderPin = payee.getString("acctKey");
                            disburseAmount = payee.getDouble("amount");
                            // The grid is rebuilt before the popup is shown, so its positions
                            // match petList.
                            loadPassword();
                            windowTitle.setText(cardHolderName+"'s Password");
                            passwordWindow.showAtLocation(popupPasswordView, Gravity.CENTER, 0, 0);

                        }else{
                            notifyText.setText("Payee not found for "+payID.getText().toString());
                            payID.setText("");
                            notifyImg.setImageResource(R.drawable.ic_warning);
                            processID = DONOTHING;
                            alert.show();
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                        notifyText.setText("Error retrieving payee record, try again");
                        notifyImg.setImageResource(R.drawable.ic_warning);
                        processID = DONOTHING;
                        alert.show();
                    }


                }
            });



        // nctoInfo is read now but applied further down, once the summary views have been found.
        String nctoInfo = appDb.getString("nctoInfo","0");
        appDb.getString("nctoPayeePayRoll","0");
        appDb.getString("nctoPaidPayee","0");
        dateFormat =  new SimpleDateFormat("dd/MM/yy");
        dateFormat2 =  new SimpleDateFormat("yyyy-MM-dd");







        // Summary views on the main layout. They are filled below from the store and nctoInfo, and
        // filled again after each payment, download or sync.
        syncDate=(TextView)findViewById(R.id.lSync);
        paidTotal=(TextView)findViewById(R.id.paidNo);
        unPaidTotal=(TextView)findViewById(R.id.unpaidNo);
        balance=(TextView)findViewById(R.id.balance);
        lastPayee = (TextView)findViewById(R.id.payId);
        lastPayDate =(TextView) findViewById(R.id.paydate);
        gpsLocation =(TextView)findViewById(R.id.gpsLocation);
        gpsAddress =(TextView)findViewById(R.id.gpsAddress);
        // Restores a saved fix so the location checks pass without tapping the button again. A
        // record missing longitude makes getString throw, and both views are left unset.
        if(gpsData.has("latitude")){
            try {
                gpsLocation.setText("(" + gpsData.getString("latitude") + " , " + gpsData.getString("longitude") + ")");
                gpsAddress.setText(gpsData.getString("address"));
            }catch(Exception e){

            }
        }




        dialogProfile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogProfile.setCancelable(false);
        dialogProfile.setContentView(R.layout.profile_confirmation);
        dialogProfile.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        caregiversSegment = (SegmentedGroup) dialogProfile.findViewById(R.id.segmentedGiver);
        caregiversSegment.check(R.id.segmentedGiver);
        // Maps the checked button's label to selectedGiver; any other label leaves the current
        // value.
        caregiversSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = (RadioButton)group.findViewById(checkedId);
                if(button.isChecked() ) {

                    if(button.getText().equals("Care-Giver")){
                        selectedGiver ="caregiver";
                    }else if(button.getText().equals("Alternate")){
                        selectedGiver ="alternate";
                    }

                }


            }});


        // These views live inside dialogProfile, so they can be found only after its
        // setContentView above.
        giverRow =(TableRow) dialogProfile.findViewById(R.id.paymentSelector);
        otherMandate =(LinearLayout)dialogProfile.findViewById(R.id.otherMandate);
        name=(TextView) dialogProfile.findViewById(R.id.tabName);
        nameOther=(TextView) dialogProfile.findViewById(R.id.tabNameOther);
        gender=(TextView) dialogProfile.findViewById(R.id.tabGender);
        genderOther=(TextView) dialogProfile.findViewById(R.id.tabGenderOther);
        id=(TextView) dialogProfile.findViewById(R.id.tabId);
        idOther=(TextView) dialogProfile.findViewById(R.id.tabIdOther);
        payAmount = (TextView) dialogProfile.findViewById(R.id.tabAmount);
        age=(TextView) dialogProfile.findViewById(R.id.tabAge);
        ageOther=(TextView) dialogProfile.findViewById(R.id.tabAgeOther);
        status=(TextView) dialogProfile.findViewById(R.id.tabStatus);
        cancel =(ImageButton)dialogProfile.findViewById(R.id.userProfileClose);
        tabSchedule = (TextView)dialogProfile.findViewById(R.id.tabSchedule);
        profilePic = (ImageView) dialogProfile.findViewById(R.id.profileImg);
        profilePicOther = (ImageView) dialogProfile.findViewById(R.id.profileImgOther);
        payButton = (Button) dialogProfile.findViewById(R.id.pay_btn);



        // Starts a payment. It needs a saved location and the camera permission, then captures a
        // photo whose result goes through onCaptureImageResult to completePay.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so a second tap can't start another payment; each failure path
                // below turns it back on.
                payButton.setEnabled(false);
                loaderTitle.setText("Making Payment...");
                loadingDialog.show();

                if(!gpsData.has("latitude")){
                    notifyText.setText("Please get your geographic location by clicking on the button at the top right corner.");
                    notifyImg.setImageResource(R.drawable.ic_warning);
                    processID = DONOTHING;
                    loadingDialog.hide();
                    payButton.setEnabled(true);
                     alert.show();

                }else {
                    try {
                        if (checkPermission()) {
                            if (isNCTOPicture) {
                                // The photo file is named after the household number, so a repeat
                                // payment for the same household reuses the same path.
                                File imFile =createImageFile(payee.getString("houseHoldNo"));
                                mOutputFilePath = imFile.getAbsolutePath();
                                System.out.println("file :"+mOutputFilePath);
                                // The authority must match the provider declared in the app
                                // manifest, or getUriForFile throws into the catch below.
                                Uri imageUri = FileProvider.getUriForFile(HomeActivity.this,
                                        "com.garvavio.fetswalletmobile.provider", imFile);
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                startActivityForResult(intent, TAKE_PHOTO_CODE);

                            } else {
                                completePay();

                            }
                        } else {
                            // Without camera permission the payment is abandoned and the profile
                            // is closed.
                            notifyText.setText("Permission not granted, camera not available. Payment cancel");
                            notifyImg.setImageResource(R.drawable.ic_warning);
                            processID = DONOTHING;
                            payButton.setEnabled(true);
                            loadingDialog.hide();
                            dialogProfile.hide();
                            alert.show();
                        }

                    } catch (Exception e) {
                        payButton.setEnabled(true);
                        notifyText.setText("Error occurred, please report to support");
                        notifyImg.setImageResource(R.drawable.ic_warning);
                        processID = DONOTHING;
                        loadingDialog.hide();
                        alert.show();
                        e.printStackTrace();
                    }
                }


            }
        });



        loadPayeeBtn = (Button)findViewById(R.id.loadPay);
        sycnPaidBtn = (Button)findViewById(R.id.syncPaid);
        payIDBtn = (Button)findViewById(R.id.payWithId);
        scanPayBtn =(Button)findViewById(R.id.payWithScan);



        // Pushes paid records: the store builds the batch from the saved location, the profile's
        // msisdn and terminalID, and processSync sends it.
        sycnPaidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                loaderTitle.setText("Synchronizing records...");
                loadingDialog.show();
                try {
                    JSONArray paidRecord = helper.readyPushTransactions(gpsData.getString("latitude"), gpsData.getString("longitude"),profileData.getString("msisdn"),terminalID, 1);
                    if (paidRecord.length() == 0) {
                        notifyText.setText("No record to synchronize");
                        notifyImg.setImageResource(R.drawable.ic_warning);
                        processID = DONOTHING;
                        loadingDialog.hide();
                        alert.show();
                    } else {
                        new processSync(paidRecord).execute();

                    }
                }catch(Exception e){
                // Every exception in this block lands here. A missing latitude or longitude is one
                // cause, since getString throws for an absent key, hence the location prompt.
                e.printStackTrace();
                notifyText.setText("Please get your geographic location by clicking on the button at the top right corner.");
                notifyImg.setImageResource(R.drawable.ic_warning);
                processID = DONOTHING;
                loadingDialog.hide();
                alert.show();
            }

            }
        });

        // Scanning is refused when nothing has been downloaded, or when the paid count has reached
        // the beneficiary count.
        scanPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              final int benCount = helper.getBenCount();
              final int paidCount =  helper.getTotalPaid();

                if (benCount == 0) {
                    notifyText.setText("No available Payee, Please download payee records");
                    notifyImg.setImageResource(R.drawable.ic_warning);
                    processID = DONOTHING;
                    alert.show();
                } else if (paidCount==benCount) {
                    notifyText.setText("No available Payee, beneficiary list completed");
                    notifyImg.setImageResource(R.drawable.ic_warning);
                    processID = DONOTHING;
                    alert.show();
                } else {

                    if(checkPermission()) {
                        // QR-only scan in the portrait capture activity. The text it reads comes
                        // back through onActivityResult and is looked up like a typed ID.
                        IntentIntegrator integrator = new IntentIntegrator(HomeActivity.this);
                        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                        integrator.setPrompt("Scan QR Code");
                        integrator.setBeepEnabled(true);
                        integrator.setOrientationLocked(false);
                        integrator.setCaptureActivity(CaptureActivityPortrait.class);
                        integrator.initiateScan();
                    }else{
                        notifyText.setText("Permission not granted, camera not available");
                        notifyImg.setImageResource(R.drawable.ic_warning);
                        processID = DONOTHING;
                        alert.show();
                    }
                }


            }
        });



        // Same availability checks as scanning, then the typed-ID dialog opens with a cleared
        // field.
        payIDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appDb.getString("nctoPayeePayRoll","0");
                appDb.getString("nctoPaidPayee","0");
                int benCount = helper.getBenCount();
                int paidCount =  helper.getTotalPaid();

                if (benCount == 0) {
                    notifyText.setText("No available Payee, Please download payee records");
                    notifyImg.setImageResource(R.drawable.ic_warning);
                    processID = DONOTHING;
                    alert.show();
                } else if (paidCount==benCount) {
                    notifyText.setText("No available Payee, beneficiary list completed");
                    notifyImg.setImageResource(R.drawable.ic_warning);
                    processID = DONOTHING;
                    alert.show();
                } else {


                    payID.setText("");
                    payIdDialog.show();
                }


            }
        });

        // Starts the download chain: the link task asks the server for the payroll link, and the
        // raw-data task it launches downloads and stores the records.
        loadPayeeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                  loaderTitle.setText("Validating previous downloads");
                  loadingDialog.show();
                  appDb.getString("nctoPayeePayRoll","0");
                  appDb.getString("nctoPaidPayee","0");
                new processNewPayeeDataLink("terminal_no="+terminalID).execute();


            }
        });



        // Only cancels the profile dialog; unlike the other close buttons, it keeps the activity
        // and its payee state.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogProfile.cancel();
            }
        });



        // The unpaid count and the balance are differences of store totals: 120 beneficiaries with
        // 45 paid show 75 unpaid, and sums of 600000 and 225000 show a balance of 375,000.00.
        try {

            int benCount = helper.getBenCount();
            int paidCount =  helper.getTotalPaid();
            double  benSum = helper.getBenSum();
            double paidSum = helper.getPaidSum();
            paidTotal.setText(paidCount+"");
            unPaidTotal.setText((benCount-paidCount)+"");
            // The pattern has no required integer digit, so a zero balance shows as .00 and 0.5 as
            // .50 after the prefix.
            DecimalFormat df2 = new DecimalFormat("###,###,###.00");
            balance.setText("\u20a6"+df2.format(benSum-paidSum));
            // A missing nctoInfo, or any missing key inside it, shows Nil.
            if(!nctoInfo.equals("0")){
                nctoInfoDate = new JSONObject(nctoInfo);

                if(nctoInfoDate.has("syncDate")){
                    syncDate.setText(nctoInfoDate.getString("syncDate"));
                }else{
                    syncDate.setText("Nil");
                }

                if(nctoInfoDate.has("lastPayee")){
                    lastPayee.setText(nctoInfoDate.getString("lastPayee"));
                }else{
                    lastPayee.setText("Nil");
                }

                if(nctoInfoDate.has("lastPayDate")){
                    lastPayDate.setText(nctoInfoDate.getString("lastPayDate"));
                }else{
                    lastPayDate.setText("Nil");
                }


            }else{
                syncDate.setText("Nil");
                lastPayee.setText("Nil");
                lastPayDate.setText("Nil");
            }

        }catch (Exception e){
            e.printStackTrace();
        }



        // Full-screen popup holding the password grid. The ID and QR lookups show it after
        // loadPassword has filled the grid.
        LayoutInflater layoutInflater
                = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        popupPasswordView = layoutInflater.inflate(R.layout.animalauth_window, null);
        passwordWindow = new PopupWindow(
                popupPasswordView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes input focus from the activity while it is showing.
        passwordWindow.setFocusable(true);


        petList = new Vector<PetAuthItem>();
        gvPassword = (GridView)popupPasswordView.findViewById(R.id.grid_animals);
        windowTitle = (TextView)popupPasswordView.findViewById(R.id.windowTitle);
        windowTitle.setText("Select Password");
        closePasswordWindow = (ImageButton)popupPasswordView.findViewById(R.id.windowClose);
        closePasswordWindow.setBackgroundDrawable(null);
        closePasswordWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // A tap dismisses the popup before checking, so a wrong choice needs a fresh lookup to try
        // again.
        gvPassword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> gridView, View view, int position, long Id) {
                PetAuthItem rowItem = petList.get(position);
                passwordWindow.dismiss();
                selectedPet = rowItem;

                try {

                    // The tapped item's name must equal acctKey ignoring case; for example, ABC
                    // matches abc.
                    if (!selectedPet.getName().equalsIgnoreCase(cardHolderPin)) {
                        pinText.setText("");
                        notifyText.setText("Password Not correct!, next failed attempt will block your account");
                        notifyImg.setImageResource(R.drawable.ic_warning);
                        processID = DONOTHING;
                        alert.show();

                    } else {

                        // Fills the profile the same way the PIN path does, but here a picture
                        // that fails to decode falls back to the noimage drawable instead of
                        // aborting.
                        JSONArray mandate = new JSONArray(payee.getString("mandate"));
                        JSONObject mydata = mandate.getJSONObject(0);
                        imageBase64 = mydata.getString("picture");
                        String[] pic = imageBase64.split("base64,");
                        if (mydata.has("fullname")) {
                            name.setText(mydata.getString("fullname"));
                        }
                        if (mydata.has("age")) {
                            age.setText(mydata.getString("age"));
                        }
                        if (mydata.has("mandateCode")) {
                            id.setText(mydata.getString("mandateCode"));
                        }
                        if (payee.has("amount_schedule")) {
                            JSONArray schedule = new JSONArray(payee.getString("amount_schedule"));
                            DecimalFormat df2 = new DecimalFormat("###,###,###.00");
                            String sch = "";
                            for (int i = 0; i < schedule.length(); i++) {
                                sch = sch + "\u20a6" + df2.format(Double.parseDouble(schedule.getJSONObject(i).getString("amount"))) + "(" + schedule.getJSONObject(i).getString("paymentScheduleCode") + ")";
                                if ((i + 1) != schedule.length()) {
                                    sch = sch + "\n";
                                }
                            }
                            tabSchedule.setText(sch);
                        }
                        if (payee.has("amount")) {
                            DecimalFormat df2 = new DecimalFormat("###,###,###.00");
                            payAmount.setText("\u20a6" + df2.format(payee.getDouble("amount")));
                        }
                        if (mydata.has("genderId")) {
                            gender.setText(mydata.getString("genderId").equals("1") ? "Male" : "Female");
                        }


                                    try {
                                        byte[] decodedString = Base64.decode(pic[1], Base64.DEFAULT);
                                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                        // Width 380, with the height taken from the aspect ratio:
                                        // a 600 by 800 portrait has a ratio of 0.75 and becomes
                                        // 380 by 507.
                                        float aspectRatio = decodedByte.getWidth() /
                                                (float) decodedByte.getHeight();
                                        int width = 380;
                                        int height = Math.round(width / aspectRatio);

                                        Bitmap Imgbmp = Bitmap.createScaledBitmap(decodedByte, width, height, false);
                                        profilePic.setImageBitmap(Imgbmp);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Bitmap bm = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.noimage);
                                       profilePic.setImageBitmap(bm);
                                    }
                                    // Paid status here uses paid_amount above zero. A payee
                                    // without that key throws into the outer catch, and the
                                    // profile isn't shown.
                                    if (payee.getDouble("paid_amount") > 0) {
                                        status.setVisibility(View.VISIBLE);
                                        payButton.setVisibility(View.GONE);
                                        status.setText("Paid");
                                    } else {
                                        status.setVisibility(View.GONE);
                                        payButton.setVisibility(View.VISIBLE);
                                    }

                        // Same two-receiver handling as the PIN path: a second entry fills the
                        // alternate side, and with a single entry selectedGiver is reset.
                        if (mandate.length() > 1) {
                            JSONObject mydata2 = mandate.getJSONObject(1);
                            imageBase64 = mydata2.getString("picture");
                            pic = imageBase64.split("base64,");
                            if (mydata2.has("fullname")) {
                                nameOther.setText(mydata2.getString("fullname"));

                            }
                            if (mydata2.has("age")) {
                                ageOther.setText(mydata2.getString("age"));

                            }
                            if (mydata2.has("mandateCode")) {
                                idOther.setText(mydata2.getString("mandateCode"));
                            }
                            if (mydata2.has("genderId")) {
                                genderOther.setText(mydata2.getString("genderId").equals("1") ? "Male" : "Female");
                            }


                                        try {
                                            byte[] decodedString2 = Base64.decode(pic[1], Base64.DEFAULT);
                                            Bitmap decodedByte2 = BitmapFactory.decodeByteArray(decodedString2, 0, decodedString2.length);
                                            float aspectRatio2 = decodedByte2.getWidth() /
                                                    (float) decodedByte2.getHeight();
                                            int width2 = 380;
                                            int height2 = Math.round(width2 / aspectRatio2);
                                            Bitmap Imgbmp2 = Bitmap.createScaledBitmap(decodedByte2, width2, height2, false);
                                            profilePicOther.setImageBitmap(Imgbmp2);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Bitmap bm2 = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.noimage);
                                            profilePicOther.setImageBitmap(bm2);
                                        }

                            giverRow.setVisibility(View.VISIBLE);
                            otherMandate.setVisibility(View.VISIBLE);
                        } else {
                            otherMandate.setVisibility(View.GONE);
                            giverRow.setVisibility(View.GONE);
                            selectedGiver = "caregiver";
                        }


                        dialogProfile.show();

                    }
                }catch(Exception e){
                    // JSON errors, such as a missing mandate or paid_amount, end here; picture
                    // errors were already handled above.
                    e.printStackTrace();
                    notifyText.setText("Error Loading profile, report to Admin");
                    notifyImg.setImageResource(R.drawable.ic_warning);
                    processID = DONOTHING;
                    alert.show();

                }

            }
        });








    }


    public void actionCmd_cancel(){
        alert.dismiss();

        }

    /**
     * OK on the shared alert only dismisses it; the flow state stays as the caller left it.
     */
    public void actionCmd(){
        alert.dismiss();

    }


    /**
     * Restarting through the activity's own intent is how this screen resets: all fields, dialogs
     * and the selected payee return to their onCreate values.
     */
    public void cancelProcess(){
        finish();
        startActivity(getIntent());
    }


    /**
     * The key bytes are acctKey in UTF-16, which Java writes as a two-byte byte-order mark plus
     * two bytes per basic character. AES therefore accepts only keys of 7, 11 or 15 such
     * characters (16, 24 or 32 bytes); other lengths fail when the cipher is initialised.
     */
    public Key generateKey(String myPin1)throws Exception{
        byte[] pinBytes;
        pinBytes= myPin1.getBytes("UTF-16");
        Key key= new SecretKeySpec(pinBytes, ALGO);
        return key;
    }

    /**
     * Decodes ePin from Base64, runs it through the AES cipher keyed from myPin, and turns the
     * doFinal bytes into a String with the platform default charset. Bad Base64, a bad key size or
     * bad padding surfaces as an exception in the PIN handler.
     */
    public String decrypt(String ePin,String myPin) throws Exception{
        Key key = generateKey(myPin);
        Cipher cipher;
        cipher=Cipher.getInstance(ALGO);
        Cipher.getInstance("AES/ECB/PKCS5Padding", "BC");
        cipher.init(Cipher.DECRYPT_MODE, key);
        String pinBytess =ePin;
        byte[] decordedValue= Base64.decode(pinBytess,Base64.DEFAULT);
        cipher.update(decordedValue);
        byte[] decryptedData=cipher.doFinal();
        String decryptedValue=new String(decryptedData);
        return decryptedValue;
    }




    /**
     * Routes activity results: the two photo codes are checked first, and anything else goes to
     * the QR scanner's parser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Parsed up front. The integrator returns null for request codes that aren't its own, so
        // the final branch ignores unrelated results.
        IntentResult barcode = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && requestCode == Test_PHOTO_CODE){
            payCompleteTitle.setText("Payment completed successfully!");
            payCompleteDialog.show();

        }else  if(resultCode == RESULT_OK && requestCode == TAKE_PHOTO_CODE){

            try {
                onCaptureImageResult();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(resultCode != RESULT_OK && requestCode == TAKE_PHOTO_CODE){

            // A cancelled or failed photo stops the payment and lets the user tap pay again; the
            // profile stays open.
            loadingDialog.hide();
            payButton.setEnabled(true);

        }else {
            if (barcode != null) {
                // Null contents means the scan was cancelled, and nothing is shown.
                if (barcode.getContents() == null) {
                    return;
                } else {
                    String info = barcode.getContents();
                    try{
                        // Same lookup and card-holder setup as the typed-ID dialog, with the
                        // scanned text as the payee ID.
                        JSONObject beneficiary = helper.getBeneficiary(info);
                        if(beneficiary!=null && beneficiary.has("houseHoldNo")) {
                            payee = beneficiary;
                            String[] mysplit = beneficiary.getString("idCode").split(":");
                            cardHolderEncryptedPin = mysplit[2];

                            JSONArray mandate = new JSONArray(payee.getString("mandate"));
                            cardHolderName = mandate.getJSONObject(0).getString("fullname");
                            cardHolderPin = payee.getString("acctKey");
                            disburseAmount = payee.getDouble("amount");
                            payIdDialog.hide();
                            loadPassword();
                            windowTitle.setText(cardHolderName+"'s Password");
                            passwordWindow.showAtLocation(popupPasswordView, Gravity.CENTER, 0, 0);

                        }else{
                            notifyText.setText("Payee not found for "+payID.getText().toString());
                            payID.setText("");
                            notifyImg.setImageResource(R.drawable.ic_warning);
                            processID = DONOTHING;
                            alert.show();
                        }

                    }catch(Exception e){
                        // Any JSON or split error, including an idCode with fewer than three
                        // fields, shows Invalid Payee.
                        notifyText.setText("Invalid Payee.");
                        notifyImg.setImageResource(R.drawable.ic_warning);
                        processID = DONOTHING;
                        alert.show();
                                                }

                }
            }

        }
    }
    /**
     * Rebuilds the password grid from util's item list, where each item needs name, id and image.
     * A missing key stops the loop with petList partly filled and the grid adapter unchanged.
     */
    public void loadPassword() {
        JSONArray authArray = services.AnimalAuthentication();
        try {
            petList = new Vector<PetAuthItem>();
            System.out.println(authArray.toString() + authArray.length());
            PetAuthItem petItem;
            for (int i = 0; i < authArray.length(); i++) {
                JSONObject authObj = authArray.getJSONObject(i);
                petItem = new PetAuthItem();
                // The name is what a grid tap compares with acctKey.
                petItem.setName(authObj.getString("name"));
                petItem.setId(authObj.getInt("id"));
                petItem.setImage(authObj.getString("image"));


                petList.add(petItem);

            }

            // An empty list leaves the previous adapter on the grid.
            if (petList.size() > 0) {
                authenticatorAdapter = new AnimalAdapter(this, petList);

                gvPassword.setAdapter(authenticatorAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Shared by every permission request here, so results can't be told apart by their code.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    boolean permission = false;

    /**
     * Camera permission gates both QR scanning and the payment photo.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private boolean checkPermission3() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            System.out.println("Permission not granted");
            return false;
        }
    }

    private boolean checkPermissionLocation() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            System.out.println("Permission not granted");
            return false;
        }
    }

    private boolean checkPermissionLocation2() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            System.out.println("Permission not granted");
            return false;
        }
    }

    private void requestPermission() {
        permission = true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Fine and coarse location go out as two separate requests with the same code.
     */
    private void requestPermission2() {
       System.out.println("grant all permission");
        permission = true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    private void requestPermission3() {
        permission = true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

    }

    private void requestPermission4() {
        permission = true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode){
            case PERMISSION_REQUEST_CODE:
                // Each request asks for one permission, so the first grant result is the whole
                // answer.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Permission Granted", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getApplicationContext(),"Permission Denied", Toast.LENGTH_SHORT).show();
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        // On Android M and later, any denial re-checks only the camera. If the
                        // camera is still missing, a dialog offers to ask again; a denied location
                        // or storage request just shows the toast.
                        if(ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                            showMessageOKCancel("You need to allow access permissions",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermission();
                                            }
                                        }
                                    });
                        }
                    }
                }
                break;
        }
    }

    /**
     * Plain confirmation dialog; Cancel has no listener and simply closes it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(HomeActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    /**
     * Reverse-geocodes one point into a single line of text. An empty result, or an IOException
     * from the geocoder, returns an empty string.
     */
    public String ConvertPointToLocation(String latitude, String longitude) {
        String address = "";
        Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
        try {

            // The string coordinates are parsed as Float before being passed to the geocoder call,
            // which takes doubles.
            List<Address> addresses =geocoder.getFromLocation(Float.parseFloat(latitude),Float.parseFloat(longitude), 1);
            System.out.println("addr size: "+addresses.size());
            if (addresses.size() > 0) {
                Address fetchedAddress = addresses.get(0);
                address = "";
                // getMaxAddressLineIndex is -1 when there are no address lines, so the loop is
                // skipped. Two lines A and B give A B with a trailing space after each.
                for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                    address = address + addresses.get(0).getAddressLine(i) + " ";
                }
                // The comma is added only when text already exists. With address lines the result
                // reads lines, sub-locality, locality, country; with none it starts at the
                // sub-locality without a leading comma.
                address = address + (address.length() > 0? ", "+fetchedAddress.getSubLocality()  : fetchedAddress.getSubLocality());
                address = address + (address.length() > 0? ", "+fetchedAddress.getLocality()  : fetchedAddress.getLocality());
                address = address + ", "+ fetchedAddress.getCountryName();


            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }


   /**
    * Path inside the app's own external pictures folder, under NCTO. Only the last folder level is
    * created, and the file itself is left for the camera to write.
    */
   public File createImageFile(String fName) {

       File directory = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "NCTO/");
        if (!directory.exists()) {
           directory.mkdir();
        }
        File f = new File(directory, fName+".jpg");
       return f;

    }

    /**
     * Copies the photo into the shared public pictures folder under NCTO, keeping the file name,
     * so repeat payments for one household overwrite the earlier copy.
     */
    public File copyImageFile(File source)throws IOException{
        String fName = source.getName();
        File destination = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        File directory = new File(destination, "NCTO/");
        if (!directory.exists()) {
            directory.mkdir();
        }
        File f = new File(directory, fName);
        // createNewFile returns false for an existing file; the copy then truncates and rewrites
        // it.
        f.createNewFile();
        copy(source, f);
        return f;

   }

    /**
     * Streams the file in 1024-byte chunks until read reports the end of the file.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Runs after the camera returns OK. It copies the photo to public storage, asks the media
     * scanner to index it and then records the payment; a copy failure cancels the payment and
     * re-enables pay.
     */
    private void onCaptureImageResult() {
        if (mOutputFilePath != null) {

            File imgFile = new  File(mOutputFilePath);

                try {
                File clonedFile =   copyImageFile(imgFile);
                galleryAddPic(Uri.fromFile(clonedFile));
                completePay();


                } catch (IOException e) {
                    e.printStackTrace();
                    notifyText.setText("Payment Failed, please try again");
                    notifyImg.setImageResource(R.drawable.ic_warning);
                    processID = DONOTHING;
                    loadingDialog.hide();
                    payButton.setEnabled(true);
                    alert.show();
                }



        }
    }

    /**
     * Broadcasts a media-scan request so the copied photo shows up in gallery apps.
     */
    private void galleryAddPic(Uri contentUri) {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }


    /**
     * Records the payment for the current payee, then refreshes the counters, saves nctoInfo and
     * the receipt feed, starts PrinterService and shows the completion dialog. It relies on payee,
     * cardHolderName, disburseAmount and selectedGiver having been set by the lookup and profile
     * steps.
     */
    public void completePay(){

        try {

            JSONObject obj = new JSONObject();
            // ref holds the short-format payment date, which is stored as paymentDate and shown as
            // the last pay date; the receipt number goes under the ref key.
            String ref = dateFormat.format(new Date());

            util service = new util();
            String receiptStr  = service.getReceiptNumber(terminalID,appDb);

            obj.put("ref",receiptStr);
            obj.put("paidto",selectedGiver);
            obj.put("amount",disburseAmount);
            obj.put("paymentDate",ref);

            // The update is keyed by houseHoldNo. A positive return counts as success, and
            // anything else shows the failure alert.
            if(helper.updateName(payee.getString("houseHoldNo"),obj)>0){

                int benCount = helper.getBenCount();
                int paidCount =  helper.getTotalPaid();
                double  benSum = helper.getBenSum();
                double paidSum = helper.getPaidSum();

                // Only the in-memory record changes here; it reaches preferences in the commit
                // further down.
                nctoInfoDate.put("lastPayee",cardHolderName);
                nctoInfoDate.put("lastPayDate",ref);
                loadingDialog.hide();
                payButton.setEnabled(true);
                dialogProfile.hide();

                        // Receipt feed with the customer, amount, household number, receipt number
                        // and a long-format timestamp.
                        printerObj = new JSONObject();
                        printerObj.put("customerName",cardHolderName);
                        printerObj.put("amount",disburseAmount);
                        printerObj.put("name","Disbursement");
                        printerObj.put("product","NCTO");
                        printerObj.put("customerNumber",payee.getString("houseHoldNo"));
                        printerObj.put("date",sdfDate.format(new Date()));
                        printerObj.put("receiptNo",receiptStr);



                    if (nctoInfoDate.has("syncDate")) {
                        syncDate.setText(nctoInfoDate.getString("syncDate"));
                    } else {
                        syncDate.setText("Nil");
                    }

                    paidTotal.setText(paidCount + "");
                    unPaidTotal.setText((benCount - paidCount) + "");
                    DecimalFormat df2 = new DecimalFormat("###,###,###.00");
                    balance.setText("\u20a6" + df2.format(benSum - paidSum));

                    if (nctoInfoDate.has("lastPayee")) {
                        lastPayee.setText(nctoInfoDate.getString("lastPayee"));
                    } else {
                        lastPayee.setText("Nil");
                    }

                    if (nctoInfoDate.has("lastPayDate")) {
                        lastPayDate.setText(nctoInfoDate.getString("lastPayDate"));
                    } else {
                        lastPayDate.setText("Nil");
                    }

                    // Both commits finish before PrinterService is started.
                    appDb.edit().putString("nctoInfo", nctoInfoDate.toString()).commit();
                    appDb.edit().putString(getResources().getString(R.string.key_currPrinterFeed), printerObj.toString()).commit();
                    this.startService(new Intent(getBaseContext(), PrinterService.class));
                    payCompleteTitle.setText("Payment completed successfully!");
                    payCompleteDialog.show();



            }else{
                notifyText.setText("Payment Failed, please try again");
                notifyImg.setImageResource(R.drawable.ic_warning);
                processID = DONOTHING;
                loadingDialog.hide();
                alert.show();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }


               /**
                * First step of the payroll download: it asks the server for a link and, on code 0,
                * schedules processNewPayeeRawData with that link three seconds later.
                */
               private class processNewPayeeDataLink extends AsyncTask <Void,Void,Boolean> {
                String parameters;
                String msessage;
                int totalBen = 0;
                int totalPaid = 0;
                double sumBenAmount = 0;
                double sumPaidAmount = 0;

                processNewPayeeDataLink(String parameters) {
                    this.parameters = parameters;
                }

                @Override
                protected void onPreExecute() {
                    loaderTitle.setText("Downloading new payroll...");
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    util services = new util();
                    String parameters = this.parameters;
                    JSONObject result;
                    // Calls pullCardSchedule with terminal_no; a result without ResponseCode is
                    // treated as no connection.
                    result = services.serviceConnectGetTMS("pullCardSchedule", parameters);

                    try {

                            System.out.println(result.toString());

                            if (result.has("ResponseCode")) {

                                // Code 0 with a Message means the Message text is the download
                                // link.
                                if(result.has("Message") && (result.getInt("ResponseCode")==0)) {

                                    final String link = result.getString("Message");
                                   // The handler runs on the main looper because an AsyncTask has
                                   // to be started from the main thread; this background thread
                                   // only posts it.
                                   new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            new processNewPayeeRawData(link).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }
                                   }, 3000);
                                    // Returning true makes onPostExecute do nothing, so the
                                    // loading dialog stays up for the raw-data task to update and
                                    // hide.
                                    return true;

                                }else{
                                    // A non-zero code shows the server's Message, or No record
                                    // found when there is none.
                                    if(result.has("Message")) {
                                        msessage = result.getString("Message");
                                    }else{
                                        msessage = "No record found";
                                    }
                                    return false;
                                }

                            } else {
                                msessage = "Failed to connect to host, try again later";
                                return false;
                            }

                    } catch (Exception e) {
                        e.printStackTrace();
                        msessage = "Error! try again later";
                        return false;
                    }
                    }



                @Override
                protected void onPostExecute(Boolean aVoid) {

                    if(!aVoid){
                        loadingDialog.hide();
                        notifyText.setText(msessage);
                        notifyImg.setImageResource(R.drawable.ic_warning);
                        alert.show();
                    }
                }

            }

               /**
                * Variant of the download that expects the records inline under list in the
                * pullCardSchedule reply. Each record's acct object is dated and inserted, then the
                * schedule is locked.
                */
               private class processNewPayeeData extends AsyncTask <Void,Void,Boolean> {
                String parameters;
                String msessage;
                int totalBen = 0;
                int totalPaid = 0;
                double sumBenAmount = 0;
                double sumPaidAmount = 0;

                processNewPayeeData(String parameters) {
                    this.parameters = parameters;
                }

                @Override
                protected void onPreExecute() {
                    loaderTitle.setText("Downloading new payroll...");
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    util services = new util();
                   String parameters = this.parameters;
                   JSONObject result;
                    result = services.serviceConnectGetTMS("pullCardSchedule", parameters);

                    try {
                           // A null reply means no connection; a reply without list means there is
                           // nothing to download.
                           if (result != null) {
                              if (result.has("list")) {
                                JSONArray listData = result.getJSONArray("list");
                                  if (listData.length() > 0) {
                                  for (int i = 0; i < listData.length(); i++) {
                                     // Each list entry must carry an acct object. A missing one
                                     // throws and aborts with the generic error after the earlier
                                     // entries have already been inserted.
                                     JSONObject rec = listData.getJSONObject(i);
                                   JSONObject acct = rec.getJSONObject("acct");
                                  acct.put("date",dateFormat2.format(new Date()));
                                  System.out.println(acct.toString());
                                   helper.insertTransactionRecord(acct);
                                   }

                                  // The lock task is started on the main thread, as AsyncTask
                                  // requires, while this thread goes on to the totals.
                                  HomeActivity.this.runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                               new lockDownloads().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                  }
                                  });

                                   totalBen = helper.getBenCount();
                                   totalPaid = helper.getTotalPaid();
                                   sumBenAmount = helper.getBenSum();
                                   sumPaidAmount = helper.getPaidSum();


                                  // The Nil defaults are added only when the store holds
                                  // beneficiaries; an empty store returns the server's Message
                                  // instead.
                                  if(totalBen>0) {
                                  if (!nctoInfoDate.has("lastPayee")) {
                                  nctoInfoDate.put("lastPayee", "Nil");
                                  }
                                  if (!nctoInfoDate.has("lastPayDate")) {
                                  nctoInfoDate.put("lastPayDate", "Nil");
                                  }

                                  return true;
                                  }else{
                                   msessage = result.getString("Message");
                                   return false;
                                  }

                               } else {
                                  msessage = "No record found";
                                  return false;
                                   }
                                  } else {
                                 msessage = "Failed to download records, try again later";
                                  return false;
                                     }
                                  } else {
                              msessage = "Failed to connect to host, try again later";
                                   return false;
                                  }
                             } catch (Exception e) {
                             e.printStackTrace();
                            msessage = "Error! try again later";
                             return false;
                            }
                            }



                @Override
                protected void onPostExecute(Boolean aVoid) {
                    loadingDialog.hide();
                    if(aVoid){
                        // nctoInfo is saved before the views are filled, so the Nil defaults added
                        // in the background persist even if the display step fails.
                        appDb.edit().putString("nctoInfo", nctoInfoDate.toString()).commit();

                        try {

                            if (nctoInfoDate.has("syncDate")) {
                                syncDate.setText(nctoInfoDate.getString("syncDate"));
                            } else {
                                syncDate.setText("Nil");
                            }

                            paidTotal.setText(totalPaid + "");
                            unPaidTotal.setText((totalBen - totalPaid) + "");
                            DecimalFormat df2 = new DecimalFormat("###,###,###.00");
                            balance.setText("\u20a6" + df2.format(sumBenAmount - sumPaidAmount));

                            if (nctoInfoDate.has("lastPayee")) {
                            lastPayee.setText(nctoInfoDate.getString("lastPayee"));
                            } else {
                                lastPayee.setText("Nil");
                              }
                             if (nctoInfoDate.has("lastPayDate")) {
                                 lastPayDate.setText(nctoInfoDate.getString("lastPayDate"));
                               } else {
                                 lastPayDate.setText("Nil");
                             }

                            notifyText.setText("Payee records downloaded successfully");
                            notifyImg.setImageResource(R.drawable.ic_success);
                            alert.show();
                        }catch (Exception e){
                            e.printStackTrace();
                            loadingDialog.hide();
                            notifyText.setText("Something happened that prevented normal operations, please try again");
                            notifyImg.setImageResource(R.drawable.ic_warning);
                            alert.show();
                        }

                    }else{
                        loadingDialog.hide();
                        notifyText.setText(msessage);
                        notifyImg.setImageResource(R.drawable.ic_warning);
                        alert.show();
                    }

                }
            }



       /**
        * Second download step: it reads the linked file one JSON object per line, dates and
        * inserts each record, shows a running count in the loader title and then starts
        * lockDownloads.
        */
       private class processNewPayeeRawData extends AsyncTask <Void,Void,Boolean> {
        String parameters;
        String msessage;
        int totalBen = 0;
        int totalPaid = 0;
        double sumBenAmount = 0;
        double sumPaidAmount = 0;

        processNewPayeeRawData(String parameters) {
            this.parameters = parameters;
        }

        @Override
        protected void onPreExecute() {
            loaderTitle.setText("Downloading new payroll...");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            util services = new util();
            String parameters = this.parameters;


                    try {
                        InputStream inputStream;
                        // parameters is the link text from processNewPayeeDataLink, opened
                        // directly as a URL.
                        URL url = new URL(parameters);
                        inputStream = url.openConnection().getInputStream();
                        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                        String line;
                        int totalCount = 0;
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loaderTitle.setText("Downloaded, Processing Payee...");
                            }
                        });
                        // Each line must be a complete JSON object. A malformed line throws into
                        // the catch, and records inserted before it are not removed here.
                        while ((line = r.readLine()) != null) {
                             JSONObject acct = new JSONObject(line);
                             acct.put("date",dateFormat2.format(new Date()));
                              helper.insertTransactionRecord(acct);
                            ++totalCount;
                            // A final copy of the count is needed because the anonymous Runnable
                            // can capture only final or effectively final locals.
                            final int currentCount = totalCount;
                            HomeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loaderTitle.setText("Downloaded, Processing Payee..." + currentCount);
                                }
                            });

                        }
                        // The lock and the totals happen only when at least one line was read.
                        if (totalCount > 0) {

                            HomeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new lockDownloads().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            });

                            totalBen = helper.getBenCount();
                            totalPaid = helper.getTotalPaid();
                            sumBenAmount = helper.getBenSum();
                            sumPaidAmount = helper.getPaidSum();


                            // Whether or not the store then counts any beneficiaries, a non-zero
                            // line count returns true; totalBen only decides whether the Nil
                            // defaults are added.
                            if(totalBen>0) {
                                if (!nctoInfoDate.has("lastPayee")) {
                                    nctoInfoDate.put("lastPayee", "Nil");
                                }
                                if (!nctoInfoDate.has("lastPayDate")) {
                                    nctoInfoDate.put("lastPayDate", "Nil");
                                }

                                return true;
                            }

                            System.out.println("Total Ben: " + totalCount);
                            inputStream.close();
                            return true;

                        } else {

                            // An empty file returns false without setting msessage.
                            return false;

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        msessage = "Error! try again later";
                        return false;

                    }

        }



        @Override
        protected void onPostExecute(Boolean aVoid) {
            loadingDialog.hide();

            if(aVoid){
                appDb.edit().putString("nctoInfo", nctoInfoDate.toString()).commit();

                try {

                    if (nctoInfoDate.has("syncDate")) {
                        syncDate.setText(nctoInfoDate.getString("syncDate"));
                    } else {
                        syncDate.setText("Nil");
                    }

                    paidTotal.setText(totalPaid + "");
                    unPaidTotal.setText((totalBen - totalPaid) + "");
                    DecimalFormat df2 = new DecimalFormat("###,###,###.00");
                    balance.setText("\u20a6" + df2.format(sumBenAmount - sumPaidAmount));

                    if (nctoInfoDate.has("lastPayee")) {
                        lastPayee.setText(nctoInfoDate.getString("lastPayee"));
                    } else {
                        lastPayee.setText("Nil");
                    }
                    if (nctoInfoDate.has("lastPayDate")) {
                        lastPayDate.setText(nctoInfoDate.getString("lastPayDate"));
                    } else {
                        lastPayDate.setText("Nil");
                    }

                    notifyText.setText("Payee records downloaded successfully");
                    notifyImg.setImageResource(R.drawable.ic_success);
                    alert.show();
                }catch (Exception e){
                    e.printStackTrace();
                    loadingDialog.hide();
                    notifyText.setText("Something happened that prevented normal operations, please try again");
                    notifyImg.setImageResource(R.drawable.ic_warning);
                    alert.show();
                }

            }else{
                loadingDialog.hide();
                notifyText.setText(msessage);
                notifyImg.setImageResource(R.drawable.ic_warning);
                alert.show();
            }

        }
    }





    /**
     * Sends the batch of paid records to doOfflineCardTransaction. On code 0 it deletes those
     * records from the store by id and stamps the sync date.
     */
    private class processSync extends AsyncTask<Void,Void,Boolean> {
        int totalBen = 0;
        int totalPaid = 0;
        double sumBenAmount = 0;
        double sumPaidAmount = 0;
        JSONArray paidRecord;
        /**
         * Default message, kept when the response is null or unreadable.
         */
        String msessage = "Failed to connect to host, try again later";

        processSync(JSONArray paidRecord ){
            this.paidRecord=paidRecord;
        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            util services = new util();
            JSONObject response = services.connectTMS("doOfflineCardTransaction", paidRecord.toString());

            try {
                if (response != null) {
                     // Prefers the lowercase responseCode key and falls back to ResponseCode, so
                     // responseCode 0 and ResponseCode 0 both pass. A reply with neither key
                     // throws and leaves the default message.
                     if (response.getInt(!response.has("responseCode")?"ResponseCode": "responseCode") == 0) {
                        List<Integer> itemIds = new ArrayList<Integer>();
                        // Each record in the batch must have an integer id; the ids are collected
                        // first so the delete is one call.
                        for (int i = 0; i < paidRecord.length(); i++) {
                              JSONObject rec = paidRecord.getJSONObject(i);
                             int theId = rec.getInt("id");
                             itemIds.add(theId);
                        }
                        if(itemIds.size()>0){
                         helper.deleteIDs(itemIds);
                        }

                         totalBen = helper.getBenCount();
                         totalPaid = helper.getTotalPaid();
                         sumBenAmount = helper.getBenSum();
                         sumPaidAmount = helper.getPaidSum();
                        // The sync date uses the short date pattern and is saved in onPostExecute.
                        nctoInfoDate.put("syncDate",dateFormat.format(new Date()));


                        return true;


                    } else {
                       System.out.println(response);
                       // Shows the server's message, preferring the lowercase message key; if
                       // neither key exists, the throw leaves the default text.
                       msessage = response.has("message") ? response.getString("message") : response.getString("Message");
                    }
                } else {

                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Non-zero codes and exceptions both fall through to false.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            loadingDialog.hide();
            if(aVoid){
                appDb.edit().putString("nctoInfo", nctoInfoDate.toString()).commit();

                try {
                if (nctoInfoDate.has("syncDate")) {
                    syncDate.setText(nctoInfoDate.getString("syncDate"));
                } else {
                    syncDate.setText("Nil");
                }

                    paidTotal.setText(totalPaid + "");
                    unPaidTotal.setText((totalBen - totalPaid) + "");
                    DecimalFormat df2 = new DecimalFormat("###,###,###.00");
                    balance.setText("\u20a6" + df2.format(sumBenAmount - sumPaidAmount));

                    if (nctoInfoDate.has("lastPayee")) {
                        lastPayee.setText(nctoInfoDate.getString("lastPayee"));
                    } else {
                        lastPayee.setText("Nil");
                    }

                    if (nctoInfoDate.has("lastPayDate")) {
                        lastPayDate.setText(nctoInfoDate.getString("lastPayDate"));
                    } else {
                        lastPayDate.setText("Nil");
                    }
                    notifyText.setText("Payee records synchronized successfully");
                    notifyImg.setImageResource(R.drawable.ic_success);
                    alert.show();
            }catch(Exception e){
                e.printStackTrace();
            }

            }else{
                notifyText.setText(msessage);
                notifyImg.setImageResource(R.drawable.ic_warning);
                alert.show();
            }

        }
    }



    /**
     * Confirms the download to the server with saveCardSchedule; a failure reschedules the task
     * three seconds later, with no retry limit.
     */
    private class lockDownloads extends AsyncTask<Void,Void,Boolean> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            util services = new util();
            JSONObject data = services.connectTMS("saveCardSchedule", "terminal_no="+terminalID);
            try {
                // Same responseCode or ResponseCode choice as processSync; a null reply or a
                // missing key throws and counts as failure.
                if (data.getInt(!data.has("responseCode")?"ResponseCode": "responseCode") == 0) {
                    return true;
                } else {

                    return false;
                }
            } catch (Exception e) {
               return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            // The retry is posted to the main looper because the new task must be started from the
            // main thread.
            if(!aVoid){
                 System.out.println("No successful feedback from the server, try again in 3 seconds");
                 new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         new lockDownloads().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                     }
                 }, 3000);
            }

        }
    }





}
