/*
 * Runs a loan repayment screen as a chain of dialogs tracked by the integer processState: pick a
 * loan company from a popup list, enter the beneficiary account, enter an amount, optionally
 * validate the beneficiary with a remote lookup, confirm, enter a PIN and submit. The company list
 * comes from a JSON array cached in SharedPreferences or, when nothing is cached, from the
 * loadLoanClients task, which also fills the cache. The lookup and loanRepay tasks build
 * form-encoded parameters on the UI thread from shared fields such as selectedClient,
 * accountNumber, amountEntered, lookupParam and profileData, then call the util service in the
 * background. One shared alert reports errors, and its OK button calls alertCmd, which reruns
 * whatever step processState names, so the state a task leaves behind on failure decides what "Try
 * Again" repeats. A successful repayment stores receipt data for PrinterService and shows a
 * completion dialog that closes the activity.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoanRepayment extends AppCompatActivity {

    /**
     * Backs the popup list. The item click handler indexes it by position, so it must be the same
     * list the current adapter was built from; loadLoanClients replaces it with a new Vector and
     * then builds a fresh adapter from it.
     */
    private List<productItem> clientItemList;
    private ListView clientListView;
    View popupView;
    private PopupWindow clientWindow;
    productAdapter clientAdapter;
    public util services;
    /**
     * Built once in onCreate and reused; handlers show, hide or cancel them rather than creating
     * new ones.
     */
    Dialog loadingDialog, dialogCompleted, amount_dialog, account_dialog, pin_dialog;
    private TableRow rowProduct, rowAccount, rowAmount, rowCharge, rowName,rowCommission, rowNarration, rowWithdraw;
    private TextView textProduct, textAccount, textAmount, textCharge, textName, textCommission, textTransferHead;
    private Button confirmPayment, cancelPayment;
    private ImageView updateProduct, updateAccount, updateAmount, updateMerchant, notifyImg;
    private EditText textNarration;
    private ImageButton phoneBook, closeLoader, closeProductWindow, dialogAmountClose, dialogAccountClose, pinCloseLoader;
    private TextView productWindowTitle, LoaderTitle, pinWalletName, pinAmount;
    private RelativeLayout confirmationLayout;
    public SharedPreferences sp;
    String userDataJson;
    /**
     * Values for processState. The dialog handlers, cancelPayProcess and alertCmd branch on them;
     * processedState is set only after a repayment succeeds, and none of those methods has a
     * branch for it, so the retry and back-out paths stop acting once the payment has gone
     * through.
     */
    final int clientSelectionState = 1, customerLookUpState = 2;
    final int confirmationState = 3;
    final int loadClientState = 10, processingState = 4, processedState = 5;

    /**
     * Current step of the flow. It is written on the UI thread, except in the repayment task,
     * which sets processedState from its background thread.
     */
    public int processState;
    public productItem selectedClient;
    public String accountName;
    /**
     * Assigned only in the amount field's TextWatcher, which parses the reformatted field text, so
     * it follows whatever the amount dialog shows.
     */
    double amountEntered;
    public boolean isPrinter;
    public String narrationEntered;
    public AlertDialog alert;
    public EditText dialogAmountEdit, dialogAccountEdit, dialogPinEdit;
    public ImageButton closeBillsLoader;
    private Button dialogAmountOk_btn, dialogAccountOk_btn, dialogPinOk_btn;
    private TextView dialogAmountTitle, dialogAccountTitle, notifyTxt;
    private ImageButton completeCloseBtn;
    private TextView completeMessage;
    private ImageView completeImageView;
    /**
     * accountNumber is set by the account dialog's OK button. lookupParam comes from a successful
     * lookup's extResponseCode, or is empty when that key is missing, and is sent back with the
     * repayment; it stays null if no lookup ran, and encodeParam then sends the text "null".
     */
    String accountNumber, lookupParam;
    public String walletName;
    /**
     * Receipt fields for PrinterService. A successful repayment fills them, and they are saved as
     * JSON before the service is started.
     */
    public JSONObject profileData, printerObj = new JSONObject();
    /**
     * Grouped with two fixed decimals: 1234.5 shows as "1,234.50". Because the pattern has no
     * required integer digit, 0.5 shows as ".50".
     */
    DecimalFormat decimalFormat = new DecimalFormat("###,###,###.00");
    /**
     * The charge reported by the last successful lookup, or zero. It is put on the receipt only
     * when it is positive.
     */
    public double chargeLookup;
    String PhoneNumber, PinEntered;


    /**
     * Builds every dialog and the popup once and wires their buttons to advance or rewind
     * processState. Only after the window is attached does it either fetch the company list or
     * open the cached one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_repayment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        services = new util();

        // Both stored JSON strings default to "0", which the code uses as the "nothing stored"
        // marker in the checks below.
        sp = getSharedPreferences("garvavio_otc_settings", MODE_PRIVATE);
        userDataJson = sp.getString(getResources().getString(R.string.key_loanData), "0");
        isPrinter = sp.getBoolean(getResources().getString(R.string.key_isPrinter), true);
        String profileJson = sp.getString(getResources().getString(R.string.key_userData), "0");
        try{
            // When no profile is stored, profileData stays null and walletName stays unset, and
            // the tasks then fail while reading msisdn or walletID from it.
            if(!profileJson.equals("0")){
                profileData = new JSONObject(profileJson);
                walletName = profileData.getString("name");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        loadingDialog = new Dialog(this);
        dialogCompleted = new Dialog(this);
        account_dialog = new Dialog(this);
        amount_dialog = new Dialog(this);
        pin_dialog = new Dialog(this);
        // The loader cannot be dismissed by a touch outside it or by the back key; only its close
        // button, which goes through cancelPayProcess, reacts to the user.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.progressive_loader);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        closeLoader = loadingDialog.findViewById(R.id.closeLoader);
        closeLoader.setBackgroundDrawable(null);
        closeLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPayProcess();
            }
        });
        LoaderTitle = loadingDialog.findViewById(R.id.waitTitle);

        //dialog to display warnings and errors
        LayoutInflater factory = getLayoutInflater();
        final View customView = factory.inflate(R.layout.notification_dialog, null);
        notifyTxt = customView.findViewById(R.id.txtNotify);
        notifyImg = customView.findViewById(R.id.imgNotify);
        notifyImg.setImageResource(R.drawable.ic_warning);
        // One alert serves every warning. Callers set notifyTxt and then change button visibility
        // and labels after show(), because an AlertDialog's buttons only exist once it has been
        // shown; setCancelable(false) leaves the two buttons as the only way to close it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setView(customView).setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alertCmd_cancel();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        alertCmd();
                    }
                });
        alert = alertDialog.create();

        dialogCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCompleted.setCancelable(false);
        dialogCompleted.setContentView(R.layout.pay_complete_dialog);
        dialogCompleted.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        completeCloseBtn  = dialogCompleted.findViewById(R.id.pay_complete_Loader);
        completeMessage = dialogCompleted.findViewById(R.id.payCompleteTitle);
        completeImageView = dialogCompleted.findViewById(R.id.payCompleteView);
        completeCloseBtn.setBackgroundDrawable(null);
        // After a successful payment this is the only way out: it hides the dialog and finishes
        // the activity.
        completeCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCompleted.hide();
                finish();
            }
        });

        amount_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        amount_dialog.setCancelable(false);
        amount_dialog.setContentView(R.layout.dialog_amount);
        amount_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Opens the soft keyboard together with the dialog so the user can type at once.
        amount_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialogAmountTitle = amount_dialog.findViewById(R.id.AmtTitle);
        dialogAmountEdit =  amount_dialog.findViewById(R.id.amount);
        dialogAmountOk_btn =  amount_dialog.findViewById(R.id.ok_btn);
        dialogAmountEdit.setSelection(dialogAmountEdit.length());
        // Treats the field as cents entry, so each typed digit shifts the amount left. From
        // "0.00", typing 5 gives "0.005", which becomes "0.05"; typing 0 then gives "0.50", and
        // typing 1 gives "5.01".
        dialogAmountEdit.addTextChangedListener(new TextWatcher(){

            // setText inside afterTextChanged calls this watcher again. The flag makes that nested
            // call return at once, so each edit is reformatted exactly once.
            private boolean isChanged = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if(isChanged){
                    return;
                }
                String v = s.toString();
                isChanged = true;

                // Removes only the last point, turning the formatted value back into a run of
                // digits: "0.005" becomes "0005".
                for (int i = v.length() - 1; i >= 0; i--) {
                    char c = v.charAt(i);
                    if ('.' == c) {
                        v = v.substring(0, i) + v.substring(i + 1);
                        break;
                    }
                }

                int size = v.length();
                int cutpoint = -1;
                // Worked cases: "0005" has size 4, index 0 is skipped as a zero, and index 1 is
                // the last index allowed, so the cut at 1 leaves "005". "0501" cuts at the 5 and
                // leaves "501". "12345" cuts at 0 and stays whole.
                for (int i = 0; i < size - 2; i++) { // leave at least two chars (the zeroes) any case
                    char c = v.charAt(i);
                    if (c == '0' && i != (size - 3)) { // loop until the char is '0', except if it is the last of the (size-2) chars
                        continue;
                    } else {
                        cutpoint = i; // we found a non-zero, put cutpoint and leave
                        break;
                    }
                }
                // The loop always sets cutpoint once there are at least three characters, because
                // index size-3 is never skipped, so cutpoint stays -1 only for strings shorter
                // than three.
                if (cutpoint != -1) {
                    v = v.substring(cutpoint);
                }

                // Reached when fewer than three characters remain, e.g. after a backspace: "0.0"
                // becomes "00" and is padded to "000", shown as "0.00"; an emptied field is padded
                // to "000" too.
                while (v.length() < 3) {
                    v = '0' + v;
                }

                // Puts the point before the last two digits: "501" becomes "5.01" and "000"
                // becomes "0.00".
                String newAmount = v.substring(0, v.length() - 2) + "." + v.substring(v.length() - 2);
                dialogAmountEdit.setText(newAmount);
                // Keeps the cursor at the end so the next digit is appended on the right.
                dialogAmountEdit.setSelection(dialogAmountEdit.length());
                isChanged = false;
                try {
                    final DecimalFormat formatter = new DecimalFormat("###,###,###.00");
                    // Reads the amount back from the reformatted text. OK is enabled only above
                    // zero, so "0.00" or text that fails to parse leaves it disabled.
                    amountEntered = Double.parseDouble(dialogAmountEdit.getText().toString());
                    if(amountEntered > 0){
                        dialogAmountOk_btn.setEnabled(true);
                    }else{
                        dialogAmountOk_btn.setEnabled(false);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    dialogAmountOk_btn.setEnabled(false);
                }
            }
        });
        dialogAmountClose = amount_dialog.findViewById(R.id.AmtDialogClose);
        dialogAmountClose.setBackgroundDrawable(null);
        dialogAmountClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In customerLookUpState, cancelPayProcess sends the user back to the company
                // list; in later states closing only hides the dialog.
                amount_dialog.hide();
                cancelPayProcess();
            }
        });
        dialogAmountOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first pass, in customerLookUpState, moves the flow forward. An edit
                // made from the confirmation view only updates the shown amount.
                if(amountEntered > 0){
                    amount_dialog.cancel();
                    rowAmount.setVisibility(View.VISIBLE);
                    confirmationLayout.setVisibility(View.VISIBLE);
                    textAmount.setText("₦"+ decimalFormat.format(amountEntered));
                    if(processState == customerLookUpState){
                        // For products with lookup the state stays customerLookUpState until a lookup
                        // succeeds, so the alert's "Try Again" reruns the lookup.
                        if(selectedClient.isLookup()){
                            // The confirmation view is hidden while the lookup runs; the lookup
                            // shows it again once it succeeds.
                            confirmationLayout.setVisibility(View.GONE);
                            LoaderTitle.setText("Validating beneficiary...");
                            loadingDialog.show();
                            new lookup().execute();
                        }else{
                            // A company without lookup needs no validation, so the account and
                            // amount complete the details and confirmation follows directly.
                            confirmationLayout.setVisibility(View.VISIBLE);
                            processState = confirmationState;
                        }

                    }
                }
            }
        });

        account_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        account_dialog.setCancelable(false);
        account_dialog.setContentView(R.layout.dialog_account);
        account_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        account_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialogAccountTitle = account_dialog.findViewById(R.id.AccountTitle);
        dialogAccountTitle.setText("Beneficiary Account");
        dialogAccountEdit = account_dialog.findViewById(R.id.editCustomerAccount);
        dialogAccountOk_btn = account_dialog.findViewById(R.id.ok_btn);
        dialogAccountClose = account_dialog.findViewById(R.id.AccountCloseLoader);
        dialogAccountClose.setBackgroundDrawable(null);
        dialogAccountClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account_dialog.hide();
                cancelPayProcess();
            }
        });
        dialogAccountOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first, so an empty entry leaves accountNumber empty and the dialog open,
                // because it is only cancelled when text was entered.
                accountNumber = "";
                if(dialogAccountEdit.getText().length() > 0){
                    account_dialog.cancel();
                    rowAccount.setVisibility(View.VISIBLE);
                    textAccount.setText(dialogAccountEdit.getText().toString().trim());
                    accountNumber = dialogAccountEdit.getText().toString().trim();
                    // In confirmationState the account is being edited after confirmation: a
                    // lookup company validates the new account again, and otherwise only the shown
                    // account changes. On the first pass the amount dialog follows.
                    if(processState == confirmationState){
                        if(selectedClient.isLookup()){
                            confirmationLayout.setVisibility(View.GONE);
                            LoaderTitle.setText("Validating beneficiary...");
                            loadingDialog.show();
                            new lookup().execute();
                        }
                    }else
                        amount_dialog.show();
                }
            }
        });

        pin_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pin_dialog.setCancelable(false);
        pin_dialog.setContentView(R.layout.dialog_pay_pin);
        pin_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pin_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        pinWalletName = pin_dialog.findViewById(R.id.confirmInfo);
        pinAmount = pin_dialog.findViewById(R.id.confirmAmount);
        dialogPinEdit = pin_dialog.findViewById(R.id.pin);
        dialogPinOk_btn = pin_dialog.findViewById(R.id.ok_btn);
        pinCloseLoader = pin_dialog.findViewById(R.id.pinCloseLoader);
        pinCloseLoader.setBackgroundDrawable(null);
        pinCloseLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pin_dialog.hide();
                cancelPayProcess();
            }
        });
        dialogPinOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinEntered = dialogPinEdit.getText().toString();
                // An empty PIN shows an OK-only alert. While the state is confirmationState,
                // alertCmd has no branch for it, so OK just closes the alert and the PIN dialog
                // stays open.
                if(PinEntered.length() == 0){
                    notifyTxt.setText("Please add pin to continue");
                    alert.show();
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    return;
                }
                pin_dialog.hide();
                // Set before the task starts, so that if it fails the alert's "Try Again" goes
                // through alertCmd and sends the repayment again.
                processState = processingState;
                LoaderTitle.setText("initiating transfer...");
                loadingDialog.show();
                new  loanRepay().execute();
            }
        });

        rowProduct = findViewById(R.id.rowProduct);
        rowAccount = findViewById(R.id.rowAccount);
        rowAmount = findViewById(R.id.rowAmount);
        rowCharge = findViewById(R.id.rowCharge);
        rowCommission = findViewById(R.id.rowCommission);
        rowName = findViewById(R.id.rowName);
        rowNarration = findViewById(R.id.rowNarration);

        confirmationLayout = findViewById(R.id.completedProcess);

        textTransferHead = findViewById(R.id.headerText);
        textProduct = findViewById(R.id.productText);
        textAccount = findViewById(R.id.accountText);
        textName = findViewById(R.id.nameText);
        textAmount = findViewById(R.id.amountText);
        textCharge = findViewById(R.id.chargeText);
        textCommission = findViewById(R.id.commText);
        textNarration = findViewById(R.id.editNarration);


        updateProduct = findViewById(R.id.productUpdate);
        updateAccount = findViewById(R.id.accountUpdate);
        updateAmount = findViewById(R.id.amountUpdate);

        confirmPayment = findViewById(R.id.confirm_btn);
        cancelPayment = findViewById(R.id.cancel_btn);

        // Reopens the company list. Past clientSelectionState the click handler only swaps the
        // selected company and keeps the account, amount and lookup results as they are.
        updateProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clientWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

            }
        });
        // These reopen the account and amount dialogs for editing; their OK handlers use
        // processState to tell an edit apart from the first pass.
        updateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                account_dialog.show();
            }
        });
        updateAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amount_dialog.show();
            }
        });

        confirmPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fills the PIN dialog with the wallet name and formatted amount, and clears any
                // earlier PIN so it is not sent again.
                pinWalletName.setText("Hello "+ walletName+", Enter Pin" );
                pinAmount.setText("₦"+decimalFormat.format(amountEntered));
                dialogPinEdit.setText("");
                pin_dialog.show();
            }
        });

        cancelPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Discards everything entered so far and goes back to company selection.
               initLoan();
            }
        });

        // Every detail row starts hidden, and each step reveals its own row as it is completed.
        confirmationLayout.setVisibility(View.GONE);
        rowProduct.setVisibility(View.GONE);
        rowAccount.setVisibility(View.GONE);
        rowAmount.setVisibility(View.GONE);
        rowCharge.setVisibility(View.GONE);
        rowName.setVisibility(View.GONE);
        rowCommission.setVisibility(View.GONE);
        rowNarration.setVisibility(View.GONE);

        LayoutInflater layoutInflater
                = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.item_window, null);
        // The popup fills the screen. Being focusable, it takes key input and the back key
        // dismisses it.
        clientWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        clientWindow.setFocusable(true);
        // Starts empty; loadClients appends the cached companies to it.
        clientItemList = new Vector<productItem>();

        clientListView = popupView.findViewById(R.id.productView);

        productWindowTitle = popupView.findViewById(R.id.productWindowTitle);
        productWindowTitle.setText("");
        loadClients();
        clientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                productItem selectedItem = clientItemList.get(position);
                selectedClient = selectedItem;
                clientWindow.dismiss();
                rowProduct.setVisibility(View.VISIBLE);
                textProduct.setText(selectedItem.getName());
                // Only the first selection advances the flow to the account dialog. Picking again
                // later through updateProduct just replaces selectedClient.
                if(processState == clientSelectionState) {
                    processState = customerLookUpState;
                    account_dialog.show();
                }
            }
        });
        // Posted to the decor view so the popup and dialogs open only after the activity window is
        // attached, since a PopupWindow shown from onCreate directly has no window token to attach
        // to.
        getWindow().getDecorView().post(new Runnable() {
            public void run() {
                // Nothing cached means the list must be fetched. loadClientState makes the alert's
                // OK refetch and its Cancel close the screen.
                if(userDataJson.equals("0")){
                    processState = loadClientState;
                    LoaderTitle.setText("Refreshing bills information");
                    loadingDialog.show();
                    new loadLoanClients().execute();
                }else {
                    processState = clientSelectionState;
                    clientWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    /**
     * Parses the cached JSON array into productItems: methodName becomes the code sent to the
     * services, companyName the shown name, and lookup is set only when the key is present. It
     * appends to clientItemList, so it expects that list to be empty.
     */
    public void loadClients(){
        userDataJson = sp.getString(getResources().getString(R.string.key_loanData), "0");
        if(!userDataJson.equals("0")) {
            try {
                JSONArray clients = new JSONArray(userDataJson);
                for (int i = 0; i < clients.length(); i++) {
                    JSONObject dItem = clients.getJSONObject(i);
                    productItem clientItem = new productItem();

                    clientItem.setCode(dItem.getString("methodName"));
                    clientItem.setName(dItem.getString("companyName"));
                    clientItem.setProduct_id(dItem.getLong("id"));
                    if(dItem.has("lookup"))
                        clientItem.setLookup(dItem.getBoolean("lookup"));
                    clientItemList.add(clientItem);
                }
                // An empty array sets no adapter and leaves the list view blank. A parse error
                // stops at the failing item, and the catch skips creating the adapter.
                if(clientItemList.size() > 0) {
                    clientAdapter = new productAdapter(this, clientItemList);
                    clientListView.setAdapter(clientAdapter);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Backs out one step: from company selection it closes the screen, and from the account or
     * amount stage it returns to the company list. In any other state it does nothing.
     */
    public void cancelPayProcess(){
        if (processState == clientSelectionState) {
            finish();
            System.out.println("Bills selection was nice clem");
        } else if (processState == customerLookUpState) {
            processState = clientSelectionState;
            clientWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Retry dispatcher for the shared alert's OK or "Try Again" button, rerunning the step that
     * processState names. Each branch shows the loader first, because the tasks hide it when they
     * finish.
     */
    public void alertCmd(){
        if(processState == customerLookUpState){//do a customer lookup
            LoaderTitle.setText("Validating bill info...");
            loadingDialog.show();
            new lookup().execute();
        }else if(processState == loadClientState){
            LoaderTitle.setText("Refreshing provider information...");
            loadingDialog.show();
            new loadLoanClients().execute();
        }else if(processState == processingState){
            LoaderTitle.setText("Connecting loan...");
            loadingDialog.show();
            new loanRepay().execute();
        }
    }
    /**
     * Only the initial list load has no screen to fall back to, so only there does Cancel close
     * the activity; elsewhere Cancel just dismisses the alert.
     */
    public void alertCmd_cancel(){
        if(processState == loadClientState){
            finish();
        }
    }

    /**
     * Form-encodes a value as UTF-8, so spaces become "+". Through String.valueOf, a null value is
     * encoded as the text "null".
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
    /**
     * Submits the repayment. The parameters are built on the UI thread in onPreExecute, the call
     * runs in doInBackground, and the outcome is shown in onPostExecute or in a runnable posted to
     * the UI thread.
     */
    private class loanRepay extends AsyncTask<Void, Void, Boolean> {

        private String notification;
        private String receiptNo;
        private String errorMessage, CustomerName, amount;
        private String parameter;


        /**
         * Receipt timestamp as day/month/year with 24-hour time.
         */
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        @Override
        protected void onPreExecute() {
            try {

                // A narration longer than three characters is sent as typed. Otherwise, for an
                // amount of 2500.0, remarks becomes "eLoan+Repayment+for+2500.0" and an extra
                // provider parameter carries the company name, so provider is only sent with the
                // default remark.
                String narration = textNarration.getText().toString().length() > 3 ? encodeParam(textNarration.getText().toString()) : encodeParam("eLoan Repayment for "+amountEntered)+"&provider="+encodeParam(selectedClient.getName()) ;
                // The amount is added as Java's double text, such as "2500.0", and channel_id is
                // fixed at 6. The PIN is sent as the password field.
                parameter = "agentMsisdn=" + encodeParam(profileData.getString("msisdn")) + "&wallet_id=" + profileData.getInt("walletID") + "&password=" + encodeParam(PinEntered)  +
                        "&channel_id=6&msisdn="+  encodeParam(accountNumber)   +
                        "&amount=" + amountEntered +  "&remarks=" + narration +  "&method=" + encodeParam(selectedClient.getCode())+"&lookupParam="+ encodeParam(lookupParam);

            } catch (Exception ex) {

            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            util sRequest = new util();
            try {
                // The service may spell the code key as responseCode or ResponseCode, and the
                // other keys below are read with the same fallbacks; a code of 0 means success.
                JSONObject response = sRequest.serviceConnect("loanRepayment", parameter);
                int resCode = response.getInt(!response.has("responseCode") ? "ResponseCode": "responseCode");
                if (resCode == 0) {
                    // Set as soon as the repayment is known to have gone through, so that an error
                    // while reading the rest of the reply cannot make "Try Again" send it twice.
                    processState = processedState;
                    // The receipt reference may come under either of two keys.
                    receiptNo = response.getString(!response.has("tnxRefNo") ? "tnxRef" : "tnxRefNo");
                    if(CustomerName != null && CustomerName.length() > 0)
                        printerObj.put("customerName", CustomerName);
                    // Receipt data for PrinterService. A charge is added only when the last lookup
                    // reported a positive one.
                    printerObj.put("amount", amountEntered);
                    printerObj.put("name", "e-Loan");
                    printerObj.put("biller", selectedClient.getName());
                    printerObj.put("product", "e-Loan Request");
                    printerObj.put("customerNumber", accountNumber);
                    printerObj.put("date", sdfDate.format(new Date()));
                    printerObj.put("receiptNo", receiptNo);
                    if(chargeLookup > 0)
                        printerObj.put("charge", chargeLookup);

                    processState = processedState;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Long references are cut to their last 12 characters, so a
                            // 20-character reference shows characters 9 to 20.
                            completeMessage.setText("Payment completed successfully with REF:" + (receiptNo.length() > 12 ? receiptNo.substring(receiptNo.length()-12) : receiptNo));
                            dialogCompleted.show();
                        }
                    });

                    return true;
                } else {
                    // A failure message may come under either capitalisation.
                    errorMessage = response.has("message")? response.getString("message"):response.getString("Message");
                    return false;
                }

            } catch (Exception ex) {
                // Any exception here, from the network call or a missing key, returns false. The
                // state stays processingState unless success had already been recorded, so "Try
                // Again" resends only a payment that was not confirmed.
                ex.printStackTrace();
            }


            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The loader is hidden on both outcomes.
            loadingDialog.hide();
            if (!success) {
                // Both buttons are shown. "Try Again" reaches alertCmd with processingState and
                // resubmits; Cancel only closes the alert, because alertCmd_cancel acts only in
                // loadClientState.
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Try Again");
            } else {
                // commit() writes synchronously, so the feed is stored before PrinterService is
                // started.
                sp.edit().putString(getResources().getString(R.string.key_currPrinterFeed), printerObj.toString()).commit();
                startService(new Intent(getBaseContext(), PrinterService.class));
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

    /**
     * Resets the screen for a new repayment. Setting "0.00" runs the amount watcher, which turns
     * amountEntered back to zero and disables OK; clearing selectedClient and returning to
     * clientSelectionState makes the next pick start the flow again.
     */
    public void initLoan(){
        confirmationLayout.setVisibility(View.GONE);
        rowProduct.setVisibility(View.GONE);
        rowAccount.setVisibility(View.GONE);
        rowAmount.setVisibility(View.GONE);
        rowCharge.setVisibility(View.GONE);
        rowName.setVisibility(View.GONE);
        rowCommission.setVisibility(View.GONE);
        rowNarration.setVisibility(View.GONE);
        dialogAccountEdit.setText("");
        dialogAmountEdit.setText("0.00");
        selectedClient = null;
        processState = clientSelectionState;
        clientWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Validates the beneficiary for companies that need a lookup, and on success fills the name,
     * charge and commission rows and opens confirmation.
     */
    private class lookup extends AsyncTask<Void, Void, Boolean> {

        String paras;
        /**
         * Copied when the task is constructed on the UI thread, so an account edited later does
         * not change a lookup already running.
         */
        String customerAccount = accountNumber;
        /**
         * Used as the alert text unless the service returns its own message.
         */
        String errorMessage = "failed to get customer record";

        @Override
        protected void onPreExecute() {
            try {
                // Sends the company code, the beneficiary account, the amount and the agent's
                // msisdn as requestedBy.
                paras = "method=" + encodeParam(selectedClient.getCode()) + "&customerRefNum=" + encodeParam(customerAccount) + "&amount=" + amountEntered + "&requestedBy=" + encodeParam(profileData.getString("msisdn"));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            util sRequest = new util();
            JSONObject response = sRequest.serviceConnect("lookupBill", paras);
            try {

                int resCode = response.getInt(!response.has("responseCode") ? "ResponseCode" : "responseCode" );
                if (resCode == 0) {

                    lookupParam = response.has("extResponseCode")?response.getString("extResponseCode") : "";

                    // The success message is shown as the beneficiary name; an empty message hides
                    // that row.
                    final String msg = response.has("message") ? response.getString("message") : response.getString("Message");

                    // A missing charge or commission counts as zero, which keeps its row hidden.
                    final double charge  = response.has("charge") ? response.getDouble("charge") : 0.0;


                    final double commission = response.has("commission") ? response.getDouble("commission") : 0.0;

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if(msg.length() > 0) {
                                textName.setText(msg);
                                rowName.setVisibility(View.VISIBLE);
                            }else{
                                rowName.setVisibility(View.GONE);
                            }
                            // chargeLookup is what goes on the receipt; a zero charge clears it.
                            if(charge > 0) {
                                textCharge.setText("₦" + decimalFormat.format(charge));
                                rowCharge.setVisibility(View.VISIBLE);
                                chargeLookup = charge;
                            }else{
                                rowCharge.setVisibility(View.GONE);
                                chargeLookup = 0;
                            }
                            if(commission > 0.0) {
                                textCommission.setText("₦" + decimalFormat.format(commission));
                                rowCommission.setVisibility(View.VISIBLE);
                            }else{
                                rowCommission.setVisibility(View.GONE);
                            }
                            // Moving to confirmation here stops a later alert OK from rerunning
                            // the lookup, because alertCmd only retries lookups in
                            // customerLookUpState.
                            processState = confirmationState;
                            confirmationLayout.setVisibility(View.VISIBLE);
                        }
                    });


                } else {
                    errorMessage = response.has("message")? response.getString("message") : response.getString("Message");
                    return false;
                }

            } catch (Exception ex) {
                // Any exception, including a missing key, is reported with one generic message
                // instead of the exception text.
                errorMessage="Error occurred, Please report to your supervisor";
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On failure processState is left unchanged, so "Try Again" repeats the lookup only
            // while the state is still customerLookUpState.
            loadingDialog.hide();
            if (!success) {
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Try Again");
            }
        }

    }
    /**
     * Fetches the loan companies when nothing is cached, caches them, and opens the company list
     * with a fresh adapter.
     */
    private class loadLoanClients extends AsyncTask<Void, Void, Boolean> {

        String errorMessage;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            util sRequest = new util();
            // A GET with no parameters; the companies arrive under the "loans" key.
            JSONObject response = sRequest.serviceConnectGet("getLoanCompanies", "");
            try {
                int resCode = response.getInt( !response.has("responseCode") ? "ResponseCode": "responseCode");
                if (resCode == 0) {
                    JSONArray bObjs = response.getJSONArray("loans");

                    // A new list replaces the old one, so the adapter built below and the click
                    // handler both use this same list.
                    clientItemList = new Vector<productItem>();
                    for (int i = 0; i < bObjs.length(); i++) {
                        JSONObject dItem = bObjs.getJSONObject(i);
                        productItem clientItem = new productItem();
                        clientItem.setName(dItem.getString("companyName"));
                        clientItem.setCode(dItem.getString("methodName"));
                        clientItem.setProduct_id(dItem.getInt("id"));
                        if(dItem.has("lookup"))
                            clientItem.setLookup(dItem.getBoolean("lookup"));
                        clientItemList.add(clientItem);
                    }
                    // Only a non-empty list is cached; an empty reply writes nothing, so the next
                    // launch fetches again.
                    if(bObjs.length() > 0){
                        sp.edit().putString(getResources().getString(R.string.key_loanData), bObjs.toString()).commit();
                    }
                    // The UI work runs on the UI thread: the loader closes, the flow enters
                    // clientSelectionState, and the new list opens.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            loadingDialog.hide();
                            processState = clientSelectionState;
                            clientAdapter = new productAdapter(LoanRepayment.this, clientItemList);
                            clientListView.setAdapter(clientAdapter);
                            clientWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                        }
                    });
                } else {
                    errorMessage = response.has("message")? response.getString("message") : response.getString("Message");
                    return false;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // The state stays loadClientState, so "Try Again" fetches again and Cancel closes the
            // screen through alertCmd_cancel.
            if (!success) {
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Try Again");
            }
        }
    }
    /**
     * The toolbar's up arrow behaves like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
