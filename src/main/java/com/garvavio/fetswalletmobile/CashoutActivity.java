/*
 * Runs a cashout or code-redeem flow for the logged-in agent. A popup list of options loaded from
 * services.cashout() leads to account, code and amount dialogs, an optional server lookup, a PIN
 * dialog and finally the payment request. The int field processState records the current step, and
 * every dialog button, the popup's dismiss listener, the shared error alert and cancelPayProcess
 * branch on it. Network work runs in the lookup and makeTransfer AsyncTasks, which read the
 * activity's fields (profileData, selectedTransfer, accountNumber, publicCode, amountEntered,
 * PinEntered) and write results back into them and into the confirmation rows. After a successful
 * payment the updated profile is saved to SharedPreferences and, when printing is on, a receipt
 * object is stored for PrinterService.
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
import android.view.ViewGroup.LayoutParams;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashoutActivity extends AppCompatActivity {
    private final int PICK_CONTACT = 5;
    String PhoneNumber;
    public util services;
    /**
     * Parsed from the stored user data in onCreate and left null when none is stored; both tasks
     * then fail inside their try blocks and show the generic error. makeTransfer writes the new
     * balance into it before it is saved back.
     */
    public JSONObject profileData;
    public SharedPreferences sp;
    String userDataJson;
    /**
     * Every dialog is built once in onCreate and reused with show and hide; the input dialogs are
     * non-cancelable, so only their own close or OK buttons leave them.
     */
    Dialog loadingDialog,dialogCompleted,account_dialog,code_dialog,amount_dialog,pin_dialog;
    private TextView LoaderTitle;
    private ListView cashoutList;
    public ImageButton closeBillsLoader;
    View popupTransferView;
    private PopupWindow transferWindow;
    private TableRow rowTransfer,rowAccount,rowAmount,rowCharge,rowCommission,rowName,rowCode,rowReference;
    private RelativeLayout confirmationLayout;
    private List<TransferItem> transferItemList;

    cashoutAdapter transAdapter;
    private TextView textTransferHead,
            textAccount, textName, textAmount, textCharge, textCommission,textCode,textProduct;
    private EditText textReference;
    private ImageView updateAccount, updateAmount, updateCode, updateMerchant;
    private Button confirmPayment, cancelPayment;
    public String accountName;
    public boolean isPrinter;

    /**
     * Current step of the flow. The assignments below use transferSelectionState,
     * customerLookUpState, verificationState, processingState and processedState; it stays 0 until
     * loadCashOut finds at least one option.
     */
    int processState;
    final int transferSelectionState = 1;
    final int transferBankState = 2;
    final int customerLookUpState = 3;
    final int verificationState = 4;
    final int confirmationState = 5;
    final int processingState = 6;
    final int processedState = 7;
    /**
     * Option tapped in the popup list. getLogo_id() picks the account dialog title, the PIN-dialog
     * checks and the endpoint makeTransfer calls, and isLookup() decides whether a lookup runs;
     * initTransfer sets it back to null.
     */
    public TransferItem selectedTransfer;
    //Dialog
    private ImageView notifyImg;
    private TextView notifyTxt;
    /**
     * One notification dialog shared by validation messages and task errors. Callers set notifyTxt
     * and toggle the two buttons after each show, because AlertDialog creates its buttons when
     * first shown and getButton returns null before that.
     */
    public AlertDialog alert;
    private ImageButton closeLoader,dialogAmountClose,dialogAccountClose,dialogCodeClose,pinCloseLoader;
    private Button dialogAmountOk_btn, dialogAccountOk_btn,dialogCodeOk_btn,dialogPinOk_btn;
    public EditText dialogAmountEdit, dialogAccountEdit,dialogCodeEdit,dialogPinEdit;
    private TextView dialogAmountTitle,dialogAccountTitle,dialogCodeTitle;
    private TextView pinWalletName,pinAmount;
    boolean isUserCancel = false;
    /**
     * Set true only by the loader's close button and false by every input dialog's close button;
     * cancelPayProcess reads it to decide whether to finish outright.
     */
    boolean isCancelProcess = false;
    Filter filter;

    private ImageButton completeCloseBtn;
    private ImageView completeImageView;
    private TextView completeMessage;
    public JSONObject printerObj;
    public BankItem selectedBank;
    public String walletName;
    public RadioGroup radio_withdraw;
    String lookupParam,PinEntered;
    /**
     * Written on the main thread by lookup's result runnable and read by makeTransfer, which adds
     * it to the receipt only when above zero.
     */
    public double chargeLookup;
    /**
     * Reparsed by the amount TextWatcher on every edit, so it follows the field text, including
     * the 0.00 written by initTransfer.
     */
    double amountEntered;
    public String withdrawalType="AGENT";
    public String narrationEntered;
    /**
     * Each is reset at the start of its dialog's OK press and filled only when the field is
     * non-empty; both go into the lookup query and accountNumber also into the payment request.
     */
    String accountNumber,publicCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        services = new util();

        // Private preferences file holding the printer flag, the saved user profile and the
        // current printer feed.
        sp = getSharedPreferences(
                "garvavio_otc_settings", Context.MODE_PRIVATE);

        //Load printer setting
        isPrinter = sp.getBoolean(getResources().getString(R.string.key_isPrinter), true);

        // The default "0" marks that no profile is stored; profileData and walletName then stay
        // null.
        String userData = sp.getString(getResources().getString(R.string.key_userData), "0");

        // A parse failure or a missing name key is only printed; if only the name is missing,
        // profileData is set while walletName stays null.
        try {
            if (!userData.equals("0")) {
                profileData = new JSONObject(userData);
                walletName= profileData.getString("name");
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        //Initialize Dialogs
        loadingDialog = new Dialog(this);

        dialogCompleted = new Dialog(this);
        account_dialog = new Dialog(this);
        code_dialog = new Dialog(this);
        amount_dialog = new Dialog(this);
        pin_dialog = new Dialog(this);
        //Progress Dialog
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.progressive_loader);
        // The loader cannot be dismissed by back or an outside touch while a task runs; only
        // closeLoader hides it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        closeLoader = (ImageButton) loadingDialog.findViewById(R.id.closeLoader);
        // Clearing the background leaves only the button's icon visible; the other close buttons
        // do the same.
        closeLoader.setBackgroundDrawable(null);
        // This close button sets isCancelProcess, so cancelling from the loader leaves the
        // activity instead of stepping back. A task still running then shows no dialog.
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

        /**Confirmation Processing Dialog**/
        LayoutInflater dialogInflater = this.getLayoutInflater();
        View dialogView = dialogInflater.inflate(R.layout.notification_dialog, null);

        notifyTxt = (TextView) dialogView.findViewById(R.id.txtNotify);
        notifyImg = (ImageView) dialogView.findViewById(R.id.imgNotify);

        // Cancel runs alertCmd_cancel and OK runs alertCmd; AlertDialog buttons also dismiss the
        // alert by default.
        alert = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alertCmd_cancel();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alertCmd();
                    }
                })
                .create();

        //Completed process dialog
        dialogCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCompleted.setCancelable(false);
        dialogCompleted.setContentView(R.layout.pay_complete_dialog);
        dialogCompleted.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        completeCloseBtn = (ImageButton) dialogCompleted.findViewById(R.id.pay_complete_Loader);
        completeMessage = (TextView) dialogCompleted.findViewById(R.id.payCompleteTitle);
        completeImageView = (ImageView) dialogCompleted.findViewById(R.id.payCompleteView);

        completeCloseBtn.setBackgroundDrawable(null);
        // Once the payment has gone through, closing the result dialog ends the activity instead
        // of returning to the list.
        completeCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCompleted.hide();
                finish();
            }
        });

        /**Amount Dialog**/
        amount_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        amount_dialog.setCancelable(false);
        amount_dialog.setContentView(R.layout.dialog_amount);
        amount_dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Opens the soft keyboard as soon as the dialog appears.
        amount_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialogAmountTitle = (TextView) amount_dialog.findViewById(R.id.AmtTitle);
        dialogAmountEdit = (EditText) amount_dialog.findViewById(R.id.amount);
        dialogAmountOk_btn = (Button) amount_dialog.findViewById(R.id.ok_btn);
        dialogAmountEdit.setSelection(dialogAmountEdit.length());

        // Treats the field as a cents counter, so each keystroke shifts digits left through a
        // fixed two-decimal point. Typing 5 into 0.00 gives 0.005; dropping the last point leaves
        // 0005, leading zeros are cut to 005, and the point is put back as 0.05. Typing 1 then
        // gives 0.051, 0051, 051 and 0.51. Deleting from 0.05 gives 0.0, then 00, padded to 000
        // and shown as 0.00.
        dialogAmountEdit.addTextChangedListener(new TextWatcher() {

            private boolean isChanged = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below fires this watcher again; the flag makes that nested call return
                // at once so the field is not reformatted in a loop.
                if (isChanged) {
                    return;
                }

                // Reformat the digits as a fixed two-decimal amount
                String str = s.toString();
                isChanged = true;
                int index = -1;
                int i = str.length();
                // Scans from the end for the last point, leaving index at -1 when the text has
                // none, in which case nothing is removed.
                do {
                    --i;
                    if (i < 0) {
                        break;
                    }
                    if ('.' != str.charAt(i)) {
                        continue;
                    }
                    index = i;
                    break;
                } while (true);
                if (index >= 0) {
                    str = str.substring(0, index) + str.substring(index + 1);
                }
                int len = str.length();

                // Skip leading zeros, keeping at least three digits
                int index2 = -1;
                // The loop stops at position len - 3, so for 0005 (len 4) it checks positions 0
                // and 1 and cuts at 1, leaving 005. With fewer than three characters it does not
                // run and the padding below supplies the zeros.
                for (int i2 = 0; i2 < len - 2; i2++) {
                    if (str.charAt(i2) != '0' || i2 == len - 3) {
                        index2 = i2;
                        break;
                    }
                }

                if (index2 != -1) {
                    str = str.substring(index2);
                }

                // Guarantees one whole digit and two decimals: 5 becomes 005 and then 0.05.
                while (str.length() < 3) {
                    str = "0" + str;
                }
                str = str.substring(0, str.length() - 2) + "." + str.substring(str.length() - 2);
                dialogAmountEdit.setText(str);
                dialogAmountEdit.setSelection(dialogAmountEdit.length());
                isChanged = false;

                // The OK button is enabled only for a parsed amount above zero; text that does not
                // parse disables it as well.
                try {
                    DecimalFormat formatter = new DecimalFormat("###,###,###.00");
                    amountEntered =  Double.parseDouble(dialogAmountEdit.getText().toString());

                    if(amountEntered > 0){
                        dialogAmountOk_btn.setEnabled(true);
                    }else{
                        dialogAmountOk_btn.setEnabled(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    dialogAmountOk_btn.setEnabled(false);
                }
            }
        });

        dialogAmountClose = (ImageButton) amount_dialog.findViewById(R.id.AmtDialogClose);
        dialogAmountClose.setBackgroundDrawable(null);

        // Each input dialog's close button clears isCancelProcess, so cancelPayProcess steps back
        // according to processState instead of always finishing.
        dialogAmountClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isUserCancel = true;
                isCancelProcess = false;
                amount_dialog.hide();
                cancelPayProcess();
            }
        });

        // Fills the amount row first. Only in customerLookUpState with a lookup option does it
        // hide the confirmation panel and start lookup, which shows the panel again on success; in
        // other states, such as an amount edit after a lookup, the panel shows the new amount
        // without a new lookup.
        dialogAmountOk_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (amountEntered>0) {
                    amount_dialog.cancel();
                    rowAmount.setVisibility(View.VISIBLE);
                    confirmationLayout.setVisibility(View.VISIBLE);
                    // decimalFormat adds grouping and two decimals, so 1500 is shown as ₦1,500.00.
                    textAmount.setText("₦" +decimalFormat.format(amountEntered));
                    System.out.println("lookup"+selectedTransfer.isLookup()+" "+processState);

                    if(processState == customerLookUpState){
                        if(selectedTransfer.isLookup()){
                            confirmationLayout.setVisibility(View.GONE);
                            LoaderTitle.setText("validating customer info...");
                            loadingDialog.show();
                            new lookup().execute();
                        }else{
                            confirmationLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        /**Account Dialog**/
        account_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        account_dialog.setCancelable(false);
        account_dialog.setContentView(R.layout.dialog_account);
        account_dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        account_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialogAccountTitle = (TextView) account_dialog.findViewById(R.id.AccountTitle);
        dialogAccountEdit = (EditText) account_dialog.findViewById(R.id.editCustomerAccount);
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

        // An empty field leaves the dialog open with accountNumber cleared. In verificationState,
        // reached only after a successful lookup, a lookup option reruns lookup; in any other
        // state the flow moves on to the code dialog for every option type.
        dialogAccountOk_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                accountNumber="";
                if (dialogAccountEdit.getText().length() > 0) {
                    account_dialog.cancel();
                    rowAccount.setVisibility(View.VISIBLE);
                    textAccount.setText(dialogAccountEdit.getText().toString().trim());
                    accountNumber = dialogAccountEdit.getText().toString().trim();
                    if(processState == verificationState){
                        if(selectedTransfer.isLookup()){
                            confirmationLayout.setVisibility(View.GONE);
                            LoaderTitle.setText("Validating Customer info...");
                            loadingDialog.show();
                            new lookup().execute();
                        }
                    }else{
                        code_dialog.show();
                    }
                }
            }
        });


        code_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        code_dialog.setCancelable(false);
        code_dialog.setContentView(R.layout.dialog_code);
        code_dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        code_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialogCodeTitle = (TextView) code_dialog.findViewById(R.id.codeTitle);
        dialogCodeEdit = (EditText) code_dialog.findViewById(R.id.editCustomerCode);
        dialogCodeOk_btn = (Button) code_dialog.findViewById(R.id.ok_btn);

        dialogCodeClose = (ImageButton) code_dialog.findViewById(R.id.AccountCloseLoader);
        dialogCodeClose.setBackgroundDrawable(null);

        dialogCodeClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isUserCancel = true;
                isCancelProcess = false;
                code_dialog.hide();
                cancelPayProcess();
            }
        });

        // Same pattern as the account dialog: after a lookup an edit reruns lookup for lookup
        // options, otherwise the first pass moves on to the amount dialog, giving the order
        // account, code, amount.
        dialogCodeOk_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                publicCode="";
                if (dialogCodeEdit.getText().length() > 0) {
                    code_dialog.cancel();
                    rowCode.setVisibility(View.VISIBLE);
                    textCode.setText(dialogCodeEdit.getText().toString().trim());
                    publicCode = dialogCodeEdit.getText().toString().trim();
                    if(processState == verificationState){
                        if(selectedTransfer.isLookup()){
                            confirmationLayout.setVisibility(View.GONE);
                            LoaderTitle.setText("Validating Customer info...");
                            loadingDialog.show();
                            new lookup().execute();
                        }
                    }else{
                        amount_dialog.show();
                    }
                }
            }
        });

        /**PIN Dialog**/
        pin_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pin_dialog.setCancelable(false);
        pin_dialog.setContentView(R.layout.dialog_pay_pin);
        pin_dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pin_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        pinWalletName = (TextView) pin_dialog.findViewById(R.id.confirmInfo);
        pinAmount = (TextView) pin_dialog.findViewById(R.id.confirmAmount);
        dialogPinEdit = (EditText) pin_dialog.findViewById(R.id.pin);
        dialogPinOk_btn = (Button) pin_dialog.findViewById(R.id.ok_btn);


        pinCloseLoader = (ImageButton) pin_dialog.findViewById(R.id.pinCloseLoader);
        pinCloseLoader.setBackgroundDrawable(null);
        pinCloseLoader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isUserCancel = true;
                isCancelProcess = false;
                pin_dialog.hide();
                cancelPayProcess();
            }
        });

        // An empty PIN, or for logo id 2 a code or reference shorter than four characters, stops
        // here with an alert showing only Cancel. Otherwise processState becomes processingState
        // before makeTransfer starts, so a failed request's Try Again resends it through alertCmd
        // with the same PinEntered.
        dialogPinOk_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PinEntered = dialogPinEdit.getText().toString();
                if (PinEntered.length() == 0) {
                    notifyTxt.setText("Please add pin to continue");
                    alert.show();
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                } else {

                    if(selectedTransfer.getLogo_id()  == 2 && (textCode.getText().length() < 4 || textReference.getText().length() <4)){
                        notifyTxt.setText("Please add redeem details");
                        alert.show();
                        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }else{
                        pin_dialog.hide();
                        processState = processingState;
                        LoaderTitle.setText("initiating Cashout...");
                        loadingDialog.show();
                        new makeTransfer().execute();
                    }
                }
            }
        });

        rowTransfer = (TableRow) findViewById(R.id.rowTransfer);
        rowAccount = (TableRow) findViewById(R.id.rowAccount);
        rowAmount = (TableRow) findViewById(R.id.rowAmount);
        rowCharge = (TableRow) findViewById(R.id.rowCharge);
        rowCommission = (TableRow) findViewById(R.id.rowCommission);
        rowName = (TableRow) findViewById(R.id.rowName);
        rowCode = (TableRow) findViewById(R.id.rowCode);
        rowReference = (TableRow) findViewById(R.id.rowRefernce);

        confirmationLayout = (RelativeLayout) findViewById(R.id.completedProcess);
        textTransferHead = (TextView) findViewById(R.id.headerText);
        textProduct = (TextView) findViewById(R.id.productText);
        textAccount = (TextView) findViewById(R.id.accountText);
        textName = (TextView) findViewById(R.id.nameText);
        textAmount = (TextView) findViewById(R.id.amountText);
        textCharge = (TextView) findViewById(R.id.chargeText);
        textCommission = (TextView) findViewById(R.id.commText);
        textCode=(TextView) findViewById(R.id.textCode);
        // The reference is typed straight into the main screen rather than a dialog; the PIN check
        // and makeTransfer.onPreExecute read it from here.
        textReference= (EditText) findViewById(R.id.editReference);
        updateAccount = (ImageView) findViewById(R.id.accountUpdate);
        updateAmount = (ImageView) findViewById(R.id.amountUpdate);
        updateCode = (ImageView) findViewById(R.id.codeUpdate);

        confirmPayment = (Button) findViewById(R.id.confirm_btn);
        cancelPayment = (Button) findViewById(R.id.cancel_btn);

        // The pencil icons reopen a single dialog. Once a lookup has set verificationState, the
        // account and code dialogs take their rerun-lookup branch instead of chaining on to the
        // next dialog.
        this.updateAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                account_dialog.show();
            }
        });

        this.updateAmount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                amount_dialog.show();
            }
        });

        this.updateCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                code_dialog.show();
            }
        });

        // Clears the PIN field before each show so an earlier entry is not carried over, and shows
        // the wallet name and formatted amount for the agent to check.
        this.confirmPayment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pinWalletName.setText("Hello "+walletName+", Enter Pin");
                pinAmount.setText("₦"+decimalFormat.format(amountEntered));
                dialogPinEdit.setText("");
                pin_dialog.show();
            }
        });

        // Abandons the current entry and returns to the option list through initTransfer.
        this.cancelPayment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                initTransfer();
            }
        });

        // Every detail row and the confirmation panel start hidden; each step reveals its own row.
        confirmationLayout.setVisibility(View.GONE);
        rowTransfer.setVisibility(View.GONE);
        rowAccount.setVisibility(View.GONE);
        rowAmount.setVisibility(View.GONE);
        rowCharge.setVisibility(View.GONE);
        rowName.setVisibility(View.GONE);
        rowCommission.setVisibility(View.GONE);
        rowCode.setVisibility(View.GONE);
        rowReference.setVisibility(View.GONE);

        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupTransferView = layoutInflater.inflate(R.layout.transfer_window, null);
        // A full-screen focusable popup receives key events, so the back key dismisses it and
        // triggers the dismiss listener below.
        transferWindow = new PopupWindow(
                popupTransferView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        transferWindow.setFocusable(true);
        // Dismissal while still in transferSelectionState, by back or the close button, ends the
        // activity. An item click changes processState before it dismisses the popup, so choosing
        // an option does not finish.
        transferWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (processState == transferSelectionState)
                    finish();
            }
        });

        transferItemList = new Vector<TransferItem>();
        cashoutList = (ListView) popupTransferView.findViewById(R.id.transferView);
        // Has to run after transferItemList and cashoutList are assigned, since it fills the one
        // and attaches the adapter to the other.
        loadCashOut();

        cashoutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                TransferItem selectedBillItem = transferItemList.get(position);
                selectedTransfer = selectedBillItem;
                rowTransfer.setVisibility(View.VISIBLE);
                textTransferHead.setText(selectedTransfer.getName());
                if (processState == transferSelectionState) {

                    // Logo id 1 asks for a wallet number and hides the code and reference rows;
                    // any other id asks for a phone number and shows both rows for the redeem
                    // details.
                    if(selectedTransfer.getLogo_id()  == 1){
                        rowCode.setVisibility(View.GONE);
                        rowReference.setVisibility(View.GONE);
                        dialogAccountTitle.setText("Enter Wallet Number");
                    } else {
                        rowCode.setVisibility(View.VISIBLE);
                        rowReference.setVisibility(View.VISIBLE);
                        dialogAccountTitle.setText("Enter Phone Number");
                    }

                    // Moving to customerLookUpState before the dismiss() below keeps the dismiss
                    // listener from finishing the activity.
                    processState = customerLookUpState;
                    account_dialog.show();


                }
                transferWindow.dismiss();
            }
        });

        // Deferred so it runs after onCreate has returned; showAtLocation needs the activity
        // window to be attached before the popup can be shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                closeBillsLoader = (ImageButton) popupTransferView.findViewById(R.id.transferWindowClose);
                closeBillsLoader.setBackgroundDrawable(null);

                closeBillsLoader.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // While the list is showing, the dismiss listener already finishes the
                        // activity, and cancelPayProcess then sees transferSelectionState and
                        // calls finish as well.
                        isUserCancel = true;
                        transferWindow.dismiss();
                        cancelPayProcess();
                    }
                });

                // With no options loaded the list does not open and processState keeps whatever
                // loadCashOut left.
                if (transferItemList.size() != 0) {
                    processState = transferSelectionState;
                    System.out.println(transferItemList.size() + " size of list");
                    transferWindow.showAtLocation(popupTransferView, Gravity.CENTER, 0, 0);
                }
            }
        }, 50L);
    }

    /**
     * Shared money format with thousands grouping and two decimals: 1234567.5 becomes
     * 1,234,567.50.
     */
    DecimalFormat decimalFormat = new DecimalFormat("###,###,###.00");
    /**
     * Bound to the main looper, so the delayed popup setup runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * OK / Try Again handler. From customerLookUpState it reruns lookup and from processingState
     * it resends makeTransfer with the same fields and PIN; in other states OK only closes the
     * alert.
     */
    public void alertCmd() {
        if(processState == customerLookUpState){
            LoaderTitle.setText("Validating bill info...");
            loadingDialog.show();
            new lookup().execute();
        }else if(processState == processingState){
            LoaderTitle.setText("initiating transfer...");
            loadingDialog.show();
            new makeTransfer().execute();
        }
    }

    public void alertCmd_cancel() {

    }

    /**
     * Steps back one stage after a close button. finish() only schedules the activity to close, so
     * the switch below still runs when isCancelProcess is set. Closing from the list finishes;
     * closing a dialog in customerLookUpState reopens the list; in verificationState only the
     * loader title changes and the confirmation details stay on screen.
     */
    public void cancelPayProcess(){
        if (isCancelProcess) {
            finish();
        }
        switch (processState) {
            case transferSelectionState:
                finish();
                break;
            case customerLookUpState:
                processState = transferSelectionState;
                transferWindow.showAtLocation(popupTransferView, Gravity.CENTER, 0, 0);
                break;
            case verificationState:
                LoaderTitle.setText("almost there...");
                break;
        }
    }


    /**
     * Validates the customer with a GET to lookupAccountName built from the account, amount, code
     * and option tranId plus the agent's profile fields. On response code 0 it moves to
     * verificationState and fills the name, charge and commission rows; otherwise processState is
     * unchanged and the alert offers Try Again.
     */
    private class lookup extends AsyncTask<Void, Void, Boolean> {
        String  lookupString;
        String customerAccount = accountNumber;
        String errorMessage = "failed to get customer record";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            util connect = new util();
            JSONObject connectionOb = new JSONObject();
            boolean result = false;
            String msg;
            double commissionValue;
            double chargeValue;

            try {

                // A null profileData or any missing profile key throws here and ends in the
                // generic error message.
                boolean isEngineWallet = profileData.getBoolean("engineWallet");

                // The amount is concatenated through Double.toString, so 1500.00 is sent as
                // 1500.0.
                lookupString = "msisdn="+accountNumber+
                        "&amount="+amountEntered+
                        "&requestedBy="+profileData.getString("msisdn")+
                        "&tranId="+selectedTransfer.getTranId()+
                        "&redeemCode="+publicCode+
                        "&requesterType="+profileData.getInt("walletID")+
                        "&orgSortCode="+profileData.getLong("customerID")+
                        "&engineWallet="+isEngineWallet+
                        "";

                connectionOb = connect.serviceConnectGet("lookupAccountName",lookupString);

                // The code field may be named responseCode or ResponseCode; if neither is present
                // getInt throws into the catch below.
                if (connectionOb.getInt(connectionOb.has("responseCode")?"responseCode":"ResponseCode") == 0) {
                    System.out.println(connectionOb.toString());

                    lookupParam =  connectionOb.has("tnxRefNo") ? connectionOb.getString("tnxRefNo"):"";

                    result = true;

                    // On success the message field carries the customer name; an empty message
                    // hides the name row and clears accountName.
                    msg = connectionOb.has("message")?connectionOb.getString("message"):
                            connectionOb.getString("Message");

                    chargeValue = connectionOb.has("charge")?connectionOb.getDouble("charge"):0.0;

                    commissionValue = connectionOb.has("commission")?connectionOb.getDouble("commission"):0.0;
                    // Set from the background thread before the UI update, so later account or
                    // code edits take their rerun-lookup branch and a confirm can proceed.
                    processState = verificationState;

                    final String name = msg;
                    final double charge  = chargeValue;
                    final double commission = commissionValue;

                    // Views may only be changed on the main thread, so the values are copied into
                    // final locals and posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(name.length() > 0){
                                textName.setText(name.toString());
                                rowName.setVisibility(View.VISIBLE);
                                accountName=name;

                            }else{
                                rowName.setVisibility(View.GONE);
                                accountName=null;
                            }

                            // A charge of 50 shows as ₦50.00 and is kept in chargeLookup for the
                            // receipt; zero or a missing charge hides the row and resets
                            // chargeLookup, so an earlier lookup's charge is not printed.
                            if(charge > 0){
                                textCharge.setText("₦"+decimalFormat.format(charge));
                                rowCharge.setVisibility(View.VISIBLE);
                                chargeLookup =charge;

                            }else{
                                rowCharge.setVisibility(View.GONE);
                                chargeLookup =0;
                            }

                            if(commission > 0){

                                textCommission.setText("₦"+decimalFormat.format(commission));
                                rowCommission.setVisibility(View.VISIBLE);

                            }else{
                                rowCommission.setVisibility(View.GONE);
                            }
                            confirmationLayout.setVisibility(View.VISIBLE);
                        }
                    });

                } else {
                    result = false;

                    // A non-zero code shows the server's own message; a missing message key throws
                    // and falls to the generic text instead.
                    errorMessage = connectionOb.has("message")?connectionOb.getString("message"):
                            connectionOb.getString("Message");
                }
            } catch (Exception ex) {
                result = false;
                errorMessage = "Error occurred, Please report to your supervisor";
                ex.printStackTrace();
            }

            return result;
        }

        /**
         * Runs on the main thread; it always hides the loader and skips the alert when the
         * activity is finishing, as after the loader's close button.
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            loadingDialog.hide();
            if (!result && !isFinishing()) {
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Try Again");
            }
        }
    }

    /**
     * Sends the payment and on success builds the receipt object, updates the balance and shows
     * the completed dialog; onPostExecute then persists the profile and hands the receipt over for
     * printing.
     */
    private class makeTransfer extends AsyncTask<Void, Void, Boolean> {
        String  payParams;
        /**
         * Captured when the task object is created on the main thread; it becomes the receipt's
         * customerNumber.
         */
        String customerAccount = accountNumber;
        String errorMessage = "failed to get customer record";
        private String receiptNo;
        /**
         * Receipt timestamp as day/month/year with 24-hour time.
         */
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String  codeEntered,refEntered;

        /**
         * Reads the redeem fields on the main thread before the background work starts; for other
         * logo ids codeEntered and refEntered stay null.
         */
        @Override
        protected void onPreExecute() {

            if(selectedTransfer.getLogo_id()  == 2){
                codeEntered= textCode.getText().toString().trim();
                refEntered=textReference.getText().toString().trim();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            util connect = new util();
            JSONObject connectionOb = new JSONObject();
            boolean result = false;

            try {
                boolean isEngineWallet = profileData.getBoolean("engineWallet");

                // Logo id 1 posts cashOutRequest with the customer's number; logo id 2 posts
                // redeemP2UnregisteredTransfer with the redeem code and reference. For any other
                // id connectionOb stays the empty object, so getBoolean("success") throws and the
                // generic error is shown.
                if(selectedTransfer.getLogo_id()  == 1){
                    payParams = "msisdn="+profileData.getString("msisdn")+
                            "&wallet_id="+profileData.getInt("walletID")+
                            "&password="+PinEntered+
                            "&channel_id=29"+
                            "&customer_msisdn="+accountNumber+
                            "&amount="+amountEntered+
                            "&remarks=Cashout request for "+accountNumber+
                            "&orgSortCode="+profileData.getLong("customerID")+
                            "&engineWallet="+isEngineWallet;

                    connectionOb = connect.serviceConnect("cashOutRequest", payParams);

                }else if(selectedTransfer.getLogo_id()  == 2) {
                    payParams = "agent_msisdn="+profileData.getString("msisdn")+
                             		"&agent_id="+profileData.getLong("customerID")+
                             		"&wallet_id="+profileData.getInt("walletID")+
                                    "&agent_password="+PinEntered+
                                    "&channel_id=29"+
                                    "&recipient_msisdn="+accountNumber+
                                    "&amount="+amountEntered+
                                    "&redeemCode="+codeEntered+
                                    "&remarks=Redeem money for "+accountNumber+
                                    "&tnxRefNo="+refEntered+
                                    "&orgSortCode="+profileData.getLong("customerID")+
                            "&engineWallet="+isEngineWallet;

                    connectionOb = connect.serviceConnect("redeemP2UnregisteredTransfer", payParams);
                }

                // Both success true and response code 0 are required; success true with a non-zero
                // code still counts as a failure.
                if (connectionOb.getBoolean("success")
                        &&
                        connectionOb.getInt(connectionOb.has("responseCode")?"responseCode":"ResponseCode") == 0

                        ) {
                    System.out.println(connectionOb.toString());

                    result = true;
                    // A new receipt object is made for each success, so fields from an earlier
                    // payment are not carried over.
                    printerObj = new JSONObject();
                    // Set as soon as the cashout is known to have gone through, so that an error
                    // while reading the rest of the reply cannot make "Try Again" send it twice.
                    processState = processedState;

                    // tnxRefNo is preferred over tnxRef. If neither is present receiptNo stays
                    // null, and JSONObject.put with a null value removes the key, so that field,
                    // like a null accountName, is left out of the receipt.
                    if(connectionOb.has("tnxRefNo")){
                        receiptNo = connectionOb.getString("tnxRefNo");
                    }else if(connectionOb.has("tnxRef")){
                        receiptNo = connectionOb.getString("tnxRef");
                    }

                    printerObj.put("customerName", accountName);
                    printerObj.put("amount", amountEntered);
                    printerObj.put("name", "Transfer");
                    printerObj.put("biller", selectedTransfer.getName());
                    printerObj.put("customerNumber", customerAccount);
                    printerObj.put("date", sdfDate.format(new Date()));
                    printerObj.put("receiptNo", receiptNo);

                    // chargeLookup is above zero only when the last lookup returned a charge.
                    if(chargeLookup > 0)
                        printerObj.put("charge", chargeLookup);

                    // The new balance goes into profileData, which onPostExecute saves, so the
                    // stored profile carries it.
                    if (connectionOb.has("balance")) {
                        double newBalance = connectionOb.getDouble("balance");
                        profileData.put("balance", newBalance);
                    }

                    processState = processedState;

                    // The completed dialog is posted to the main thread and skipped if the
                    // activity is already finishing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeMessage.setText("Transfer completed successfully");
                            if (!isFinishing()) dialogCompleted.show();
                        }
                    });

                } else {
                    result = false;

                    errorMessage = connectionOb.has("message")?connectionOb.getString("message"):
                            connectionOb.getString("Message");
                }
            } catch (Exception ex) {
                result = false;
                errorMessage = "Error occurred, Please report to your supervisor";
                ex.printStackTrace();
            }

            return result;
        }

        /**
         * On failure both alert buttons show and the positive one reads Try Again, which resends
         * while processState is processingState. On success the profile is saved with commit
         * before the optional printing step.
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            loadingDialog.hide();
            if (!result && !isFinishing()) {
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Try Again");
            } else if (result) {
                sp.edit().putString(
                        getResources().getString(R.string.key_userData),
                        profileData.toString()
                ).commit();
                if(isPrinter)
                {
                    // commit() writes synchronously, so the feed is stored before the printer
                    // service is started below.
                    sp.edit().putString(
                            getResources().getString(R.string.key_currPrinterFeed),
                            printerObj.toString()
                    ).commit();

                    // The intent carries no extras; the receipt exists only in the preferences
                    // entry written above.
                    startService(new Intent(getBaseContext(), PrinterService.class));
                }
            }
        }
    }

    /**
     * Builds one TransferItem per object in the array from services.cashout(); each object must
     * carry lookup, name, logo_id, desc and tranId. A missing key throws, stops the loop and skips
     * attaching the adapter, while items already added stay in transferItemList. With an empty
     * array processState is not set and no adapter is attached.
     */
    public void loadCashOut() {

        JSONArray paybills = services.cashout();

        try {
            System.out.println(paybills.toString() + paybills.length());
            for (int i = 0; i < paybills.length(); i++) {
                JSONObject billObject = paybills.getJSONObject(i);

                TransferItem transferItem = new TransferItem();
                transferItem.setLookup(billObject.getBoolean("lookup"));
                transferItem.setName(billObject.getString("name"));
                transferItem.setLogo_id(billObject.getInt("logo_id"));
                transferItem.setDescription(billObject.getString("desc"));
                transferItem.setTranId(billObject.getInt("tranId"));

                transferItemList.add(transferItem);

            }

            if (transferItemList.size() > 0) {
                processState = transferSelectionState;
                transAdapter = new cashoutAdapter(this,transferItemList);

                cashoutList.setAdapter(transAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the screen for a new choice. Setting the amount to 0.00 runs the TextWatcher, which
     * sets amountEntered to 0 and disables the amount OK button, and the popup reopens in
     * transferSelectionState.
     */
    public void initTransfer() {
        confirmationLayout.setVisibility(View.GONE);
        rowTransfer.setVisibility(View.GONE);
        rowCode.setVisibility(View.GONE);

        rowAccount.setVisibility(View.GONE);
        rowAmount.setVisibility(View.GONE);
        rowCharge.setVisibility(View.GONE);
        rowName.setVisibility(View.GONE);
        rowCommission.setVisibility(View.GONE);
        rowReference.setVisibility(View.GONE);

        dialogAccountEdit.setText("");
        dialogAmountEdit.setText("0.00");
        selectedTransfer = null;
        processState = transferSelectionState;
        transferWindow.showAtLocation(popupTransferView, Gravity.CENTER, 0, 0);
    }

    /**
     * The toolbar's up arrow behaves like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
