/*
 * Collects an e-value deposit request from the user and sends it to a remote service. onCreate
 * restores the stored profile JSON, builds the loader, notification and completion dialogs, fills
 * the bank spinner from a bank list, and fills the product spinner from a cached list or, when
 * none is cached, from a background fetch that caches its result. The screen moves between two
 * panels: continue formats the amount and builds a remark string for the confirmation panel, and
 * confirm checks the PIN length, builds a URL-encoded parameter string from profile fields and
 * inputs, shows the loader and runs valueRequest, whose onPostExecute resets the form or reports
 * the failure. Fields such as captionName, bankID, cashTypeName and myCalendar carry selections
 * between the listeners.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class EvalueRequestActivity  extends AppCompatActivity {
    /**
     * Built once in onCreate and reused: the loader covers the network request and the completion
     * dialog's close button also leaves the screen.
     */
    Dialog loadingDialog,dialogCompleted,pin_dialog;
    public EditText pinEntered,walletEntered,amountEdit,narration,dialogPinEdit,tellerNo,datePaid;
    public TextView pinWalletName,walletName,amountLabel,remarkLabel,cashTypeLabel,valueCaptionLabel;
    /**
     * Null until onCreate finds a stored profile string; every later read of msisdn, walletID,
     * customerID or accountType sits inside a try block.
     */
    public JSONObject profileData;
    public Button transferBtn,continueBtn,cancelBtn;
    public LinearLayout confirmView,verifyView,bankView,accountNameView;
    public String customerName,cashTypeName;
    public RadioGroup radio_processCashType;
    public TextView LoaderTitle;
    public ImageButton closeLoader,phoneContact,completeCloseBtn,datePicker;
    public SharedPreferences sp;
    /**
     * captionName holds the text of the selected product and defaults to products[0] once the list
     * is loaded; bankID holds the selected bank's display text from the banks array, not a numeric
     * id.
     */
    public String captionName,bankID;
    public Spinner captionSpinner,bankSpinner;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    final private int PICK_CONTACT=5;
    private double finalAmount;
    public TextView notifyTxt,completeMessage;
    public AlertDialog alert;
    private SwipeRefreshLayout swipeContainer;
    private ImageView notifyImg,completeImageView;
    /**
     * merchantData comes from the cached preference string or from getMerchantsConnection; bankObj
     * comes from util().getBankList() before loadBanks reads it.
     */
    public  JSONArray merchantData,bankObj;
    /**
     * Display strings backing the two spinners; the first product string becomes the default
     * captionName.
     */
    private String [] products,banks;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evalue_request);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //the preference folder
        sp=getSharedPreferences("garvavio_otc_settings", MODE_PRIVATE);
        //get the user data

        String resultJSON = sp.getString(getResources().getString(R.string.key_userData), "0");
        // "0" is the default returned when no profile is stored, so parsing is skipped; a parse
        // error is printed and also leaves profileData null.
        try {
            if(!resultJSON.equals("0")){

                profileData=new JSONObject(resultJSON);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        loadingDialog= new Dialog(this);
        dialogCompleted= new Dialog(this);
        pin_dialog=new Dialog(this);
        /*****dialog progressbar************/
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The loader can't be cancelled by touch or back, so it stays up until
        // valueRequest.onPostExecute dismisses it.
        loadingDialog.setContentView(R.layout.progressive_loader);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        closeLoader=(ImageButton)loadingDialog.findViewById(R.id.closeLoader);
        closeLoader.setBackgroundDrawable(null);
        closeLoader.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
            }
        });
        LoaderTitle =(TextView)loadingDialog.findViewById(R.id.waitTitle);
        /*************notification dialog********/
        LayoutInflater factory = LayoutInflater.from(this);
        // Inflated without a parent because the AlertDialog below attaches it through setView.
        final View notifyDialog = factory.inflate(R.layout.notification_dialog, null);
        notifyTxt=(TextView)notifyDialog.findViewById(R.id.txtNotify);
        notifyImg=(ImageView)notifyDialog.findViewById(R.id.imgNotify);
        notifyImg.setImageResource(R.drawable.ic_warning);
        // One shared alert for validation messages: callers set notifyTxt first and then show it,
        // and both buttons only close it.
        alert = new AlertDialog.Builder(EvalueRequestActivity.this)
                .setView(notifyDialog)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .create();
        /****Transaction completion *****/
        dialogCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCompleted.setCancelable(false);
        dialogCompleted.setContentView(R.layout.pay_complete_dialog);
        // Width MATCH_PARENT makes the completion dialog span the screen instead of wrapping its
        // content.
        dialogCompleted.getWindow().setLayout(MATCH_PARENT,WRAP_CONTENT);
        completeCloseBtn=(ImageButton)dialogCompleted.findViewById(R.id.pay_complete_Loader);
        completeMessage=(TextView)dialogCompleted.findViewById(R.id.payCompleteTitle);
        completeImageView=(ImageView)dialogCompleted.findViewById(R.id.payCompleteView);
        completeCloseBtn.setBackgroundDrawable(null);
        completeCloseBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Dismissed before onBackPressed so the dialog is not still attached to a window
                // while the activity goes away.
                dialogCompleted.dismiss();
                //on closing this dialog, go back to the parent activity
                onBackPressed();
            }
        });
        confirmView=(LinearLayout)findViewById(R.id.confirmationView);
        verifyView=(LinearLayout)findViewById(R.id.verifyView);
        bankView=(LinearLayout)findViewById(R.id.bank_Section);
        // The screen starts on the verify panel; the confirmation panel appears only after
        // continue parses the amount.
        confirmView.setVisibility(View.GONE);
        accountNameView=(LinearLayout)findViewById(R.id.accountNameView);

        amountLabel=(TextView)findViewById(R.id.amountLabel);
        remarkLabel=(TextView)findViewById(R.id.remarksLabel);
        cashTypeLabel=(TextView)findViewById(R.id.cashLabel);
        valueCaptionLabel =  (TextView)findViewById(R.id.captionLabel);

        walletName=(TextView)findViewById(R.id.walletName);
        amountEdit=(EditText)findViewById(R.id.amountVal);
        pinEntered=(EditText)findViewById(R.id.pin);
        walletEntered=(EditText)findViewById(R.id.walletNo);
        tellerNo=(EditText)findViewById(R.id.tellerNo);
        datePaid=(EditText)findViewById(R.id.payDate);
        narration=(EditText)findViewById(R.id.narration);
        //get the cash process type selection...
        radio_processCashType=(RadioGroup)findViewById(R.id.radio_cashType);
        // Checking the first button makes the default selection agree with cashTypeName
        // "Deposited" set below; children 1 and 2 are addressed by index later, so the group is
        // expected to hold at least three buttons.
        int selectedId=radio_processCashType.getChildAt(0).getId();
        radio_processCashType.check(selectedId);
        bankObj=new util().getBankList();
        cashTypeName="Deposited";
        bankSpinner=(Spinner)findViewById(R.id.bank_spinner);
        captionSpinner=(Spinner)findViewById(R.id.product_spinner);
        accountNameView.setVisibility(View.GONE);
        //only agents may pick a cash type other than the first one
        try {
            // Non-agent accounts are limited to the first cash type by disabling the other two
            // buttons; a null profileData throws here into the catch below, which also skips the
            // bank and product loading that follows.
            if (!profileData.getString("accountType").toLowerCase().equals("agent")) {
                radio_processCashType.getChildAt(2).setEnabled(false);
                radio_processCashType.getChildAt(1).setEnabled(false);
            }
            // The same preference key is written by getMerchantsConnection, so a list fetched once
            // is reused on later launches.
            String merchantObj = sp.getString("JSONfetsEvalueProducts", "0");
            if (merchantObj != null) {
                if (!merchantObj.equals("0")) {

                    merchantData = new JSONArray(merchantObj);

                }
            }

            // With cached products both spinners fill at once and captionName takes the first
            // product; otherwise only banks load now and the product spinner and captionName are
            // set when the background fetch returns.
            if (merchantData != null) {
                loadBanks();
                loadMerchants();
                captionName=products[0];
            }else{
                loadBanks();
                //make the calls
                new getMerchantsConnection("").execute();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        captionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Updates captionName on each pick; the selected view is cast to TextView, which
                // holds while spinner_layout's root is a TextView, then given a transparent
                // background (alpha 00) and right alignment.
                captionName = (String) parent.getItemAtPosition(position);
                int currentSelection=parent.getSelectedItemPosition();
                ((TextView) captionSpinner.getSelectedView()).setBackgroundColor(Color.parseColor("#00FFFFFF"));
                ((TextView) captionSpinner.getSelectedView()).setGravity( Gravity.RIGHT);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the bank's display text; continue adds it to the remark only while the
                // bank section is visible and the text is longer than one character.
                bankID = (String) parent.getItemAtPosition(position);
                int currentSelection=parent.getSelectedItemPosition();
                ((TextView) bankSpinner.getSelectedView()).setBackgroundColor(Color.parseColor("#00FFFFFF"));
                ((TextView) bankSpinner.getSelectedView()).setGravity( Gravity.RIGHT);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        radio_processCashType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The button label is compared with exact strings, so a label change in the layout
                // stops that branch from running; only "Deposited" shows the bank section, the
                // other two hide it.
                RadioButton rb=(RadioButton)group.findViewById(checkedId);
                if(rb.isChecked()){
                    //this is the cashtype, so, if it is "Deposited", we enable the bank selection...
                    if(rb.getText().equals("Deposited")){
                        cashTypeName="Deposited";
                        bankView.setVisibility(View.VISIBLE);
                    }
                    else if(rb.getText().equals("Cash @-Hand")){
                        cashTypeName="Cash @-Hand";
                        bankView.setVisibility(View.GONE);
                    }
                    else if(rb.getText().equals("Other")){
                        cashTypeName="Other";
                        bankView.setVisibility(View.GONE);
                    }
                }

            }
        });
        phoneContact=(ImageButton)findViewById(R.id.userPhoneBook);
        phoneContact.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Narrowing the type to phone entries makes the picker return a phone row, whose
                // number column onActivityResult reads.
                Intent contactPickerIntent =new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(contactPickerIntent,PICK_CONTACT);
            }
        });

        // The chosen date is written into myCalendar so the next picker opens on it; monthOfYear
        // is zero-based like Calendar.MONTH, so it is stored without adjustment.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd/MM/yyyy";
                // Locale.ENGLISH keeps the dd/MM/yyyy text in ASCII digits whatever the device
                // locale is.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                datePaid.setText(sdf.format(myCalendar.getTime()));
            }

        };

        continueBtn=(Button)findViewById(R.id.continue_button);
        continueBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                //check if it is a number ??
                DecimalFormat df3 = new DecimalFormat( "###,###,###.00" );
                try {
                    // parseDouble throws on empty or non-numeric input, jumping to the catch
                    // before any panel changes, so the user stays on the verify panel with the
                    // "Invalid amount" alert.
                    String amountString=df3.format (Double.parseDouble(amountEdit.getText().toString()));
                    amountLabel.setText(amountString);

                    verifyView.setVisibility(View.GONE);
                    confirmView.setVisibility(View.VISIBLE);
                    //the ecocash caption
                    String amount="";
                    valueCaptionLabel.setText(captionName);
                    //the remark
                    if(tellerNo.getText().toString().trim().length()>0){
                        amount+="Teller No : "+tellerNo.getText().toString().trim()+" ";
                    }
                    // The bank is included only when "Deposited" is chosen, because the other cash
                    // types hide bankView.
                    if(bankID!=null && bankView.getVisibility()==View.VISIBLE){
                        if(bankID.length()>1){
                            amount+="Bank : "+bankID+" ";
                        }

                    }
                    if(datePaid.getText().toString().trim().length()>0){
                        amount+="Date Made : "+datePaid.getText().toString().trim()+" ";
                    }
                    if(narration.getText().toString().trim().length()>0){
                        amount+="Narration : "+narration.getText().toString().trim()+" ";
                    }
                    remarkLabel.setText(amount);
                    cashTypeLabel.setText(cashTypeName);
                    // The PIN is cleared each time the confirmation panel opens, so a PIN typed
                    // earlier is never reused.
                    pinEntered.setText("");
                    // The account-name row appears only when walletName already holds text, which
                    // customerLookUp sets on a successful lookup.
                    if(walletName.getText().toString().trim().length()>0){
                        accountNameView.setVisibility(View.VISIBLE);
                        System.out.println("problem");
                    }
                    else{
                        accountNameView.setVisibility(View.GONE);
                    }
                }catch(Exception e){
                    notifyTxt.setText("Invalid amount entered");
                    alert.show();
                }
            }
        });
        cancelBtn=(Button)findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){

                // Returns to the verify panel and keeps every entry except the PIN.
                verifyView.setVisibility(View.VISIBLE);
                confirmView.setVisibility(View.GONE);
                //clear the pin
                pinEntered.setText("");
            }
        });

        transferBtn=(Button)findViewById(R.id.confirm_btn);
        transferBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                try{
                    // At least four characters after trimming; there is no upper bound or digit
                    // check here.
                    if(pinEntered.getText().toString().trim().length()<4){
                        new AlertDialog.Builder(EvalueRequestActivity.this)
                                .setTitle("Pin Error")
                                .setMessage("Invalid Pin!")
                                .setCancelable(false)
                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create()
                                .show();

                    }
                    else{
                        //some initializations here...
                        finalAmount=Double.parseDouble(amountEdit.getText().toString());
                        // Prefixes the product name to the remark shown on the confirmation panel,
                        // so the server remark carries both.
                        String description1="Product : "+captionName+" "+remarkLabel.getText().toString();
                        // Text values are URL-encoded as UTF-8 while numeric profile fields are
                        // appended raw; the amount is sent as typed, not as the formatted label. A
                        // missing profile key or a null profile throws into the catch below before
                        // the loader is shown.
                        String parameter="msisdn="+URLEncoder.encode(profileData.getString("msisdn"),"UTF-8")+"&wallet_id="+profileData.getInt("walletID")+
                                "&password="+URLEncoder.encode(pinEntered.getText().toString(),"UTF-8")+"&channel_id=6&amount="+URLEncoder.encode(amountEdit.getText().toString(),"UTF-8")+""+
                                "&remarks="+URLEncoder.encode(description1,"UTF-8")+"&orgSortCode="+profileData.getLong("customerID");
                        //check for the wallet provided
                        if(walletEntered.getText().toString().trim().length()>5){
                            // A wallet number of five characters or fewer is left out of the
                            // request rather than rejected.
                            parameter+="&customerMsisdn="+URLEncoder.encode(walletEntered.getText().toString().trim(),"UTF-8");
                        }
                        //the loading screen
                        LoaderTitle.setText("sending deposit request...");
                        // Shown before execute; valueRequest.onPostExecute is the only place that
                        // dismisses it.
                        loadingDialog.show();
                        new valueRequest(parameter).execute();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    new AlertDialog.Builder(EvalueRequestActivity.this)
                            .setTitle("Evalue transfer")
                            .setMessage("Something went wrong, please contact fets")
                            .setCancelable(false)
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create()
                            .show();
                }

            }
        });
        datePaid.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // The date field and the calendar icon both open the same picker, starting at
                // myCalendar's current value.
                new DatePickerDialog(EvalueRequestActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        datePicker=(ImageButton)findViewById(R.id.datePick);
        datePicker.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                new DatePickerDialog(EvalueRequestActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        //pull to refresh on the merchants names
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                     // Products are refetched only while the amount field is empty; the finally
                     // block stops the refresh indicator at once, without waiting for the fetch to
                     // return.
                     if(amountEdit.getText().toString().length()==0){
                        new getMerchantsConnection("").execute();
                    }

                } catch (Exception e) {
                    try{
                        e.printStackTrace();
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }

                }finally{
                    swipeContainer.setRefreshing(false);
                }
            }
        });
    }
    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data){
        // Other request codes and cancelled picks are ignored, so data is read only for a
        // completed contact pick.
        if(requestCode==PICK_CONTACT && resultCode==RESULT_OK) {
            Uri contactUri=data.getData();
            Cursor contactCursor=getContentResolver().query(contactUri,null,null,null,null);

            String contactName=""; String contactNo="";

            // Every row is read and the last one wins; with no rows both strings stay empty and
            // the wallet field is left unchanged.
            while (contactCursor.moveToNext()){
                contactName=contactCursor.
                        getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contactNo= contactCursor.
                        getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
            }
            // Whitespace and plus signs are stripped, so "+1 555 0100" becomes "15550100"; the
            // account-name row is hidden because it described the previous number.
            if(contactNo.length()>1){
                //here there is a number, maybe
                contactNo=contactNo.replaceAll("\\s+","");
                //Here there is another possible format change for the EcoCash
                contactNo=contactNo.replaceAll("\\+", "");
                walletEntered.setText(contactNo);
                accountNameView.setVisibility(View.GONE);
            }


            System.out.println("selected phone is:"+contactNo);
            // Closed after reading so the cursor does not stay open.
            contactCursor.close();
        }
    }
    /*sends the e-value request*/
    private class valueRequest extends AsyncTask<Void, Void, Boolean> {
        /**
         * The URL-encoded form string built by the confirm button.
         */
        private final String parameter;
        private  String notification,message,strDate,amount;
        valueRequest(String parameter){
            this.parameter=parameter;
            this.message="";
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            JSONObject jsonData;
            util connector=new util();
            try {
                // Posts the parameter string under the "EvalueRequest" name; any exception,
                // including a null response, returns false with notification left null.
                jsonData=connector.serviceConnect("EvalueRequest",parameter);
                SimpleDateFormat sdf=new SimpleDateFormat( "dd-MM-yyyy HH:mm:ss");
                DecimalFormat df=new DecimalFormat( "###,###,###.00" );
                Date currentDate=new Date();
                sdf.format(currentDate);
                //now we look at the data sent down
                if(jsonData.getString("responseCode").equals("0")){
                    notification=jsonData.getString("message");
                    return true;
                }
                else{
                    notification=jsonData.getString("message");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            //dismiss the load dialog
            loadingDialog.dismiss();
            // On success the server message is shown and the form goes back to the verify panel
            // with amount, PIN, wallet, narration and name cleared; teller number, payment date
            // and spinner selections keep their values.
            if (success) {
                //set this empty
                completeMessage.setText("");

                //here we notify
                new AlertDialog.Builder(EvalueRequestActivity.this)
                        .setTitle("Successful!")
                        .setMessage(notification)
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
                //make all blank here
                verifyView.setVisibility(View.VISIBLE);
                accountNameView.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                walletName.setText("");
                pinEntered.setText("");
                amountEdit.setText("");
                walletEntered.setText("");
                narration.setText("");
                customerName="";
            }
            else {
                //hide the verify screen
                verifyView.setVisibility(View.GONE);
                //Here, we display the proper notification, in case there is one
                AlertDialog.Builder builder = new AlertDialog.Builder(EvalueRequestActivity.this);
                // On failure only the verify panel is hidden, so the confirmation panel stays up
                // for another try or a cancel; a null notification shows a dialog with no message.
                builder.setTitle("E-value Request")
                        .setMessage(notification)
                        .setCancelable(false)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
    /*this shall be the class to check for user account name*/
    private class customerLookUp extends AsyncTask<Void, Void, Boolean> {
        private final String parameter;
        private String message;
        customerLookUp(String parameter){
            this.parameter=parameter;
            this.message="";
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            JSONObject jsonData;
            util connector=new util();
            // Asks the service for the account name; the JSON is printed before the try block.
            jsonData=connector.serviceConnectTMSGet("lookupAccountName",parameter);
            //do for the json data...
            System.out.println(jsonData.toString());
            try {
                //now we look at the data sent down
                if(jsonData.getString("responseCode").equals("0")){
                    message=jsonData.getString("message");
                    customerName=message;
                    return true;
                }
                else{
                     message=jsonData.getString("message");

                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Success fills walletName, which continue checks to decide whether to show the
            // account-name row.
            if (success) {
                accountNameView.setVisibility(View.VISIBLE);
                walletName.setText(message);
                //success
            } else {
                //hide this section
                accountNameView.setVisibility(View.GONE);
                //return customer transaction failure
                AlertDialog.Builder builder = new AlertDialog.Builder(EvalueRequestActivity.this);
                builder.setTitle("Verification Failed")
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }
    /*************************************get the eco cash merchants*********************/
    private class getMerchantsConnection extends AsyncTask<Void, Void, JSONObject> {
        private final String parameter;
        getMerchantsConnection(String parameter){
            this.parameter=parameter;
        }
        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject jsonData;
            util connector=new util();
            //do the connectivity
            jsonData=connector.serviceConnectGet("getEcoMerchants",parameter);
            return jsonData;
        }
        @Override
        protected void onPostExecute(final JSONObject jsonData) {
            try {
                // The null check covers a failed connection; only responseCode "0" replaces the
                // list, and commit writes the cache synchronously under the key onCreate reads.
                if(null!=jsonData && jsonData.getString("responseCode").equals("0")){
                    JSONArray jArray=jsonData.getJSONArray("list");
                    System.out.println("eco products"+jArray.toString());
                    //cache the products
                    sp.edit().putString("JSONfetsEvalueProducts",jArray.toString()).commit();
                    merchantData=jArray;
                    //fill the product spinner
                    loadMerchants();
                    // The spinner adapter is replaced, so captionName is reset to the first
                    // product to match what is now shown.
                    captionName=products[0];
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadMerchants(){
        // Converts merchantData to display strings through util; merchantData and captionSpinner
        // must both be set before this runs.
        products=new util().JsonEcoString(merchantData);
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.spinner_layout, products);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        captionSpinner.setAdapter(adapter);
    }
    private void loadBanks(){
        // Needs bankObj and bankSpinner set first, as onCreate does before calling it.
        banks=new util().JsonString(bankObj);
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.spinner_layout, banks);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        bankSpinner.setAdapter(adapter);
    }
    /**
     * Field initialisers run before onCreate, so the date listeners always find a calendar,
     * starting at the current date and time.
     */
    Calendar myCalendar  = Calendar.getInstance();
}
