/*
 * Drives an activity that lets an agent pick an organisation whose cached entry has app "PENSION",
 * then pick one of its products. The product then leads either to a server-defined, multi-part
 * account-opening form, or to a lookup, amount, confirm, optional one-time-token and PIN sequence
 * that ends in a transaction request. The organisation and product lists come from a JSON array
 * kept in shared preferences, which is fetched from the server when absent. Server calls run in
 * inner AsyncTask classes whose results update the views on the main thread. The shared
 * processState field records the current step, and one reused alert dialog and the close buttons
 * read it to decide what "OK", "Try Again", "Cancel" and closing do.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity owns every dialog, popup window and flag. The anonymous listeners and the inner
 * task classes read and write these fields directly, so a value set in one step (accountNumber,
 * amountEntered, customerCode, PinEntered) is what the next request is built from.
 */
public class Pension extends AppCompatActivity {

    /// process states
    final  int pensionSelectionState = 0x01;
    /**
     * processState takes one of these values and is compared only with == and switch labels, so
     * the values must stay distinct: 0x01, 0x02, 0x04 and 0x0A here, and 0x3, 0x5, 0x6, 0x7 and
     * 0x8 below. Because they are final ints with constant initialisers, they are constant
     * variables, which is what lets cancelPayProcess use them as case labels.
     */
    final int productSelectionState = 0x02;
    final int lookupState = 0x04;
    final  int bankAccountState = 0x0A;
    /**
     * Within this activity it is only read, by the product click, where the value 1 makes it build
     * a fresh part-1 form request before fetching.
     */
    public int registrationPensionStage = 0x01;
    boolean isUserCancel = false;

    boolean isCancelProcess = false;

    /**
     * Bound to the main looper, so the runnable posted at the end of onCreate runs on the UI
     * thread, where views and popups may be touched.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /// UI Widgets
    private  TableRow rowBanking;
    private  TableRow rowProduct;
    private  TableRow rowAccount;
    private  TableRow rowAmount;
    private  TableRow rowPhoneNumber;
    private  TableRow rowCharge;
    private  TableRow rowCommission;
    private  TableRow rowName;
    private  TableRow rowNarration;


    private TextView textTransferHead;
    private TextView textProduct;
    private TextView textAccount;
    private TextView textName;
    private TextView textAmount;
    private TextView textCharge;
    private TextView textCommission;
    private EditText textNarration;
    private EditText textPhoneNumber;

    private ImageView updateProduct;
    private ImageView updateAccount;
    private ImageView updateAmount;

    private Button confirmPayment;
    private Button cancelPayment;

    private RelativeLayout confirmationLayout;

    /// Details data
    public BankingItem selectedBanking;
    public BankingProductItem selectedProduct;
    public JSONObject profileData;
    /**
     * Formats amounts with grouping and exactly two decimals, so 1234.5 becomes "1,234.50". The
     * integer part has no required digit, so 0.5 becomes ".50".
     */
    DecimalFormat decimalFormat = new DecimalFormat("###,###,###.00");

    public  PopupWindow pensionsWindow;
    View popupPensionsView;
    public ImageButton closeBillsLoader;
    public ImageButton refreshWindow;

    /**
     * JSON array text of organisations with their products, stored in shared preferences under
     * key_agencyBanking. fetchPensions writes it, and loadBanking and loadBankingProduct re-read
     * it from preferences each time they run.
     */
    String agencyBankingParams;

    /// payment detail
    public JSONObject customerCode;
    /**
     * The current step of the flow, one of the state constants. It is read by cancelPayProcess,
     * alertCmd, alertCmd_cancel, the organisation popup's dismiss listener and the OK buttons of
     * the account and amount dialogs. Its Java default is 0, which matches no constant, until
     * loadBanking or the runnable posted from onCreate sets it.
     */
    int processState;
    public String customerPhone;
    /**
     * Amount in major units, parsed from the amount dialog's text on each edit. The lookup,
     * transfer, token and PIN dialogs all read it, and the transfer sends it as is.
     */
    double amountEntered;


    ///// Banking Part
    private ListView BankListView;
    private List<BankingItem> bankingList;
    BankingAdapter bankAdaapter;

    LayoutInflater layoutInflater;

    ///  Product window
    private ListView ProductListView;
    private TextView productWindowTitle;
    SearchView productSearch;
    Filter productFilter;
    public  PopupWindow productWindow;
    View popupProductView;
    BankingProductAdapter productsAdapter;
    public ImageButton closeProductWindow;
    /**
     * Products of the selected organisation, rebuilt by loadBankingProduct. A product click
     * indexes into it by the clicked list position.
     */
    private List<BankingProductItem> productList;


     /**
      * Content of the account-opening popup. Its layoutBanking container receives the views
      * formDisplay builds, and formDisplayGone finds the old views through it by id.
      */
     View newAccountView;
    public LinearLayout layOutBanking;

    private TextView registerWindowTitle;
    private TextView editorFnameText;
    private TextView editorMnameText;
    private TextView editorLnameText;
    private TextView editorPhoneText;
    private TextView editorDOBText;

    /**
     * The date field the picker writes into. ClickListener points it at the field whose calendar
     * button was pressed, just before opening the picker.
     */
    private EditText dateDynamicText;

    private ImageButton datePicker;

    public LinearLayout regDateLinear;

    private Button register_Ok_btn;
    public  PopupWindow accountWindow;


    /// Alert dialog.................................................
    private TextView notifyTxt;
    public AlertDialog alert;

    private  ImageView notifyImg;

    public ImageButton closeRegisterWindow;

    public  String walletName;
    public String accountName;
    private String accountOpeningName;

    // loader
    Dialog loadingDialog;
    private ImageButton closeLoader;
    private TextView LoaderTitle;

    // complete Dialogue
    Dialog dialogCompleted;
    private ImageButton completeCloseBtn;
    private TextView completeMessage;
    private ImageView completeImageView;
    // account
    public EditText dialogAccountEdit;
    private TextView dialogAccountTitle;
    Dialog account_dialog;
    private ImageButton dialogAccountClose;
    private Button dialogAccountOk_btn;
    // Amount
    public EditText dialogAmountEdit;
    private TextView dialogAmountTitle;
    Dialog amount_dialog;
    private ImageButton dialogAmountClose;
    private Button dialogAmountOk_btn;
    // pin
    public EditText dialogPinEdit;
    private TextView pinWalletName;
    private TextView pinAmount;
    Dialog pin_dialog;
    private ImageButton pinCloseLoader;
    private Button dialogPinOk_btn;
    public JSONObject printerObj;
    // token
    private TextView tokenAccountName;
    private TextView tokenAmount;
    Dialog token_dialog;
    public EditText dialogTokenEdit;
    private ImageButton tokenCloseLoader;
    private Button dialogTokenOk_btn;
    String accountNumber;
    /**
     * Charge reported by a lookup, stored only when it was above zero. Both receipt builders add
     * it when it is positive.
     */
    public  double chargeLookup;
    /// printer

    public boolean isPrinter;

    /// Shared Pref
    public SharedPreferences sp;
    /**
     * Last PIN typed in the PIN dialog. doTransact passes it to serviceConnectJsonHeader, and
     * alertCmd's transfer retry reuses it without asking again.
     */
    String PinEntered;
    public util services;

    // banking form
    public JSONObject pensionRegParams;



    /**
     * Service name for form fetches. It is set to "getFieldDefinition" when part 1 is prepared and
     * reused for every later part; pensionRegParams, just above, holds the request for the part
     * fetched last.
     */
    public String bankRegServiceName;

    // bvn load
    private TextView bvnText;
    private Button bvn_Ok_btn;
    final int registrationState = 0x3;

    public LinearLayout linearBvn;

    /**
     * Payload of the last successful form fetch, holding "fields" and optionally "hasNext" and
     * "nextPart". A failed fetch replaces it with an empty object, which makes doFormUIDisplay
     * draw nothing. ClickListener and clickButtonReg recompute view ids from it, so it must
     * describe the part currently on screen.
     */
    public JSONObject regFormFields;
    /**
     * Handshake between the two form tasks. Callers set it false before starting
     * fetchPensionRegForms, and that task's onPostExecute sets it true whether the fetch succeeded
     * or not. doFormUIDisplay waits for true before drawing.
     */
    public boolean formDefine = false;

    /**
     * Selected value of each form spinner, keyed by the spinner's view id, which is the field's
     * inputId. clickButtonReg reads it when building the payload. Entries of earlier parts stay in
     * the map, but they never clash because formdInputId gives each part new ids.
     */
    HashMap<Integer,String> pensionSpinner = new HashMap<Integer, String>();

    /**
     * True once doFormUIDisplay has added the submit button for the drawn part. clickButtonReg
     * ignores clicks while it is false, and a product click sets it false again.
     */
    boolean pensionRegAutoFormsButton = false;

    /**
     * Incremented each time formDisplay draws a non-empty part, and used as the leading digits of
     * every generated view id. Views of a new part therefore never reuse the ids of a hidden
     * earlier part.
     */
    public int formdInputId = 0;

    /**
     * Ids of the views drawn for the current part, plus its submit button. formDisplayGone hides
     * them before the next part is drawn.
     */
    List<Integer> currentLayoutView;

    /**
     * The EditTexts of the current part, date fields included. They are searched by id when a date
     * is picked and when the payload is collected.
     */
    List<EditText> formEditText;

    final int confirmationState = 0x5;
    final int processingState = 0x6;
    final int processedState = 0x7;
    final int tokenRequestState = 0x8;
    public String narrationEntered;
    /**
     * Counter that keeps each submit button id distinct. The id is 3333 plus this value, so the
     * first button gets 3334 and the second 3335.
     */
    int buttonId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pension);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Starts empty, so the account dialog's equality check treats any typed number as new.
        accountNumber = "";

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        services = new util();

        // The printer flag, the organisation cache, the user record and the receipt feed all live
        // in this private preferences file.
        sp = getSharedPreferences("garvavio_otc_settings", MODE_PRIVATE);

        // Printing after a transaction stays on unless the key has been stored as false.
        isPrinter = sp.getBoolean(getResources().getString(R.string.key_isPrinter), true);

        // Null when nothing is cached; the check further down then fetches the list from the
        // server instead.
        agencyBankingParams = sp.getString(getResources().getString(R.string.key_agencyBanking), null);

        // "0" stands for an absent user record, in which case profileData stays null and
        // walletName stays unset. The record supplies "name" for the PIN greeting, and "msisdn"
        // and "customerID" for every server request.
        String orgData = sp.getString(getResources().getString(R.string.key_userData), "0");

        try {
            if (!orgData.equals("0")) {
                profileData = new JSONObject(orgData);
                walletName = profileData.getString("name");
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }


        // Each dialog is built once here and afterwards only shown and hidden. Their widgets and
        // listeners persist for the life of the activity and keep their old text until a step
        // clears it.
        loadingDialog = new Dialog(this);

        dialogCompleted = new Dialog(this);

        /// account
        account_dialog  = new Dialog(this);

        /// amount
        amount_dialog = new Dialog(this);

        /// pin
        pin_dialog = new Dialog(this);

        /// token
        token_dialog = new Dialog(this);

        // The user cannot dismiss the loader: it is not cancelable and its close button does
        // nothing. Only the tasks' own hide calls take it away.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.progressive_loader);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        closeLoader = (ImageButton) loadingDialog.findViewById(R.id.closeLoader);
        closeLoader.setBackgroundDrawable(null);
        closeLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        LoaderTitle = (TextView)loadingDialog.findViewById(R.id.waitTitle);


        // One alert serves every message in the activity. Its OK button runs alertCmd and its
        // Cancel button runs alertCmd_cancel, and both act on processState. Each caller therefore
        // sets processState and adjusts the buttons' visibility and text around showing it.
        View promptsNotify = this.getLayoutInflater()
                .inflate(R.layout.notification_dialog, null);
        notifyTxt = (TextView) promptsNotify.findViewById(R.id.txtNotify);
        notifyImg = (ImageView) promptsNotify.findViewById(R.id.imgNotify);
        notifyImg.setImageResource(R.drawable.ic_warning);
        alert = new AlertDialog.Builder(this).setView(promptsNotify).setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()        {
                    public void onClick(DialogInterface dialog, int id) {
                        alertCmd_cancel();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener()        {
                    public void onClick(DialogInterface dialog, int id) {
                        alertCmd();
                    }
                })
                .create();

        // complete

        dialogCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCompleted.setCancelable(false);
        dialogCompleted.setContentView(R.layout.pay_complete_dialog);

        // Each dialog window fills the screen width and wraps its height.
        dialogCompleted.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        completeCloseBtn = (ImageButton) dialogCompleted.findViewById(R.id.pay_complete_Loader);
        completeMessage = (TextView)  dialogCompleted.findViewById(R.id.payCompleteTitle);
        completeImageView = (ImageView) dialogCompleted.findViewById(R.id.payCompleteView);


        completeCloseBtn.setBackgroundDrawable(null);
        // Closing the completion dialog ends the activity.
        completeCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCompleted.dismiss();
                finish();
            }
        });


        /// amount ..........................................................................................................
        amount_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        amount_dialog.setCancelable(false);
        amount_dialog.setContentView(R.layout.dialog_amount);

        amount_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to be shown when the dialog's window gets
        // focus.
        amount_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialogAmountTitle = (TextView) amount_dialog.findViewById(R.id.AmtTitle);
        dialogAmountEdit = (EditText) amount_dialog.findViewById(R.id.amount);
        dialogAmountOk_btn = (Button) amount_dialog.findViewById(R.id.ok_btn);
        dialogAmountEdit.setSelection(dialogAmountEdit.length());
        // Handles typing like a cash register: digits enter from the right with two implied
        // decimals. With "0.00" shown, typing 5 gives "0.005"; the point is removed to "0005",
        // leading zeros are cut to "005", and the point is re-inserted as "0.05". Typing 2 next
        // gives "0052", then "052", then "0.52".
        dialogAmountEdit.addTextChangedListener(new TextWatcher() {
            // setText below fires this watcher again. This flag makes that nested call return at
            // once, so the text is rewritten only once per edit.
            private boolean isChanged = false;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) return;

                String str = s.toString();
                isChanged = true;

                // remove the last decimal point (if it exists)
                for (int i = str.length() - 1; i >= 0; --i) {
                    // Scanning from the end, only the last point is dropped, which is the point
                    // this watcher inserted on the previous edit.
                    char c = str.charAt(i);
                    if ('.' == c) {
                        str = str.substring(0, i) + str.substring(i + 1);
                        break;
                    }
                }

                // remove leading zeroes, but leave at least 3 characters
                int len = str.length();
                int startpos = -1;
                // The loop stops at position len-3 at the latest, so at least three characters
                // remain. For example, "00012" becomes "012" and "0000" becomes "000".
                for (int i = 0; i < (len - 2); ++i) {
                    char c = str.charAt(i);
                    if (c != '0' || i == (len - 3)) {
                        startpos = i;
                        break;
                    }
                }
                if (-1 != startpos) {
                    str = str.substring(startpos);
                }

                // pad with leading zeroes, if needed
                // Zeros are added until there are three digits, so an emptied field becomes "000".
                while (str.length() < 3) {
                    str = "0" + str;
                }

                // insert decimal point
                str = str.substring(0, str.length() - 2) + "." + str.substring(str.length() - 2);

                // The last two digits have just become decimals ("052" becomes "0.52", "12345"
                // becomes "123.45"). The rewritten text replaces the field, and the cursor moves
                // to the end so the next digit is appended.
                dialogAmountEdit.setText(str);
                dialogAmountEdit.setSelection(dialogAmountEdit.length());

                isChanged = false;

                try {

                    DecimalFormat decimalFormat = new DecimalFormat("###,###,###.00");
                    // The parsed value drives the OK button, which is enabled only for an amount
                    // above zero. "0.00" or text that fails to parse leaves it disabled, and a
                    // failed parse also leaves amountEntered at its previous value.
                    amountEntered = Double.parseDouble(dialogAmountEdit.getText().toString());

                    if(amountEntered  > 0) {
                        dialogAmountOk_btn.setEnabled(true);
                    }else {
                        dialogAmountOk_btn.setEnabled(false);
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                    dialogAmountOk_btn.setEnabled(false);
                }
            }
        });
        dialogAmountClose = (ImageButton) amount_dialog.findViewById(R.id.AmtDialogClose);
        dialogAmountClose.setBackgroundDrawable(null);
        dialogAmountClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the amount dialog runs cancelPayProcess. In lookupState that clears the
                // account number and reopens the product list.
                isUserCancel = true;
                amount_dialog.hide();
                cancelPayProcess();
            }
        });


        dialogAmountOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK acts only for a positive amount. In lookupState, the first pass of a payment,
                // it starts the account lookup with the account and the amount. In later states it
                // only updates the shown amount and sends no new lookup.
                if(amountEntered  > 0) {
                    amount_dialog.cancel();

                    rowAmount.setVisibility(View.VISIBLE);
                    textAmount.setText("₦" + decimalFormat.format(amountEntered));

                    if (processState == lookupState) {
                        try {

                            // Lookup request: bankId is the organisation's code, productId the
                            // product id, operation "LOOKUP", and the payload carries the account
                            // number and the amount. The account dialog and alertCmd build the
                            // same object.
                            JSONObject tmsParams = new JSONObject();
                            JSONObject payloads = new JSONObject();
                            payloads.put("accountNumber", accountNumber);
                            payloads.put("amount", amountEntered);

                            tmsParams.put("bankId", selectedBanking.getCode());
                            tmsParams.put("productId", selectedProduct.getId());
                            tmsParams.put("operation", "LOOKUP");
                            tmsParams.put("payload", payloads);

                            LoaderTitle.setText("validating Bank Account...");
                            // The loader stays up until lookup.onPostExecute hides it.
                            loadingDialog.show();
                            new lookup(tmsParams).execute();


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                }

            }
        });

        /// Account
        account_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        account_dialog.setCancelable(false);
        account_dialog.setContentView(R.layout.dialog_account);

        account_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        account_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialogAccountTitle = (TextView) account_dialog.findViewById(R.id.AccountTitle);
        dialogAccountEdit = (EditText) account_dialog.findViewById(R.id.editCustomerAccount);
        dialogAccountOk_btn = (Button) account_dialog.findViewById(R.id.ok_btn);
        dialogAccountClose = (ImageButton) account_dialog.findViewById(R.id.AccountCloseLoader);
        dialogAccountClose.setBackgroundDrawable(null);
        dialogAccountClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                account_dialog.hide();
                cancelPayProcess();
            }
        });

        dialogAccountOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty entry is ignored and the dialog stays open.
                if(dialogAccountEdit.getText().length() > 0)
                {
                    // A number equal to the one already stored is also ignored, leaving the dialog
                    // open. initBanking and a cancel during lookupState clear accountNumber, so
                    // the same number can then be entered again.
                    if(!accountNumber.equals(dialogAccountEdit.getText().toString().trim()))
                    {
                        account_dialog.cancel();
                        rowAccount.setVisibility(View.VISIBLE);
                        textAccount.setText(dialogAccountEdit.getText().toString().trim());
                        accountNumber = dialogAccountEdit.getText().toString().trim();

                        // On the first pass the amount is still needed, so the amount dialog comes
                        // next. When the account is changed later, the lookup reruns at once with
                        // the amount already entered.
                        if (processState == lookupState) {

                            amount_dialog.show();

                        } else {
                            try {

                                JSONObject tmsParams = new JSONObject();
                                JSONObject payloads = new JSONObject();
                                payloads.put("accountNumber", accountNumber);
                                payloads.put("amount", amountEntered);

                                tmsParams.put("bankId", selectedBanking.getCode());
                                tmsParams.put("productId", selectedProduct.getId());
                                tmsParams.put("operation", "LOOKUP");
                                tmsParams.put("payload", payloads);

                                LoaderTitle.setText("validating Bank Account...");
                                loadingDialog.show();
                                new lookup(tmsParams).execute();


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }


                }
            }
        });

        // pin
        pin_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pin_dialog.setCancelable(false);
        pin_dialog.setContentView(R.layout.dialog_pay_pin);

        pin_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pin_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        pinWalletName = (TextView)  pin_dialog.findViewById(R.id.confirmInfo);
        pinAmount = (TextView) pin_dialog.findViewById(R.id.confirmAmount);
        dialogPinEdit = (EditText) pin_dialog.findViewById(R.id.pin);
        dialogPinOk_btn = (Button) pin_dialog.findViewById(R.id.ok_btn);
        pinCloseLoader = (ImageButton) pin_dialog.findViewById(R.id.pinCloseLoader);
        pinCloseLoader.setBackgroundDrawable(null);

        pinCloseLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isUserCancel = true;
                pin_dialog.hide();
                cancelPayProcess();
            }
        });

        dialogPinOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty PIN shows the alert with only its OK button, and no request is sent.
                PinEntered = dialogPinEdit.getText().toString();
                if(PinEntered.length() == 0)
                {
                    notifyTxt.setText("Please add pin to continue");
                    alert.show();
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                }
                else {
                    pin_dialog.hide();
                    // Setting processingState before the request has two effects on the failure
                    // alert. Its "Try Again" resends this transfer through alertCmd, and its
                    // Cancel restarts from the organisation list through alertCmd_cancel.
                    processState = processingState;
                    LoaderTitle.setText("initiating transfer...");
                    loadingDialog.show();
                    //// payload
                     try {
                            // Transfer request: the same bankId and productId as the lookup, with
                            // no operation key. The payload adds lookupParam, narration,
                            // account_name and, for products with the otp flag, otp.
                            JSONObject tmsParams = new JSONObject();
                            JSONObject payloads = new JSONObject();
                            payloads.put("accountNumber", accountNumber);
                            payloads.put("amount", amountEntered);
                            // customerCode is the lookupParam object that the last successful
                            // lookup returned.
                            payloads.put("lookupParam", customerCode);

                             narrationEntered = textNarration.getText().toString().trim();

                            // A blank narration is replaced by a generated one. For account
                            // "1234567890" it becomes " transaction on 1234567890", including the
                            // leading space.
                            payloads.put("narration", (narrationEntered.length() > 0) ? narrationEntered : " transaction on " + accountNumber);
                            payloads.put("account_name", accountName);
                            // Only products whose otp flag is set send a token. It is read from
                            // the token dialog, where the user typed it in the previous step.
                            if(selectedProduct.isOpt()) {
                                payloads.put("otp", dialogTokenEdit.getText().toString().trim());
                            }
                            tmsParams.put("bankId", selectedBanking.getCode());
                            tmsParams.put("productId", selectedProduct.getId());
                            tmsParams.put("payload", payloads);

                            // doTransact copies accountNumber into its own field when constructed,
                            // so later changes to the account do not alter this request.
                            new doTransact(tmsParams).execute();

                        } catch (Exception ex) {

                        }


                }
            }
        });

        //token
        token_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        token_dialog.setCancelable(false);
        token_dialog.setContentView(R.layout.dialog_token);

        token_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        token_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        tokenAccountName = (TextView)  token_dialog.findViewById(R.id.confirmInfo);
        tokenAmount = (TextView) token_dialog.findViewById(R.id.confirmAmount);
        dialogTokenEdit = (EditText) token_dialog.findViewById(R.id.pin);
        dialogTokenOk_btn = (Button) token_dialog.findViewById(R.id.ok_btn);
        tokenCloseLoader = (ImageButton) token_dialog.findViewById(R.id.pinCloseLoader);
        tokenCloseLoader.setBackgroundDrawable(null);

        tokenCloseLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isUserCancel = true;
                token_dialog.hide();
                cancelPayProcess();
            }
        });

        dialogTokenOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank token is ignored. Otherwise the token stays in its field for the PIN OK
                // button to read, and the PIN dialog opens with a cleared field, the greeting and
                // the amount.
                if(dialogTokenEdit.getText().toString().trim().length() > 0)
                {
                    token_dialog.hide();
                    pinWalletName.setText("Hello " + walletName + ", Enter Pin");
                    pinAmount.setText("₦" + decimalFormat.format(amountEntered));
                    dialogPinEdit.setText("");
                    pin_dialog.show();
                }
            }
        });

        /// row initialize
        rowBanking = (TableRow) findViewById(R.id.rowBanking);
        rowProduct = (TableRow) findViewById(R.id.rowProduct);
        rowAccount = (TableRow) findViewById(R.id.rowAccount);
        rowAmount = (TableRow) findViewById(R.id.rowAmount);
        rowCharge = (TableRow) findViewById(R.id.rowCharge);
        rowCommission = (TableRow) findViewById(R.id.rowCommission);
        rowName = (TableRow) findViewById(R.id.rowName);
        rowNarration = (TableRow) findViewById(R.id.rowNarration);
        rowPhoneNumber = (TableRow) findViewById(R.id.rowPhoneNumber);


        ////Text initialize

        confirmationLayout = (RelativeLayout) findViewById(R.id.completedProcess);

        textTransferHead = (TextView) findViewById(R.id.headerText);

        textProduct = (TextView)findViewById(R.id.productText);
        textAccount = (TextView)findViewById(R.id.accountText);
        textName = (TextView)findViewById(R.id.nameText);
        textAmount = (TextView)findViewById(R.id.amountText);
        textCharge= (TextView)findViewById(R.id.chargeText);
        textCommission = (TextView)findViewById(R.id.commText);
        textNarration = (EditText) findViewById(R.id.editNarration);
        textPhoneNumber = (EditText) findViewById(R.id.editPhoneNumber);


        /// Image
        updateProduct = (ImageView) findViewById(R.id.productUpdate);
        updateAccount = (ImageView) findViewById(R.id.accountUpdate);
        updateAmount = (ImageView) findViewById(R.id.amountUpdate);

        // buttons
        confirmPayment = (Button) findViewById(R.id.confirm_btn);
        cancelPayment = (Button) findViewById(R.id.cancel_btn);

        updateProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        updateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reopening the account dialog lets the account be changed. Once the state is no
                // longer lookupState, its OK button reruns the lookup directly.
                account_dialog.show();
            }
        });

        updateAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reopening the amount dialog updates the amount row. Outside lookupState no new
                // lookup is sent, so the displayed name and charge remain those of the earlier
                // lookup.
                amount_dialog.show();
            }
        });

        confirmPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Products with the otp flag first ask the server to send a token, using operation
                // "SEND_OTP" with only the account number. On success tokenTask opens the token
                // dialog, and the PIN dialog follows from there. Other products go straight to the
                // PIN dialog.
                if(selectedProduct.isOpt())
                {
                    try {

                        JSONObject tmsParams = new JSONObject();
                        JSONObject payloads = new JSONObject();
                        payloads.put("accountNumber", accountNumber);


                        tmsParams.put("bankId", selectedBanking.getCode());
                        tmsParams.put("productId", selectedProduct.getId());
                        tmsParams.put("operation", "SEND_OTP");
                        tmsParams.put("payload", payloads);

                        LoaderTitle.setText("Sending token...");
                        loadingDialog.show();
                        new tokenTask(tmsParams).execute();

                    }catch (Exception ex)
                    {

                    }

                }else {
                    pinWalletName.setText("Hello " + walletName + ", Enter Pin");
                    pinAmount.setText("₦" + decimalFormat.format(amountEntered));
                    dialogPinEdit.setText("");
                    pin_dialog.show();
                }

            }
        });

        cancelPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Cancel on the summary screen resets everything and reopens the organisation list.
               initBanking();
            }
        });

        // Every summary row starts hidden, and each one is revealed as its step completes.
        // initBanking hides them again in the same way.
        confirmationLayout.setVisibility(View.GONE);
        rowBanking.setVisibility(View.GONE);
        rowProduct.setVisibility(View.GONE);
        rowAccount.setVisibility(View.GONE);
        rowAmount.setVisibility(View.GONE);
        rowCharge.setVisibility(View.GONE);
        rowName.setVisibility(View.GONE);
        rowCommission.setVisibility(View.GONE);
        rowNarration.setVisibility(View.GONE);
        rowPhoneNumber.setVisibility(View.GONE);

        layoutInflater = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
        popupPensionsView = layoutInflater.inflate(R.layout.transfer_window, null);
        popupProductView = layoutInflater.inflate(R.layout.product_window, null);

        // Being focusable, the popup receives key events, so the back key dismisses it.
        pensionsWindow = new PopupWindow(popupPensionsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pensionsWindow.setFocusable(true);

        pensionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing the organisation list while still in pensionSelectionState ends the
                // activity. A selection first moves the state to productSelectionState, so the
                // dismiss that follows a pick keeps the activity open.
                if(processState == pensionSelectionState)
                {
                    finish();
                }
            }
        });

        bankingList = new Vector<BankingItem>();

        BankListView = (ListView)popupPensionsView.findViewById(R.id.transferView);

        // A non-empty cached list is used as it is. A null or empty one is fetched from the
        // server, and that task's success path then calls loadBanking.
        if(agencyBankingParams != null) {
            if(agencyBankingParams.length() > 0) {
                /// call load Banking.
                loadBanking();
            }else {
                // banking api call.
                new fetchPensions().execute();
            }
        }else {

            new fetchPensions().execute();

        }

        BankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click advances the state before dismissing the list, so the dismiss listener
                // does not finish the activity. The selected organisation's products are then
                // loaded from the cache and their popup is shown.
                BankingItem bankingItem = bankingList.get(i);
                selectedBanking = bankingItem;
                rowBanking.setVisibility(View.VISIBLE);
                textTransferHead.setText(selectedBanking.getName());

                if(processState == pensionSelectionState)
                {
                    processState = productSelectionState;
                }

                pensionsWindow.dismiss();
                productWindowTitle.setText(selectedBanking.getName());

                loadBankingProduct();
                productWindow.showAtLocation(popupProductView, Gravity.CENTER, 0,0);

            }
        });


        /// Product

        productWindow = new PopupWindow(popupProductView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        productWindow.setFocusable(true);

        productList = new Vector<BankingProductItem>();

        ProductListView = (ListView)popupProductView.findViewById(R.id.productView);
        productWindowTitle = (TextView) popupProductView.findViewById(R.id.productWindowTitle);
        productSearch = (SearchView) popupProductView.findViewById(R.id.productsSearchView);
        ProductListView.setTextFilterEnabled(false);
        ProductListView.requestFocusFromTouch();
        productSearch.setIconifiedByDefault(false);




        closeProductWindow = (ImageButton) popupProductView.findViewById(R.id.productWindowClose);
        closeProductWindow.setBackgroundDrawable(null);

        closeProductWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isUserCancel = true;
                productWindow.dismiss();
                cancelPayProcess();

            }
        });

        productSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Each change in the search text filters the product adapter through the filter
                // that loadBankingProduct took from it.
                productFilter.filter(newText);
                return false;
            }
        });


        ProductListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                BankingProductItem productItem = productList.get(i);

                System.out.println(productItem.getName());
                productWindow.dismiss();
                pensionRegAutoFormsButton = false;

                selectedProduct = productItem;
                // A product whose productName is "CREATE_ACCOUNT" starts account opening; every
                // other product starts the lookup and payment steps.
                if (selectedProduct.getProductName().equals("CREATE_ACCOUNT")) {
                    processState = registrationState;
                    registerWindowTitle.setText(selectedBanking.getName() + " (Open Account)");

                    /// pension Params.
                    if(registrationPensionStage == 1) {
                        // This is the first-part request. clickButtonReg later replaces it with the
                        // next part's request, which carries the entered payload.
                        try {
                            pensionRegParams = new JSONObject();
                            pensionRegParams.put("bankId", selectedBanking.getCode());
                            pensionRegParams.put("productId", selectedProduct.getId());
                            pensionRegParams.put("app", selectedBanking.getApp());
                            pensionRegParams.put("part", 1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        bankRegServiceName = "getFieldDefinition";
                    }

                    // The flag is cleared before both tasks start, and the fetch is started first.
                    // doFormUIDisplay waits for the fetch to set the flag, and AsyncTask.execute
                    // runs tasks one at a time. In the reverse order the fetch would sit queued
                    // behind the wait loop.
                    formDefine = false;
                    new fetchPensionRegForms(pensionRegParams, bankRegServiceName).execute();
                    // The popup appears at once; its form is drawn when doFormUIDisplay receives
                    // the fetched fields.
                    accountWindow.showAtLocation(newAccountView, Gravity.CENTER, 0, 0);
                    new doFormUIDisplay().execute();

                }
                else if (!selectedProduct.getProductName().equals("CREATE_ACCOUNT")) {
                    processState = lookupState;
                    dialogAccountTitle.setText("Account Number");
                    rowProduct.setVisibility(View.VISIBLE);
                    selectedProduct = productItem;
                    textProduct.setText(productItem.getName());

                    // The account dialog opens first, and then the narration and phone rows are
                    // shown on the summary.
                    account_dialog.show();


                    rowNarration.setVisibility(View.VISIBLE);
                    rowPhoneNumber.setVisibility(View.VISIBLE);

                }
            }
        });

        // Built after the product click listener is registered but before any click can arrive,
        // since clicks are delivered only after onCreate returns. That listener uses accountWindow
        // and registerWindowTitle from here.
        newAccountView = layoutInflater.inflate(R.layout.agency_banking_account, null);
        accountWindow = new PopupWindow(newAccountView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        accountWindow.setFocusable(true);

        layOutBanking = (LinearLayout) newAccountView.findViewById(R.id.layoutBanking);
        registerWindowTitle = (TextView) newAccountView.findViewById(R.id.newAccountTitle);


        // Posting defers the first display of the organisation list by 25 milliseconds, until
        // after onCreate has returned. The close and refresh buttons are wired here, and the state
        // is set to pensionSelectionState just before the list appears.
        handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    closeBillsLoader = (ImageButton) popupPensionsView.findViewById(R.id.transferWindowClose);
                                    closeBillsLoader.setBackgroundDrawable(null);

                                    closeBillsLoader.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Closing the list dismisses it in
                                            // pensionSelectionState, so both the dismiss listener
                                            // and cancelPayProcess lead to finish.
                                            isUserCancel = true;
                                            pensionsWindow.dismiss();
                                            cancelPayProcess();
                                        }
                                    });

                                    refreshWindow = (ImageButton) popupPensionsView.findViewById(R.id.bankDataRefresh);

                                    refreshWindow.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Refresh refetches the organisations from the server;
                                            // on success loadBanking rebuilds the list and its
                                            // adapter.
                                            new fetchPensions().execute();

                                        }
                                    });

                                    processState = pensionSelectionState;

                                    System.out.println(bankingList.size() + " size of list");

                                    pensionsWindow.showAtLocation(popupPensionsView, Gravity.CENTER, 0, 0);
                                }

        }, 25L);

    }

    /**
     * Steps back one stage according to processState. Cancelling the organisation list ends the
     * activity, and cancelling a product or account step returns to the product list. Cancelling
     * the account step also forgets the account number, so the same one can be entered again.
     * States without a case (processing, token, processed) are left unchanged.
     */
    public void cancelPayProcess(){
        switch (processState)
        {
            case pensionSelectionState:
                finish();
                break;
            case productSelectionState:
                initBanking();
                break;

            case registrationState:
                processState = productSelectionState;
                productWindow.showAtLocation(popupProductView, Gravity.CENTER, 0,0);
                break;

            case lookupState:
                System.out.println("I was here");
                accountNumber = "";
                processState = productSelectionState;
                productWindow.showAtLocation(popupProductView, Gravity.CENTER, 0,0);
                break;
            // After a successful lookup, closing a dialog only logs, and the summary stays on
            // screen unchanged.
            case confirmationState:
                System.out.println("I was here 2");
            break;

        }

    }


    /**
     * Hides the views of the previous part rather than removing them. Each id in currentLayoutView
     * is looked up in newAccountView and set to GONE, so layOutBanking keeps the hidden views
     * beneath the new ones. A null or empty list, as before the first part is drawn, returns
     * without change.
     */
    public void formDisplayGone(LinearLayout linearout)
    {
        if(currentLayoutView == null)
        {
            return;
        }
        if(currentLayoutView.size() <= 0)
        {
            return;
        }
        for (int childID:currentLayoutView){
            View gone = newAccountView.findViewById(childID);
            System.out.println("gone id: " + childID);
            gone.setVisibility(View.GONE);
        }

    }

    /**
     * Appends one widget group per entry of the "fields" array to linearout. Unsealed "date"
     * entries get a disabled text field with a calendar button, and unsealed "text" and "phone"
     * entries get a text field. Unsealed "select" entries with "options" get a label and a
     * spinner, and any typed sealed entry gets a read-only label and value row. Other entries get
     * no view. Each typed entry must carry a boolean "sealed", because getBoolean throws otherwise
     * and the catch then ends drawing for that entry and all later ones.
     */
    public void formDisplay(LinearLayout linearout, JSONObject jsonObject)
    {
        try {
            JSONArray formArray = jsonObject.getJSONArray("fields");
            /// dynamic processing of forms.
            System.out.println("I was called.");
            if (formArray == null) {
                System.out.println("was here and am gone");

                return;
            }

            // An empty array returns before formdInputId moves or the lists are replaced, so
            // currentLayoutView still names the previous part's views.
            if (formArray.length() <= 0) {
                System.out.println("was here and am gone");

                return;
            }

            // Fresh lists for this part. formDisplayGone must run before this call, because it
            // reads the list this line replaces.
            currentLayoutView = new ArrayList<>();
            formdInputId++;

            formEditText = new ArrayList<EditText>();
            for (int i = 0; i < formArray.length(); i++)
            {

                System.out.println("form listing " +formArray.getJSONObject(i).getString("type"));

                // Ids are built as text and then parsed: formdInputId 1 and index 2 give inputId
                // 10002. Date and text fields put their EditText at inputId followed by "01"
                // (1000201), and a date's calendar button gets inputId followed by "001"
                // (10002001). ClickListener and clickButtonReg rebuild the same ids to find these
                // views.
                int inputId =  Integer.parseInt(formdInputId + "000" + i);



                JSONObject jsonForm = formArray.getJSONObject(i);

                /// unsealed date field
                if (jsonForm.has("type") && jsonForm.getString("type").equalsIgnoreCase("date") && !jsonForm.getBoolean("sealed")) {
                    ///////////////////////////////////////////////////////Linear Date
                    LinearLayout linear2 = new LinearLayout(this);
                    LinearLayout.LayoutParams mBottomLine2 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, // Width
                            ViewGroup.LayoutParams.WRAP_CONTENT // Height
                    );
                    linear2.setLayoutParams(mBottomLine2);
                    linear2.setOrientation(LinearLayout.HORIZONTAL);
                    linear2.setWeightSum(7);
                    // The row carries inputId, and that id goes into currentLayoutView, so hiding
                    // the row hides the date field and its button together.
                    linear2.setId(inputId);

                    ///////////////////////////////////////////////// Title Layout
                    TextInputLayout titleLayout = new TextInputLayout(this);
                    titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                    0,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    6
                            )
                    );
                    titleLayout.setHintTextAppearance(R.style.billTitleHead);

                    int titleId = Integer.parseInt(inputId + "01");

                    EditText fname = new EditText(this);

                    formEditText.add(fname);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, // Width
                            ViewGroup.LayoutParams.WRAP_CONTENT // Height
                    );
                    params.setMargins(0, 10, 0, 0);
                    fname.setLayoutParams(params);
                    //// Setting title ids
                    fname.setId(titleId);
                    //// adding title id to views
                    currentLayoutView.add(inputId);
                    fname.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.activity_vertical_margin));
                    // Disabled so that the date can only come from the picker, which writes
                    // yyyy-MM-dd text into it.
                    fname.setEnabled(false);

                    if (jsonForm.has("label")) {
                        fname.setHint(jsonForm.getString("label"));
                    }else {
                        fname.setHint("Enter Field");
                    }

                    titleLayout.addView(fname, params);
                    linear2.addView(titleLayout);

                    ImageButton imageBtn = new ImageButton(this);
                    LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            1
                    );
                    imageBtn.setBackgroundColor(Color.TRANSPARENT);
                    imageBtn.setLayoutParams(imageParam);
                    imageBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_date_range_black_24dp));

                    int imageId = Integer.parseInt(inputId + "001");
                    imageBtn.setId(imageId);
                    currentLayoutView.add(imageId);
                    // All calendar buttons share ClickListener, which maps the clicked id back to
                    // its field.
                    imageBtn.setOnClickListener(ClickListener);
                    linear2.addView(imageBtn);
                    linearout.addView(linear2);

                }
                else if (jsonForm.has("type") && (jsonForm.getString("type").equalsIgnoreCase("text") || jsonForm.getString("type").equalsIgnoreCase("phone")) && !jsonForm.getBoolean("sealed")) {

                    ///////////////////////////////////////////////// Title Layout
                    TextInputLayout titleLayout = new TextInputLayout(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, // Width
                            ViewGroup.LayoutParams.WRAP_CONTENT, // Height
                            100
                    );

                    // The layout gets inputId so it can be hidden later. The EditText gets inputId
                    // plus "01", the id clickButtonReg reads the value from.
                    titleLayout.setId(inputId);
                    titleLayout.setLayoutParams(params);
                    titleLayout.setHintTextAppearance(R.style.HintbillTitleHead);

                    int titleId = Integer.parseInt(inputId + "01");

                    EditText fname = new EditText(this);
                    fname.setId(titleId);
                    formEditText.add(fname);

                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, // Width
                            ViewGroup.LayoutParams.WRAP_CONTENT // Height
                    );
                    params2.setMargins(0, 10, 0, 0);
                    fname.setLayoutParams(params2);
                    //// adding title id to views
                    currentLayoutView.add(inputId);
                    fname.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.activity_vertical_margin));

                    if (jsonForm.has("label")) {
                        fname.setHint(jsonForm.getString("label"));
                    }else {
                        fname.setHint("Enter Field");
                    }

                    // "text" gets a plain text keyboard and "phone" a phone keypad.
                    if (jsonForm.getString("type").equalsIgnoreCase("text")) {
                        fname.setInputType(InputType.TYPE_CLASS_TEXT);
                    }else {
                         fname.setInputType(InputType.TYPE_CLASS_PHONE);
                    }

                    titleLayout.addView(fname, params2);
                    linearout.addView(titleLayout);

                }
                else if (jsonForm.has("type") && jsonForm.getString("type").equalsIgnoreCase("select") && !jsonForm.getBoolean("sealed") && jsonForm.has("options")) {
                    List<String> arrayVals = new ArrayList<String>();
                    ///////////////////////////////////////////////////////Linear select
                    LinearLayout linear4 = new LinearLayout(this);
                    LinearLayout.LayoutParams mGender = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, // Width
                            ViewGroup.LayoutParams.WRAP_CONTENT, // Height
                            7
                    );

                    linear4.setLayoutParams(mGender);
                    linear4.setOrientation(LinearLayout.HORIZONTAL);
                    //// Title
                    TextView gendertitle = new TextView(this);
                    LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            3
                    );
                    gendertitle.setTextAppearance(this, R.style.CodeFont);
                    if (jsonForm.has("label")) {
                        gendertitle.setText(jsonForm.getString("label"));
                    }else {
                        gendertitle.setText("Enter Field");
                    }
                    gendertitle.setLayoutParams(params3);

                    linear4.addView(gendertitle);


                    LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            4
                    );
                    Spinner spinner = new Spinner(this, Spinner.MODE_DIALOG);
                    spinner.setLayoutParams(params4);
                    // The spinner carries the bare inputId, which is both its key in
                    // pensionSpinner and the id clickButtonReg looks up.
                    spinner.setId(inputId);
                    currentLayoutView.add(inputId);
                    spinner.setOnItemSelectedListener(spinnerListener);

                    /// arrays
                    JSONArray optionsArray = jsonForm.getJSONArray("options");
                    for (int j=0; j < optionsArray.length(); j++)
                    {
                        // Each option's "value" is both the text shown and the value sent.
                        arrayVals.add(optionsArray.getJSONObject(j).getString("value"));
                    }

                    //// Loading spinner list..
                    String[] spinnerArray = arrayVals.toArray(new String[arrayVals.size()]);

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                            R.layout.spinner_layout, spinnerArray);

                    adapter.setDropDownViewResource(R.layout.spinner_layout);

                    spinner.setAdapter(adapter);

                    linear4.addView(spinner);
                    linearout.addView(linear4);
                    System.out.println("added spinner successfully");

                }
                else if (jsonForm.has("type") && jsonForm.getBoolean("sealed")) {

                        //// create table html.

                        TableLayout tableView = new TableLayout(this);

                        // Sealed fields are display-only: the label and value appear in a bordered
                        // row. clickButtonReg sends the value from the JSON, not from this view.
                        LinearLayout.LayoutParams tableViewPrms = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, // Width
                                ViewGroup.LayoutParams.WRAP_CONTENT // Height
                        );

                        TableRow.LayoutParams tableRowPrms = new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        tableViewPrms.setMargins(5, 5, 5, 5);
                        tableView.setLayoutParams(tableViewPrms);

                        tableView.setPadding(0, 0, 0, 0);


                        TableRow linearSubRow = new TableRow(this);
                        TableRow.LayoutParams bottomSubLinePrms = new TableRow.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );

                        linearSubRow.setLayoutParams(bottomSubLinePrms);
                        linearSubRow.setBackgroundResource(R.drawable.table_border_bottom);
                        // Only the table carries inputId, so hiding it removes the whole row from
                        // view.
                        tableView.setId(inputId);

                        tableView.addView(linearSubRow);

                        linearout.addView(tableView);


                        //////////////////////////// title
                        TextView tableTitle = new TextView(this);
                        tableTitle.setTextAppearance(this, R.style.billTitleHead);
                        if (jsonForm.has("label")) {
                            tableTitle.setText(jsonForm.getString("label"));
                        }else {
                            tableTitle.setText("Enter Field");
                        }

                        linearSubRow.addView(tableTitle);

                        //////////////////////////Value
                        TextView tableValue = new TextView(this);
                        tableValue.setTextAppearance(this, R.style.billTitleDesc);


                        //// adding title id to views
                        currentLayoutView.add(inputId);

                        if (jsonForm.has("value")) {
                            tableValue.setText(jsonForm.getString("value"));
                        }else {
                            tableValue.setText("Field Value");
                        }

                        linearSubRow.addView(tableValue);

                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }


    /**
     * Records each spinner choice under the spinner's id and restyles the shown item with a
     * transparent background (alpha 00) and right-aligned text. The cast requires the
     * spinner_layout item view to be a TextView.
     */
    public AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selected = (String) parent.getItemAtPosition(position);

            pensionSpinner.put(parent.getId(), selected);

            TextView textView = (TextView) parent.getSelectedView();
            textView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            textView.setGravity(Gravity.RIGHT);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    /**
     * Holds the last picked date, so the picker reopens on it. It starts at the current date and
     * time and is shared by all date fields.
     */
    final Calendar myCalendar = Calendar.getInstance();

    final DatePickerDialog.OnDateSetListener textDate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Stores the picked date and writes it into the field ClickListener selected.
            // monthOfYear counts from 0, so year 2001, month 2, day 5 is written as "2001-03-05".
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);

            dateDynamicText.setText(sdf.format(myCalendar.getTime()));

        }

    };


    /**
     * Maps a calendar button back to its field. It walks regFormFields' entries, recomputing
     * inputId, field id and button id for each unsealed date, and stops at the one whose button id
     * equals the clicked id. The EditText with that field id becomes dateDynamicText, and the
     * picker opens on myCalendar. If nothing matches, imgId holds the last date's button id or 0,
     * and only a failure line is printed. regFormFields and formdInputId must still be the ones
     * the visible part was drawn from.
     */
    public View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int resId = Integer.valueOf(view.getId());

            try {

                JSONArray formArray = regFormFields.getJSONArray("fields");

                int imgId = 0;
                int dateId = 0;

                for (int i = 0; i < formArray.length(); i++) {

                    JSONObject jsonForm = formArray.getJSONObject(i);
                    /// check if form entity is date

                    if (jsonForm.has("type")) {

                        if (jsonForm.getString("type").equalsIgnoreCase("date")) {
                            if (!jsonForm.getBoolean("sealed")) // check if is sealed.
                            {

                                int inputId = Integer.parseInt(formdInputId + "000" + i);

                                dateId = Integer.parseInt(inputId + "01");
                                imgId = Integer.parseInt(inputId + "001");

                                if (resId == imgId) {
                                    break;
                                }
                            }
                        }

                    }
                }


                if(imgId == resId) {
                    System.out.println("I was here guys");
                    for (EditText txt : formEditText) {
                        if (txt.getId() == dateId) {
                            dateDynamicText = txt;
                            new DatePickerDialog(Pension.this, textDate, myCalendar
                                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                        }
                    }

                }else {
                    System.out.println("failed "+ resId + " " + imgId);
                }
            }catch (Exception ex)
            {

            }



        }
    };

    /**
     * Collects the entered values into a payload keyed by each field's "name". Text, phone and
     * date fields are read from the EditText at inputId plus "01", select fields from
     * pensionSpinner at inputId, and sealed fields from their JSON "value". A field with no
     * matching view or no recorded choice is left out. The request repeats bankId, productId and
     * app, carries the payload, and either fetches the next part or submits the registration.
     */
    public View.OnClickListener clickButtonReg = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                // Does nothing until doFormUIDisplay has drawn the part and added this button.
                if (pensionRegAutoFormsButton) {
                    JSONArray formArray = regFormFields.getJSONArray("fields");

                    JSONObject jsonParams = new JSONObject();
                    for (int i = 0; i < formArray.length(); i++) {

                        JSONObject jsonForm = formArray.getJSONObject(i);
                        int inputId = Integer.parseInt(formdInputId + "000" + i);

                        if (jsonForm.has("type") && (jsonForm.getString("type").equalsIgnoreCase("text") || jsonForm.getString("type").equalsIgnoreCase("phone")  || jsonForm.getString("type").equalsIgnoreCase("date")) && !jsonForm.getBoolean("sealed")) {

                            int titleId = inputId;

                            titleId = Integer.parseInt(titleId + "01");

                            for (EditText txt : formEditText) {
                                if (txt.getId() == titleId) {
                                    jsonParams.put(jsonForm.getString("name"), txt.getText().toString());
                                    break;
                                }
                            }

                        }else if (jsonForm.has("type") && jsonForm.getString("type").equalsIgnoreCase("select") && !jsonForm.getBoolean("sealed")) {

                            int titleId = inputId;

                            // The Integer key is unboxed for the == comparison, so this matches by
                            // value, like a map lookup on titleId.
                            for (HashMap.Entry<Integer, String> entry : pensionSpinner.entrySet()) {
                                if (entry.getKey() == titleId) {
                                    jsonParams.put(jsonForm.getString("name"), entry.getValue());
                                    break;
                                }
                            }

                        }else if (jsonForm.has("type") && jsonForm.getBoolean("sealed")) {
                            jsonParams.put(jsonForm.getString("name"), jsonForm.getString("value"));

                        }

                    }

                    JSONObject params = new JSONObject();
                    params.put("bankId", selectedBanking.getCode());
                    params.put("productId", selectedProduct.getId());
                    params.put("app", selectedBanking.getApp());
                    params.put("payload", jsonParams);

                    // A missing "hasNext" counts as the final part, as on the button's label.
                    if(regFormFields.optBoolean("hasNext")){
                        formDefine = false;
                        // The next part number comes from the server's "nextPart". The request
                        // becomes pensionRegParams so that a failed fetch can be retried. The flag
                        // is cleared first, and then the fetch and the redraw start in that order.
                        params.put("part", regFormFields.getInt("nextPart"));
                        pensionRegParams = params;
                        new fetchPensionRegForms(params, bankRegServiceName).execute();

                        new doFormUIDisplay().execute();

                    }else {

                        // The last part is submitted with PensionRegisterRequest, which on success
                        // prints a receipt and returns to the product list.
                        new PensionRegisterRequest(params).execute();

                    }

                }

            } catch (Exception ex) {

            }
        }
    };


    /**
     * Handles the alert's OK or "Try Again" button by repeating the request that belongs to
     * processState: the account lookup, the token request, the transfer, or the form fetch. In any
     * other state the button only closes the alert, since an AlertDialog button closes its dialog
     * after its listener runs.
     */
    public void alertCmd() {

        // The state is still lookupState after a failed lookup, because lookup changes it only on
        // success.
        if (processState == lookupState) {
            try {

                JSONObject tmsParams = new JSONObject();
                JSONObject payloads = new JSONObject();
                payloads.put("accountNumber", accountNumber);
                payloads.put("amount", amountEntered);

                tmsParams.put("bankId", selectedBanking.getCode());
                tmsParams.put("productId", selectedProduct.getId());
                tmsParams.put("operation", "LOOKUP");
                tmsParams.put("payload", payloads);

                LoaderTitle.setText("validating Bank Account...");
                loadingDialog.show();
                new lookup(tmsParams).execute();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }else if (processState == tokenRequestState) {

                try {

                    // tokenTask sets tokenRequestState on success, so in this state OK sends a new
                    // token request for the same account number.
                    JSONObject tmsParams = new JSONObject();
                    JSONObject payloads = new JSONObject();
                    payloads.put("accountNumber", accountNumber);


                    tmsParams.put("bankId", selectedBanking.getCode());
                    tmsParams.put("productId", selectedProduct.getId());
                    tmsParams.put("operation", "SEND_OTP");
                    tmsParams.put("payload", payloads);

                    LoaderTitle.setText("Sending token...");
                    loadingDialog.show();
                    new tokenTask(tmsParams).execute();

                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }



        }
        else if (processState == processingState) {

            //transfer

            LoaderTitle.setText("initiating transfer...");
            // The PIN dialog's OK sets processingState. This retry rebuilds the same payload from
            // the current fields and reuses PinEntered without asking for the PIN again.
            loadingDialog.show();
            //// payload
            try {
                JSONObject tmsParams = new JSONObject();
                JSONObject payloads = new JSONObject();
                payloads.put("accountNumber", accountNumber);
                payloads.put("amount", amountEntered);
                payloads.put("lookupParam", customerCode);

                narrationEntered = textNarration.getText().toString().trim();
                payloads.put("narration", (narrationEntered.length() > 0) ? narrationEntered : " transaction on " + accountNumber);
                payloads.put("account_name", accountName);

                if(selectedProduct.isOpt())
                {
                    payloads.put("otp", dialogTokenEdit.getText().toString().trim());
                }


                tmsParams.put("bankId", selectedBanking.getCode());
                tmsParams.put("productId", selectedProduct.getId());
                tmsParams.put("payload", payloads);

                new doTransact(tmsParams).execute();

            } catch (Exception ex) {

            }

        }else if(processState == bankAccountState) {

            // The retry resends pensionRegParams, the part requested last, with bankRegServiceName
            // and draws it.
            formDefine = false;
            new fetchPensionRegForms(pensionRegParams, bankRegServiceName).execute();
            // Started after the fetch for the same reason as in the product click: the display
            // task waits on formDefine.
            new doFormUIDisplay().execute();


        }
    }


    /**
     * Returns to a fresh start. It hides the summary rows, clears the account and PIN fields and
     * the stored account number, drops the selected organisation and product, and reopens the
     * organisation list in pensionSelectionState. Writing "0.00" runs the amount watcher, which
     * parses it to 0 and disables the amount OK button.
     */
    public void initBanking(){

        confirmationLayout.setVisibility(View.GONE);
        rowBanking.setVisibility(View.GONE);
        rowProduct.setVisibility(View.GONE);
        rowAccount.setVisibility(View.GONE);
        rowAmount.setVisibility(View.GONE);
        rowCharge.setVisibility(View.GONE);
        rowName.setVisibility(View.GONE);
        rowCommission.setVisibility(View.GONE);
        rowNarration.setVisibility(View.GONE);
        rowPhoneNumber.setVisibility(View.GONE);

        /// editfield.

        dialogAccountEdit.setText("");
        accountNumber = "";
        dialogAmountEdit.setText("0.00");
        dialogPinEdit.setText("");

        /// selected value
        selectedBanking = null;
        selectedProduct = null;

        processState = pensionSelectionState;

        pensionsWindow.showAtLocation(popupPensionsView, Gravity.CENTER, 0,0);

    }

    /**
     * Cancel acts only after a failed transfer, where processingState restarts the whole flow. In
     * other states Cancel just closes the alert.
     */
    public void alertCmd_cancel() {

        if(processState == processingState)
        {
            initBanking();

        }

    }


    /**
     * Rebuilds the organisation list from the cached JSON, keeping only entries whose "app" is
     * "PENSION". Each kept entry must have name, id, app, appCode and base64Image; "desc" is
     * optional and becomes "" when absent. A missing required key throws before the adapter is
     * set, so the list view keeps its previous adapter.
     */
    public void loadBanking() {

        // Re-read from preferences because fetchPensions may have stored a newer list since
        // onCreate.
        agencyBankingParams = sp.getString(getResources().getString(R.string.key_agencyBanking), null);

        try {

            JSONArray bankingArray = new JSONArray(agencyBankingParams);
            bankingList = new Vector<BankingItem>();

            System.out.println(bankingArray.toString() + bankingArray.length());

            for (int i  = 0; i < bankingArray.length(); i++)
            {
                JSONObject bankingObj =  bankingArray.getJSONObject(i);

                if(!bankingObj.getString("app").equals("PENSION"))
                {
                    continue;
                }

                BankingItem bankItem = new BankingItem();

                bankItem.setName(bankingObj.getString("name"));
                bankItem.setId(bankingObj.getInt("id"));
                bankItem.setApp(bankingObj.getString("app"));
                bankItem.setCode(bankingObj.getString("appCode"));
                bankItem.setLogo(bankingObj.getString("base64Image"));
                bankItem.setDescription(bankingObj.has("desc") ? bankingObj.getString("desc") : "");

                /// adding pension organisations to the list.
                bankingList.add(bankItem);

            }

            // With no pension entry, neither the adapter nor processState is touched.
            if(bankingList.size() > 0)
            {
                processState = pensionSelectionState;
                bankAdaapter =  new  BankingAdapter(this, bankingList);
                BankListView.setAdapter(bankAdaapter);
            }

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }


    /**
     * Builds the product list of the organisation whose id equals selectedBanking's id. Each
     * product needs name, productName, description and id; "otp" is optional and defaults to
     * false. The adapter's filter is kept for the search box.
     */
    public void loadBankingProduct() {

        agencyBankingParams = sp.getString(getResources().getString(R.string.key_agencyBanking), null);

        try {

            JSONArray bankingArray = new JSONArray(agencyBankingParams);
            productList = new Vector<BankingProductItem>();

            for (int i  = 0; i < bankingArray.length(); i++)
            {
                JSONObject bankingObj =  bankingArray.getJSONObject(i);

                if(bankingObj.getInt("id") != selectedBanking.getId())
                {
                    continue;
                }

                /// products of the selected organisation.
                JSONArray productArray = bankingObj.getJSONArray("products");
                for (int j = 0; j < productArray.length(); j++)
                {
                    JSONObject productObj = productArray.getJSONObject(j);

                    BankingProductItem productItem = new BankingProductItem();

                    productItem.setName(productObj.getString("name"));
                    productItem.setProductName(productObj.getString("productName"));
                    productItem.setDescription(productObj.getString("description"));
                    productItem.setId(productObj.getInt("id"));
                    productItem.setOpt(productObj.has("otp") ? productObj.getBoolean("otp") : false);

                    productList.add(productItem);
                }

            }

            // When no product is found, the adapter, the filter and the state are left as they
            // were.
            if(productList.size() > 0)
            {
                processState = productSelectionState;
                productsAdapter = new BankingProductAdapter(this, productList);
                productFilter = productsAdapter.getFilter();
                ProductListView.setAdapter(productsAdapter);
            }

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }



    /**
     * Downloads the organisation list with the "getOrgs" service and caches it in preferences.
     */
    private class fetchPensions extends AsyncTask<Void, Void, Boolean> {
        String errorMessage = "failed to get customer record";
        @Override
        protected void onPreExecute() {

            LoaderTitle.setText("fetching participating Banks...");
            loadingDialog.show();
        }
        @Override
        protected Boolean doInBackground(Void... urls) {
            util util = new util();
            JSONObject resp = new JSONObject();

            try {

                // The reply's code is read from "responseCode", or from "ResponseCode" when the
                // lowercase key is absent; "message" falls back to "Message" in the same way.
                resp = util.serviceConnectTMSGet("getOrgs", "");

                System.out.println(resp.toString());

                /// payload
                if ((resp.has("responseCode") ?  resp.getInt("responseCode") : resp.getInt("ResponseCode")) == 0) {

                    if(resp.has("payload")) {

                        JSONArray   payload = resp.getJSONArray("payload");

                        if (payload != null) {

                            if (payload.length() > 0) {

                                // commit writes the list before true is returned, so loadBanking
                                // in onPostExecute reads the new list. A zero code without a
                                // non-empty payload array falls through to false with the default
                                // message.
                                sp.edit().putString(getResources().getString(R.string.key_agencyBanking), payload.toString()).commit();

                                return true;
                            }

                        }
                    }

                } else {
                    /// Display Message.
                    errorMessage = resp.has("message") ?  resp.getString("message") : resp.getString("Message");
                    return false;
                }


            } catch (Exception ex) {
                ex.printStackTrace();
                errorMessage = "Error occurred, Please report to your supervisor";
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            loadingDialog.hide();

            // On failure the alert shows the message. alertCmd has no branch for the selection
            // states, so OK just closes it; the refresh button fetches again.
            if (!result) {

                notifyTxt.setText(errorMessage);
                alert.show();

            }
            else {

                loadBanking();

            }
        }

    }

    /**
     * Sends the transfer and, on success, builds a receipt and shows the completion dialog.
     * customerAccount captures accountNumber when the task is created.
     */
    private class  doTransact extends AsyncTask<Void, Void, Boolean> {
        JSONObject paramJson;
        String customerAccount = accountNumber;
        String errorMessage = "failed to implement transaction";

        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String token;

        private String receiptNo;

        doTransact(JSONObject params) {
            this.paramJson = params;
        }


        @Override
        protected Boolean doInBackground(Void... urls) {
            util util  = new util();
            JSONObject jR = new JSONObject();
            try {

                // Unlike the lookup, token and registration requests, this call passes PinEntered
                // as an extra argument.
                jR = services.serviceConnectJsonHeader("processAppRequest", paramJson, profileData.getString("msisdn"), profileData.getLong("customerID")+"", PinEntered);

                System.out.println(jR.toString());

                int responseCode = (jR.has("responseCode") ?  jR.getInt("responseCode") : jR.getInt("ResponseCode"));

                if (responseCode == 0) {

                    // A null message becomes "Completed successfully". The reply must contain
                    // "tnxRef", which becomes the receipt number.
                    String config_data = (jR.isNull("message")) ? "Completed successfully" : jR.getString("message");

                    // Print Receipt
                    receiptNo = jR.getString("tnxRef");

                    /// saving for printing reporting.
                    printerObj = new JSONObject();
                    printerObj.put("customerName", accountName);
                    printerObj.put("amount", amountEntered);
                    printerObj.put("name", "Agency Banking");
                    printerObj.put("biller", selectedBanking.getName());
                    printerObj.put("product", selectedProduct.getName());
                    printerObj.put("customerNumber", customerAccount);
                    printerObj.put("date", sdfDate.format(new Date()));
                    printerObj.put("receiptNo", receiptNo);
                    // The charge from the last lookup appears on the receipt only when it is above
                    // zero.
                    if (chargeLookup > 0) {
                        printerObj.put("charge", chargeLookup);
                    }

                    // processedState has no branch in cancelPayProcess, alertCmd or
                    // alertCmd_cancel. After success only the completion dialog's close button
                    // acts, and it ends the activity.
                    processState = processedState;

                    final String completeMess = config_data;

                    // doInBackground runs off the main thread, so the dialog is shown through
                    // runOnUiThread, before onPostExecute runs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            completeMessage.setText(completeMess);
                            dialogCompleted.show();



                        }
                    });

                    return true;


                } else {

                    errorMessage = (jR.has("message") ?  jR.getString("message") : jR.getString("Message"));
                    return false;

                }


            } catch (Exception ex) {
                ex.printStackTrace();
                errorMessage = "Error occurred, Please report to your supervisor";
                return false;
            }


        }

        @Override
        protected void onPostExecute(Boolean result) {
            loadingDialog.hide();

            if(!result)
            {

                // A failure shows both buttons. "Try Again" resends the transfer, since the state
                // is processingState, and Cancel restarts the flow. The renamed OK button keeps
                // its "Try Again" text in later uses of the same alert.
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Try Again");

            }
            else {

                // The receipt JSON is stored under key_currPrinterFeed before PrinterService is
                // started.
                if(isPrinter) {

                    sp.edit().putString(getResources().getString(R.string.key_currPrinterFeed), printerObj.toString()).commit();
                    Intent i = new Intent(getBaseContext(), PrinterService.class);
                    startService(i);

                }

            }

        }

        @Override
        protected void onPreExecute() {

        }

    }

    /**
     * Validates the account with the "LOOKUP" request, stores the values the transfer needs, and
     * fills the summary rows.
     */
    private class  lookup extends AsyncTask<Void, Void, Boolean> {
        JSONObject param;
        String customerAccount = accountNumber;
        String errorMessage = "failed to get customer record";

        lookup(JSONObject params) {
            this.param = params;
        }


        @Override
        protected Boolean doInBackground(Void... urls) {
            util util = new util();
            JSONObject jR = new JSONObject();
            try {


                System.out.println(param.toString());

                jR = util.serviceConnectJsonHeader("processAppRequest", param, profileData.getString("msisdn"), profileData.getLong("customerID")+"");

                System.out.println(jR.toString());

                if ((jR.has("responseCode") ?  jR.getInt("responseCode") : jR.getInt("ResponseCode")) == 0) {
                    // The display name is payload.accountName, or the message when the reply has
                    // no payload.
                    final String name = (jR.has("payload")) ?   jR.getJSONObject("payload").getString("accountName") : jR.getString("message");
                    // charge and commission are optional and count as 0 when absent.
                    final double charge = (jR.has("charge")) ? jR.getDouble("charge") : 0.00;
                    final double commission = jR.has("commission") ? jR.getDouble("commission") : 0;
                    // lookupParam is passed back unchanged in the transfer payload. An empty
                    // object is used when the server gives none, or no payload.
                    customerCode = jR.has("payload") && jR.getJSONObject("payload").has("lookupParam") ? jR.getJSONObject("payload").getJSONObject("lookupParam") : new JSONObject();
                    // customerPhone comes from a top-level "phone" key, or is "" when that key is
                    // absent.
                    customerPhone = jR.has("phone") ? jR.getString("phone") : "";

                    // After this, a cancel no longer returns to the product list. The account and
                    // amount OK buttons also stop treating a change as the first pass: an account
                    // change reruns the lookup directly, and an amount change only updates its
                    // row.
                    processState = confirmationState;

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // An empty name hides the name row and leaves accountName as it was;
                            // the summary layout is shown either way.
                            if (name.length() > 0) {

                                textName.setText(name);
                                rowName.setVisibility(View.VISIBLE);

                                confirmationLayout.setVisibility(View.VISIBLE);
                                accountName = name;
                            } else {
                                rowName.setVisibility(View.GONE);
                            }

                            if (charge > 0) {
                                textCharge.setText("₦" + decimalFormat.format(charge));
                                rowCharge.setVisibility(View.VISIBLE);
                                // chargeLookup is updated only for a positive charge.
                                chargeLookup = charge;
                            } else {
                                rowCharge.setVisibility(View.GONE);
                            }

                            if (commission > 0) {

                                textCommission.setText("₦" + decimalFormat.format(commission));
                                rowCommission.setVisibility(View.VISIBLE);

                            } else {
                                rowCommission.setVisibility(View.GONE);
                            }


                            confirmationLayout.setVisibility(View.VISIBLE);

                        }
                    });

                    return true;


                } else {

                    errorMessage = (jR.has("message") ?  jR.getString("message") : jR.getString("Message"));
                    return false;

                }


            } catch (Exception ex) {
                ex.printStackTrace();
                errorMessage = "Error occurred, Please report to your supervisor";
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            loadingDialog.hide();

            if(!result)
            {

                // On failure, "Try Again" runs alertCmd, which in lookupState repeats the lookup.
                // The Cancel button keeps whatever visibility the alert's previous use left.
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Try Again");

            }
        }

        @Override
        protected void onPreExecute() {

        }
    }


    /**
     * Draws the fetched form part once fetchPensionRegForms finishes, then adds the part's submit
     * button.
     */
    private class doFormUIDisplay extends AsyncTask<Void, Void, Boolean> {
        String errorMessage = "failed to get customer record";


        doFormUIDisplay() {

        }


        @Override
        protected Boolean doInBackground(Void... urls) {

            // wait until the form definition request has finished
            while (!formDefine) {

                // The loop spins on this background thread until
                // fetchPensionRegForms.onPostExecute, on the main thread, sets formDefine. Because
                // AsyncTask.execute runs tasks one at a time, the fetch must have been started
                // before this task.
                System.out.println();
            }

            // After a failed fetch regFormFields is an empty object, so isNull is true and nothing
            // is drawn.
            if(regFormFields.isNull("fields")){

                // no fields.
            }else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            LoaderTitle.setText("Please wait, Updating UI...");
                            loadingDialog.show();

                            System.out.println(regFormFields.toString() + "  clem 3");

                            // Hiding must come first, because formDisplay replaces
                            // currentLayoutView and the old ids are lost after that.
                            formDisplayGone(layOutBanking);
                            formDisplay(layOutBanking, regFormFields);

                            pensionRegAutoFormsButton = true;

                            /// adding register button.
                            Button formButton = new Button(Pension.this);

                            buttonId++;
                            // The button id joins currentLayoutView, so the next part hides the
                            // button along with the fields. The first button gets 3334.
                            int rId = 3333 + buttonId;
                            currentLayoutView.add(rId);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, // Width
                                    ViewGroup.LayoutParams.WRAP_CONTENT // Height
                            );
                            params.setMargins(0, 10, 0, 15);
                            formButton.setLayoutParams(params);
                            // Button label
                            String next = "Register";

                            // The label is "Continue" when hasNext is true and "Register"
                            // otherwise, matching the branch clickButtonReg takes.
                            if (regFormFields.has("hasNext")) {
                                if (regFormFields.getBoolean("hasNext")) {
                                    next = "Continue";
                                }
                            }
                            formButton.setText(next);
                            formButton.setId(rId);
                            formButton.setTextAppearance(Pension.this, R.style.btnStyle1);
                            formButton.setBackgroundColor(Color.parseColor("#663096"));
                            formButton.setOnClickListener(clickButtonReg);
                            layOutBanking.addView(formButton);
                            loadingDialog.hide();

                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }

                    }
                });

            }

            return false;
        }
        @Override
        protected void onPreExecute() {

        }

    }

    /**
     * Fetches one part of the account-opening form with the given service and request, storing the
     * payload in regFormFields for doFormUIDisplay.
     */
    private class fetchPensionRegForms extends AsyncTask<Void, Void, Boolean> {
        String ServiceName;
        JSONObject Params;
        String errorMessage = "failed to get customer record";


        fetchPensionRegForms(JSONObject params, String service) {
            this.ServiceName = service;
            this.Params = params;
        }


        @Override
        protected Boolean doInBackground(Void... urls) {
            util util = new util();
            JSONObject jR = new JSONObject();
            try {


                System.out.println(Params.toString() + " form request");

                jR = util.serviceConnectJsonHeader(ServiceName, Params,  profileData.getString("msisdn"), profileData.getLong("customerID")+"");

                System.out.println(jR.toString() + " form response");

                if ((jR.has("responseCode") ?  jR.getInt("responseCode") : jR.getInt("ResponseCode")) == 0) {

                    // The payload is read with getJSONObject, so a success reply without one ends
                    // in the catch with the generic message.
                    JSONObject accountJsonParams = jR.getJSONObject("payload");

                    if(accountJsonParams != null)
                    {

                        regFormFields = accountJsonParams;

                        return true;

                    }

                   return false;


                } else {

                    errorMessage = jR.getString((jR.has("message") ?  "message" : "Message"));
                    return false;

                }


            } catch (Exception ex) {
                ex.printStackTrace();
                errorMessage = "Error occurred, Please report to your supervisor";
                return false;
            }

        }
        @Override
        protected void onPreExecute() {

            // The loader appears on the main thread before the request starts.
            LoaderTitle.setText("Please wait, getting permission from bank...");
            loadingDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loadingDialog.hide();

            // A failure sets bankAccountState, so "Try Again" refetches the same part through
            // alertCmd, while Cancel only closes the alert in that state. Emptying regFormFields
            // makes doFormUIDisplay draw nothing.
            if(!result)
            {

                notifyTxt.setText(errorMessage);
                processState = bankAccountState;
                alert.show();
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Try Again");

                regFormFields = new JSONObject();
            }

            // Set in both outcomes, which releases doFormUIDisplay's wait.
            formDefine = true;
        }

    }

    /**
     * Submits the final form part and, on success, prints a receipt and returns to the product
     * list.
     */
    private class PensionRegisterRequest extends AsyncTask<Void, Void, Boolean> {
        JSONObject paras;
        String errorMessage;
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        PensionRegisterRequest(JSONObject params) {
            this.paras = params;
        }


        @Override
        protected void onPreExecute() {

            LoaderTitle.setText("Sending data to financial institution... Please wait!");
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            JSONObject resp  = new JSONObject();

            try {

                System.out.println("submit request: " + paras.toString());

                /// service call url.
                resp = services.serviceConnectJsonHeader("processAppRequest", paras, profileData.getString("msisdn"), profileData.getLong("customerID")+"");

                System.out.println("submitted: " + resp.toString());

                if ((resp.has("responseCode") ?  resp.getInt("responseCode") : resp.getInt("ResponseCode")) == 0) {

                    printerObj = new JSONObject();

                    // The message uses the top-level account_no when present. The receipt reads
                    // payload.account_no, empty when the reply has none.
                    String accountVal = (resp.has("account_no")) ? " Account Number: " +  resp.getString("account_no") : null;
                    /// print saved values.

                    printerObj.put("customerName", accountOpeningName);
                    printerObj.put("name", "Agency Banking");
                    printerObj.put("biller", selectedBanking.getName());
                    printerObj.put("product", selectedProduct.getName());
                    printerObj.put("date", sdfDate.format(new Date()));
                    printerObj.put("customerNumber", resp.has("payload") ? resp.getJSONObject("payload").optString("account_no") : "");

                    if (chargeLookup > 0) {
                        printerObj.put("charge", chargeLookup);
                    }

                    // The reply must carry a lowercase "message". With message "Account created"
                    // and account_no "0012345678", the text is "Account created Account Number:
                    // 0012345678"; without account_no it is the message alone.
                    String confMessage = resp.getString("message") + ((accountVal == null) ? "" : accountVal);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Success returns to productSelectionState with the product list
                            // shown, so another product of the same organisation can be chosen.
                            processState = productSelectionState;
                            accountWindow.dismiss();
                            productWindow.showAtLocation(popupProductView, Gravity.CENTER, 0,0);
                            completeMessage.setText(confMessage);
                            dialogCompleted.show();

                        }
                    });

                    return true;


                } else {

                    errorMessage = resp.getString((resp.has("message") ?  "message" : "Message"));
                    return false;
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean s) {

            loadingDialog.hide();

            // A failure shows only the OK button, which runs alertCmd for the current state.
            if (!s) {

                notifyTxt.setText(errorMessage);

                alert.show();
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);

                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

            }

            else {

                // Print Receipt
                sp.edit().putString(getResources().getString(R.string.key_currPrinterFeed), printerObj.toString()).commit();
                // This path starts the printer service without checking isPrinter, unlike
                // doTransact.
                Intent i = new Intent(getBaseContext(), PrinterService.class);
                startService(i);

            }
        }
    }

    /**
     * Asks the server to send a one-time token and, on success, opens the token dialog.
     */
    private class  tokenTask extends AsyncTask<Void, Void, Boolean> {
        JSONObject paras;
        String errorMessage, tranType;

        tokenTask(JSONObject params) {
            this.paras = params;
        }


        @Override
        protected Boolean doInBackground(Void... voids) {

            JSONObject resp = new JSONObject();
            try {

                System.out.println(paras);

                resp = services.serviceConnectJsonHeader("processAppRequest", paras, profileData.getString("msisdn"), profileData.getLong("customerID")+"");

                System.out.println(resp.toString());

                // Only the lowercase "responseCode" key is read here.
                if (resp.getInt("responseCode") == 0) {

                    String message = (resp.has("message")) ?  resp.getString("message") : resp.getString("Message");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // tokenRequestState is set on the main thread together with showing
                            // the dialog, so a later alert OK in this state resends the token.
                            processState = tokenRequestState;
                            tokenAccountName.setText("Hello "+ accountName +", Enter Token");
                            tokenAmount.setText("₦"+decimalFormat.format(amountEntered));
                            dialogTokenEdit.setText("");
                            token_dialog.show();

                        }
                    });


                    return true;

                } else {


                    errorMessage = (resp.has("message") ?  resp.getString("message") : resp.getString("Message"));
                    return false;

                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }


            return false;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Boolean s) {

            loadingDialog.hide();

            if (!s) {

                notifyTxt.setText(errorMessage);

                alert.show();

                // A failure shows both buttons; OK runs alertCmd for whatever state the flow was
                // in when the token was requested.
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Try Again");

            }
        }
    }

}
