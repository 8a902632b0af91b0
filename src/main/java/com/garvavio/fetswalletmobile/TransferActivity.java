/*
 * Runs a step-by-step money transfer screen. A full-screen popup lists transfer types built from
 * services.Transfers(). Bank transfers then need a bank from a list cached in SharedPreferences,
 * which is refetched when the cache is empty. Dialogs collect the account or phone number and the
 * amount, an optional name lookup fills in name, charge and commission, and a PIN dialog starts
 * makeTransfer. The integer processState records the current step, and it decides what the close
 * buttons, the alert's OK or "Try Again" button and the dialog OK buttons do next. The background
 * tasks read shared fields such as selectedTransfer, selectedBank, accountNumber, amountEntered,
 * lookupParam and accountName. A successful transfer saves a receipt and the updated profile to
 * preferences and starts PrinterService.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds every dialog and popup once in onCreate and then shows or hides them again, so their
 * views and listeners keep state between steps. Each network call runs in an AsyncTask. UI changes
 * made from doInBackground go through runOnUiThread, and onPostExecute handles the rest.
 */
public class TransferActivity extends AppCompatActivity {
    public ImageButton closeBillsLoader;
    public AlertDialog alert;
    /**
     * Parsed from the preferences key key_userData. The tasks read name, msisdn, walletID,
     * customerID and engineWallet from it. When it is null, the first getBoolean call in a task
     * throws, and that task's catch block reports the error.
     */
    public JSONObject profileData;
    public SharedPreferences sp;
    public String walletName;
    public String accountName;
    /**
     * Set only by a bank list click. Its code goes into the lookup and the transfer, and its name
     * goes into the receipt, but only when logo_id is 1.
     */
    public BankItem selectedBank;
    /**
     * The transfer type picked from the popup. Its logo_id selects the account dialog title, the
     * narration or withdrawal row, the lookup endpoint and the transfer endpoint.
     */
    public TransferItem selectedTransfer;
    Dialog loadingDialog;

    BankAdapter bankAdapter;
    TransferAdapter tarnsAdapter;
    /**
     * The tnxRefNo from a successful lookup, or an empty string when the reply has none.
     * makeTransfer sends it as nip_session for bank transfers.
     */
    String lookupParam;
    String accountNumber;
    /**
     * Rewritten by the amount dialog's TextWatcher on every edit, so it always holds the parsed
     * value of the text in that field.
     */
    double amountEntered;
    /**
     * The charge from the last lookup, or 0 when the lookup returned none. makeTransfer adds it to
     * the receipt only when it is greater than 0.
     */
    public double chargeLookup;

    /**
     * Set by the PIN OK button just before makeTransfer starts. It is null for transfer types with
     * logo_id 3 and above, which send fixed remarks instead.
     */
    public String narrationEntered;

    Dialog dialogCompleted;
    Dialog account_dialog;
    Dialog amount_dialog;
    Dialog pin_dialog;

    String userDataJson;
    String PhoneNumber;
    String PinEntered;
    /**
     * Request code that onActivityResult matches to tell the contact picker result apart from
     * other results.
     */
    private final int PICK_CONTACT = 5;

    public util services;

    private ImageButton dialogAccountClose;
    private ImageButton phoneBook;
    public EditText dialogAccountEdit;
    private Button dialogAccountOk_btn;

    private ImageButton closeLoader;
    private ImageButton completeCloseBtn;

    private ImageButton dialogAmountClose;
    public EditText dialogAmountEdit;
    private Button dialogAmountOk_btn;

    private TextView LoaderTitle;
    private TextView completeMessage;

    private ImageView notifyImg;
    private TextView notifyTxt;
    private ImageView completeImageView;

    public EditText dialogPinEdit;
    private Button dialogPinOk_btn;

    View popupTransferView;
    View bankView;

    private PopupWindow transferWindow;
    private PopupWindow bankWindow;

    private RelativeLayout confirmationLayout;
    private Button confirmPayment;
    private Button cancelPayment;

    private ImageButton pinCloseLoader;
    private TextView pinWalletName;
    private TextView pinAmount;

    private ListView banksList;
    public ImageButton refreshBankBtn;
    Filter filter;
    private ListView transfersList;
    private TextView productWindowTitle;
    public ImageButton closeProductWindow;
    private TextView dialogAccountTitle;
    private TextView dialogAmountTitle;
    public JSONObject printerObj;

    Filter productFilter;
    private TableRow rowTransfer,rowProduct,rowAccount,rowAmount,rowCharge,rowCommission,rowName,rowNarration,rowWithdraw;

    private TextView textTransferHead,textProduct,textAccount,textName,textAmount,textCharge,textCommission;
    private EditText textNarration;

    private ImageView updateProduct,updateAccount,updateAmount;
    private List<BankItem> bankItemList;
    private List<TransferItem> transferItemList;

    public boolean isPrinter;

    /**
     * The step values stored in processState. Each close or cancel action switches on them to
     * decide which step to go back to.
     */
    final int transferSelectionState = 1;
    final int transferBankState = 2;
    final int customerLookUpState = 3;
    final int verificationState = 4;
    final int confirmationState = 5;
    final int processingState = 6;
    final int processedState = 7;

    /**
     * An int field starts at 0, which matches no step until loadTransfers or a listener assigns
     * one.
     */
    int processState;

    /**
     * Closing the loader sets isCancelProcess to true, which makes cancelPayProcess finish the
     * screen. The dialog close buttons set it to false, so cancelPayProcess steps back one stage
     * instead.
     */
    boolean isUserCancel = false;
    boolean isCancelProcess = false;
    /**
     * Shared formatter for the amounts on screen: 1234.5 shows as "1,234.50". The pattern has no
     * required digit before the point, so 0.5 shows as ".50".
     */
    DecimalFormat decimalFormat = new DecimalFormat("###,###,###.00");

    /**
     * Starts at "AGENT" to match the first radio button, which onCreate checks. Only transfers
     * with logo_id 3 read this value.
     */
    public String withdrawalType="AGENT";
    SearchView banksSearch;
    /**
     * Bound to the main looper, so the Runnable posted at the end of onCreate runs on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    public RadioGroup radio_withdraw;

    /**
     * Sets up every dialog, popup and listener, hides all result rows, loads the transfer types,
     * and finally posts the first popup. Every step after this is driven by listeners wired here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        services = new util();
        sp = getSharedPreferences("garvavio_otc_settings", MODE_PRIVATE);
        // The printer flag defaults to true when the key has never been stored.
        isPrinter = sp.getBoolean(getResources().getString(R.string.key_isPrinter), true);

        // "0" is the value used when no profile has been saved yet. In that case profileData and
        // walletName stay null.
        String profileJson = sp.getString(getResources().getString(R.string.key_userData), "0");

        try {
            if (!profileJson.equals("0")) {
                profileData = new JSONObject(profileJson);
                walletName = profileData.getString("name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each dialog is created once and reused with show, hide and cancel. Values typed into
        // them stay until the code clears them, as initTransfer does.
        loadingDialog = new Dialog(this);
        dialogCompleted = new Dialog(this);
        account_dialog = new Dialog(this);
        amount_dialog = new Dialog(this);
        pin_dialog = new Dialog(this);

        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.progressive_loader);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        // Closing the loader sets isCancelProcess, so cancelPayProcess finishes the screen. A task
        // still running then shows no dialog.
        closeLoader = (ImageButton) loadingDialog.findViewById(R.id.closeLoader);
        // Removes the ImageButton's default background, so only its icon is drawn. The other close
        // buttons below do the same.
        closeLoader.setBackgroundDrawable(null);
        closeLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isUserCancel = true;
                isCancelProcess = true;
                loadingDialog.dismiss();
                cancelPayProcess();
            }
        });

        LoaderTitle = (TextView) loadingDialog.findViewById(R.id.waitTitle);

        // One notification view serves every alert. Code sets notifyTxt and shows or hides the
        // buttons before each show.
        final View item = getLayoutInflater().inflate(R.layout.notification_dialog, null);
        notifyTxt = (TextView) item.findViewById(R.id.txtNotify);
        notifyImg = (ImageView) item.findViewById(R.id.imgNotify);
        notifyImg.setImageResource(R.drawable.ic_warning);

        // The positive button calls alertCmd, which retries a lookup or a transfer depending on
        // processState. The negative button's handler does nothing, so it only closes the alert.
        alert = new AlertDialog.Builder(this)
                .setView(item)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int witch) {
                       alertCmd_cancel();
                    }
                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        alertCmd();
                    }
                })
                .create();

        dialogCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCompleted.setCancelable(false);
        dialogCompleted.setContentView(R.layout.pay_complete_dialog);
        dialogCompleted.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Closing the completion dialog finishes the activity. After a successful transfer, this
        // is the way out of the screen.
        completeCloseBtn = (ImageButton) dialogCompleted.findViewById(R.id.pay_complete_Loader);
        completeMessage = (TextView) dialogCompleted.findViewById(R.id.payCompleteTitle);
        completeImageView = (ImageView) dialogCompleted.findViewById(R.id.payCompleteView);

        completeCloseBtn.setBackgroundDrawable(null);
        completeCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCompleted.hide();
                finish();
            }
        });

        amount_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        amount_dialog.setCancelable(false);
        amount_dialog.setContentView(R.layout.dialog_amount);
        amount_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        amount_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialogAmountTitle = (TextView) amount_dialog.findViewById(R.id.AmtTitle);

        dialogAmountEdit = (EditText) amount_dialog.findViewById(R.id.amount);
        dialogAmountOk_btn = (Button) amount_dialog.findViewById(R.id.ok_btn);
        dialogAmountEdit.setSelection(dialogAmountEdit.length());

        // Treats each key press as a digit typed into a cash-register style amount with two fixed
        // decimals. From "0.00", typing 5 gives "0.005", which is rebuilt as "0.05". Typing 1 then
        // gives "0.51", and typing 2 gives "5.12". A backspace on "5.12" leaves "5.1", which is
        // rebuilt as "0.51".
        dialogAmountEdit.addTextChangedListener(new TextWatcher() {
            private boolean isChanged = false;

            @Override
            public void afterTextChanged(Editable s) {
                // setText below fires this watcher again. The flag makes that nested call return
                // at once, and without it the watcher would recurse without end.
                if (isChanged) return;
                String str = s.toString();
                isChanged = true;

                // Drop the rightmost decimal point
                for (int i = str.length() - 1; i >= 0; i--) {
                    char c = str.charAt(i);
                    if ('.' == c) {
                        String str1 = str.substring(0, i);
                        String str2 = str.substring(i + 1);
                        str = str1 + str2;
                        break;
                    }
                }
                // Strip leading zeros, keeping at least three digits
                int length = str.length();
                int flag = 0;
                // Finds where the leading zeros end. For "0005", the index stops at 1, where
                // exactly three characters remain, so the result is "005". For "0512", it stops at
                // 1 as well, giving "512".
                while (true) {
                    // When fewer than three characters remain past the index, flag becomes -1 and
                    // the string is kept whole. "51" takes this path.
                    if (flag >= length - 2) {
                        flag = -1;
                        break;
                    }
                    // Stops at the first non-zero digit, or when exactly three characters remain,
                    // so a value such as "000" keeps one zero before the two decimals.
                    if (str.charAt(flag) != '0' || flag == length - 3) break;
                    flag++;
                }
                if (flag != -1) str = str.substring(flag);
                // Pads short input back to three digits: "51" becomes "051", which displays as
                // "0.51".
                while (str.length() < 3) {
                    str = "0" + str;
                }
                // The last two digits become the decimals: "512" is split into "5" and "12" and
                // shown as "5.12".
                String str1 = str.substring(0, str.length() - 2);
                String str2 = str.substring(str.length() - 2);
                str1 += "." + str2;
                dialogAmountEdit.setText(str1);
                // 光标移到末尾
                dialogAmountEdit.setSelection(dialogAmountEdit.length());
                isChanged = false;
                try{
                    DecimalFormat formatter = new DecimalFormat("###,###,###.00");
                    // The rebuilt text has no grouping commas, so parseDouble reads it directly.
                    // "5.12" parses to 5.12.
                    amountEntered = Double.parseDouble(dialogAmountEdit.getText().toString());
                    // The OK button is enabled only for an amount above zero. "0.00" leaves it
                    // disabled.
                    if (amountEntered > 0.00){
                        dialogAmountOk_btn.setEnabled(true);
                    }else {
                        dialogAmountOk_btn.setEnabled(false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    dialogAmountOk_btn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        dialogAmountClose = (ImageButton) amount_dialog.findViewById(R.id.AmtDialogClose);
        dialogAmountClose.setBackgroundDrawable(null);
        dialogAmountClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isUserCancel = true;
                // isCancelProcess is false here, so cancelPayProcess steps back one stage instead
                // of finishing the screen.
                isCancelProcess = false;
                amount_dialog.hide();
                cancelPayProcess();
            }
        });

        // Shows the amount and the confirmation layout. When the current step is
        // customerLookUpState and the transfer type needs a lookup, the layout is hidden again and
        // lookup runs. lookup shows the layout again only when it succeeds. In any other step,
        // such as an amount edited after a lookup, only the displayed amount and the layout
        // change.
        dialogAmountOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (amountEntered>0) {
                    amount_dialog.cancel();
                    rowAmount.setVisibility(View.VISIBLE);
                    confirmationLayout.setVisibility(View.VISIBLE);
                    textAmount.setText("\u20A6" + decimalFormat.format(amountEntered));

                    if (processState == customerLookUpState){
                        if (selectedTransfer.isLookup()){
                            confirmationLayout.setVisibility(View.GONE);
                            LoaderTitle.setText("validating customer info...");
                            loadingDialog.show();
                            new lookup().execute();
                        }else {
                            confirmationLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        account_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        account_dialog.setCancelable(false);
        account_dialog.setContentView(R.layout.dialog_aaccount_phonebook);
        account_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        account_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialogAccountTitle = (TextView) account_dialog.findViewById(R.id.AccountTitle);

        phoneBook = (ImageButton) account_dialog.findViewById(R.id.userPhoneBook);
        // Opens the phone-number contact picker. The chosen number comes back in onActivityResult
        // under PICK_CONTACT.
        phoneBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(contactPickerIntent, PICK_CONTACT);
            }
        });

        dialogAccountEdit = (EditText) account_dialog.findViewById(R.id.editCustomerAccount);
        dialogAccountOk_btn = (Button) account_dialog.findViewById(R.id.ok_btn);
        dialogAccountClose = (ImageButton) account_dialog.findViewById(R.id.AccountCloseLoader);
        dialogAccountClose.setBackgroundDrawable(null);
        dialogAccountClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isUserCancel = true;
                isCancelProcess = false;
                account_dialog.hide();
                cancelPayProcess();
            }
        });

        // Empty input leaves the dialog open and does nothing else. In verificationState, an
        // account changed after a lookup triggers the lookup again for lookup-type transfers. In
        // every other step, the amount dialog opens next.
        dialogAccountOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared first, so accountNumber is an empty string when the field is empty.
                accountNumber="";
                if (dialogAccountEdit.getText().length() > 0) {
                    account_dialog.cancel();
                    rowAccount.setVisibility(View.VISIBLE);
                    textAccount.setText(dialogAccountEdit.getText().toString().trim());
                    accountNumber =dialogAccountEdit.getText().toString().trim();
                    if (processState == verificationState){
                        if (selectedTransfer.isLookup()){
                            confirmationLayout.setVisibility(View.GONE);
                            LoaderTitle.setText("Validating bill info...");
                            loadingDialog.show();
                            new lookup().execute();
                        }
                    }else {
                        amount_dialog.show();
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
        pinCloseLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isUserCancel = true;
                isCancelProcess = false;
                pin_dialog.hide();
                cancelPayProcess();
            }
        });

        // An empty PIN shows an alert with only the OK button. Otherwise the PIN is kept in
        // PinEntered for makeTransfer, and the transfer starts.
        dialogPinOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PinEntered=dialogPinEdit.getText().toString();
                if (PinEntered.length()==0){
                    notifyTxt.setText("Please add pin to continue");
                    alert.show();
                    alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                }else {
                    pin_dialog.hide();
                    // For logo_id 1 and 2, narration longer than five characters is sent as typed.
                    // Shorter narration, such as "rent" with four characters, is replaced by "from
                    // " plus the wallet name.
                    if (selectedTransfer.getLogo_id()<3 && textNarration.getText().length()>5){
                        narrationEntered=textNarration.getText().toString();
                    }else if (selectedTransfer.getLogo_id()<3){
                        narrationEntered="from "+walletName;
                    }else{
                        narrationEntered=null;
                    }
                    // Set before the task starts, so the "Try Again" button calls alertCmd, which
                    // sends the transfer again when it fails.
                    processState = processingState;
                    LoaderTitle.setText("initiating transfer...");
                    loadingDialog.show();
                    new makeTransfer().execute();
                }
            }
        });

        rowTransfer = (TableRow)findViewById(R.id.rowTransfer) ;
        rowProduct = (TableRow)findViewById(R.id.rowProduct) ;
        rowAccount = (TableRow)findViewById(R.id.rowAccount) ;
        rowAmount = (TableRow)findViewById(R.id.rowAmount) ;
        rowCharge = (TableRow)findViewById(R.id.rowCharge) ;
        rowCommission = (TableRow)findViewById(R.id.rowCommission) ;
        rowName = (TableRow)findViewById(R.id.rowName) ;
        rowWithdraw = (TableRow)findViewById(R.id.rowWithdraw) ;
        rowNarration = (TableRow)findViewById(R.id.rowNarration) ;
        confirmationLayout = (RelativeLayout) findViewById(R.id.completedProcess);

        radio_withdraw=(RadioGroup)findViewById(R.id.radio_withdrawal);
        // Checks the first radio button so the screen matches the default withdrawalType of
        // "AGENT".
        int selected_id = radio_withdraw.getChildAt(0).getId();
        radio_withdraw.check(selected_id);

        textTransferHead = (TextView)findViewById(R.id.headerText) ;
        textProduct = (TextView)findViewById(R.id.productText) ;
        textAccount = (TextView)findViewById(R.id.accountText) ;
        textName = (TextView)findViewById(R.id.nameText) ;
        textAmount = (TextView)findViewById(R.id.amountText) ;
        textCharge = (TextView)findViewById(R.id.chargeText) ;
        textCommission = (TextView)findViewById(R.id.commText) ;
        textNarration =(EditText) findViewById(R.id.editNarration) ;

        updateProduct = (ImageView)findViewById(R.id.productUpdate) ;
        updateAccount = (ImageView)findViewById(R.id.accountUpdate) ;
        updateAmount = (ImageView)findViewById(R.id.amountUpdate) ;

        confirmPayment = (Button) findViewById(R.id.confirm_btn);
        cancelPayment = (Button) findViewById(R.id.cancel_btn);

        // Maps the checked button's label to withdrawalType. A label other than "AGENT" or "ATM"
        // leaves the previous value in place.
        radio_withdraw.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);
                boolean isChecked = checkedRadioButton.isChecked();
                if (isChecked){
                    if (checkedRadioButton.getText().equals("AGENT")){
                        withdrawalType= "AGENT";
                    }else if (checkedRadioButton.getText().equals("ATM")){
                        withdrawalType= "ATM";
                    }
                }
            }
        });

        updateProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopens the bank list without changing processState. The bank click handler only
                // advances the state from transferBankState.
                bankWindow.showAtLocation(bankView, Gravity.CENTER, 0, 0);
            }
        });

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

        // Clears any earlier PIN before showing the dialog, which repeats the wallet name and the
        // formatted amount.
        confirmPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinWalletName.setText("Hello "+walletName+", Enter Pin");
                pinAmount.setText("\u20A6"+decimalFormat.format(amountEntered));
                dialogPinEdit.setText("");
                pin_dialog.show();
            }
        });

        cancelPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discards the current entries and reopens the transfer type list.
                initTransfer();
            }
        });

        // All result rows start hidden. Each one is revealed as its step fills it in, and
        // initTransfer hides them all again.
        confirmationLayout.setVisibility(View.GONE);
        rowTransfer.setVisibility(View.GONE);
        rowProduct.setVisibility(View.GONE);
        rowAccount.setVisibility(View.GONE);
        rowAmount.setVisibility(View.GONE);
        rowCharge.setVisibility(View.GONE);
        rowName.setVisibility(View.GONE);
        rowCommission.setVisibility(View.GONE);
        rowNarration.setVisibility(View.GONE);
        rowWithdraw.setVisibility(View.GONE);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupTransferView = layoutInflater.inflate(R.layout.transfer_window, null);

        bankView = layoutInflater.inflate(R.layout.bank_window, null);

        transferWindow = new PopupWindow(popupTransferView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        transferWindow.setFocusable(true);
        
        // Closing the type list without picking an item leaves processState at
        // transferSelectionState, which finishes the screen. The item click handler changes
        // processState before it dismisses the list, so picking a type does not finish the screen.
        transferWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (processState == transferSelectionState){
                    finish();
                }
            }
        });

        transferItemList = new Vector<>();

        transfersList = (ListView) popupTransferView.findViewById(R.id.transferView);

        loadTransfers();

        transfersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // logo_id 1 needs a bank first, so it loads the bank list and opens it. Every
                // other type goes straight to the account dialog with the phone book button shown.
                // The title reads "Wallet Number" for logo_id 2 and "Phone Number" otherwise.
                TransferItem item = transferItemList.get(pos);
                selectedTransfer = item;
                rowTransfer.setVisibility(View.VISIBLE);
                textTransferHead.setText(selectedTransfer.getName());

                if (selectedTransfer.getLogo_id()==1){
                    loadBank();
                    processState = transferBankState;
                    bankWindow.showAtLocation(bankView, Gravity.CENTER, 0, 0);
                }else {
                    phoneBook.setVisibility(View.VISIBLE);
                    if (selectedTransfer.getLogo_id()==1){
                        dialogAccountTitle.setText("Account Number");
                        phoneBook.setVisibility(View.GONE);
                    }else if (selectedTransfer.getLogo_id()==2){
                        dialogAccountTitle.setText("Wallet Number");
                    }else {
                        dialogAccountTitle.setText("Phone Number");
                    }
                    // logo_id 1 and 2 show the narration row. Types with logo_id 3 and above show
                    // the AGENT/ATM withdrawal choice instead, which makeTransfer reads.
                    if (selectedTransfer.getLogo_id()<3){
                        rowNarration.setVisibility(View.VISIBLE);
                        rowWithdraw.setVisibility(View.GONE);
                    }else {
                        rowNarration.setVisibility(View.GONE);
                        rowWithdraw.setVisibility(View.VISIBLE);
                    }

                    account_dialog.show();
                    processState = customerLookUpState;
                }
                // Dismissed after processState has changed, so the dismiss listener does not
                // finish the activity.
                transferWindow.dismiss();
            }
        });

        bankWindow = new PopupWindow(bankView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bankWindow.setFocusable(true);

        bankItemList = new Vector<>();

        banksList = (ListView) bankView.findViewById(R.id.bankView);
        productWindowTitle = (TextView) bankView.findViewById(R.id.bankWindowTitle);
        banksSearch = (SearchView) bankView.findViewById(R.id.banksSearchView);

        productWindowTitle .setText("Financial Institution");
        // Filtering is driven by the SearchView through the adapter's Filter, not by the
        // ListView's own text filter.
        banksList.setTextFilterEnabled(false);
        banksList.requestFocusFromTouch();
        banksSearch.setIconifiedByDefault(false);

        closeProductWindow = (ImageButton) bankView.findViewById(R.id.bankWindowClose);
        closeProductWindow.setBackgroundDrawable(null);
        closeProductWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCancelProcess is not changed here, so cancelPayProcess either finishes the
                // screen or steps back, depending on its value at this point.
                isUserCancel=true;
                bankWindow.dismiss();
                cancelPayProcess();
            }
        });

        refreshBankBtn = (ImageButton) bankView.findViewById(R.id.bankDataRefresh);
        refreshBankBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the bank list from the server again and replaces the cached copy. On
                // success it calls loadBank to rebuild the list.
                new refreshBankData().execute();
            }
        });

        banksSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // productFilter stays null until loadBank has built an adapter with at least one
                // bank, so typing before that does nothing.
                if (productFilter != null) productFilter.filter(newText);
                return false;
            }
        });

        // Stores the bank, moves from transferBankState to customerLookUpState, sets up the
        // account dialog the same way as the type click does, and opens it.
        banksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View v, final int pos, final long id) {
                final BankItem item = bankItemList.get(pos);

                bankWindow.dismiss();

                rowProduct.setVisibility(View.VISIBLE);
                selectedBank = item;
                textProduct.setText(selectedBank.getName());

                // When the list was reopened later to change the bank, processState is left as it
                // is. That way a later account OK still behaves according to the current step.
                if(processState == transferBankState){
                    processState = customerLookUpState;
                }
                phoneBook.setVisibility(View.VISIBLE);
                if (selectedTransfer.getLogo_id()==1){
                    dialogAccountTitle.setText("Account Number");
                    phoneBook.setVisibility(View.GONE);
                }else if (selectedTransfer.getLogo_id()==2){
                    dialogAccountTitle.setText("Wallet Number");
                }else {
                    dialogAccountTitle.setText("Phone Number");
                }
                if (selectedTransfer.getLogo_id()<3){
                    rowNarration.setVisibility(View.VISIBLE);
                    rowWithdraw.setVisibility(View.GONE);
                }else {
                    rowNarration.setVisibility(View.GONE);
                    rowWithdraw.setVisibility(View.VISIBLE);
                }

                account_dialog.show();
            }
        });

        // Delayed by 50 ms so the activity's window exists before showAtLocation runs, because a
        // popup needs the window token of its parent. When the type list is empty, nothing is
        // shown and the screen stays blank.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeBillsLoader = (ImageButton) popupTransferView.findViewById(R.id.transferWindowClose);
                closeBillsLoader.setBackgroundDrawable(null);
                closeBillsLoader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isUserCancel=true;
                        transferWindow.dismiss();
                        cancelPayProcess();
                    }
                });
                if (transferItemList.size() != 0) {
                    processState = transferSelectionState;
                    transferWindow.showAtLocation(popupTransferView, Gravity.CENTER, 0, 0);
                }
            }
        }, 50);
    }

    /**
     * Builds TransferItem objects from the JSON array returned by services.Transfers(). Each
     * object needs the keys lookup, name, banks_data, logo_id, desc and tranId. A missing key
     * throws inside the loop, so the adapter is never set and processState stays unchanged.
     */
    public void loadTransfers(){
        int g;
        TransferItem item;
        JSONArray serviceData;
        JSONObject jsonData;

        serviceData = services.Transfers();
        try {
            for (g = 0; g < serviceData.length(); g++) {
                jsonData=serviceData.getJSONObject(g);

                item = new TransferItem();
                item.setLookup(jsonData.getBoolean("lookup"));
                item.setName(jsonData.getString("name"));
                item.setBank_data(jsonData.getBoolean("banks_data"));
                item.setLogo_id(jsonData.getInt("logo_id"));
                item.setDescription(jsonData.getString("desc"));
                item.setTranId(jsonData.getInt("tranId"));
                transferItemList.add(item);
            }
            if (transferItemList.size()>0){
                processState = transferSelectionState;
                tarnsAdapter = new TransferAdapter(TransferActivity.this, transferItemList);
                transfersList.setAdapter(tarnsAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the alert's positive button is pressed. In customerLookUpState it runs the lookup
     * again, and in processingState it sends the transfer again. In any other state, pressing it
     * only closes the alert.
     */
    public void alertCmd(){
        if (processState == customerLookUpState){
            LoaderTitle.setText("Validating bill info...");
            loadingDialog.show();
            new lookup().execute();
        }else if (processState == processingState){
            LoaderTitle.setText("initiating transfer...");
            loadingDialog.show();
            new makeTransfer().execute();
        }
    }

    public void alertCmd_cancel(){
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding it. The encoding is
     * UTF-8 form encoding, so "John Doe" becomes "John+Doe".
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Steps back one stage from the current processState. From transferSelectionState it leaves
     * the screen through onBackPressed. From customerLookUpState it returns to the bank list for
     * bank transfers and to the type list otherwise. From transferBankState it returns to the type
     * list. States without a case do nothing here.
     */
    public void cancelPayProcess() {
        if (isCancelProcess){
            finish();
        }
        switch (processState){
            case transferSelectionState:{
                onBackPressed();
                break;
            }
            case customerLookUpState:{
                if (selectedTransfer.getLogo_id()==1){
                    processState = transferBankState;
                    bankWindow.showAtLocation(bankView, Gravity.CENTER, 0, 0);
                }else {
                    processState = transferSelectionState;
                    transferWindow.showAtLocation(popupTransferView, Gravity.CENTER, 0, 0);
                }
                break;
            }
            case transferBankState:{
                processState = transferSelectionState;
                transferWindow.showAtLocation(popupTransferView, Gravity.CENTER, 0, 0);
                break;
            }
            case verificationState:{
                // In verificationState, cancelling only retitles the loader and leaves every
                // entered value in place.
                LoaderTitle.setText("almost there...");
                break;
            }
        }
    }

    /**
     * Downloads the bank list with getAllBanks. The reply is a list of categories, each holding a
     * "bank" array, and the banks are flattened into one array stored under key_financialhouse. On
     * success, onPostExecute rebuilds the list through loadBank.
     */
    private class refreshBankData extends AsyncTask<Void, Void, Boolean> {
        String errorMessage;

        refreshBankData() {
            errorMessage = "failed to get banks";
        }

        @Override
        protected void onPreExecute() {
            LoaderTitle.setText("fetching Banks...");
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int g;
            util localService = new util();
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject = localService.serviceConnectGet("getAllBanks","");

                // Accepts either capitalisation of the key. When neither key is present, getInt
                // throws and the catch block sets the generic error message.
                int responseCode = jsonObject.getInt(jsonObject.has("responseCode")?"responseCode":"ResponseCode");

                if (responseCode != 0) {
                    errorMessage=jsonObject.has("message")?jsonObject.getString("message"):jsonObject.getString("Message");
                } else {
                    if(jsonObject.has("list")) {

                        JSONObject jsonData;
                        JSONObject item;
                        JSONArray serviceData = jsonObject.optJSONArray("list");
                        JSONArray filledData=new JSONArray();

                        // A reply of two categories, with two banks and one bank, gives three
                        // entries. Each entry records the name and description of its category. A
                        // category without a "bank" array makes banks null, so the loop throws and
                        // the catch block handles it.
                        for (int j = 0; j<serviceData.length(); j++){
                            JSONArray banks;
                            jsonData=serviceData.getJSONObject(j);
                            banks=jsonData.optJSONArray("bank");

                            for (g=0; g<banks.length(); g++){
                                item=new JSONObject();
                                JSONObject bankdata=banks.getJSONObject(g);
                                item.put("name",bankdata.getString("name"));
                                item.put("id",bankdata.getLong("id"));
                                item.put("code",bankdata.optString("code"));
                                item.put("qtcode",bankdata.optString("qtcode"));
                                item.put("category",jsonData.optString("name"));
                                item.put("category_desc",jsonData.optString("description"));
                                filledData.put(item);
                            }
                        }

                        // An empty result is not cached and counts as a failure, so the cache
                        // never holds an empty array.
                        if (filledData.length()>0){
                            // commit writes the cache synchronously on this background thread, so
                            // loadBank reads the new data when onPostExecute calls it.
                            sp.edit().putString(getResources().getString(R.string.key_financialhouse), filledData.toString()).commit();
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                errorMessage="Error occurred, Please report to your supervisor";
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            loadingDialog.hide();
            // Skips the alert when the activity is already finishing, since a dialog cannot be
            // shown then.
            if (!success && !isFinishing()){
                notifyTxt.setText(errorMessage);
                alert.show();
            }else if (success) {
                loadBank();
            }
        }
    }

    /**
     * Reads the banks from the cache. When nothing is cached ("0"), it starts refreshBankData,
     * which calls this method again once the cache is filled. Each call builds a new list and
     * adapter, and the search filter then points at the new adapter.
     */
    public void loadBank(){
        int g;
        BankItem item;
        JSONArray serviceData = null;
        JSONObject jsonData;

        String bank_data = sp.getString(getResources().getString(R.string.key_financialhouse), "0");

        try {
            if (!bank_data.equals("0")) {
                serviceData=new JSONArray(bank_data);
            }
            if (serviceData==null) {
                new refreshBankData().execute();
            } else {
                bankItemList = new Vector<>();
                for (g = 0; g < serviceData.length(); g++) {
                    item = new BankItem();
                    jsonData = serviceData.getJSONObject(g);
                    item.setCode(jsonData.getString("code"));
                    item.setName(jsonData.getString("name"));
                    // The category name is stored as the item's description, so the adapter can
                    // show or filter by it.
                    item.setDescription(jsonData.optString("category"));
                    bankItemList.add(item);
                }

                if(bankItemList.size() > 0){
                    bankAdapter = new BankAdapter(TransferActivity.this, bankItemList);
                    banksList.setAdapter(bankAdapter);

                    productFilter = bankAdapter.getFilter();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    String number = "";
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    while (c.moveToNext()) {
                        String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    // Ignores numbers of one character or less. Spaces and plus signs are
                    // stripped, so "+1 555 0100" becomes "15550100" in the account field.
                    if (number.length() > 1) {
                        String phone = number.replaceAll("\\s+", "");
                        phone=phone.replaceAll("\\+", "");
                        dialogAccountEdit.setText(phone);
                    }
                    c.close();
                }
                break;
        }
    }

    /**
     * Asks the server for the name of the recipient's account and the fees. On success it fills
     * the name, charge and commission rows and shows the confirmation layout. It also moves to
     * verificationState, and makeTransfer later relies on lookupParam and accountName.
     */
    private class lookup extends AsyncTask<Void, Void, Boolean> {
        String errorMessage;
        String customerAccount=accountNumber;

        lookup() {
            errorMessage = "failed to get customer record";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            util localService = new util();
            JSONObject jsonObject = new JSONObject();
            try {

                boolean isEngineWallet=profileData.getBoolean("engineWallet");

                // Bank transfers call lookupBankAccountName with the account number and bank code.
                // All other types call lookupAccountName with the number as msisdn and the type's
                // tranId. The double is appended with Java's default text, so 5.12 is sent as
                // "5.12" and 1000 as "1000.0".
                if (selectedTransfer.getLogo_id()==1){
                    jsonObject = localService.serviceConnectTMSGet("lookupBankAccountName","account_no="+encodeParam(accountNumber)+ "&bank_code="+selectedBank.getCode()+"&amount="+amountEntered+"&requestedBy="+profileData.getString("msisdn")+"&requesterType="+profileData.getInt("walletID")+"&orgSortCode="+profileData.getLong("customerID")+"&engineWallet="+isEngineWallet);
                }else {
                    jsonObject = localService.serviceConnectTMSGet("lookupAccountName","msisdn="+encodeParam(accountNumber)+"&amount="+amountEntered+"&requestedBy="+profileData.getString("msisdn")+"&tranId="+selectedTransfer.getTranId()+"&requesterType="+profileData.getInt("walletID")+"&orgSortCode="+profileData.getLong("customerID")+"&engineWallet="+isEngineWallet);
                }

                int responseCode = jsonObject.getInt(jsonObject.has("responseCode")?"responseCode":"ResponseCode");

                if (responseCode != 0) {
                    errorMessage=jsonObject.has("message")?jsonObject.getString("message"):jsonObject.getString("Message");
                } else {
                    // This value is sent later as nip_session in the bank transfer request.
                    lookupParam=jsonObject.has("tnxRefNo")?jsonObject.getString("tnxRefNo"):"";
                    final String msg = jsonObject.has("message")?jsonObject.getString("message"):jsonObject.getString("Message");
                    final double charge=jsonObject.has("charge")?jsonObject.getDouble("charge"):0.00;
                    final double commission=jsonObject.has("commission")?jsonObject.getDouble("commission"):0.00;

                    // Set on the worker thread before the UI update, so a failure after this point
                    // leaves "Try Again" inactive.
                    processState = verificationState;

                    // Views may only be changed on the main thread, so these row updates are
                    // posted there from doInBackground.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A blank message hides the name row and makes accountName null.
                            // encodeParam then sends it as "null" in a bank transfer.
                            if (msg.trim().length()>0){
                                textName.setText(msg);
                                rowName.setVisibility(View.VISIBLE);
                                accountName =msg;
                            }else {
                                rowName.setVisibility(View.GONE);
                                accountName =null;
                            }
                            // The charge is shown and kept for the receipt only when it is above
                            // zero. Otherwise chargeLookup is reset to 0.
                            if (charge>0){
                                textCharge.setText("\u20A6"+decimalFormat.format(charge));
                                rowCharge.setVisibility(View.VISIBLE);
                                chargeLookup=charge;
                            }else {
                                rowCharge.setVisibility(View.GONE);
                                chargeLookup=0;
                            }
                            if (commission>0){
                                textCommission.setText("\u20A6"+decimalFormat.format(commission));
                                rowCommission.setVisibility(View.VISIBLE);
                            }else {
                                rowCommission.setVisibility(View.GONE);
                            }
                            confirmationLayout.setVisibility(View.VISIBLE);
                        }
                    });

                    return true;
                }
            } catch (Exception e) {
                errorMessage="Error occurred, Please report to your supervisor";
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // "Try Again" calls alertCmd, which runs the lookup again only while processState is
            // still customerLookUpState. A failed lookup started from verificationState therefore
            // has nothing to retry.
            loadingDialog.hide();
            if (!success && !isFinishing()){
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("Try Again");
            }
        }
    }

    /**
     * Sends the transfer using the PIN and the values gathered in the earlier steps. On success it
     * records a receipt for printing, stores the new balance in the profile and shows the
     * completion dialog. On failure it offers "Try Again".
     */
    private class makeTransfer extends AsyncTask<Void, Void, Boolean> {
        String errorMessage;
        String customerAccount=accountNumber;
        /**
         * The receipt time is written as day/month/year followed by 24-hour hours and minutes.
         */
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        private String receiptNo;

        makeTransfer() {
            errorMessage = "failed to get customer record";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            util localService = new util();
            JSONObject jsonObject = new JSONObject();

            try {
                boolean isEngineWallet=profileData.getBoolean("engineWallet");

                // The endpoint depends on logo_id. 1 sends a bank transfer with the lookup
                // session, and 2 sends a wallet-to-wallet transfer. 3 sends an agent cash send or
                // an ATM cash-out, depending on withdrawalType. For any other logo_id, no request
                // is made, so the empty JSON object makes getInt throw, and the task reports the
                // transaction error.
                if (selectedTransfer.getLogo_id() == 1) {
                    jsonObject = localService.serviceConnect("p2BankTransferNIP","msisdn="+profileData.getString("msisdn")+"&wallet_id="+ profileData.getInt("walletID")+"&password="+encodeParam(PinEntered)+"&channel_id=6&account_no="+encodeParam(accountNumber)+"&amount="+amountEntered+"&remarks="+encodeParam(narrationEntered)+"&bank_code="+selectedBank.getCode()+"&account_name="+encodeParam(accountName)+"&nip_session="+lookupParam+"&orgSortCode="+profileData.getLong("customerID")+"&engineWallet="+isEngineWallet);
                }else if (selectedTransfer.getLogo_id() == 2) {
                    jsonObject = localService.serviceConnect("p2pTransfer","msisdn="+profileData.getString("msisdn")+"&wallet_id="+ profileData.getInt("walletID")+"&password="+encodeParam(PinEntered)+"&channel_id=6&destination_msisdn="+encodeParam(accountNumber)+"&amount="+amountEntered+"&remarks="+encodeParam(narrationEntered)+"&orgSortCode="+profileData.getLong("customerID")+"&engineWallet="+isEngineWallet);
                }else if (selectedTransfer.getLogo_id() == 3) {
                    if (withdrawalType.equals("AGENT")){
                        jsonObject = localService.serviceConnect("p2UnregisteredTransfer","msisdn="+profileData.getString("msisdn")+"&wallet_id="+ profileData.getInt("walletID")+"&password="+encodeParam(PinEntered)+"&channel_id=6&amount="+amountEntered+"&destination_msisdn="+encodeParam(accountNumber) +"&remarks="+"POS AGENT Send Cash"+"&orgSortCode="+profileData.getLong("customerID")+"&engineWallet="+isEngineWallet);
                    }else if (withdrawalType.equals("ATM")){
                        jsonObject = localService.serviceConnect("cashOutATMRequest","msisdn="+profileData.getString("msisdn")+"&wallet_id="+ profileData.getInt("walletID")+"&password="+encodeParam(PinEntered)+"&channel_id=6&amount="+amountEntered+"&recipient="+encodeParam(accountNumber) +"&remarks="+"POS ATM Send Cash"+"&orgSortCode="+profileData.getLong("customerID")+"&engineWallet="+isEngineWallet);
                    }
                }

                int responseCode = jsonObject.getInt(jsonObject.has("responseCode")?"responseCode":"ResponseCode");

                if (responseCode != 0){
                    errorMessage = jsonObject.getString(jsonObject.has("message")?"message":"Message");
                }else {
                    printerObj = new JSONObject();
                    // Set as soon as the transfer is known to have gone through, so that an error
                    // while reading the rest of the reply cannot make "Try Again" send it twice.
                    processState = processedState;
                    // Uses tnxRefNo when it is present and not null, and tnxRef otherwise. When
                    // neither exists, receiptNo stays null, and putting null into a JSONObject
                    // leaves the key out of the receipt.
                    if (jsonObject.has("tnxRefNo") && !jsonObject.isNull("tnxRefNo")){
                        receiptNo=jsonObject.getString("tnxRefNo");
                    }else if (jsonObject.has("tnxRef")){
                        receiptNo=jsonObject.getString("tnxRef");
                    }
                    // accountName is null when the lookup returned a blank name or did not run, so
                    // the receipt then has no customerName key.
                    printerObj.put("customerName", accountName);
                    printerObj.put("amount", amountEntered);
                    printerObj.put("name", "Transfer");
                    printerObj.put("biller", selectedTransfer.getName());
                    if (selectedTransfer.getLogo_id() == 1){
                        printerObj.put("product", selectedBank.getName());
                    }
                    printerObj.put("customerNumber",customerAccount);
                    printerObj.put("date", sdfDate.format(new Date()));
                    printerObj.put("receiptNo", receiptNo);

                    if (chargeLookup>0){
                        printerObj.put("charge", chargeLookup);
                    }

                    // The new balance is written into profileData and saved to preferences below,
                    // so the stored profile shows the balance after the transfer.
                    if (jsonObject.has("balance")){
                        double bal=jsonObject.getDouble("balance");
                        profileData.put("balance",bal);
                    }

                    processState = processedState;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the main thread, and shown only while the activity is not
                            // finishing. Its close button finishes the screen.
                            completeMessage.setText("Transfer completed successfully");
                            if (!isFinishing()) dialogCompleted.show();
                        }
                    });
                    // The receipt JSON is committed under key_currPrinterFeed before
                    // PrinterService is started.
                    sp.edit().putString(getResources().getString(R.string.key_currPrinterFeed), printerObj.toString()).commit();
                    sp.edit().putString(getResources().getString(R.string.key_userData), profileData.toString()).commit();
                    startService(new Intent(getBaseContext(), PrinterService.class));
                    return true;
                }
            } catch (Exception e) {
                // Any exception after the request was sent can follow a completed debit, so the
                // message asks the user to check the statement rather than stating that the
                // transfer failed.
                errorMessage="Transaction error, Please confirm debit from statement";
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            loadingDialog.hide();
            if (!success && !isFinishing()){
                notifyTxt.setText(errorMessage);
                alert.show();
                // "Try Again" resends with the same values while processState is still
                // processingState. Cancel only closes the alert.
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("Try Again");
            }
        }
    }

    /**
     * Returns to the type list and clears the account, bank and type. Setting the amount text to
     * "0.00" runs the TextWatcher, which rebuilds "000" back into "0.00", sets amountEntered to 0
     * and disables the amount OK button.
     */
    public void initTransfer(){
        confirmationLayout.setVisibility(View.GONE);
        rowTransfer.setVisibility(View.GONE);
        rowProduct.setVisibility(View.GONE);
        rowAccount.setVisibility(View.GONE);
        rowAmount.setVisibility(View.GONE);
        rowCharge.setVisibility(View.GONE);
        rowName.setVisibility(View.GONE);
        rowCommission.setVisibility(View.GONE);
        rowNarration.setVisibility(View.GONE);
        rowWithdraw.setVisibility(View.GONE);
        dialogAccountEdit.setText("");
        dialogAmountEdit.setText("0.00");
        selectedBank=null;
        selectedTransfer=null;
        processState = transferSelectionState;
        transferWindow.showAtLocation(popupTransferView, Gravity.CENTER, 0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The toolbar's up arrow behaves the same as the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
