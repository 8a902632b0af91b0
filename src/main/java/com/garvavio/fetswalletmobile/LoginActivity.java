/*
 * Runs the sign-in screen of a wallet app: it signs a user in, has a new account set a fresh PIN,
 * then downloads the bill-payment merchant list and moves on to the main screen. Login runs in
 * authorizeCredentials, which saves the returned profile to shared preferences. If the status is
 * "NOT-ACTIVATED", the change-PIN window opens and activateWallet runs; otherwise
 * loadBillsInfoamation starts straight away, and activateWallet starts it too once it succeeds.
 * The loading dialog stays up across this chain until it ends. One shared alert dialog reports
 * every message, and its OK button calls stateCommand, which acts on the current profileState.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Warning icon shown in the shared alert; it is set once in onCreate and never changed.
     */
    private ImageView notifyImg;

    public EditText username;
    public EditText pin;
    private Button signIn_btn;
    private Button faq_btn;
    private Button forgot_btn;
    /**
     * Preferences file that holds the saved profile JSON and the saved merchant list, under the
     * keys from string resources.
     */
    public SharedPreferences sp;
    /**
     * Profile in memory: it is parsed from preferences in onCreate, filled in by
     * authorizeCredentials and marked "ACTIVE" by activateWallet.
     */
    public JSONObject profileData;
    private ImageButton closeLoader, closeLoginView;
    private ImageButton closeRegisterWindow;
    private ImageButton closeFaqWindow;
    private PopupWindow registrationWindow;
    private PopupWindow faqWindow;
    private TextView LoaderTitle;
    public util services;
    View registerView;

    View faqView;
    View changePinView;
    Dialog loadingDialog;
    Dialog dialogCompleted;
    private Button regsiter_continue_Btn;

    /**
     * Screen states read by stateCommand to decide what the alert's OK button does; changePinState
     * has no case there and falls to default.
     */
    private static final int loginState = 1, registerState = 2, changePinState = 3, settingState = 4;
    /**
     * Written both on background threads (registerRequest) and on the UI thread (the login and
     * activation runnables), and read only when the alert's OK is pressed.
     */
    private int profileState;

    public EditText changePinOld, changePinNew, changePinConfirmPin;
    private Button changePinOk_btn;
    private ImageButton closeChangePinWindow;
    private PopupWindow changePinWindow;
    private TextView changePinWelcomeTxt, notifyTxt, completeMessage;
    private Button register_Ok_btn, signInLayout, signUpLayout;
    private ImageButton completeCloseBtn;
    private ImageView completeImageView;
    private ImageButton datePicker;
    private FloatingActionButton signUp_btn;
    public LinearLayout formView, loginDetailsView, infoView, genderView, introView, infoViewIndividual, infoViewCorperate;
    public RelativeLayout loginSignupButton;
    public EditText fNameEntered, lNameEntered, datePick, msisdnEntered, emailEntered, maidenEntered, comNameEntered, bvnEntered, address;
    public RadioGroup radio_genderType, radio_agentType;
    public int gender;
    /**
     * sortCode is set to the customer id by authorizeCredentials when the account is not yet
     * activated, and it is sent as orgSortCode by activateWallet.
     */
    public String customerType, sortCode;
    public String[] stateList, lgaList;
    public Spinner stateSpinner, lgaSpinner;
    public String stateName, cityName;
    public TextInputLayout fName, lName, company, maiden, datePickView;

    Calendar myCalendar = Calendar.getInstance();

    /**
     * One dialog reused for every message; each caller sets the text and button visibility again,
     * because an earlier caller may have hidden or relabelled a button.
     */
    public AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Private preferences read here at start and written by the login and merchant-loading
        // tasks.
        sp = getSharedPreferences("garvavio_otc_settings", MODE_PRIVATE);

        // "0" is the fallback when no profile has been saved, and it is tested later to choose
        // between a new profile and a parsed one.
        String data = sp.getString(getResources().getString(R.string.key_userData), "0");

        loadingDialog = new Dialog(this);
        dialogCompleted = new Dialog(this);

        services = new util();
        // Login is the starting state, so pressing OK on alerts before any later step does nothing
        // in stateCommand.
        profileState = loginState;


        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.progressive_loader);
        loadingDialog.setCanceledOnTouchOutside(false);
        // The loader cannot be dismissed by the user; each task hides it on failure or at the end
        // of the chain.
        loadingDialog.setCancelable(false);

        closeLoader = (ImageButton) loadingDialog.findViewById(R.id.closeLoader);
        closeLoader.setBackgroundDrawable(null);
        closeLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        LoaderTitle = (TextView) loadingDialog.findViewById(R.id.waitTitle);

        //init alert dialog
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.notification_dialog, null);

        notifyTxt = (TextView) alertLayout.findViewById(R.id.txtNotify);
        notifyImg = (ImageView) alertLayout.findViewById(R.id.imgNotify);

        notifyImg.setImageResource(R.drawable.ic_warning);


        // The positive button routes through stateCommand, so what OK does depends on profileState
        // at the time it is pressed; Cancel only closes the dialog.
        alert = new AlertDialog.Builder(this)
                .setView(alertLayout)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        stateCommand();
                    }
                }).create();

        //alert dialog for complete registration
        dialogCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCompleted.setCancelable(false);
        // Layout for the registration-complete dialog, filled by registerRequest with the server
        // message.
        dialogCompleted.setContentView(R.layout.pay_complete_dialog);
        dialogCompleted.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        completeCloseBtn = (ImageButton) dialogCompleted.findViewById(R.id.pay_complete_Loader);

        completeMessage = (TextView) dialogCompleted.findViewById(R.id.payCompleteTitle);
        completeImageView = (ImageView) dialogCompleted.findViewById(R.id.payCompleteView);

        completeCloseBtn.setBackgroundDrawable(null);
        completeCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCompleted.hide();
            }
        });

        username = (EditText) findViewById(R.id.username);
        pin = (EditText) findViewById(R.id.pin);
        signIn_btn = (Button) findViewById(R.id.sign_in_button);
        faq_btn = (Button) findViewById(R.id.faq_btn);
        forgot_btn = (Button) findViewById(R.id.pinReset);
        signInLayout = (Button) findViewById(R.id.sign_in_layout);
        signUpLayout = (Button) findViewById(R.id.sign_up_layout);
        closeLoginView = (ImageButton) findViewById(R.id.SignInCloseLoader);
        introView = (LinearLayout) findViewById(R.id.login_intro);
        loginDetailsView = (LinearLayout) findViewById(R.id.email_login_form);
        loginSignupButton = (RelativeLayout) findViewById(R.id.buttonLayout);

        // Moves from the intro to the credentials form by hiding the intro and the sign-in/sign-up
        // buttons.
        signInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introView.setVisibility(View.GONE);
                loginDetailsView.setVisibility(View.VISIBLE);
                loginSignupButton.setVisibility(View.GONE);

            }
        });

        // Reverses the sign-in toggle and hides the soft keyboard so it does not stay open over
        // the intro.
        closeLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                introView.setVisibility(View.VISIBLE);
                loginDetailsView.setVisibility(View.GONE);
                loginSignupButton.setVisibility(View.VISIBLE);

                //close keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        signUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // registrationWindow is built later in onCreate, but this runs only on a click,
                // which comes after onCreate has finished.
                registrationWindow.showAtLocation(registerView, Gravity.CENTER, 0, 0);

            }
        });

        signIn_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed before the length check but the PIN is not, so a PIN
                // made only of spaces still counts as entered.
                if (username.getText().toString().trim().length() > 0 && pin.getText().toString().length() > 0) {

                    LoaderTitle.setText("Authorizing credentials...");
                    loadingDialog.show();

                    // The task reads username and PIN in its field initialisers, which run here on
                    // the UI thread when it is constructed.
                    new authorizeCredentials().execute();
                }
            }
        });

        forgot_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Static help text; OK leads to stateCommand, which does nothing while
                // profileState is still loginState.
                notifyTxt.setText("Call 234(1)5550123 to reset your PIN");
                alert.show();
                // Buttons are changed after show() because AlertDialog creates its buttons only
                // when the dialog is shown.
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("THANKS!");
            }
        });

        faq_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faqWindow.showAtLocation(faqView, Gravity.CENTER, 0, 0);
            }
        });


        // Each popup is full screen and focusable so its text fields can take keyboard input.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        registerView = layoutInflater.inflate(R.layout.register_notification_window, null);
        registrationWindow = new PopupWindow(registerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        registrationWindow.setFocusable(true);

        faqView = layoutInflater.inflate(R.layout.faq_window, null);
        faqWindow = new PopupWindow(faqView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        faqWindow.setFocusable(true);

        //change password declaration
        changePinView = layoutInflater.inflate(R.layout.activate_account_window, null);
        changePinWindow = new PopupWindow(changePinView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        changePinWindow.setFocusable(true);


        changePinWelcomeTxt = (TextView)changePinView.findViewById(R.id.name);
        changePinOld = (EditText) changePinView.findViewById(R.id.old_pin);
        changePinNew = (EditText) changePinView.findViewById(R.id.new_pin);
        changePinConfirmPin = (EditText) changePinView.findViewById(R.id.confirm_pin);
        changePinOk_btn = (Button) changePinView.findViewById(R.id.ok_button);
        closeChangePinWindow = (ImageButton) changePinView.findViewById(R.id.activatorWindowClose);
        closeChangePinWindow.setBackgroundDrawable(null);

        closeChangePinWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePinWindow.dismiss();
            }
        });

        changePinOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mismatch alert appears only when the confirm field is non-empty and differs
                // from the new PIN after trimming. If confirm is empty and the new PIN is "1234",
                // neither branch runs and nothing happens. If both are empty, they are equal and
                // activation goes ahead.
                if (changePinConfirmPin.getText().toString().trim().length() > 0 && !changePinConfirmPin.getText().toString().trim().equals(changePinNew.getText().toString().trim())) {
                    notifyTxt.setText("New Pin did not match New Pin(Same)");
                    alert.show();
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("OK");
                } else if (changePinConfirmPin.getText().toString().trim().equals(changePinNew.getText().toString().trim())) {


                    loadingDialog.show();
                    LoaderTitle.setText("Updating Pin, Securing your wallet...");
                    // The loader stays up through activation and the merchant load that follows;
                    // it is hidden only on failure or when MainActivity starts.
                    new activateWallet().execute();
                }
            }
        });


        closeRegisterWindow = (ImageButton) registerView.findViewById(R.id.notifyWindowClose);
        closeRegisterWindow.setBackgroundDrawable(null);

        closeRegisterWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                registrationWindow.dismiss();
            }
        });

        closeFaqWindow = (ImageButton) faqView.findViewById(R.id.faqWindowClose);
        closeFaqWindow.setBackgroundDrawable(null);

        closeFaqWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                faqWindow.dismiss();
            }
        });

        // No saved profile yet, so an empty object is made for authorizeCredentials to fill.
        if (data.equals("0")) {
            // first time, create profile Data
            profileData = new JSONObject();
        } else {

            try {
                profileData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure the stored text is left in preferences, and the user is told
                // through the shared alert.
                notifyTxt.setText("profile data is not valid");
                alert.show();
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Ok");
            }
        }
    }

    /**
     * Fills stateSpinner with the "name" of each entry from services.NigeriaStates(), in array
     * order. stateSpinner must be assigned before this is called. Any exception, such as an entry
     * without "name", is printed and leaves the spinner unchanged.
     */
    public void loadStates() {
        JSONArray states = services.NigeriaStates();
        List<String> stateStrList = new ArrayList<>();

        try {
            for (int x = 0; x < states.length(); x++) {
                JSONObject stateObj = states.getJSONObject(x);
                stateStrList.add(stateObj.getString("name"));
            }

            // The array is kept in stateList so a spinner position can later be mapped back to a
            // state name.
            stateList = stateStrList.toArray(new String[stateStrList.size()]);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginActivity.this, R.layout.spinner_layout, stateList);

            adapter.setDropDownViewResource(R.layout.spinner_layout);
            stateSpinner.setAdapter(adapter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the first state whose "name" exactly equals the argument and lists the "name" of each
     * entry in its "lga" array. If no state matches, the list stays empty and lgaSpinner gets an
     * empty adapter.
     */
    public void loadLGA(String state) {
        JSONArray states = services.NigeriaStates();
        List<String> stateStrList = new ArrayList<>();

        try {

            //get state with name equals to parameter passed
            for (int x = 0; x < states.length(); x++) {
                JSONObject stateObj = states.getJSONObject(x);
                if (stateObj.getString("name").equals(state)) {
                    //from state, create array of lgas
                    JSONArray lgas = stateObj.getJSONArray("lga");

                    for (int y = 0; y < lgas.length(); y++) {
                        stateStrList.add(lgas.getJSONObject(y).getString("name"));
                    }
                    // Stops at the first match, so a duplicated state name uses only its first
                    // entry.
                    break;
                }
            }

            lgaList = stateStrList.toArray(new String[stateStrList.size()]);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginActivity.this, R.layout.spinner_layout, lgaList);

            adapter.setDropDownViewResource(R.layout.spinner_layout);
            lgaSpinner.setAdapter(adapter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs when the shared alert's OK is pressed. For registerState it clears the phone field and
     * closes the registration popup. For settingState it shows the loader and retries loading
     * merchants. loginState, changePinState and anything else do nothing.
     */
    public void stateCommand() {
        switch (profileState) {
            case loginState:
                break;
            case registerState:
                msisdnEntered.setText("");
                registrationWindow.dismiss();
                break;
            case settingState:
                LoaderTitle.setText("Updating Profiling Settings");
                loadingDialog.show();
                // Uses the default execute() here, unlike the chained calls in the tasks, which
                // use the thread pool.
                new loadBillsInfoamation().execute();
                break;
            default:
                break;
        }
    }

    //register Api
    private class registerRequest extends AsyncTask<Void, Void, Boolean> {

        String paras;
        String errorMessage;

        registerRequest(String paras) {
            this.paras = paras;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // paras is an already-built query string passed straight to util.serviceConnect.
            JSONObject jsonObj = services.serviceConnect("registration", paras);
            try {
                // A responseCode of 0 means success; the message key may come back as "message" or
                // "Message", so both are checked.
                if (jsonObj.getInt("responseCode") == 0) {
                    String message;
                    if (jsonObj.has("message")) {
                        message = jsonObj.getString("message");
                    } else {
                        message = jsonObj.getString("Message");
                    }

                    // Set before the dialog shows, so a later OK on the shared alert closes the
                    // registration popup through stateCommand.
                    profileState = registerState;

                    //inform user that his signup was successful and that he should look for a message for credential, he should then proceed to login
                    String msg = message;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            completeMessage.setText(msg);
                            dialogCompleted.show();
                        }
                    });
                    return true;
                } else {
                    //process error messages parsed from api
                    if (jsonObj.has("message")) {
                        errorMessage = jsonObj.getString("message");
                    } else {
                        errorMessage = jsonObj.getString("Message");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on a non-zero code or on any exception; in the exception case errorMessage
            // may not have been set.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Hidden on both outcomes; on success the completion dialog posted from the background
            // is already showing.
            loadingDialog.hide();

            if (!success) {
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            }
        }
    }

    //activateWallet Api
    private class activateWallet extends AsyncTask<Void, Void, Boolean> {

        String old_pin;
        String new_pin;
        String confirm_pin;
        String paras;
        String msisdn;
        String errorMessage;

        /**
         * Field values are read here because onPreExecute runs on the UI thread, where the views
         * may be touched.
         */
        @Override
        protected void onPreExecute() {
            old_pin = changePinOld.getText().toString();
            new_pin = changePinNew.getText().toString();
            confirm_pin = changePinConfirmPin.getText().toString();
            msisdn = username.getText().toString();
            // The phone number comes from the login field, and sortCode must already have been set
            // by authorizeCredentials for this account.
            paras = "msisdn=" + msisdn + "&old_password=" + old_pin + "&new_password=" + new_pin + "&confirm_password=" + confirm_pin + "&orgSortCode=" + sortCode;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            util connector = new util();
            JSONObject jsonObj = connector.serviceConnect("changePassword", paras);

            try {
                if (jsonObj.getInt("responseCode") == 0) {
                    // The status is updated only in the in-memory profile.
                    profileData.put("status", "ACTIVE");

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // settingState makes a later "Try Again" on the alert re-run the
                            // merchant load.
                            profileState = settingState;
                            changePinWindow.dismiss();

                            //after change pin, load bill details info for merchants
                            LoaderTitle.setText("Updating Profiling Settings");
                            // Run on the thread pool so it does not wait behind other tasks on the
                            // default serial executor. The loader is left showing for it.
                            new loadBillsInfoamation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                    });
                    return true;
                } else {
                    if (jsonObj.has("message")) {
                        errorMessage = jsonObj.getString("message");
                    } else {
                        errorMessage = jsonObj.getString("Message");
                    }
                }
            } catch (Exception e) {
                // A fixed message replaces any server text when parsing or the connection throws.
                errorMessage = "An error occurred, please contact supervisor";
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (!success) {
                loadingDialog.hide();
                notifyTxt.setText(errorMessage);
                alert.show();
                // "Try Again" calls stateCommand with whatever profileState holds at that moment.
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Try Again");
            }
        }
    }

    //load Bill information
    private class loadBillsInfoamation extends AsyncTask<Void, Void, Boolean> {

        /**
         * The default message is kept when an exception is thrown before the server's message is
         * read.
         */
        String errorMessage = "Failed to connect, try again later";

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            util connector = new util();
            JSONObject jsonObj = connector.serviceConnectGet("getAllMerchants", "");

            try {
                // The response-code key is accepted in either capitalisation, such as
                // "responseCode" or "ResponseCode".
                if (jsonObj.getInt(jsonObj.has("responseCode") ? "responseCode" : "ResponseCode") == 0) {

                    // "list" holds groups, and each group has its own "merchants" array, so two
                    // nested loops visit every merchant.
                    JSONArray list = jsonObj.getJSONArray("list");
                    JSONArray merchants = new JSONArray();

                    for (int x = 0; x < list.length(); x++) {

                        JSONObject listObj = list.getJSONObject(x);
                        JSONArray merchantArray = listObj.getJSONArray("merchants");

                        for (int y = 0; y < merchantArray.length(); y++) {

                            JSONObject merchant = merchantArray.getJSONObject(y);
                            JSONArray products = merchant.getJSONArray("products");

                            // Merchants with no products are skipped entirely.
                            if (products.length() > 0) {
                                boolean addMerchant = false;

                                String merchantName = merchant.getString("name");
                                JSONObject merchantData = new JSONObject();

                                merchantData.put("name", merchant.getString("name"));
                                merchantData.put("wallet_id", merchant.getLong("wallet_id"));
                                merchantData.put("msisdn", merchant.getString("msisdn"));
                                merchantData.put("id", merchant.getLong("id"));
                                merchantData.put("products", merchant.getJSONArray("products"));
                                // "period" and "lookup" come only from the first product, so they
                                // describe the merchant as a whole.
                                merchantData.put("period", merchant.getJSONArray("products").getJSONObject(0).getBoolean("period"));
                                merchantData.put("lookup", merchant.getJSONArray("products").getJSONObject(0).getBoolean("lookup"));

                                // Matching is a case-insensitive substring test checked in this
                                // order, so the first match wins. For example, "North Electric"
                                // gets category 1, a name containing "tv" gets 2, the listed
                                // airtime names are dropped, and anything else gets 3.
                                if (merchantName.toLowerCase().indexOf("edc") >= 0 || merchantName.toLowerCase().indexOf("electric") >= 0) {
                                    merchantData.put("category_id", 1);
                                    merchantData.put("category_desc", "Electricity, Power payment");
                                    merchantData.put("accountLabel", "Meter/Account Number");
                                    // Only electricity merchants are flagged to ask for a phone
                                    // number.
                                    merchantData.put("phoneNumber", true);
                                    addMerchant = true;
                                } else if (merchantName.toLowerCase().indexOf("tv") >= 0) {
                                    merchantData.put("category_id", 2);
                                    merchantData.put("category_desc", "TV, Cable subscription");
                                    merchantData.put("accountLabel", "SmartCard/Decoder Number");
                                    merchantData.put("phoneNumber", false);
                                    addMerchant = true;
                                } else if (merchantName.toLowerCase().indexOf("mtn") >= 0 || merchantName.toLowerCase().indexOf("airtel") >= 0 || merchantName.toLowerCase().indexOf("glo") >= 0 || merchantName.toLowerCase().indexOf("9mobile") >= 0) {
                                    // airtime merchants are not added
                                } else {
                                    merchantData.put("category_id", 3);
                                    merchantData.put("category_desc", "Other bills pay");
                                    merchantData.put("accountLabel", "Account Number");
                                    merchantData.put("phoneNumber", false);
                                    addMerchant = true;
                                }

                                if (addMerchant) {
                                    merchants.put(merchantData);
                                }
                            }
                        }
                    }

                    // An empty result writes nothing, so any list saved earlier stays in
                    // preferences; commit() writes synchronously on this background thread.
                    if (merchants.length() > 0) {

                        sp.edit().putString(getResources().getString(R.string.key_billsData), merchants.toString()).commit();
                    }

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            System.out.println(merchants.toString());
                            loadingDialog.hide();

                            //onprofile complete, lets go home to start GarvaVio Service
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                    // The UI work is already posted, so returning true keeps onPostExecute from
                    // showing an alert.
                    return true;
                } else {
                    if (jsonObj.has("message")) {
                        errorMessage = jsonObj.getString("message");
                    } else {
                        errorMessage = jsonObj.getString("Message");
                    }
                    System.out.println("failed to Update Profile Settings");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (!success) {
                loadingDialog.hide();
                notifyTxt.setText(errorMessage);
                alert.show();
                // Both buttons are shown so the user can cancel, or press "Try Again", which
                // re-runs this task through stateCommand while profileState is settingState.
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Try Again");
            }
        }
    }

    // LOGIN OPERATION
    private class authorizeCredentials extends AsyncTask<Void, Void, Boolean> {

        /**
         * These initialisers run when the task is constructed in the sign-in click handler on the
         * UI thread, so the text is read there.
         */
        String msisdn = username.getText().toString();
        String password = pin.getText().toString();
        String parameters = "msisdn=" + msisdn + "&password=" + password;

        String errorMessage;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            util connector = new util();

            JSONObject jsonObj = connector.serviceConnect("authenticate", parameters);
            try {
                if (jsonObj.getInt("responseCode") == 0) {

                    String customerType = jsonObj.getString("customerType");
                    // These three account types are refused. true is returned so onPostExecute
                    // does not show a second alert over this one.
                    if (customerType.equals("CUSTOMER") || customerType.equals("DEALER") || customerType.equals("MERCHANT")) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadingDialog.hide();
                                notifyTxt.setText("Sorry, This App is only for agents, kindly use customer version also available on play store");
                                alert.show();
                                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Ok");
                                username.setText("");
                                pin.setText("");
                                username.requestFocus();
                            }
                        });
                        return true;
                    }

                    //profile info is okay, lets’ proceed to populate GarvaVio profile
                    String name = (!jsonObj.getString("customerName").equals("null") && jsonObj.getString("customerName").trim().length() != 0) ? jsonObj.getString("customerName") : jsonObj.getString("firstname") + " " + jsonObj.getString("lastname");

                    //pick default and commission wallets
                    JSONArray wallets = jsonObj.getJSONArray("wallets");

                    // Both wallets default to id 0 and balance 0 when no wallet carries the
                    // matching flag.
                    double balance = 0, commission = 0;

                    int walletID = 0, comID = 0;

                    // One wallet may be both default and commission; if several have the same
                    // flag, the last one in the array wins.
                    for (int j = 0; j < wallets.length(); j++) {
                        JSONObject wallet = wallets.getJSONObject(j);

                        if (wallet.getBoolean("defaultWallet")) {
                            walletID = wallet.getInt("id");
                            balance = wallet.getDouble("availableBalance");
                        }

                        if (wallet.getBoolean("commissionWallet")) {
                            comID = wallet.getInt("id");
                            commission = wallet.getDouble("availableBalance");
                        }
                    }

                    profileData.put("name", name);
                    profileData.put("msisdn", jsonObj.getString("customer_msisdn"));
                    profileData.put("customerID", jsonObj.getLong("customer_id"));
                    profileData.put("walletID", walletID);
                    profileData.put("accountType", jsonObj.getString("customerType"));
                    profileData.put("balance", balance);
                    profileData.put("commissionID", comID);
                    profileData.put("commission", commission);
                    profileData.put("email", jsonObj.getString("email"));
                    profileData.put("status", jsonObj.getString("activeStatus"));
                    // engineWallet is optional in the response and defaults to false.
                    profileData.put("engineWallet", jsonObj.has("engineWallet") ? jsonObj.getBoolean("engineWallet") : false);


                    // Saved before the status check, so the profile stays stored even if
                    // activation is not finished.
                    sp.edit().putString(getResources().getString(R.string.key_userData), profileData.toString()).commit();

                    //profile created and saved to Preferences, if profile not Active, ask for password change to activate otherwise, PROCEED!
                    if (profileData.getString("status").equals("NOT-ACTIVATED")) {

                        // The customer id, as text, becomes the sort code sent by activateWallet.
                        sortCode = "" + jsonObj.getLong("customer_id");

                        //show change password window, when password has been changed, we get merchants, if password was not actually changed, app would not open.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    loadingDialog.hide();
                                    // Hiding the loader here hands control to the change-PIN
                                    // window; activation shows the loader again.
                                    changePinWelcomeTxt.setText("Hello " + profileData.getString("name") + ", Enter new Pin to activate your account");
                                    changePinWindow.showAtLocation(changePinView, Gravity.CENTER, 0, 0);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        });

                    } else {
                        //proceed here, start setting Profile
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                //after login, load bill details info
                                profileState = settingState;
                                LoaderTitle.setText("Updating Profiling Settings");
                                new loadBillsInfoamation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                    }
                    // Both branches posted their UI work, so true keeps onPostExecute silent and
                    // leaves the loader to the next step.
                    return true;
                } else {
                    //process messages request
                    if (jsonObj.has("message")) {
                        errorMessage = jsonObj.getString("message");
                    } else {
                        errorMessage = jsonObj.getString("Message");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on a non-zero code or any exception; the alert then shows errorMessage,
            // which was never set if the exception came first.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (!success) {
                loadingDialog.hide();

                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Ok");
            }
        }
    }
}
