/*
 * Runs a bill payment from biller choice through product, account, amount, an optional server
 * lookup and PIN entry to the payment request, then hands a receipt feed to a printing service.
 * The biller catalogue is a JSON array cached in shared preferences. When it is missing, a
 * background task fetches every category, flattens the merchants into that array, caches it and
 * lists it. Listeners, alert buttons and tasks all read and write processState, so a close button
 * steps back one stage and Try Again reruns whichever request failed. The three AsyncTask classes
 * copy the selected merchant, product and account when they are constructed, and they report back
 * through the summary rows and one shared alert.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Flow state lives in fields shared by the click listeners and the inner tasks. The tasks'
 * doInBackground methods write lookupParam and processState on a worker thread, and the UI thread
 * reads them later.
 */
public class BillsActivity extends AppCompatActivity {
    /**
     * Steps held in processState, in their usual order: loadingBills (only when no bills list is
     * cached), billsSelectionState, billsProductState, customerLookUpState, confirmationState,
     * processingState, processedState. A successful lookup leaves verificationState, which becomes
     * customerLookUpState when an account or amount is confirmed.
     */
    final int     billsSelectionState = 0x01,billsProductState = 0x02,
            customerLookUpState = 0x03,verificationState = 0x04,
            confirmationState = 0x05,  processingState = 0x06,
            processedState = 0x07,loadingBills = 0x0A;

    public boolean isPrinter;
    /**
     * The amount, account and PIN dialog close buttons set isCancelProcess back to false. After
     * one of those, cancelPayProcess steps back a stage instead of finishing.
     */
    boolean isUserCancel = false,isCancelProcess=false;

    private ListView productsList,merchantsView;
    private ImageButton  completeCloseBtn,dialogAmountClose,pinCloseLoader,dialogAccountClose;
    public ImageButton closeBillsLoader,closeProductWindow;
    private ImageButton closeLoader;
    private ImageView updateMerchant, updateProduct, updateAccount, updateAmount,completeImageView,notifyImg;
    /**
     * With this pattern, 1234.5 formats as "1,234.50". Because every integer digit is optional,
     * 0.5 formats as ".50". Callers prefix the result with "₦".
     */
    DecimalFormat decimalFormat = new DecimalFormat("###,###,###.00");
    private TextView textCharge,textName,textCommission, textOutstanding,notifyTxt,productWindowTitle;
    private TextView textMerchant, textProduct, textAccount, textAmount,LoaderTitle,completeMessage,dialogAccountTitle,pinWalletName,pinAmount,dialogAmountTitle;
    private EditText textPhoneNumber;

    private long  merchant_id;

    private TableRow rowMerchant,rowProduct, rowAccount, rowAmount,rowCommission,rowCharge,rowName,rowPhoneNumber,rowOutStanding;
    private Button confirmPayment, cancelPayment,dialogAmountOk_btn,dialogAccountOk_btn,dialogPinOk_btn;

    SearchView billsSearch,productsSearch;
    private RelativeLayout confirmationLayout;

    merchantAdapter billersAdapter;
    productAdapter productsAdapter;
    Filter filter,productFilter;

    Dialog loadingDialog,dialogCompleted,account_dialog,amount_dialog,pin_dialog;
    public EditText dialogAccountEdit,dialogAmountEdit,dialogPinEdit;
    private List<merchantItem> merchantList;
    private List<productItem> productList;
    View popupView,productView;
    public SharedPreferences sp;
    /**
     * userDataJson holds the cached biller array, or "0" when nothing is cached. onCreate,
     * loadMerchant and loadProducts each reread it from preferences.
     */
    String userDataJson,PhoneNumber;
    /**
     * processState is compared against the constants above by cancelPayProcess, alertCmd and
     * alertCmd_cancel. The value it holds when an alert button is pressed decides what that button
     * does.
     */
    int processState;
    /**
     * selectedMerchant is null after a reset. The lookup and payBills field initializers
     * dereference selectedMerchant and selectedProduct, so both must be set before either task is
     * constructed.
     */
    public merchantItem selectedMerchant;
    public productItem selectedProduct;
    public PopupWindow billsPopup,productPopup;
    public JSONObject profileData,printerObj;
    /**
     * chargeLookup is set only when a lookup returns a positive charge, and it is cleared on the
     * first product pick for a biller. payBills adds it to the receipt only when it is above zero.
     */
    public double chargeLookup;
    /**
     * One alert serves every error and notice. notifyTxt and the button visibility are set again
     * on each show, and its two buttons route to alertCmd and alertCmd_cancel.
     */
    public AlertDialog alert;
    public String walletName;
    /**
     * lookupParam holds the lookup's tnxRef, or "" when the response has none, and payBills sends
     * it only when it is non-empty. accountNumber is the trimmed account text, copied by each task
     * when it is constructed.
     */
    String lookupParam,PinEntered,accountNumber;
    /**
     * amountEntered is set from a fixed product price, or from each keystroke in the amount
     * dialog. The lookup, payBills, the PIN dialog and the receipt all read it.
     */
    double amountEntered;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills);
        sp = getSharedPreferences("garvavio_otc_settings", MODE_PRIVATE);
        // An absent bills key returns "0", the no-cache marker tested in the delayed start below.
        userDataJson = sp.getString(getResources().getString(R.string.key_billsData), "0");
        isPrinter = sp.getBoolean(getResources().getString(R.string.key_isPrinter),true);

        // When no user data is cached, or parsing fails, profileData and walletName stay unset.
        // The exception is only printed.
        String tempData = sp.getString(getResources().getString(R.string.key_userData), "0");
            try {
                if (!tempData.equals("0")) {
                    profileData = new JSONObject(tempData);
                    walletName = profileData.getString("name");

                }
            }catch (Exception e){
                e.printStackTrace();
            }

        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // All five dialogs are built once and then shown and hidden repeatedly, so the view fields
        // found inside them stay valid for the life of the activity.
        loadingDialog = new Dialog(this);
        dialogCompleted = new Dialog(this);
        account_dialog = new Dialog(this);
        amount_dialog = new Dialog(this);
        pin_dialog = new Dialog(this);


        // Touch outside and back cannot dismiss the loader. Only its close button or a finishing
        // task hides it.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.progressive_loader);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        closeLoader = (ImageButton)loadingDialog.findViewById(R.id.closeLoader);
        closeLoader.setBackgroundDrawable(null);
        // The loader's close button sets isCancelProcess, so cancelPayProcess finishes the
        // activity instead of stepping back. A task still running then shows no dialog.
        closeLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserCancel = true;
                isCancelProcess=true;
                loadingDialog.dismiss();
                cancelPayProcess();
            }
        });

        LoaderTitle = (TextView) loadingDialog.findViewById(R.id.waitTitle);

        // notifyTxt is rewritten before every alert.show(), so the same dialog carries each
        // message.
        View alertView =  getLayoutInflater().inflate(R.layout.notification_dialog,null);
        notifyTxt = (TextView)alertView.findViewById(R.id.txtNotify);
        notifyImg = (ImageView)alertView.findViewById(R.id.imgNotify);
        notifyImg.setImageResource(R.drawable.ic_warning);

        // Other code shows or hides these two buttons and renames the positive one only after
        // alert.show(), since AlertDialog.getButton returns null until the dialog has been shown.
        alert = new AlertDialog.Builder(this).setView(alertView).setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                alertCmd_cancel();
            }
        }).setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                alertCmd();
            }
        }).create();


        amount_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        amount_dialog.setCancelable(false);
        amount_dialog.setContentView(R.layout.dialog_amount);

        amount_dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // SOFT_INPUT_STATE_VISIBLE opens the keyboard together with the dialog for direct typing.
        amount_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialogAmountTitle = (TextView)amount_dialog.findViewById(R.id.AmtTitle);
        dialogAmountEdit = (EditText)amount_dialog.findViewById(R.id.amount);
        dialogAmountOk_btn = (Button)amount_dialog.findViewById(R.id.ok_btn);

        // The cursor is kept at the end, so each new digit is appended and shifts the amount left.
        dialogAmountEdit.setSelection(dialogAmountEdit.length());
        // keeps the entered digits formatted as an amount with two decimal places
        dialogAmountEdit.addTextChangedListener(new TextWatcher() {
            // isChanged is set around the setText call below, which fires this watcher again. The
            // nested call sees the flag and returns without reformatting.
            private boolean isChanged = false;

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if(isChanged){return;}

                String enteredAmount = s.toString();
                isChanged = true;

                // Only the last point is removed, so the digits shift. Typing 5 after "0.00" gives
                // "0.005", which becomes "0005" here.
                for(int i=enteredAmount.length()-1;i>=0;i--){
                    if('.' == enteredAmount.charAt(i)){
                        enteredAmount = enteredAmount.substring(0,i)+enteredAmount.substring(i+1);
                        break;
                    }
                }

                // The scan skips leading zeros but stops at index len-3, so at least three digits
                // remain. "0005" has len 4, and index 1 equals len-3, so firstIdx is 1 and the
                // text becomes "005". With fewer than three digits the loop never runs and
                // firstIdx stays 0.
                int firstIdx = 0;
                int len = enteredAmount.length();
                for(int i=0;i<len-2;i++){
                    if(enteredAmount.charAt(i) == '0' && i != len-3){
                    }else{
                        firstIdx = i;
                        break;
                    }
                }

                if(firstIdx != -1){
                    enteredAmount = enteredAmount.substring(firstIdx);
                }

                // Pads short input so there is a digit before the point: "51" becomes "051" and
                // then "0.51", and an emptied field becomes "000", then "0.00".
                while(enteredAmount.length() < 3){
                    enteredAmount = "0"+enteredAmount;
                }

                // replace() changes s1 in place, putting the first len-2 digits plus a point ahead
                // of the last two. "005" becomes "0.05", and "517" becomes "5.17".
                StringBuilder s1 = new StringBuilder(enteredAmount);
                StringBuilder s2 = new StringBuilder(enteredAmount);
                s2=s1.replace(0,enteredAmount.length()-2,s1.substring(0,enteredAmount.length()-2)+".");

                // setText re-enters the watcher, which returns at once because isChanged is still
                // true. The flag is cleared only after this.
                dialogAmountEdit.setText(s2.toString());
                dialogAmountEdit.setSelection(dialogAmountEdit.length());

                isChanged = false;
                try
                {
                    decimalFormat = new DecimalFormat("###,###,###.00");
                    // amountEntered follows every edit, so it already holds the typed value even
                    // if the dialog is closed with its X.
                    amountEntered = Double.parseDouble(dialogAmountEdit.getText().toString());
                    // OK is enabled only for positive amounts. "0.00", or a parse failure,
                    // disables it.
                    if (amountEntered > 0){
                        dialogAmountOk_btn.setEnabled(true);
                    }else{
                        dialogAmountOk_btn.setEnabled(false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    dialogAmountOk_btn.setEnabled(false);
                }

            }
        });

        dialogAmountClose = (ImageButton)amount_dialog.findViewById(R.id.AmtDialogClose);
        dialogAmountClose.setBackgroundDrawable(null);
        // Closing the amount dialog cancels with the current processState. In customerLookUpState
        // this goes back to the product list, and in verificationState it only changes the loader
        // title.
        dialogAmountClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isUserCancel = true;
                isCancelProcess=false;
                amount_dialog.hide();
                cancelPayProcess();
            }
        });

        dialogAmountOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is checked again here because amountEntered can change after the
                // button was enabled.
                if (amountEntered > 0.0){
                    amount_dialog.cancel();
                    rowAmount.setVisibility(View.VISIBLE);
                    confirmationLayout.setVisibility(View.VISIBLE);

                    textAmount.setText("₦" + decimalFormat.format(amountEntered));

                    // The phone row appears only for billers flagged phoneNumber. The PIN handler
                    // later requires that field to be filled.
                    if (selectedMerchant.isPhoneNumber()){
                        rowPhoneNumber.setVisibility(View.VISIBLE);
                    }

                    // The state is converted first and tested second. An amount changed after a
                    // successful lookup therefore drops back to customerLookUpState and reruns the
                    // lookup in the same click. Without a lookup flag the state is left as it is.
                    if (processState == verificationState) {
                        processState = customerLookUpState;
                    }
                    if (processState == customerLookUpState) {
                        if (selectedMerchant.isLookup() ) {
                            LoaderTitle.setText("Validating bill info...");
                            loadingDialog.show();
                            new lookup().execute();
                        }
                    }

                }
            }
        });

        account_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        account_dialog.setCancelable(false);
        account_dialog.setContentView(R.layout.dialog_account);

        account_dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        account_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialogAccountTitle = (TextView)account_dialog.findViewById(R.id.AccountTitle);
        dialogAccountEdit = (EditText)account_dialog.findViewById(R.id.editCustomerAccount);
        dialogAccountOk_btn = (Button)account_dialog.findViewById(R.id.ok_btn);
        dialogAccountClose = (ImageButton)account_dialog.findViewById(R.id.AccountCloseLoader);
        dialogAccountClose.setBackgroundDrawable(null);
        dialogAccountClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isUserCancel = true;
                isCancelProcess=false;
                account_dialog.hide();
                cancelPayProcess();
            }
        });

        // Empty account text does nothing and the dialog stays open. accountNumber is cleared
        // first, so it only ever holds text confirmed on a non-empty OK.
        dialogAccountOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountNumber = "";
                if (dialogAccountEdit.getText().length() > 0){
                    account_dialog.cancel();
                    rowAccount.setVisibility(View.VISIBLE);
                    textAccount.setText(dialogAccountEdit.getText().toString().trim());
                    accountNumber = dialogAccountEdit.getText().toString().trim();

                    // A changed account after a successful lookup falls back to
                    // customerLookUpState, so the branch below runs again.
                    if (processState == verificationState) {
                        processState = customerLookUpState;
                    }

                    if (processState == customerLookUpState) {
                        // A price of 0 marks an open-priced product. The amount dialog takes over,
                        // and its OK button starts the lookup.
                        if (selectedProduct.getAmount() == 0) {
                            amount_dialog.show();
                        }else {
                            amountEntered = selectedProduct.getAmount();
                            rowAmount.setVisibility(View.VISIBLE);
                            textAmount.setText("₦" + decimalFormat.format(amountEntered));
                            if (selectedMerchant.isPhoneNumber()) {
                                rowPhoneNumber.setVisibility(View.VISIBLE);
                            }
                            // The summary stays hidden while a lookup runs. The lookup's UI
                            // runnable shows it again only on success.
                            if (selectedMerchant.isLookup()) {
                                confirmationLayout.setVisibility(View.GONE);
                                LoaderTitle.setText("Validating bill info...");
                                loadingDialog.show();
                                new lookup().execute();
                            } else {
                                // Billers without a lookup skip verification and go straight to
                                // confirmationState with the fixed price.
                                processState = confirmationState;
                                confirmationLayout.setVisibility(View.VISIBLE);
                            }
                        }


                    }

                }
            }
        });

        pin_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pin_dialog.setCancelable(false);
        pin_dialog.setContentView(R.layout.dialog_pay_pin);

        pin_dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pin_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        pinWalletName = (TextView)pin_dialog.findViewById(R.id.confirmInfo);
        pinAmount = (TextView)pin_dialog.findViewById(R.id.confirmAmount);
        dialogPinEdit = (EditText)pin_dialog.findViewById(R.id.pin);
        dialogPinOk_btn = (Button)pin_dialog.findViewById(R.id.ok_btn);
        pinCloseLoader = (ImageButton)pin_dialog.findViewById(R.id.pinCloseLoader);
        pinCloseLoader.setBackgroundDrawable(null);
        pinCloseLoader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isUserCancel = true;
                isCancelProcess=false;
                pin_dialog.hide();
                cancelPayProcess();
            }
        });

        // The PIN OK handler validates the PIN and phone number, then starts payBills.
        dialogPinOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinEntered = dialogPinEdit.getText().toString();

                // An empty PIN raises the alert with only Cancel visible. alertCmd_cancel then
                // acts on the current processState.
                if (PinEntered.length() == 0) {
                    notifyTxt.setText("Please add pin to continue");
                    alert.show();
                    alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                }else {
                    pin_dialog.hide();

                    // The PIN dialog is already hidden at this point. When the phone number is
                    // missing, the user goes back to the summary and must press confirm again to
                    // re-enter the PIN.
                    if (selectedMerchant.isPhoneNumber() && textPhoneNumber.getText().toString().trim().length() == 0) {
                        notifyTxt.setText("Phone Number is compulsory");
                        alert.show();
                        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                        return;
                    }else {
                        if (selectedMerchant.isPhoneNumber()) {
                            PhoneNumber = textPhoneNumber.getText().toString().trim();
                        }
                        // processingState is set before the task starts. If payBills fails, Try
                        // Again in alertCmd resends the payment and Cancel resets through
                        // initBills.
                        processState = processingState;
                        LoaderTitle.setText("Paying bills...");
                        loadingDialog.show();
                        new payBills().execute();
                    }


                }
            }
        });

        // The completion dialog cannot be cancelled. Its close button finishes the activity.
        dialogCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCompleted.setCancelable(false);
        dialogCompleted.setContentView(R.layout.pay_complete_dialog);

        dialogCompleted.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        completeCloseBtn = (ImageButton)dialogCompleted.findViewById(R.id.pay_complete_Loader);
        completeMessage= (TextView)dialogCompleted.findViewById(R.id.payCompleteTitle);
        completeImageView = (ImageView)dialogCompleted.findViewById(R.id.payCompleteView);
        completeCloseBtn.setBackgroundDrawable(null);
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
        rowName = (TableRow) findViewById(R.id.rowName);
        rowPhoneNumber = (TableRow) findViewById(R.id.rowPhoneNumber);
        rowOutStanding = (TableRow) findViewById(R.id.rowOutStanding);
        confirmationLayout = (RelativeLayout) findViewById(R.id.completedProcess);

        textMerchant = (TextView) findViewById(R.id.merchantText);
        textProduct = (TextView) findViewById(R.id.productText);
        textAccount = (TextView) findViewById(R.id.accountText);
        textName = (TextView) findViewById(R.id.nameText);
        textAmount = (TextView) findViewById(R.id.amountText);
        textCharge= (TextView) findViewById(R.id.chargeText);
        textCommission= (TextView) findViewById(R.id.commText);
        // textPhoneNumber is looked up in the activity layout. The account dialog's field with the
        // same id is found separately through account_dialog.
        textPhoneNumber = (EditText) findViewById(R.id.editCustomerAccount);
        textOutstanding = (TextView) findViewById(R.id.outStandingText);

        updateMerchant = (ImageView) findViewById(R.id.merchantUpdate);
        updateProduct = (ImageView) findViewById(R.id.productUpdate);
        updateAccount = (ImageView) findViewById(R.id.accountUpdate);
        updateAmount = (ImageView) findViewById(R.id.amountUpdate);
        confirmPayment = (Button) findViewById(R.id.confirm_btn);
        cancelPayment = (Button) findViewById(R.id.cancel_btn);

        // The edit icons reopen a picker or dialog without touching processState. The later
        // handlers therefore see an advanced state and take their change branches, which keep the
        // entries already made.
        updateMerchant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            }
        });
        // Reopening the product list in a later state means a pick keeps the account. Only an
        // open-priced product brings back the amount dialog.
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
        // Confirm opens the PIN dialog, showing the wallet name and the formatted amount.
        confirmPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinWalletName.setText("Hello "+walletName+", Enter Pin");
                pinAmount.setText("₦" + decimalFormat.format(amountEntered));
                // The PIN field is cleared on every confirm, so an earlier PIN is never resent by
                // accident.
                dialogPinEdit.setText("");
                pin_dialog.show();
            }
        });
        // The cancel button clears the summary rows and selections, then reopens the biller list
        // in billsSelectionState.
        cancelPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationLayout.setVisibility(View.GONE);
                rowMerchant.setVisibility(View.GONE);
                rowProduct.setVisibility(View.GONE);
                rowAccount.setVisibility(View.GONE);
                rowAmount.setVisibility(View.GONE);
                rowCharge.setVisibility(View.GONE);
                rowName.setVisibility(View.GONE);
                rowCommission.setVisibility(View.GONE);
                rowPhoneNumber.setVisibility(View.GONE);
                dialogAccountEdit.setText("");
                // "0.00" passes through the amount watcher unchanged, so amountEntered becomes 0
                // and the OK button is disabled.
                dialogAmountEdit.setText("0.00");

                selectedMerchant=null;
                selectedProduct=null;
                processState = billsSelectionState;
                billsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            }
        });

        // Every summary row starts hidden. Each one becomes visible when its step is completed.
        confirmationLayout.setVisibility(View.GONE);
        rowMerchant.setVisibility(View.GONE);
        rowProduct.setVisibility(View.GONE);
        rowAccount.setVisibility(View.GONE);
        rowAmount.setVisibility(View.GONE);
        rowCharge.setVisibility(View.GONE);
        rowName.setVisibility(View.GONE);
        rowCommission.setVisibility(View.GONE);
        rowPhoneNumber.setVisibility(View.GONE);
        rowOutStanding.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.bills_window, null);
        productView = inflater.inflate(R.layout.product_window, null);

        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true;
        // Both pickers fill the screen. setFocusable lets the search view inside receive keyboard
        // input.
        billsPopup = new PopupWindow(popupView, width, height);

        billsPopup.setFocusable(focusable);
        // Dismissing the biller list while still in billsSelectionState, for example with back,
        // finishes the activity. A biller click changes the state before dismissing, so it does
        // not trigger this.
        billsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (processState == billsSelectionState) {
                    finish();
                }
            }
        });

        // merchantList is a Vector. loadBillsInfoamation appends to it on a worker thread while
        // the UI thread reads it, and Vector's methods are synchronized.
        merchantList = new Vector<>();
        merchantsView = (ListView)popupView.findViewById(R.id.merchantView);
        billsSearch = (SearchView) popupView.findViewById(R.id.billsSearchView);

        // With nothing cached, the list stays empty and filter stays unset until
        // loadBillsInfoamation builds an adapter.
        loadMerchant();

        merchantsView.setTextFilterEnabled(false);
        merchantsView.requestFocusFromTouch();

        billsSearch.setIconifiedByDefault(false);
        billsSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // filter is replaced whenever a new adapter is built, so queries always go to the
                // adapter currently attached.
                filter.filter(s);
                return false;
            }
        });

        // A biller pick stores the merchant and sets the product window title. loadProducts then
        // rebuilds the product list for that biller before the product popup opens.
        merchantsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                merchantItem selected = merchantList.get(i);// The item that was clicked
                productWindowTitle.setText(selected.getMerchantName());
                rowMerchant.setVisibility(View.VISIBLE);
                textMerchant.setText(selected.getMerchantName());

                merchant_id = selected.getMerchant_id();
                selectedMerchant = selected;

                // The move to billsProductState happens only on the first pass. A biller changed
                // from the summary keeps the later state, so the product pick that follows keeps
                // the account.
                if (processState == billsSelectionState){
                    processState = billsProductState;
                }

                // The state is already billsProductState when dismiss fires the listener, so the
                // listener does not finish the activity.
                billsPopup.dismiss();
                loadProducts();
                productPopup.showAtLocation(productView, Gravity.CENTER, 0, 0);
                System.out.println(selected.getMerchantName());
            }
        });


        // The product popup has no dismiss listener. Leaving it goes through its close button and
        // cancelPayProcess.
        productPopup = new PopupWindow(productView, width, height);
        productPopup.setFocusable(focusable);

        productList = new Vector<>();
        productsList = (ListView)productView.findViewById(R.id.productView);
        productWindowTitle= (TextView)productView.findViewById(R.id.productWindowTitle);
        productsSearch = (SearchView) productView.findViewById(R.id.productsSearchView);

        productsList.setTextFilterEnabled(false);
        productsList.requestFocusFromTouch();

        productsSearch.setIconifiedByDefault(false);

        closeProductWindow = (ImageButton) productView.findViewById(R.id.productWindowClose);
        closeProductWindow.setBackgroundDrawable(null);
        // Closing the product list in billsProductState returns to the biller list. In
        // customerLookUpState it moves back to billsProductState and shows the product list again.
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
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                productFilter.filter(s);
                return false;
            }
        });

        productsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                productItem selected = productList.get(i);// The item that was clicked
                System.out.println(selected.getName());
                productPopup.dismiss();
                rowProduct.setVisibility(View.VISIBLE);
                selectedProduct = selected;
                // The account dialog title is taken from the biller's accountLabel, for example
                // "Meter/Account Number" for category 1.
                dialogAccountTitle.setText(selectedMerchant.getAccountLabel());
                textProduct.setText(selected.getName());
                amountEntered = selectedProduct.getAmount();

                // A fixed-price product hides the amount edit icon, so only an open-priced
                // product's amount can be changed from the summary.
                if (selectedProduct.getAmount() > 0){
                    updateAmount.setVisibility(View.GONE);
                }else {
                    updateAmount.setVisibility(View.VISIBLE);
                }
                textAmount.setText("₦" + decimalFormat.format(amountEntered));

                // On the first pass this moves on to the account dialog, and a lookup made for an
                // earlier biller is dropped. When the product is changed later from the summary,
                // the account is kept, and only an open-priced product reopens the amount dialog.
                if (processState == billsProductState){
                    lookupParam = "";
                    chargeLookup = 0;
                    textName.setText("");
                    processState = customerLookUpState;
                    account_dialog.show();
                }
                else {
                    // Setting "0" runs through the watcher as "000" and then "0.00", so the dialog
                    // opens at zero with OK disabled.
                    if (amountEntered == 0){
                        dialogAmountEdit.setText("0");
                        amount_dialog.show();
                    }

                    if (selectedMerchant.isPhoneNumber()){
                        rowPhoneNumber.setVisibility(View.VISIBLE);
                    }else {
                        rowPhoneNumber.setVisibility(View.GONE);
                    }

                }
            }
        });

        // Closing the biller list dismisses it, and the dismiss listener finishes the activity in
        // billsSelectionState. cancelPayProcess then runs with the same state.
        closeBillsLoader = (ImageButton) popupView.findViewById(R.id.billsWindowClose);
        closeBillsLoader.setBackgroundDrawable(null);
        closeBillsLoader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isUserCancel = true;
                billsPopup.dismiss();
                cancelPayProcess();
            }
        });

        // Showing a PopupWindow needs the activity window token, which does not exist yet during
        // onCreate. The first screen is therefore posted to the main looper 50 ms later.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                System.out.println("I was here.., something is wrong");
                // "0" means no catalogue is cached. In that case the loader shows in loadingBills
                // state, so a failed fetch can be retried or abandoned from the alert.
                if (userDataJson.equals("0")){
                    processState = loadingBills;
                    LoaderTitle.setText("Refreshing bills information");
                    loadingDialog.show();
                    new loadBillsInfoamation().execute();
                }else {
                    processState = billsSelectionState;
                    billsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                }
            }
        }, 50);


    }

    /**
     * loadMerchant parses the cached array into merchantList, appending without clearing. A
     * missing key aborts the loop, leaving any parsed items in the list but attaching no adapter.
     */
    public  void loadMerchant(){
        merchantItem merchant;
        userDataJson = sp.getString(getResources().getString(R.string.key_billsData), "0");

        if (!userDataJson.equals("0")){
            try {
                JSONArray array = new JSONArray(userDataJson);
                // Each cached entry carries the keys that loadBillsInfoamation writes, so both
                // paths produce the same merchantItem fields.
                for (int i = 0; i < array.length(); i++) {
                    merchant = new merchantItem();
                    JSONObject object = array.getJSONObject(i);
                    merchant.setLookup(object.getBoolean("lookup"));
                    merchant.setPeriod(object.getBoolean("period"));
                    merchant.setPhoneNumber(object.getBoolean("phoneNumber"));
                    merchant.setAccountLabel(object.getString("accountLabel"));
                    merchant.setCategory_id(object.getLong("category_id"));
                    merchant.setCategotyName(object.getString("category_desc"));
                    merchant.setMerchantName(object.getString("name"));
                    merchant.setMerchant_id(object.getLong("id"));
                    merchant.setMsisdn(object.getString("msisdn"));
                    merchant.setWallet_id(object.getLong("wallet_id"));
                    merchantList.add(merchant);
                }

                // The adapter, filter and billsSelectionState are set only for a non-empty list.
                // An empty array leaves filter unset.
                if (merchantList.size() > 0){
                    processState = billsSelectionState;
                    billersAdapter = new merchantAdapter(this,merchantList);
                    merchantsView.setAdapter(billersAdapter);
                    filter = billersAdapter.getFilter();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * loadProducts finds the cached entry whose id matches selectedMerchant and rebuilds
     * productList from its products array, reading price as the amount. If no id matches,
     * productList keeps its previous contents.
     */
    public  void loadProducts(){
        productItem product;
        userDataJson = sp.getString(getResources().getString(R.string.key_billsData), "0");

        if (!userDataJson.equals("0")){
            try {
                JSONArray array = new JSONArray(userDataJson);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject merchantObj = array.getJSONObject(i);
                    // A new Vector is made for each match, so if an id appeared twice, the last
                    // entry's products would win.
                    if (merchantObj.getLong("id") == selectedMerchant.getMerchant_id()){
                        productList = new Vector<>();
                        JSONArray productArr = merchantObj.getJSONArray("products");
                        System.out.println(productArr.toString());
                        for (int j=0;j<productArr.length();j++){
                            JSONObject productObj = productArr.getJSONObject(j);
                            product = new productItem();
                            product.setAmount(productObj.getDouble("price"));
                            product.setCode(productObj.getString("code"));
                            product.setName(productObj.getString("name"));
                            product.setProduct_id(productObj.getLong("id"));
                            productList.add(product);
                        }
                    }

                }

                // The adapter is replaced only for a non-empty list. Merchants cached by
                // loadBillsInfoamation all have at least one product, so a match from that path
                // always fills it.
                if (productList.size() > 0){
                    productsAdapter = new productAdapter(this,productList);
                    productsList.setAdapter(productsAdapter);
                    productFilter = productsAdapter.getFilter();
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            System.out.println("product loader failed ");
        }
    }

    /**
     * cancelPayProcess steps the flow back one stage from processState. Picking a biller from
     * billsProductState returns to the biller list, and customerLookUpState returns to the product
     * list. confirmationState, processingState, processedState and loadingBills have no case and
     * change nothing.
     */
    public void cancelPayProcess(){
        // finish() does not return from this method, so the switch below still runs afterwards.
        if (isCancelProcess) {
            finish();
        }

        switch (processState){
            case billsSelectionState:
                finish();
                System.out.println("Bills selection was nice clem");
                break;
            case billsProductState:
                processState = billsSelectionState;
                billsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                break;
            case customerLookUpState:
                processState = billsProductState;
                productPopup.showAtLocation(productView, Gravity.CENTER, 0, 0);
                break;
            // In verificationState only the loader title changes. The closed dialog is not
            // reopened and the summary keeps its lookup results.
            case verificationState:
                LoaderTitle.setText("almost there...");
                break;
        }
    }

    /**
     * The alert's OK acts as Try Again, rerunning the request that matches processState. A failed
     * lookup leaves customerLookUpState, a failed fetch leaves loadingBills and a failed payment
     * leaves processingState. Any other state just closes the alert.
     */
    public void alertCmd(){
        if (processState == customerLookUpState) {
            LoaderTitle.setText("Validating bill info...");
            loadingDialog.show();
            new lookup().execute();
        }else if (processState == loadingBills){
            LoaderTitle.setText("Refreshing bills information");
            loadingDialog.show();
            new loadBillsInfoamation().execute();
        }else if (processState == processingState){
            LoaderTitle.setText("Paying bills...");
            loadingDialog.show();
            new payBills().execute();
        }
    }

    /**
     * Cancel after a failed catalogue fetch leaves the screen. After a failed lookup or payment it
     * restarts from the biller list. In other states, such as the PIN and phone notices, it only
     * closes the alert.
     */
    public void alertCmd_cancel(){
        if (processState == loadingBills){
            finish();
        }else if ((processState == customerLookUpState || processState == processingState)){
            initBills();
        }
    }

    /**
     * initBills is a full reset, including the outstanding row, that returns to the biller list in
     * billsSelectionState. The alert's Cancel calls it after a failed lookup or payment.
     */
    public void initBills(){
        confirmationLayout.setVisibility(View.GONE);
        rowMerchant.setVisibility(View.GONE);
        rowProduct.setVisibility(View.GONE);
        rowAccount.setVisibility(View.GONE);
        rowAmount.setVisibility(View.GONE);
        rowCharge.setVisibility(View.GONE);
        rowName.setVisibility(View.GONE);
        rowCommission.setVisibility(View.GONE);
        rowPhoneNumber.setVisibility(View.GONE);
        rowOutStanding.setVisibility(View.GONE);
        dialogAccountEdit.setText("");
        // Like the cancel button, this runs through the amount watcher and leaves amountEntered at
        // 0.
        dialogAmountEdit.setText("0.00");

        selectedMerchant=null;
        selectedProduct=null;
        processState = billsSelectionState;
        billsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * The lookup task validates the customer account against the selected biller and product, and
     * fills the summary rows on success.
     */
    private class lookup extends AsyncTask<Void,Void,Boolean>{

        String paras;

        /**
         * Field initializers run when the task is constructed on the UI thread. A later change to
         * the selection does not affect a task already created.
         */
        long merchant_id = selectedMerchant.getMerchant_id();
        long product_id = selectedProduct.getProduct_id();
        String customerAccount = accountNumber;
        String errorMessage = "failed to get customer record";

        @Override
        protected void onPreExecute() {
            try {
                boolean engWallet = profileData.getBoolean("engineWallet");
                // The request is a form-style string: requesterType carries the profile's walletID
                // and orgSortCode its customerID. amountEntered is read here, at execute time,
                // rather than at construction.
                paras = "merchant_id="+merchant_id+"&customerRefNum="+customerAccount+"&product_id="+product_id+"&amount="+amountEntered+"&requestedBy="+profileData.getString("msisdn")+"&requesterType="+profileData.getInt("walletID")+"&orgSortCode="+profileData.getLong("customerID")+"&engineWallet="+engWallet;

            }catch (Exception e){

            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            util connect = new util();

            JSONObject result = connect.serviceConnect("lookupBill",paras);

            try {
                // Either casing of the response code key is accepted, and 0 means success. The
                // message key is read the same way.
                if (result.getInt(result.has("responseCode") ? "responseCode" : "ResponseCode")  == 0){
                    // The returned tnxRef is kept in lookupParam for the payment request that
                    // follows.
                    lookupParam = result.has("tnxRef") ? result.getString("tnxRef") : "";
                    final String msg = result.has("message") ? result.getString("message") : result.getString("Message");
                    final double charge = result.has("charge") ? result.getDouble("charge") : 0;
                    final double commission = result.has("commission") ? result.getDouble("commission") : 0;
                    final double balance = result.has("balance") ? result.getDouble("balance") : 0;
                    // Past the lookup: a new account or amount runs it again, and the alerts' Cancel
                    // no longer resets the flow.
                    processState = verificationState;

                    // The views can only be changed on the UI thread, so the rows are filled
                    // through runOnUiThread. This can run after onPostExecute has already hidden
                    // the loader.
                    BillsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (msg.length() > 0){
                                textName.setText(msg);
                                rowName.setVisibility(View.VISIBLE);
                            }else {
                                rowName.setVisibility(View.GONE);
                            }
                            // Each amount row is shown only for a positive value. A charge of 100
                            // shows "₦100.00", while 0 or a missing key hides the row.
                            if (charge > 0){
                                textCharge.setText("₦" + decimalFormat.format(charge));
                                rowCharge.setVisibility(View.VISIBLE);
                                chargeLookup = charge;
                            }else {
                                rowCharge.setVisibility(View.GONE);
                            }
                            if (commission > 0){
                                textCommission.setText("₦" + decimalFormat.format(commission));
                                rowCommission.setVisibility(View.VISIBLE);
                            }else {
                                rowCommission.setVisibility(View.GONE);
                            }
                            if (balance > 0){
                                textOutstanding.setText("₦" + decimalFormat.format(balance));
                                rowOutStanding.setVisibility(View.VISIBLE);
                            }else {
                                rowOutStanding.setVisibility(View.GONE);
                            }
                            confirmationLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }else {
                    errorMessage = result.has("message") ? result.getString("message") : result.getString("Message");
                    return false;
                }
            }catch (Exception e){
                errorMessage = "Error occurred, Please report to your supervisor";
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            loadingDialog.hide();
            // Failures show the server message, or the fixed text set in the catch. Since the
            // empty-PIN and phone notices hide the positive button, it is made visible again and
            // relabelled Try Again.
            if (aBoolean == false && !isFinishing()){
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("Try Again");
            }
        }
    }

    /**
     * The payBills task sends the payment, then builds the completion message and the receipt
     * feed. Its fields capture the biller, product, account and phone number at construction.
     */
    private class payBills extends AsyncTask<Void,Void,Boolean>{
        long merchant_id = selectedMerchant.getMerchant_id(),wallet_id;
        long product_id = selectedProduct.getProduct_id();
        String customerAccount = accountNumber;
        private String thirdPartyToken,receiptNo;
        String url_part;
        String Params,errorMessage;
        private String CustomerName;
        String cusNumber = PhoneNumber;
        /**
         * The receipt date uses the device clock in a day/month/year, 24-hour form, for example
         * "05/03/2024 14:30".
         */
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        private String transDate;
        private JSONObject printerObj;

        @Override
        protected void onPreExecute() {

            // The customer name comes from the lookup's message row, so it is empty for billers
            // without a lookup.
            CustomerName = textName.getText().toString();
            try {
                boolean engWallet = profileData.getBoolean("engineWallet");
                 // The phone number and lookupParam are appended only when non-empty. Other
                 // values, the PIN included, are concatenated as they are.
                 Params = "msisdn="+profileData.getString("msisdn")+"&wallet_id="+profileData.getLong("walletID")+"&password="+PinEntered+"&channel_id=29" +"&merchant_id="+merchant_id+"&amount="+amountEntered+"&customerRefNum="+customerAccount+"&orgSortCode="+profileData.getLong("customerID")+"&engineWallet="+engWallet+
                         "&remarks=Payment for  "+selectedMerchant.getMerchantName()+" on "+customerAccount+(PhoneNumber != null && PhoneNumber.length() > 0 ? "&phoneNo="+PhoneNumber : "")+"&product_id="+product_id+(lookupParam != null && lookupParam.length() > 0 ? "&lookupParam="+lookupParam : "");

                // Category 1 billers go to payBill_energy unless the profile's walletID is 11.
                // Every other case uses payBill.
                boolean isHQ = profileData.getLong("walletID") == 11;

                 url_part =selectedMerchant.getCategory_id() == 1 && !isHQ ? "payBill_energy" : "payBill" ;

            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            util connect = new util();
            System.out.println(url_part);
            JSONObject result = connect.serviceConnect(url_part,Params);

            try {
                if (result.getInt(result.has("responseCode") ? "responseCode" : "ResponseCode") == 0) {
                    String tokenStr = "";
                    printerObj = new JSONObject();

                    processState = processedState;
                    // A returned balance is written back into the cached profile, so later reads
                    // of the user data see the new value.
                    if (result.has("balance")){
                        profileData.put("balance",result.getDouble("balance"));
                        sp.edit().putString(getResources().getString(R.string.key_userData),profileData.toString()).commit();
                    }
                    // tnxRefNo is preferred when present and not null. Otherwise tnxRef is
                    // required, and its absence throws into the catch.
                    receiptNo = result.has("tnxRefNo") && !result.isNull("tnxRefNo") ? result.getString("tnxRefNo") : result.getString("tnxRef");
                    if (CustomerName != null && CustomerName.length() > 0 ) {printerObj.put("customerName",CustomerName);}
                    printerObj.put("amount",amountEntered); printerObj.put("name","Bills");
                    printerObj.put("biller",selectedMerchant.getMerchantName()); printerObj.put("product",selectedProduct.getName());
                    printerObj.put("customerNumber",customerAccount); printerObj.put("date",sdfDate.format(new Date()));
                    printerObj.put("receiptNo",receiptNo);if (cusNumber != null && cusNumber.length() > 0 )printerObj.put("phone",cusNumber);
                    // A credit token is appended to the completion text and stored on the receipt.
                    // The optional keys below are copied only when present and not null.
                    if (result.has("creditToken") && !result.isNull("creditToken")) {
                        thirdPartyToken = result.getString("creditToken");
                        tokenStr = "\n Token: " + thirdPartyToken;
                        printerObj.put("creditToken", thirdPartyToken);
                    }
                    if (result.has("value") && !result.isNull("value")) printerObj.put("value", result.getString("value"));
                    if (result.has("invoiceNumber") && !result.isNull("invoiceNumber")) printerObj.put("invoiceNumber", result.getString("invoiceNumber"));
                    if (result.has("rate") && !result.isNull("rate")) printerObj.put("rate", result.getString("rate"));
                    if (result.has("vat") && !result.isNull("vat")) printerObj.put("vat", result.getString("vat"));
                    if (result.has("arrears") && !result.isNull("arrears")) printerObj.put("arrears", result.getString("arrears"));
                    if (result.has("address") && !result.isNull("address")) printerObj.put("address", result.getString("address"));

                    // The lookup charge goes on the receipt only when the lookup reported one.
                    if (chargeLookup > 0) printerObj.put("charge", chargeLookup);

                    String message = result.has("message") ? result.getString("message") : result.getString("Message");
                    processState = processedState;
                    final String mess = message;
                    final String tokenMess = tokenStr;

                    BillsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A server message longer than five characters is shown as it is.
                            // Otherwise a generic text shows at most the last 12 characters of the
                            // receipt number: a 20-character reference shows its final 12, and an
                            // 8-character one shows all of it.
                            if (mess.length() > 5){
                                completeMessage.setText(mess+tokenMess);
                            }else {
                                completeMessage.setText("Payment completed successfully with REF:"+(receiptNo.length() > 12 ? receiptNo.substring(receiptNo.length()-12) : receiptNo)+tokenMess);
                            }
                            if (!isFinishing()) dialogCompleted.show();
                        }
                    });

                } else {
                    errorMessage = result.has("message") ? result.getString("message") : result.getString("Message");
                    return false;
                }
            } catch (Exception e) {
                // The catch covers parsing after the server has already answered. The message
                // therefore asks for the debit to be checked instead of simply retrying.
                errorMessage = "Transaction error, please confirm debit from statement";
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            loadingDialog.hide();
            // Both buttons are shown. Try Again resends payBills in processingState, and Cancel
            // resets through initBills.
            if (aBoolean == false && !isFinishing()){
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("Try Again");
            }else if (aBoolean){
                // On success, the task's own printerObj, which shadows the activity field, is
                // committed to preferences before PrinterService is started.
                sp.edit().putString(getResources().getString(R.string.key_currPrinterFeed),printerObj.toString()).commit();
                startService(new Intent(getBaseContext(), PrinterService.class));
            }
        }
    }

    /**
     * The loadBillsInfoamation task fetches the full biller catalogue, keeps payable merchants,
     * caches them and shows the biller list.
     */
    private class loadBillsInfoamation extends AsyncTask<Void,Void,Boolean>{

        String errorMessage;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            util connect = new util();

            // The response list holds categories, and each category holds a merchants array.
            JSONObject result = connect.serviceConnectGet("getAllMerchants","");

            try {
                if (result.getInt(result.has("responseCode") ? "responseCode" : "ResponseCode")  == 0){
                    JSONArray categoryList = result.getJSONArray("list");
                    JSONArray categoryArray,merchantArray = new JSONArray();

                    for (int j=0;j<categoryList.length();j++){
                        JSONObject tempObj = categoryList.getJSONObject(j);

                        categoryArray = tempObj.getJSONArray("merchants");

                        for (int i=0;i < categoryArray.length();i++) {
                            JSONObject temp = categoryArray.getJSONObject(i);
                            // Merchants with no products are skipped. The period and lookup flags
                            // are taken from the first product.
                            if (temp.getJSONArray("products").length() > 0) {
                                merchantItem merchantItem = new merchantItem();

                                JSONObject merchantObj = new JSONObject();
                                String tempName = temp.getString("name");

                                merchantObj.put("name", temp.getString("name"));
                                merchantObj.put("wallet_id", temp.getLong("wallet_id"));
                                merchantObj.put("msisdn", temp.getString("msisdn"));
                                merchantObj.put("id", temp.getLong("id"));
                                merchantObj.put("products", temp.getJSONArray("products"));
                                merchantObj.put("period", temp.getJSONArray("products").getJSONObject(0).getBoolean("period"));
                                merchantObj.put("lookup", temp.getJSONArray("products").getJSONObject(0).getBoolean("lookup"));

                                boolean isOk = false;
                                // Categories are set by a case-insensitive substring test on the
                                // name, checked in order. A name containing "edc" or "electric"
                                // becomes category 1, which requires a phone number. A name
                                // containing "tv" becomes category 2, so "Star TV Plus" falls
                                // here. Anything else not excluded below becomes category 3.
                                if (tempName.toLowerCase().indexOf("edc") != -1 || tempName.toLowerCase().indexOf("electric") != -1) {
                                    isOk = true;
                                    merchantObj.put("category_id", 1);
                                    merchantObj.put("category_desc", "Make postpaid and prepaid payment. Token available instantly");
                                    merchantObj.put("accountLabel", "Meter/Account Number");
                                    merchantObj.put("phoneNumber", true);
                                } else if (tempName.toLowerCase().indexOf("tv") != -1) {
                                    isOk = true;
                                    merchantObj.put("category_id", 2);
                                    merchantObj.put("category_desc", "Continue with your non-stop sport, news and movies.");
                                    merchantObj.put("accountLabel", "SmartCard/Decoder Number");
                                    merchantObj.put("phoneNumber", false);
                                } else if (tempName.toLowerCase().indexOf("mtn") != -1 || tempName.toLowerCase().indexOf("airtel") != -1 || tempName.toLowerCase().indexOf("glo") != -1 || tempName.toLowerCase().indexOf("9mobile") != -1) {
                                    isOk = false;
                                } else {
                                    isOk = true;
                                    merchantObj.put("category_id", 3);
                                    merchantObj.put("category_desc", "Make payment by clicking on this category");
                                    merchantObj.put("accountLabel", "Account Number");
                                    merchantObj.put("phoneNumber", false);
                                }
                                // Each kept merchant goes into the cached array and straight into
                                // merchantList with the same fields, so the list matches what
                                // loadMerchant would later parse.
                                if (isOk) {
                                    merchantArray.put(merchantObj);
                                    merchantItem.setLookup(merchantObj.getBoolean("lookup"));
                                    merchantItem.setPeriod(merchantObj.getBoolean("period"));
                                    merchantItem.setPhoneNumber(merchantObj.getBoolean("phoneNumber"));
                                    merchantItem.setAccountLabel(merchantObj.getString("accountLabel"));
                                    merchantItem.setCategory_id(merchantObj.getLong("category_id"));
                                    merchantItem.setCategotyName(merchantObj.getString("category_desc"));
                                    merchantItem.setMerchantName(merchantObj.getString("name"));
                                    merchantItem.setMerchant_id(merchantObj.getLong("id"));
                                    merchantItem.setMsisdn(merchantObj.getString("msisdn"));
                                    merchantItem.setWallet_id(merchantObj.getLong("wallet_id"));
                                    merchantList.add(merchantItem);
                                }
                            }
                        }
                    }

                    // Only a non-empty result is cached. An empty one leaves the "0" marker, so
                    // the next start fetches again.
                    if (merchantArray.length() > 0){
                        sp.edit().putString(getResources().getString(R.string.key_billsData),merchantArray.toString()).commit();
                    }

                    final JSONArray merchants = merchantArray;
                    // The adapter is built on the UI thread after the loop has finished adding to
                    // merchantList. The loader is hidden here rather than in onPostExecute.
                    BillsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.print("list size: "+merchantList.size());
                            System.out.println(merchants.toString());
                            loadingDialog.hide();
                            processState = billsSelectionState;
                            billersAdapter = new merchantAdapter(BillsActivity.this,merchantList);
                            merchantsView.setAdapter(billersAdapter);
                            filter = billersAdapter.getFilter();
                            if (!isFinishing()) billsPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                        }
                    });
                }else {
                    // A parse exception skips this line and leaves errorMessage unset.
                    errorMessage = result.getString(result.has("message") ? "message" : "Message");
                    System.out.println("failed to load files");
                    return false;
                }
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // On failure the loader stays up under the alert while processState is still
            // loadingBills. Try Again refetches the catalogue, and Cancel finishes the activity.
            if (aBoolean == false && !isFinishing()){
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("Try Again");
            }

        }
    }

    /**
     * The toolbar's up arrow behaves like back. With the biller list open in billsSelectionState,
     * that dismissal finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The empty body overrides the superclass method without calling it, so focus changes trigger
     * nothing here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

}
