/*
 * Runs a purchase screen for telco airtime or internet data. The user picks a telco from a
 * full-screen popup list. In data mode the user also picks a product. The user then enters a phone
 * number, an amount when the price is not fixed, and a PIN, and a background task posts the
 * payment and shows a completion dialog. The integer processState, together with telcolMode (0
 * airtime, 1 data), decides which popup or dialog the close buttons, the telco popup's dismiss
 * listener and cancelPayProcess go back to. Telco and product lists come from a JSON array cached
 * in shared preferences, which a second background task refreshes when the cached value is "0".
 */
package com.garvavio.fetswalletmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TableRow;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class AirtimeActivity extends AppCompatActivity {
    /**
     * Adapter over merchantList for the telco popup. loadMerchant rebuilds it when it finds at
     * least one merchant, and so does the refresh task. Its filter is kept in filter for the
     * search box.
     */
    TelcoAdapter billersAdapter;
    /**
     * These are the edit fields of the PIN, phone-number and amount dialogs. The reset paths set
     * them back to empty text, and the amount field to "0.00", which the amount watcher keeps in
     * that shape.
     */
    public EditText dialogPinEdit;
    public EditText dialogAccountEdit;
    public EditText dialogAmountEdit;
    Dialog pin_dialog;
    Dialog account_dialog;
    Dialog amount_dialog;
    /**
     * Adapter over productList for the data product popup. loadProducts replaces it only when the
     * list it built is non-empty, and productFilter is taken from it.
     */
    productAdapter productsAdapter;
    private List<merchantItem> merchantList;
    private ListView merchantsView;
    private PopupWindow billsPopup;
    View popupView;
    View productView;
    Filter filter;

    private ImageView updateMerchant;
    private ImageView updateProduct;
    private ImageView updateAccount;
    private ImageView updateAmount;

    private TextView textMerchant;
    private TextView textProduct;
    private TextView textAccount;
    private TextView textAmount;
    private TextView textCharge;
    private TextView textCommission;

    private TableRow rowMerchant;
    private TableRow rowProduct;
    private TableRow rowAccount;
    private TableRow rowAmount;
    private TableRow rowCharge;
    private TableRow rowCommission;

    private ImageButton closeLoader;
    private TextView LoaderTitle;
    private List<productItem> productList;
    private ListView productsList;
    private TextView productWindowTitle;
    /**
     * These are the values of processState. 1 means the telco list is open, 2 means a data product
     * is being picked, 3 means details are being confirmed, 4 means the payment task is running
     * and 5 means it succeeded. loadingBills (10) below marks a telco list refresh.
     */
    final int telcoSelectionState = 1;
    final int dataSelectionState = 2;
    private PopupWindow productPopup;
    private RelativeLayout confirmationLayout;
    private long telco_id;
    private long product_id;
    private Button confirmPayment;
    private Button cancelPayment;
    public ImageButton closeProductWindow;
    private ImageButton completeCloseBtn;
    private TextView completeMessage;
    final int confirmationState = 3;
    final int processingState = 4;
    final int processedState = 5;
    public JSONObject printerObj;
    public boolean isPrinter;
    public JSONObject profileData;
    public String walletName;

    public productItem selectedProduct;

    public merchantItem selectedMerchant;
    /**
     * Written to the receipt as "charge" only when it is above zero.
     */
    public double chargeLookup;
    /**
     * The dialog close buttons set isCancelProcess to false and the loader close button sets it to
     * true. The product and telco close buttons leave it as it was. When it is true,
     * cancelPayProcess finishes the activity.
     */
    boolean isUserCancel;
    boolean isCancelProcess;
    /**
     * Holds one of the state constants above. onCreate sets it to telcoSelectionState as its last
     * step, and every back, retry and dismiss decision reads it.
     */
    int processState;
    final int loadingBills = 10;
    /**
     * A single preferences file holds the cached telco JSON, the profile JSON, the printer flag
     * and the receipt handed to the printer service.
     */
    public SharedPreferences sp;
    /**
     * Used for every "₦" amount shown on screen and in the PIN prompt.
     */
    DecimalFormat decimalFormat;
    SearchView billsSearch;
    public ImageButton closeBillsLoader;
    SearchView productsSearch;
    Filter productFilter;
    public AlertDialog alert;
    private TextView notifyTxt;
    private ImageView notifyImg;
    /**
     * Cached telco array as JSON text, or "0" when nothing is cached. loadMerchant and
     * loadProducts reread it from preferences on each call rather than trusting this copy.
     */
    String userDataJson;
    /**
     * Request code that onActivityResult matches to recognise the contact picker's reply.
     */
    private final int PICK_CONTACT = 5;
    Dialog dialogCompleted;
    private ImageView completeImageView;
    private Button dialogAccountOk_btn;
    private Button dialogAmountOk_btn;
    private Button dialogPinOk_btn;
    private TextView dialogAccountTitle;
    private TextView dialogAmountTitle;
    private TextView pinWalletName;
    private ImageButton dialogAccountClose;
    private ImageButton dialogAmountClose;
    private ImageButton pinCloseLoader;
    private ImageButton phoneBook;
    private TextView pinAmount;
    SegmentedGroup topup_segment;
    /**
     * 0 means airtime and 1 means internet data. The segment listener sets it, and it selects the
     * back path in cancelPayProcess, the product lookup in payBills and the wording of the
     * completion message.
     */
    private int telcolMode = 0;
    Dialog loadingDialog;

    /**
     * payBills reads PinEntered and PhoneNumber when a task is constructed. It reads amountEntered
     * at that point too, and again when it builds the receipt.
     */
    String PinEntered;
    String PhoneNumber;
    double amountEntered;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airtime);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        sp = getSharedPreferences("garvavio_otc_settings", MODE_PRIVATE);
        // "0" is the default when no telco data has been cached. initPage compares against it to
        // decide whether to refresh from the host.
        userDataJson = sp.getString(getResources().getString(R.string.key_airtimeData), "0");
        isPrinter = sp.getBoolean(getResources().getString(R.string.key_isPrinter), true);
        // The profile JSON supplies walletName for the PIN prompt here. payBills later reads
        // msisdn, walletID, customerID and engineWallet from the same object. If no profile is
        // stored, profileData stays null and walletName stays null.
        String jsonProfile = sp.getString(getResources().getString(R.string.key_userData),"0");
        try {
            if (!jsonProfile.equals("0")) {
                profileData = new JSONObject(jsonProfile);
                walletName = profileData.getString("name");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }


        // With this pattern, 1234.5 formats as "1,234.50". Because the integer part is all
        // optional digits, 0.5 formats as ".50".
        decimalFormat = new DecimalFormat("###,###,###.00");
        topup_segment = (SegmentedGroup) findViewById(R.id.segmentedAirtime);
        // The segment control picks the mode by its button's label text. How much of the current
        // flow is kept depends on processState at the moment of the switch.
        topup_segment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // get selected radio button from radioGroup
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                if (radioButton.isChecked()) {
                    // Switching to airtime while confirming keeps the chosen telco. It clears the
                    // product, phone and amount, then reopens the phone dialog. From any other
                    // state, initPage starts again at telco selection.
                    if (radioButton.getText().equals("Airtime")) {// airtime tab is pressed
                        System.out.println("Airtime is pressed");
                        telcolMode = 0;
                        if (processState == confirmationState) {
                            rowProduct.setVisibility(View.GONE);
                            rowAccount.setVisibility(View.GONE);
                            rowAmount.setVisibility(View.GONE);
                            confirmationLayout.setVisibility(View.GONE);
                            dialogAmountEdit.setText("0.00");
                            dialogAccountEdit.setText("");
                            dialogPinEdit.setText("");
                            account_dialog.show();
                        } else {
                            initPage();
                        }

                    } else if (radioButton.getText().equals("Internet Data")) {// internet data tab is pressed
                        System.out.println("Internet data is pressed");
                        telcolMode = 1;
                        // Switching to data from telco selection restarts the list. Otherwise the
                        // products of the telco already chosen are loaded and offered.
                        if (processState == telcoSelectionState) {
                            initPage();
                        }else {

                            loadProducts();
                            // An empty product list shows the alert with only OK visible. alertCmd
                            // acts only in loadingBills or processingState, so in the selection
                            // states OK just closes the alert.
                            if (productList.size() == 0) {
                                // AlertDialog buttons exist only once the dialog has been shown.
                                // That is why every visibility and label change on them follows
                                // alert.show().
                                alert.show();
                                System.out.println("There is a problem and is big");
                                notifyTxt.setText("No Data found");
                                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("OK");
                                return;
                            }
                            // Opening the product popup moves the flow to product selection and
                            // drops any amount from an earlier choice. The product click then
                            // decides the new amount.
                            productPopup.showAtLocation(productView, Gravity.CENTER, 0, 0);
                            processState = dataSelectionState;
                            amountEntered = 0;

                            rowAccount.setVisibility(View.GONE);
                            rowAmount.setVisibility(View.GONE);
                            confirmationLayout.setVisibility(View.GONE);
                            dialogAmountEdit.setText("0.00");
                            dialogAccountEdit.setText("");
                            dialogPinEdit.setText("");
                        }
                    }
                }

            }
        });

        // Each dialog is built once here and reused. The flow hides, cancels or shows them rather
        // than creating new ones, so their fields keep text between uses unless reset.
        loadingDialog = new Dialog(this);
        dialogCompleted = new Dialog(this);
        account_dialog = new Dialog(this);
        amount_dialog = new Dialog(this);
        pin_dialog = new Dialog(this);

        // The loader cannot be cancelled by touch or back. Its close button is the only way out
        // while a task runs.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.progressive_loader);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        closeLoader = (ImageButton) loadingDialog.findViewById(R.id.closeLoader);
        closeLoader.setBackgroundDrawable(null);


        // This close button sets isCancelProcess, so cancelPayProcess finishes the activity
        // instead of stepping back. A task still running then shows no dialog.
        closeLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserCancel = true;
                isCancelProcess = true;
                loadingDialog.dismiss();
                cancelPayProcess();
            }
        });

        LoaderTitle = (TextView) loadingDialog.findViewById(R.id.waitTitle);


        // One alert serves every warning and error. Each caller sets its text and which buttons
        // are visible. OK leads to alertCmd, which retries, and Cancel leads to alertCmd_cancel.
        View view = getLayoutInflater().inflate(R.layout.notification_dialog, null);
        notifyTxt = (TextView) view.findViewById(R.id.txtNotify);
        notifyImg = (ImageView) view.findViewById(R.id.imgNotify);
        notifyImg.setImageResource(R.drawable.ic_warning);
        alert = new AlertDialog.Builder(this).setView(view).setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertCmd_cancel();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertCmd();
                    }
                }).create();


        amount_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        amount_dialog.setCancelable(false);
        amount_dialog.setContentView(R.layout.dialog_amount);
        amount_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Soft input is requested as visible so the keyboard opens with the dialog.
        amount_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialogAmountTitle = (TextView) amount_dialog.findViewById(R.id.AmtTitle);
        dialogAmountEdit = (EditText) amount_dialog.findViewById(R.id.amount);
        dialogAmountOk_btn = (Button) amount_dialog.findViewById(R.id.ok_btn);
        // The cursor is placed at the end because the watcher below treats input as digits
        // appended on the right.
        dialogAmountEdit.setSelection(dialogAmountEdit.length());
        // Keeps the amount as digits with two implied decimals, like a till. Each keystroke shifts
        // the digits left, so typing 5 then 0 from "0.00" gives "0.05" and then "0.50".
        dialogAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // setText further down fires afterTextChanged again. This flag makes that nested
                // call return at once instead of reformatting in a loop.
                if (isChanged)
                    return;
                // Only the last '.' is removed. For example, "0.005" after typing 5 becomes
                // "0005", and the decimal point is inserted again further down.
                String originalString = s.toString();

                isChanged = true;

                // remove the last decimal point
                for (int i = originalString.length()-1; i >= 0; i--) {
                    // The scan runs from the right so that a stray second dot typed earlier than
                    // the formatted one is left alone.
                    char currentChar = originalString.charAt(i);
                    if('.' == currentChar){
                        originalString = originalString.substring(0,i) + originalString.substring(i+1);
                        break;
                    }
                }

                /*
                * strip leading zeros while keeping at least three digits
                */
                int strlen = originalString.length();
                // Leading zeros are dropped but the string never shrinks below three characters.
                // For "0005" (length 4), index 0 sets startIndex to 1, index 1 equals length-3 and
                // stops, so the result is "005".
                int startIndex = -1;
                for(int i=0; i < strlen -2; i++){
                    if(originalString.charAt(i) == '0') {
                        if(i == strlen-3)
                            break;
                        startIndex = i + 1;
                    }else
                        break;
                }
                if(startIndex != -1)
                    originalString = originalString.substring(startIndex);

                // After a backspace, "0.0" becomes "00" and is padded back to "000", and an emptied
                // field to "000" as well, so deleting always lands on "0.00" rather than a shorter
                // string.
                while(originalString.length()<3)
                    originalString = "0"+originalString;

                //locateDecimalPoint
                String formattedString =originalString.substring(0,originalString.length()-2) + "." +
                        originalString.substring(originalString.length()-2);

                // The last two digits become the decimals. "005" becomes "0.05", "050" becomes
                // "0.50" and "12345" becomes "123.45". The text is written back and the cursor
                // returned to the end.
                dialogAmountEdit.setText(formattedString);
                dialogAmountEdit.setSelection(dialogAmountEdit.length());
                isChanged = false;

                try{
                    DecimalFormat dFormat  = new DecimalFormat("###,###,###.00");
                    // The formatted text has no grouping commas, so it parses directly. The OK
                    // button is enabled only for an amount above zero, and a parse failure
                    // disables it.
                    amountEntered = Double.parseDouble(dialogAmountEdit.getText().toString());
                    if(amountEntered > 0)
                        dialogAmountOk_btn.setEnabled(true);
                    else
                        dialogAmountOk_btn.setEnabled(false);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                    dialogAmountOk_btn.setEnabled(false);
                }



            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Belongs to this watcher instance. It guards the re-entry caused by its own setText
            // call.
            private boolean isChanged = false;
        });

        dialogAmountClose = (ImageButton) amount_dialog.findViewById(R.id.AmtDialogClose);
        dialogAmountClose.setBackgroundDrawable(null);

        // Closing with isCancelProcess false makes cancelPayProcess step back one stage according
        // to processState rather than finish the activity.
        dialogAmountClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserCancel = true;
                isCancelProcess = false;
                amount_dialog.hide();
                cancelPayProcess();
            }
        });
        // Nothing happens for a zero amount. Otherwise the amount row and the confirm/cancel
        // layout appear with the formatted value.
        dialogAmountOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountEntered > 0) {
                    amount_dialog.cancel();
                    rowAmount.setVisibility(View.VISIBLE);
                    confirmationLayout.setVisibility(View.VISIBLE);
                    textAmount.setText("₦" + decimalFormat.format(amountEntered));
                }


            }
        });

        account_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        account_dialog.setCancelable(false);
        account_dialog.setContentView(R.layout.dialog_aaccount_phonebook);
        account_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        account_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        phoneBook = (ImageButton) account_dialog.findViewById(R.id.userPhoneBook);

        // Opens the system contact picker limited to phone entries. The chosen number is written
        // into the account field in onActivityResult.
        phoneBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(i, PICK_CONTACT);
            }
        });


        dialogAccountTitle = (TextView) account_dialog.findViewById(R.id.AccountTitle);
        dialogAccountEdit = (EditText) account_dialog.findViewById(R.id.editCustomerAccount);
        dialogAccountTitle.setText("Phone Number");
        dialogAccountOk_btn = (Button) account_dialog.findViewById(R.id.ok_btn);
        dialogAccountClose = (ImageButton) account_dialog.findViewById(R.id.AccountCloseLoader);
        dialogAccountClose.setBackgroundDrawable(null);
        dialogAccountClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserCancel = true;
                isCancelProcess = false;
                account_dialog.hide();
                cancelPayProcess();
            }
        });

        // The number is stored trimmed. Whether the flow moves on to the amount depends on the
        // state and the mode.
        dialogAccountOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PhoneNumber is cleared first. Empty input therefore leaves it empty and keeps
                // the dialog open.
                PhoneNumber = "";
                if (dialogAccountEdit.getText().length() > 0) {
                    account_dialog.cancel();
                    rowAccount.setVisibility(View.VISIBLE);
                    textAccount.setText(dialogAccountEdit.getText().toString().trim());
                    PhoneNumber = dialogAccountEdit.getText().toString().trim();
                    // The flow continues only in confirmation state. Airtime always asks for an
                    // amount. Data asks only when the product price is zero, and otherwise shows
                    // the product's price and the confirm layout straight away.
                    if (processState == confirmationState) {
                        if (telcolMode == 1) {
                            if (selectedProduct.getAmount() == 0)
                                amount_dialog.show();
                            else {
                                amountEntered = selectedProduct.getAmount();
                                rowAmount.setVisibility(View.VISIBLE);
                                textAmount.setText("₦" + decimalFormat.format(amountEntered));
                                confirmationLayout.setVisibility(View.VISIBLE);

                            }
                        } else {
                            amount_dialog.show();
                        }
                    }
                }

            }
        });

        pin_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pin_dialog.setCancelable(false);
        pin_dialog.setContentView(R.layout.dialog_pay_pin);
        pin_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        pin_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        pinWalletName = (TextView) pin_dialog.findViewById(R.id.confirmInfo);
        pinAmount = (TextView) pin_dialog.findViewById(R.id.confirmAmount);
        dialogPinEdit = (EditText) pin_dialog.findViewById(R.id.pin);
        dialogPinOk_btn = (Button) pin_dialog.findViewById(R.id.ok_btn);
        pinCloseLoader = (ImageButton) pin_dialog.findViewById(R.id.pinCloseLoader);
        pinCloseLoader.setBackgroundDrawable(null);
        // Like the other dialog close buttons, this one sets isCancelProcess false, so
        // cancelPayProcess decides where to go back to from the current state.
        pinCloseLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserCancel = true;
                isCancelProcess = false;
                pin_dialog.hide();
                cancelPayProcess();
            }
        });

        dialogPinOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinEntered = dialogPinEdit.getText().toString();
                // An empty PIN shows the alert with only Cancel visible. alertCmd_cancel does
                // nothing outside loadingBills, so the alert closes and the PIN dialog stays open.
                if (PinEntered.length() == 0) {
                    notifyTxt.setText("Please add pin to continue");
                    alert.show();
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                } else {
                    pin_dialog.hide();
                    // The state is set to processingState before the task starts. A failed payment
                    // then leaves it there, so the alert's Try Again reaches the payment branch of
                    // alertCmd.
                    processState = processingState;
                    LoaderTitle.setText("Connecting host...");
                    loadingDialog.show();
                    // A new task object is created per attempt because an AsyncTask instance can
                    // be executed only once. Its fields capture the merchant and phone number at
                    // this moment.
                    new payBills().execute();
                }
            }
        });


        dialogCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCompleted.setCancelable(false);
        dialogCompleted.setContentView(R.layout.pay_complete_dialog);
        dialogCompleted.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        completeCloseBtn = (ImageButton) dialogCompleted.findViewById(R.id.pay_complete_Loader);
        completeMessage = (TextView) dialogCompleted.findViewById(R.id.payCompleteTitle);
        completeImageView = (ImageView) dialogCompleted.findViewById(R.id.payCompleteView);



        completeCloseBtn.setBackgroundDrawable(null);
        // After a payment the activity always finishes from this button. No path returns to
        // selection once the completion dialog is shown.
        completeCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCompleted.hide();
                finish();
            }
        });


        rowMerchant = (TableRow) findViewById(R.id.rowBiller);
        rowProduct = (TableRow) findViewById(R.id.rowProduct);
        rowAccount = (TableRow) findViewById(R.id.rowAccount);
        rowAmount = (TableRow) findViewById(R.id.rowAmount);
        rowCharge = (TableRow) findViewById(R.id.rowCharge);
        rowCommission = (TableRow) findViewById(R.id.rowCommission);

        confirmationLayout = (RelativeLayout) findViewById(R.id.completedProcess);
        textMerchant = (TextView) findViewById(R.id.merchantText);
        textProduct = (TextView) findViewById(R.id.productText);
        textAccount = (TextView) findViewById(R.id.accountText);
        textAmount = (TextView) findViewById(R.id.amountText);
        textCharge = (TextView) findViewById(R.id.chargeText);
        textCommission = (TextView) findViewById(R.id.commText);


        updateMerchant = (ImageView) findViewById(R.id.merchantUpdate);
        updateProduct = (ImageView) findViewById(R.id.productUpdate);
        updateAccount = (ImageView) findViewById(R.id.accountUpdate);
        updateAmount = (ImageView) findViewById(R.id.amountUpdate);
        confirmPayment = (Button) findViewById(R.id.confirm_btn);
        cancelPayment = (Button) findViewById(R.id.cancel_btn);


        // These edit icons reopen the matching popup or dialog without changing processState. Each
        // picker or dialog then applies its change according to the current state.
        updateMerchant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            }
        });



        updateProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productPopup.showAtLocation(productView, Gravity.CENTER, 0, 0);


            }
        });

        updateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account_dialog.show();
            }
        });

        updateAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount_dialog.show();
            }
        });

        // The PIN prompt shows the wallet name from the profile and the amount about to be
        // charged. The PIN field is cleared each time.
        confirmPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinWalletName.setText("Hello "+walletName+", Enter Pin");
                pinAmount.setText("₦"+decimalFormat.format(amountEntered));
                dialogPinEdit.setText("");
                pin_dialog.show();

            }
        });

        // Resets every row, field and selection and returns to telco selection. The steps are the
        // same as in initBills.
        cancelPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationLayout.setVisibility(View.GONE);
                rowMerchant.setVisibility(View.GONE);
                rowProduct.setVisibility(View.GONE);
                rowAccount.setVisibility(View.GONE);
                rowAmount.setVisibility(View.GONE);
                rowCharge.setVisibility(View.GONE);
                rowCommission.setVisibility(View.GONE);
                dialogAccountEdit.setText("");
                dialogAmountEdit.setText("0.00");
                selectedMerchant = null;
                selectedProduct = null;
                processState = telcoSelectionState;
                billsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            }
        });
        // The summary rows and the confirm layout start hidden. The pickers and dialogs reveal
        // each one as its value is set.
        confirmationLayout.setVisibility(View.GONE);
        rowMerchant.setVisibility(View.GONE);
        rowProduct.setVisibility(View.GONE);
        rowAccount.setVisibility(View.GONE);
        rowAmount.setVisibility(View.GONE);
        rowCharge.setVisibility(View.GONE);
        rowCommission.setVisibility(View.GONE);


        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.bills_window, null);
        productView = layoutInflater.inflate(R.layout.product_window, null);
        // Both popups fill the screen. They are focusable so their search views can take keyboard
        // input.
        billsPopup = new PopupWindow(
                popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        billsPopup.setFocusable(true);
        // Dismissing the telco list finishes the activity only while still in telco selection. A
        // merchant click changes processState before it dismisses the popup, so a selection does
        // not close the screen.
        billsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (processState == telcoSelectionState) {
                    finish();
                }
            }
        });

        merchantList = new Vector<merchantItem>();
        merchantsView = (ListView) popupView.findViewById(R.id.merchantView);
        billsSearch = (SearchView) popupView.findViewById(R.id.billsSearchView);
        merchantsView.setTextFilterEnabled(false);
        merchantsView.requestFocusFromTouch();
        billsSearch.setIconifiedByDefault(false);
        // Each change of query text is passed to the adapter's filter. That filter is set only
        // after a merchant list has been loaded.
        billsSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter.filter(newText);
                return false;
            }
        });

        // The item is taken from merchantList by the clicked position. That item becomes the
        // selected telco, and the product popup is titled with its name.
        merchantsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                merchantItem nItem = merchantList.get(position);
                productWindowTitle.setText(nItem.getMerchantName());
                rowMerchant.setVisibility(View.VISIBLE);
                textMerchant.setText(nItem.getMerchantName());
                telco_id = nItem.getMerchant_id();
                selectedMerchant = nItem;
                if(telcolMode == 1){
                    // The state advances only from telco selection. When the telco is changed
                    // later from the edit icon, the state is kept, so the product click does not
                    // reopen the phone dialog.
                    if (processState == telcoSelectionState) {
                        processState = dataSelectionState;
                    }
                    loadProducts();
                    // Returning here skips billsPopup.dismiss() at the end, so the telco list
                    // stays open when the telco has no priced products.
                    if (productList.size() == 0) {
                        alert.show();
                        System.out.println("There is a problem and is big");
                        notifyTxt.setText("No Data found");
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("OK");
                        return;
                    }
                    productPopup.showAtLocation(productView, Gravity.CENTER, 0, 0);
                }
                else{
                    // Airtime has no product step, so it goes straight to confirmation and asks
                    // for the phone number.
                    processState = confirmationState;
                    updateAmount.setVisibility(View.VISIBLE);
                    account_dialog.show();
                }
                // The dismiss comes after the state change. The dismiss listener therefore sees a
                // state other than telco selection and does not finish the activity.
                billsPopup.dismiss();
            }
        });


        productPopup = new PopupWindow(
                productView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        productPopup.setFocusable(true);

        productList = new Vector<productItem>();
        productsList = (ListView) productView.findViewById(R.id.productView);
        productWindowTitle = (TextView) productView.findViewById(R.id.productWindowTitle);
        productsSearch = (SearchView) productView.findViewById(R.id.productsSearchView);
        productsList.setTextFilterEnabled(false);
        productsList.requestFocusFromTouch();
        productsSearch.setIconifiedByDefault(false);

        closeProductWindow = (ImageButton) productView.findViewById(R.id.productWindowClose);
        closeProductWindow.setBackgroundDrawable(null);

        // This closes the product list and steps back. isCancelProcess keeps its last value, so
        // cancelPayProcess may still finish the activity if the loader's close button set it
        // earlier.
        closeProductWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserCancel = true;
                productPopup.dismiss();
                cancelPayProcess();
            }
        });

        productsSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                productFilter.filter(newText);
                return false;
            }
        });

        // The item is taken from productList by the clicked position. Its price becomes
        // amountEntered, and the amount edit icon is hidden when the price is fixed above zero.
        productsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                productItem nItem = productList.get(position);
                System.out.println(nItem.getName());
                productPopup.dismiss();
                rowProduct.setVisibility(View.VISIBLE);
                selectedProduct = nItem;
                dialogAccountTitle.setText("Phone Number");
                textProduct.setText(nItem.getName());
                amountEntered = selectedProduct.getAmount();
                if (selectedProduct.getAmount() > 0)
                    updateAmount.setVisibility(View.GONE);
                else {
                    updateAmount.setVisibility(View.VISIBLE);

                }
                textAmount.setText("₦" + decimalFormat.format(amountEntered));
                // The first pick moves the flow to confirmation and asks for the phone number. A
                // later change through the edit icon keeps the state and asks for an amount only
                // when the price is zero.
                if (processState == dataSelectionState) {
                    processState = confirmationState;
                    account_dialog.show();
                } else {
                    if (selectedProduct.getAmount() == 0) {
                        // "0" passes through the amount watcher and shows as "0.00".
                        dialogAmountEdit.setText("0");
                        amount_dialog.show();
                    }
                }


            }
        });


        // The flow starts in telco selection. The segment listener calls initPage, which sets this
        // state again as it opens the list.
        processState = telcoSelectionState;
        // Posting defers the lookup and listener of the telco close button to the popup view's
        // message queue, so this runs after onCreate has returned.
        popupView.post(new Runnable() {
            @Override
            public void run() {
                closeBillsLoader = (ImageButton) popupView.findViewById(R.id.billsWindowClose);
                closeBillsLoader.setBackgroundDrawable(null);
                // The dismiss listener runs first and finishes the activity if still in telco
                // selection. cancelPayProcess then steps back for any other state.
                closeBillsLoader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isUserCancel = true;
                        billsPopup.dismiss();
                        cancelPayProcess();
                    }
                });
            }
        });
    }

    /**
     * Opens the telco list. If nothing is cached, it switches to loadingBills and starts a refresh
     * behind the loader, and the refresh task shows the list when it succeeds.
     */
    public void initPage(){
        billsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        processState = telcoSelectionState;
        if(userDataJson.equals("0")){
            processState = loadingBills;
            LoaderTitle.setText("Refreshing telco information");
            loadingDialog.show();
            new loadTelcoInfoamation().execute();
        } else {
            System.out.println("Am here this time");
            // Rebuilds the list from the cached JSON and shows the popup. If the list is already
            // showing, PopupWindow ignores the second showAtLocation.
            loadMerchant();
            processState = telcoSelectionState;
            billsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Parses the cached telco array into a fresh merchantList. Each object must carry lookup,
     * period, phoneNumber, accountLabel, category_id, category_desc, name, id, msisdn and
     * wallet_id, which is the shape the refresh task writes.
     */
    public void loadMerchant() {
        userDataJson = sp.getString(getResources().getString(R.string.key_airtimeData), "0");
        if(userDataJson.equals("0"))
            return;
        try{
            // A missing key throws and is caught below. The list is then left partly filled and
            // the adapter is not replaced.
            merchantList = new Vector<merchantItem>();
            JSONArray jsonArray = new JSONArray(userDataJson);
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jObj = jsonArray.getJSONObject(i);
                merchantItem nItem = new merchantItem();
                nItem.setLookup(jObj.getBoolean("lookup"));
                nItem.setPeriod(jObj.getBoolean("period"));
                nItem.setPhoneNumber(jObj.getBoolean("phoneNumber"));
                nItem.setAccountLabel(jObj.getString("accountLabel"));
                nItem.setCategory_id(jObj.getLong("category_id"));
                nItem.setCategotyName(jObj.getString("category_desc"));
                nItem.setMerchantName(jObj.getString("name"));
                nItem.setMerchant_id(jObj.getLong("id"));
                nItem.setMsisdn(jObj.getString("msisdn"));
                nItem.setWallet_id(jObj.getLong("wallet_id"));
                merchantList.add(nItem);
            }
            // An empty result keeps the previous adapter and filter on the list view.
            if(merchantList.size()>0) {
                processState = telcoSelectionState;
                billersAdapter = new TelcoAdapter(AirtimeActivity.this, merchantList);
                merchantsView.setAdapter(billersAdapter);
                filter = billersAdapter.getFilter();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Fills productList with the priced products of the telco whose id matches selectedMerchant.
     * If no telco matches, productList keeps whatever it held before. A null selectedMerchant
     * throws inside the try and is caught.
     */
    public void loadProducts(){
        userDataJson = sp.getString(getResources().getString(R.string.key_airtimeData), "0");
        if(userDataJson.equals("0"))
            return;
        try{
            JSONArray jsonArray = new JSONArray(userDataJson);
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jMerchant = jsonArray.getJSONObject(i);
                if(jMerchant.getLong("id") == selectedMerchant.getMerchant_id()){
                    productList = new Vector<productItem>();
                    JSONArray jsonProduct = jMerchant.getJSONArray("products");
                    System.out.println(jsonProduct.toString());
                    for(int j =0; j<jsonProduct.length(); j++){
                        JSONObject jProduct = jsonProduct.getJSONObject(j);
                        productItem nItem = new productItem();
                        nItem.setAmount(jProduct.getDouble("price"));
                        nItem.setCode(jProduct.getString("code"));
                        nItem.setName(jProduct.getString("name"));
                        nItem.setProduct_id(jProduct.getLong("id"));
                        // Products priced at zero are left out here. payBills picks airtime's
                        // open-amount product itself from the cached JSON.
                        if(nItem.getAmount()>0)
                            productList.add(nItem);
                    }
                }
            }
            // The adapter is rebuilt only for a non-empty list. Callers check productList.size()
            // and show the "No Data found" alert instead.
            if(productList.size()>0) {
                productsAdapter = new productAdapter(AirtimeActivity.this, productList);
                productsList.setAdapter(productsAdapter);
                productFilter = productsAdapter.getFilter();
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Steps the flow back one stage. Telco selection finishes, product selection returns to the
     * telco list, and confirmation returns to the product list in data mode or to the telco list
     * in airtime mode. While the payment runs, only the loader title changes.
     */
    public void cancelPayProcess(){

        // finish() does not return, so the switch below still runs after it.
        if (isCancelProcess)
            finish();
        switch (processState) {
            case (telcoSelectionState):
                finish();
                break;
            case (dataSelectionState):
                processState = telcoSelectionState;
                billsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                break;
            case (confirmationState):
                if(telcolMode == 1){
                    processState = dataSelectionState;
                    productPopup.showAtLocation(productView, Gravity.CENTER, 0, 0);
                }
                else{
                    // Airtime moves to dataSelectionState even though it has no product step.
                    // Closing the telco list from here therefore first returns to telco selection,
                    // and a second close finishes the activity.
                    processState = dataSelectionState;
                    billsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                }
                break;
            case (processingState):
                LoaderTitle.setText("almost there...");
                break;
            default:
                break;
        }
    }

    /**
     * Handler for the alert's OK or Try Again button. It repeats a failed telco refresh or a
     * failed payment depending on which state the failure left behind, and does nothing in any
     * other state.
     */
    public void alertCmd() {
        if (processState == loadingBills) {
            LoaderTitle.setText("Refreshing bills information");
            loadingDialog.show();
            new loadTelcoInfoamation().execute();
        } else if (processState == processingState) {
            LoaderTitle.setText("Connecting Host...");
            loadingDialog.show();
            new payBills().execute();
        }
    }

    /**
     * Cancel leaves the screen only after a failed telco refresh. In every other state the alert
     * just closes.
     */
    public void alertCmd_cancel() {
        if (processState == loadingBills) {
            finish();
        }
    }

    /**
     * Returns the screen to telco selection with all summary rows hidden and all selections and
     * fields cleared. It follows the same steps as the cancel button.
     */
    public void initBills() {
        confirmationLayout.setVisibility(View.GONE);
        rowMerchant.setVisibility(View.GONE);
        rowProduct.setVisibility(View.GONE);
        rowAccount.setVisibility(View.GONE);
        rowAmount.setVisibility(View.GONE);
        rowCharge.setVisibility(View.GONE);
        rowCommission.setVisibility(View.GONE);
        dialogAccountEdit.setText("");
        dialogAmountEdit.setText("0.00");
        selectedMerchant = null;
        selectedProduct = null;
        processState = telcoSelectionState;
        billsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        String selectedNumber = "";
        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {

                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    // Every row is read, and the number from the last row is kept.
                    while (c.moveToNext()) {
                        String name = c.getString(c.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        selectedNumber = c.getString(c.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }

                    // Spaces and '+' signs are removed before the number goes into the field. A
                    // number written with spaces and a leading plus becomes a plain run of digits.
                    if (selectedNumber.length() > 1) {
                        selectedNumber = selectedNumber.replaceAll("\\s+", "").replaceAll("\\+", "");
                        dialogAccountEdit.setText(selectedNumber);
                    }
                    System.out.println("selected phone is:" + selectedNumber);
                    c.close();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Posts one payment to the host and reports the outcome. On success it builds the receipt for
     * the printer service and updates the stored balance. On failure the activity stays in
     * processingState for a retry.
     */
    private class payBills extends AsyncTask<Void, Void, Boolean> {
        String Params;
        String url_part;
        String errorMessage;
        long product_id;
        /**
         * Field initialisers run when the task is constructed on the UI thread. They fix the telco
         * id and phone number at that moment.
         */
        long merchant_id = selectedMerchant.getMerchant_id();
        String customerAccount = PhoneNumber;
        String cusNumber = PhoneNumber;
        private JSONObject printerObj;
        private String thirdPartyToken;
        private String receiptNo;
        private String CustomerName;
        private String transDate;
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        /**
         * Builds the form-encoded request before execution. If any profile key is missing or the
         * JSON fails to parse, the exception is caught and Params and url_part stay null.
         */
        payBills() {
            try {
                boolean engineWallet = profileData.getBoolean("engineWallet");
                // Airtime has no selected product. The telco is matched by name in the cached
                // JSON, and the id of its zero-priced product whose name does not contain
                // "postpaid" (case-insensitive) is used. If several match, the last one wins; if
                // none match, product_id stays 0.
                if(telcolMode == 0) {// get airtime params
                    JSONArray jsonArray = new JSONArray(userDataJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jMerchant = jsonArray.getJSONObject(i);
                        if (jMerchant.getString("name").equals(selectedMerchant.getMerchantName())) {
                            JSONArray jsonProduct = jMerchant.getJSONArray("products");
                            for (int j = 0; j < jsonProduct.length(); j++) {
                                JSONObject jProduct = jsonProduct.getJSONObject(j);
                                if(jProduct.getDouble("price") == 0){
                                    if(!jProduct.getString("name").toLowerCase().contains("postpaid"))
                                        product_id = jProduct.getLong("id");
                                }
                            }
                        }
                    }
                }
                else{
                    product_id = selectedProduct.getProduct_id();
                }
                // The MSISDN, PIN, phone number and remarks are URL-encoded. The amount, ids and
                // flags are appended as plain text, and channel_id is the fixed value 6.
                Params = "msisdn=" + URLEncoder.encode(profileData.getString("msisdn"), "UTF-8") + "&wallet_id=" +
                        profileData.getLong("walletID") + "&password=" + URLEncoder.encode(PinEntered, "UTF-8") +
                        "&channel_id=" + 6 + "&merchant_id=" + merchant_id + "&amount="
                        + amountEntered + "&customerRefNum=" + URLEncoder.encode(customerAccount, "UTF-8")
                        + "&remarks=" + URLEncoder.encode("  " + selectedMerchant.getMerchantName() + " on "
                        + customerAccount, "UTF-8") + "&product_id="
                        + product_id + "&orgSortCode=" + profileData.getLong("customerID")
                        + "&engineWallet=" + engineWallet;

                url_part = "payBill";
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            util util = new util();
            // The host's reply comes back as a JSON object. Any exception while reading it falls
            // into the catch below.
            JSONObject jResp = util.serviceConnect(url_part, Params);
            try {
                System.out.println(jResp.toString());
                // The host may spell the code key either as "responseCode" or as "ResponseCode". A
                // value of 0 means success. The message key read below varies in the same way.
                if ((jResp.getInt(jResp.has("responseCode") ? "responseCode" : "ResponseCode")) == 0) {
                    // A new receipt object is built for each success. The state moves to
                    // processedState, so alertCmd will no longer resend the payment.
                    printerObj = new JSONObject();
                    processState = processedState;
                    // tnxRefNo is used when present and not null. Otherwise tnxRef is used.
                    if (jResp.has("tnxRefNo") && !jResp.isNull("tnxRefNo")) {
                        receiptNo = jResp.getString("tnxRefNo");
                    } else if (jResp.has("tnxRef")) {
                        receiptNo = jResp.getString("tnxRef");
                    }


                    if (CustomerName != null && CustomerName.length() > 0) {
                        printerObj.put("customerName", CustomerName);
                    }
                    // These are the receipt fields handed to the printer service. The product is
                    // included only when a data product was chosen.
                    printerObj.put("amount", amountEntered);
                    printerObj.put("name", "Airtime/Data");
                    printerObj.put("biller", selectedMerchant.getMerchantName());
                    if(selectedProduct != null)
                        printerObj.put("product", selectedProduct.getName());
                    printerObj.put("customerNumber", customerAccount);
                    printerObj.put("date", sdfDate.format(new Date()));
                    printerObj.put("receiptNo", receiptNo);
                    if (chargeLookup > 0)
                        printerObj.put("charge", chargeLookup);

                    // A returned balance is written into profileData. onPostExecute then saves the
                    // profile, so other screens reading it see the new balance.
                    if (jResp.has("balance")) {
                        double balance = jResp.getDouble("balance");
                        profileData.put("balance", balance);
                    }
                    processState = processedState;

                    // The completion dialog has to be shown on the UI thread, because this code
                    // runs on the background thread.
                    AirtimeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the last 12 characters of a longer reference are shown. A
                            // 20-character reference displays its characters 9 to 20, and a
                            // shorter one is shown whole.
                            if (telcolMode == 0)
                                completeMessage.setText("Airtime completed successfully with REF:" + (receiptNo.length()>12 ? receiptNo.substring(receiptNo.length()-12) : receiptNo));
                            else
                                completeMessage.setText("Internet Data completed successfully with REF:" + (receiptNo.length()>12 ? receiptNo.substring(receiptNo.length()-12) : receiptNo));

                            if (!isFinishing()) dialogCompleted.show();
                        }
                    });
                    return true;
                } else {
                    // A non-zero code takes its text from "message" or "Message". The method then
                    // falls through to return false.
                    errorMessage = jResp.has("message") ? jResp.getString("message") :
                            jResp.getString("Message");
                }
            } catch (Exception ex) {
                // Any parsing failure reports that the debit may have happened and asks the user
                // to check the statement. It does not claim the payment failed.
                errorMessage = "Transaction error, Please confirm debit from statement";
                ex.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The loader is hidden whatever the outcome.
            loadingDialog.hide();
            // A failure shows the error with both buttons visible. Try Again resends through
            // alertCmd because the state is still processingState, and Cancel just closes the
            // alert.
            if (!aBoolean && !isFinishing()) {
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Try Again");
            } else if (aBoolean) {
                // commit() writes synchronously, so the receipt and the updated profile are stored
                // before the printer service is started.
                sp.edit().putString(getResources().getString(R.string.key_currPrinterFeed), printerObj.toString()).commit();
                sp.edit().putString(getResources().getString(R.string.key_userData),profileData.toString()).commit();
                startService(new Intent(getBaseContext(), PrinterService.class));
            }
        }

    }

    /**
     * Fetches the telco list from the host. It keeps only telcos that have products, caches them
     * in preferences in the shape loadMerchant expects, and shows the list when done.
     */
    private class loadTelcoInfoamation extends AsyncTask<Void, Void, Boolean> {
        String errorMessage ;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String mainMessage = "responseCode";
            String secondMessage = "message";
            util util = new util();
            JSONObject jResp = util.serviceConnectGet("getTelcoMerchants", "");
            try {
                // The response code key may be spelled either way. 0 means success.
                if ((jResp.getInt(jResp.has(mainMessage) ? mainMessage : "ResponseCode")) == 0) {
                    // return success
                    JSONArray jsonArray = jResp.getJSONArray("merchants");
                    JSONArray jMerchants = new JSONArray();
                    for(int i =0; i <jsonArray.length(); i++){
                        JSONObject jObj = jsonArray.getJSONObject(i);
                        JSONArray jProducts = jObj.getJSONArray("products");
                        // Telcos without products are skipped, which also makes the
                        // getJSONObject(0) calls below safe.
                        if(jProducts.length()>0){
                            merchantItem nItem = new merchantItem();
                            JSONObject jMerchant = new JSONObject();
                            jMerchant.put("name", jObj.getString("name"));
                            jMerchant.put("wallet_id", jObj.getLong("wallet_id"));
                            jMerchant.put("msisdn",jObj.getString("msisdn"));
                            jMerchant.put("id", jObj.getLong("id"));
                            jMerchant.put("products", jObj.getJSONArray("products"));
                            // period and lookup come from the first product only. phoneNumber,
                            // accountLabel and the category are fixed values for every telco.
                            jMerchant.put("period", jObj.getJSONArray("products").getJSONObject(0).getBoolean("period"));
                            jMerchant.put("lookup", jObj.getJSONArray("products").getJSONObject(0).getBoolean("lookup"));
                            jMerchant.put("phoneNumber", false);
                            jMerchant.put("accountLabel", "Phone Number");
                            jMerchant.put("category_id", 1);
                            jMerchant.put("category_desc", "Telco Data");
                            jMerchants.put(jMerchant);

                            nItem.setLookup(jMerchant.getBoolean("lookup"));
                            nItem.setPeriod(jMerchant.getBoolean("period"));
                            nItem.setPhoneNumber(jMerchant.getBoolean("phoneNumber"));
                            nItem.setAccountLabel(jMerchant.getString("accountLabel"));
                            nItem.setCategory_id(jMerchant.getLong("category_id"));
                            nItem.setCategotyName(jMerchant.getString("category_desc"));
                            nItem.setMerchantName(jMerchant.getString("name"));
                            nItem.setMerchant_id(jMerchant.getLong("id"));
                            nItem.setMsisdn(jMerchant.getString("msisdn"));
                            nItem.setWallet_id(jMerchant.getLong("wallet_id"));
                            // Items are appended to the existing merchantList, not to a new one.
                            merchantList.add(nItem);
                        }
                    }
                    if (jMerchants.length() > 0) {
                        // The cache and userDataJson are updated only when at least one telco came
                        // back. An empty reply leaves the "0" value in place, so initPage
                        // refreshes again next time.
                        sp.edit().putString(getResources().getString(R.string.key_airtimeData), userDataJson = jMerchants.toString()).commit();
                    }
                    AirtimeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.print("list size: "+merchantList.size());
                            System.out.println(jMerchants.toString());
                            loadingDialog.hide();
                            processState = telcoSelectionState;
                            billersAdapter = new TelcoAdapter(AirtimeActivity.this, merchantList);
                            merchantsView.setAdapter(billersAdapter);
                            filter = billersAdapter.getFilter();
                            // The popup is not shown if the activity is already finishing.
                            if (!isFinishing()) billsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                        }
                    });
                    return true;
                } else {
                    // return error message
                    errorMessage = jResp.has(secondMessage) ? jResp.getString(secondMessage) : jResp.getString("Message");
                    System.out.println("failed to load files");
                    return false;
                }
            } catch (Exception ex) {
                errorMessage = "Error occurred, please try again later";
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A failure shows the error with a Try Again label. alertCmd then restarts the
            // refresh, and alertCmd_cancel finishes the activity.
            if (!aBoolean && !isFinishing()) {
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Try Again");
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
