/*
 * Runs a loan request screen as a small state machine held in processState: the user picks a loan
 * provider from a popup list, enters a beneficiary account and an amount, optionally has the
 * account validated, confirms, and enters a PIN. Three AsyncTask inner classes call util.
 * loadLoanClients fetches the provider list and caches it in SharedPreferences. lookup validates
 * the beneficiary and fills the name, charge and commission rows. requestLoan submits the request
 * and builds the receipt object handed to PrinterService. Dialog button handlers and one shared
 * alert pick the next step by reading processState, so each task and handler must leave it in the
 * state the next one expects.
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

public class LoanRequestActivity extends AppCompatActivity {
    /**
     * Values of processState. A normal pass goes clientSelectionState, customerLookUpState,
     * confirmationState, processingState, processedState. loadClientState is used only while the
     * provider list is fetched because none was cached.
     */
    final int clientSelectionState = 1, customerLookUpState = 2, confirmationState = 3, loadClientState = 10, processingState = 4, processedState = 5;
    //Window Variables
    private PopupWindow clientWindow;
    /**
     * Providers shown in the picker. loadClients fills this list from the cached JSON, and a
     * successful loadLoanClients replaces it with a new Vector and rebuilds the adapter for it.
     */
    private List<productItem> clientItemList;
    productAdapter clientAdapter;
    private ListView clientListView;
    private TextView productWindowTitle, LoaderTitle;
    private ImageButton closeLoader;

    Dialog loadingDialog, dialogCompleted, account_dialog, amount_dialog, pin_dialog;
    public ImageButton closeProductWindow;

    private TextView textTransferHead, textProduct, textAccount, textName, textCharge, textAmount,textCommission;
    private EditText textNarration;
    private ImageView updateProduct, updateMerchant, updateAccount, updateAmount;
    private ImageButton phoneBook;
    private TableRow rowProduct, rowName, rowAccount, rowAmount, rowCharge, rowNarration,rowCommission, rowWithdraw;
    private RelativeLayout confirmationLayout;

    //Amount Dialog Variables
    public EditText dialogAmountEdit, dialogAccountEdit, dialogPinEdit;
    View popupView;
    private TextView dialogAmountTitle, dialogAccountTitle;
    private Button dialogAmountOk_btn, dialogAccountOk_btn, dialogPinOk_btn,confirmPayment,cancelPayment;
    private ImageButton dialogAmountClose, dialogAccountClose;

    //Billing Variables
    public ImageButton closeBillsLoader;

    //Confirm Dialog
    private TextView pinWalletName, pinAmount;
    private ImageButton pinCloseLoader;

    //Payment completion Dialog
    private TextView completeMessage;
    private ImageView completeImageView;
    private ImageButton completeCloseBtn;

    /**
     * Provider chosen in the picker; its code, name and lookup flag feed the lookup and
     * requestLoan parameters. initLoan sets it back to null.
     */
    public productItem selectedClient;

    public SharedPreferences sp;
    /**
     * Current step of the flow, one of the constants above. It is written on the UI thread by the
     * handlers, and also from requestLoan's background thread when the request succeeds.
     */
    public int processState;

    public boolean isPrinter;
    String userDataJson;
    public JSONObject profileData, printerObj;
    public String walletName;
    public util services;
    /**
     * Beneficiary account typed in the account dialog. It is reset to an empty string each time
     * that dialog's OK is pressed, and copied into each new lookup when that task is constructed.
     */
    String accountNumber;
    public String narrationEntered;

    /**
     * Charge from the last successful lookup, or 0 when the lookup returned none or a non-positive
     * value; requestLoan prints it only when positive.
     */
    public double chargeLookup;

    /**
     * Amount parsed from the amount field by its TextWatcher after each edit. It is read by the OK
     * handler, the confirm button and both request tasks.
     */
    double amountEntered;
    public String accountName;
    /**
     * extResponseCode from the last successful lookup, or an empty string when the reply had none;
     * it is passed back unchanged as lookupParam in the loan request.
     */
    String lookupParam;
    String PinEntered, PhoneNumber;
    /**
     * Grouping pattern with two forced decimals; for example 1234.5 is shown as 1,234.50.
     */
    DecimalFormat decimalFormat = new DecimalFormat("###,###,###.00");

    /**
     * One notification dialog shared by every error and prompt. Callers set notifyTxt, show it,
     * then choose which buttons are visible, and its buttons route to alertCmd and
     * alertCmd_cancel.
     */
    public AlertDialog alert;
    private ImageView notifyImg;
    private TextView notifyTxt;

    /**
     * Builds all dialogs, the confirmation rows and the provider popup once, and wires every
     * button to move processState forward. After the window is attached, it either shows the
     * cached provider list or starts loadLoanClients.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_request);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        services = new util();
        sp = getSharedPreferences("garvavio_otc_settings", MODE_PRIVATE);

        // "0" is the default meaning nothing is stored; the posted runnable below checks for it to
        // decide whether the provider list must be fetched.
        userDataJson = sp.getString(getResources().getString(R.string.key_loanData), "0");
        isPrinter = sp.getBoolean(getResources().getString(R.string.key_isPrinter), true);
        String profile = sp.getString(getResources().getString(R.string.key_userData), "0");

        try {
            // Without stored profile data, profileData stays null and walletName is not set. The
            // lookup and loan tasks read msisdn and walletID from profileData.
            if (!profile.equals("0")) {
                profileData = new JSONObject(profile);
                walletName = profileData.getString("name");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loadingDialog = new Dialog(this);
        dialogCompleted = new Dialog(this);
        account_dialog = new Dialog(this);
        amount_dialog = new Dialog(this);
        pin_dialog = new Dialog(this);

        // The loader cannot be dismissed by the back key or an outside touch. Its close button
        // goes through cancelPayProcess, so whether the user can leave depends on processState.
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

        LayoutInflater layoutBuilder = getLayoutInflater();
        // The notification layout is inflated once; notifyTxt and notifyImg keep pointing into it
        // for every later message.
        View msgDialogView = layoutBuilder.inflate(R.layout.notification_dialog, null);

        notifyTxt = msgDialogView.findViewById(R.id.txtNotify);
        notifyImg = msgDialogView.findViewById(R.id.imgNotify);
        notifyImg.setImageResource(R.drawable.ic_warning);

        // Cancel and OK only forward to alertCmd_cancel and alertCmd, which decide what to do from
        // processState at the moment of the click.
        alert = new AlertDialog.Builder(LoanRequestActivity.this)
                .setView(msgDialogView)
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
                }).create();

        dialogCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCompleted.setCancelable(false);
        dialogCompleted.setContentView(R.layout.pay_complete_dialog);

        dialogCompleted.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        completeCloseBtn = dialogCompleted.findViewById(R.id.pay_complete_Loader);
        completeMessage = dialogCompleted.findViewById(R.id.payCompleteTitle);
        completeImageView = dialogCompleted.findViewById(R.id.payCompleteView);
        completeCloseBtn.setBackgroundDrawable(null);

        // Closing the completion dialog ends the activity, so after a successful request no
        // further step of the flow runs here.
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
        amount_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        amount_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialogAmountTitle = amount_dialog.findViewById(R.id.AmtTitle);
        dialogAmountEdit = amount_dialog.findViewById(R.id.amount);
        dialogAmountOk_btn = amount_dialog.findViewById(R.id.ok_btn);
        dialogAmountEdit.setSelection(dialogAmountEdit.length());

        // Treats the field as a cents register: every edit drops the decimal point, trims leading
        // zeros down to three digits, and puts the point back before the last two digits. Typing 1
        // into "0.00" gives "0.001", then "0001", then "001", then "0.01"; typing 2 then gives
        // "0.12" and typing 5 gives "1.25".
        dialogAmountEdit.addTextChangedListener(new TextWatcher() {

            // Set while this watcher rewrites the text, because setText below calls
            // afterTextChanged again synchronously. The nested call returns at once instead of
            // reformatting an already formatted value without end.
            private boolean isChanged = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String val = s.toString();

                if (isChanged) {
                    return;
                }
                isChanged = true;

                // Scans from the end and removes just one '.', the last one found, so "0.001"
                // becomes "0001".
                for (int i = val.length() - 1; i >= 0; i--) {
                    // Loop backward and delete the First '.' character
                    if ('.' == val.charAt(i)) {
                        val = val.substring(0, i) + val.substring(i + 1);
                        break;
                    }
                }
                //remove leading zeros like 0001, 0002 and so on...
                int lengthx = val.length();
                int i;
                int start = -1;
                // Skips leading zeros but never past index lengthx - 3, so at least three
                // characters remain; for "0001" the loop stops at i = 1 and keeps "001". Strings
                // shorter than three characters skip the loop and leave start at -1.
                for (i = 0; i < lengthx - 2; ++i) {
                    if (val.charAt(i) == '0' && i != lengthx - 3) {
                        continue;
                    }
                    start = i;
                    break;
                }

                // When the loop stopped early, i equals start, so the substring drops exactly the
                // skipped zeros.
                if (start != -1) {
                    val = val.substring(i);
                }

                // After a backspace the string can drop to two digits, so zeros are put back in
                // front. For example, "0.0" becomes "00", then "000", then "0.00"; an emptied
                // field also becomes "000".
                while (val.length() < 3) {
                    val = "0" + val;
                }

                // Splits off the last two digits as the fraction: "125" becomes "1.25" and "000"
                // becomes "0.00".
                String newCurr = val.substring(0, val.length() - 2) + "." +
                        val.substring(val.length() - 2);
                dialogAmountEdit.setText(newCurr);
                // Putting the cursor at the end keeps new digits appended on the right, which the
                // cents scheme relies on.
                dialogAmountEdit.setSelection(dialogAmountEdit.length());
                // Cleared only after setText has returned, so the re-entrant call that setText
                // triggered was ignored.
                isChanged = false;

                try {
                    DecimalFormat decimalFormat = new DecimalFormat("###,###,###.00");
                    // The reformatted text is parsed back, so "1.25" gives 1.25. OK is enabled
                    // only for a positive amount and is disabled if parsing fails.
                    amountEntered = Double.parseDouble(dialogAmountEdit.getText().toString());

                    if (amountEntered > 0)
                        dialogAmountOk_btn.setEnabled(true);
                    else
                        dialogAmountOk_btn.setEnabled(false);
                } catch (Exception ex) {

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
                // From customerLookUpState, cancelPayProcess reopens the provider picker; in other
                // states the dialog only closes.
                amount_dialog.hide();
                cancelPayProcess();
            }
        });

        // Only the first pass through the flow, in customerLookUpState, moves forward from here: a
        // provider that needs lookup starts the lookup task, and any other provider goes straight
        // to confirmation. When the amount is edited later from the confirmation screen, only the
        // shown amount changes and no new lookup runs.
        dialogAmountOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountEntered > 0) {
                    amount_dialog.cancel();
                    rowAmount.setVisibility(View.VISIBLE);

                    //formatted amount
                    confirmationLayout.setVisibility(View.VISIBLE);
                    textAmount.setText("\u20A6" + decimalFormat.format(amountEntered));

                    if (processState == customerLookUpState) {
                        if (selectedClient.isLookup()) {
                            // The confirmation view is hidden while validating; lookup shows it
                            // again when it succeeds.
                            confirmationLayout.setVisibility(View.GONE);
                            LoaderTitle.setText("Validating beneficiary...");
                            loadingDialog.show();
                            new lookup().execute();
                        } else {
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
        account_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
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

        // Empty input leaves the dialog open with accountNumber blank. On the first pass
        // (customerLookUpState) the amount dialog follows. When the account is edited from the
        // confirmation screen, a provider that needs lookup is validated again for the new
        // account; otherwise only the shown account changes.
        dialogAccountOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //request type is account
                accountNumber = "";
                if (dialogAccountEdit.getText().length() > 0) {
                    account_dialog.cancel();
                    rowAccount.setVisibility(View.VISIBLE);
                    textAccount.setText(dialogAccountEdit.getText().toString().trim());
                    accountNumber = dialogAccountEdit.getText().toString().trim();

                    //check the continuation
                    if (processState == confirmationState) {
                        if (selectedClient.isLookup()) {
                            confirmationLayout.setVisibility(View.GONE);
                            LoaderTitle.setText("Validating beneficiary...");
                            loadingDialog.show();
                            new lookup().execute();
                        }
                    } else {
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

        pinWalletName = pin_dialog.findViewById(R.id.confirmInfo);
        pinAmount = pin_dialog.findViewById(R.id.confirmAmount);
        dialogPinEdit = pin_dialog.findViewById(R.id.pin);

        dialogPinOk_btn = pin_dialog.findViewById(R.id.ok_btn);
        pinCloseLoader = pin_dialog.findViewById(R.id.pinCloseLoader);

        pinCloseLoader.setBackgroundDrawable(null);

        pinCloseLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancelPayProcess does nothing in confirmationState, so the confirmation screen
                // stays up for another attempt.
                pin_dialog.hide();
                cancelPayProcess();
            }
        });

        // An empty PIN shows the shared alert with only OK. processState is still
        // confirmationState there, so alertCmd does nothing and the user returns to the
        // confirmation screen.
        dialogPinOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinEntered = dialogPinEdit.getText().toString();
                if (PinEntered.length() == 0) {
                    notifyTxt.setText("Please add pin to continue");
                    alert.show();
                    alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

                } else {
                    pin_dialog.hide();
                    // processingState is set before starting the task so that Try Again after a
                    // failure reaches the requestLoan branch of alertCmd.
                    processState = processingState;
                    LoaderTitle.setText("initiating transfer...");
                    loadingDialog.show();
                    new requestLoan().execute();
                }
            }
        });

        rowProduct = (TableRow) findViewById(R.id.rowProduct);
        rowAccount = (TableRow) findViewById(R.id.rowAccount);
        rowAmount = (TableRow) findViewById(R.id.rowAmount);
        rowCharge = (TableRow) findViewById(R.id.rowCharge);
        rowCommission = (TableRow) findViewById(R.id.rowCommission);
        rowName = (TableRow) findViewById(R.id.rowName);
        rowNarration = (TableRow) findViewById(R.id.rowNarration);

        confirmationLayout = (RelativeLayout) findViewById(R.id.completedProcess);

        textTransferHead = findViewById(R.id.headerText);
        textProduct = findViewById(R.id.productText);
        textAccount = findViewById(R.id.accountText);
        textName = findViewById(R.id.nameText);
        textAmount = findViewById(R.id.amountText);
        textCharge = findViewById(R.id.chargeText);
        textCommission=findViewById(R.id.commText);
        textNarration = findViewById(R.id.editNarration);

        updateProduct = (ImageView) findViewById(R.id.productUpdate);
        updateAccount = (ImageView) findViewById(R.id.accountUpdate);
        updateAmount = (ImageView) findViewById(R.id.amountUpdate);

        confirmPayment = (Button) findViewById(R.id.confirm_btn);
        cancelPayment = (Button) findViewById(R.id.cancel_btn);
        // Reopens the picker without changing processState. From confirmationState the item click
        // only swaps the selected and shown provider, with no new account prompt or lookup.
        updateProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clientWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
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

        confirmPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinWalletName.setText("Hello " + walletName + ", Enter Pin");
                pinAmount.setText("\u20A6" + decimalFormat.format(amountEntered));
                // The PIN field is cleared each time, so each attempt needs the PIN typed again.
                dialogPinEdit.setText("");
                pin_dialog.show();
            }
        });

        // Cancel on the confirmation screen discards everything entered and restarts at provider
        // selection through initLoan.
        cancelPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initLoan();
            }
        });

        // Rows start hidden and are revealed one by one as each value is collected or returned by
        // lookup.
        confirmationLayout.setVisibility(View.GONE);

        rowProduct.setVisibility(View.GONE);
        rowAccount.setVisibility(View.GONE);
        rowAmount.setVisibility(View.GONE);
        rowCharge.setVisibility(View.GONE);
        rowName.setVisibility(View.GONE);
        rowCommission.setVisibility(View.GONE);
        rowNarration.setVisibility(View.GONE);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.item_window, null);

        // Full-screen and focusable, so the popup takes input while it is open.
        clientWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        clientWindow.setFocusable(true);
        clientItemList = new Vector<>();
        clientListView = (ListView) popupView.findViewById(R.id.productView);

        productWindowTitle = (TextView) popupView.findViewById(R.id.productWindowTitle);
        productWindowTitle.setText("");

        // Fills clientItemList from the cached JSON before the posted runnable decides whether a
        // fetch is needed.
        loadClients();

        // Only the first choice, made in clientSelectionState, advances to customerLookUpState and
        // opens the account dialog.
        clientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int i, long l) {
                productItem product = clientItemList.get(i);
                selectedClient = product;
                clientWindow.dismiss();
                rowProduct.setVisibility(View.VISIBLE);
                textProduct.setText(product.getName());

                if (processState == clientSelectionState) {
                    processState = customerLookUpState;
                    account_dialog.show();
                }
            }
        });


        // Deferred with post because a PopupWindow needs the activity window's token, which is not
        // yet available during onCreate; the runnable runs after the decor view is attached.
        getWindow().getDecorView().post(new Runnable() {
            public void run() {
                // With no cached provider list, loadClientState makes the alert's buttons mean
                // either retry the fetch or leave the screen.
                if (userDataJson.equals("0")) {
                    processState = loadClientState;
                    LoaderTitle.setText("Refreshing bills information");
                    loadingDialog.show();
                    //loading the data from the server instead
                    new loadLoanClients().execute();
                } else {
                    processState = clientSelectionState;
                    clientWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    /**
     * Parses the cached provider array into productItem entries: methodName becomes the code,
     * companyName the name, id the product id, and lookup, when present, the lookup flag. Entries
     * are appended to the existing list. A parse error stops at the failing element and keeps the
     * entries already added.
     */
    public void loadClients() {
        userDataJson = sp.getString(getResources().getString(R.string.key_loanData), "0");

        if (!userDataJson.equals("0")) {
            //display the clients loan
            try {
                JSONArray clients = new JSONArray(userDataJson);

                for (int i = 0; i < clients.length(); i++) {
                    JSONObject client = clients.getJSONObject(i);
                    productItem product = new productItem();
                    product.setCode(client.getString("methodName"));
                    product.setName(client.getString("companyName"));
                    product.setProduct_id(client.getLong("id"));

                    if (client.has("lookup"))
                        product.setLookup(client.getBoolean("lookup"));

                    clientItemList.add(product);
                }

                // The adapter is bound only when at least one provider was read, so an empty array
                // leaves the list view without an adapter.
                if (clientItemList.size() > 0) {
                    clientAdapter = new productAdapter(LoanRequestActivity.this, clientItemList);
                    // Binds the Adapter to the ListView
                    clientListView.setAdapter(clientAdapter);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Handles the close buttons of the loader and input dialogs, and acts in only two states. In
     * clientSelectionState it finishes the activity, and in customerLookUpState it returns to the
     * picker. Every other state leaves the screen as it is.
     */
    public void cancelPayProcess() {
        switch (processState) {

            case clientSelectionState:
                this.finish();
                System.out.println("Bills selection was nice clem");
                break;

            case customerLookUpState:
                processState = clientSelectionState;
                clientWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                break;
        }
    }

    /**
     * Runs when OK on the shared alert is pressed and retries the step that matches processState:
     * the lookup, the provider fetch or the loan request. In any other state, such as
     * confirmationState or processedState, OK only closes the alert.
     */
    public void alertCmd() {
        if (processState == customerLookUpState) {
            LoaderTitle.setText("Validating bill info...");
            loadingDialog.show();
            new lookup().execute();

        } else if (processState == loadClientState) {
            LoaderTitle.setText("Refreshing provider information...");
            loadingDialog.show();
            new loadLoanClients().execute();

        } else if (processState == processingState) {
            LoaderTitle.setText("Requesting loan...");
            loadingDialog.show();
            new requestLoan().execute();
        }
    }

    /**
     * Cancel leaves the screen only while the provider list is being fetched; elsewhere it just
     * closes the alert.
     */
    public void alertCmd_cancel() {
        if (processState == loadClientState) {
            this.finish();
        }

    }

    /**
     * URL-encodes the text form of value as UTF-8 for the form-style parameter strings; for
     * example "a b&c" becomes "a+b%26c". A null value is encoded as the word null.
     */
    private static String encodeParam(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Returns to the start of the flow. It hides the confirmation view and all rows, empties the
     * account, resets the amount, forgets the provider, and reopens the picker in
     * clientSelectionState.
     */
    public void initLoan() {
        confirmationLayout.setVisibility(View.GONE);

        rowProduct.setVisibility(View.GONE);
        rowAccount.setVisibility(View.GONE);
        rowAmount.setVisibility(View.GONE);
        rowCharge.setVisibility(View.GONE);

        rowName.setVisibility(View.GONE);
        rowCommission.setVisibility(View.GONE);
        rowNarration.setVisibility(View.GONE);

        dialogAccountEdit.setText("");
        // This goes through the amount watcher: "0.00" becomes "000", stays "000" because the zero
        // loop stops at index 0, and is rebuilt as "0.00". That sets amountEntered to 0 and
        // disables OK.
        dialogAmountEdit.setText("0.00");
        selectedClient = null;

        processState = clientSelectionState;
        clientWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Fetches the provider list when nothing is cached, replaces clientItemList, caches the raw
     * array for later launches, and opens the picker. On failure the shared alert offers Try
     * Again, which reruns this task from loadClientState, or Cancel, which closes the screen.
     */
    private class loadLoanClients extends AsyncTask<Void, Void, Boolean> {

        String errorMessage;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            util authenticator = new util();
            JSONObject jsonResponse = authenticator.serviceConnectGet("getLoanCompanies", "");

            try {
                // The response code may arrive as responseCode or ResponseCode, and the message as
                // message or Message; each reply is read under whichever key is present.
                int responseCode = jsonResponse.getInt(jsonResponse.has("responseCode") ? "responseCode" : "ResponseCode");

                switch (responseCode) {
                    case 0:
                        JSONArray loanArray = jsonResponse.getJSONArray("loans");

                        // A new Vector replaces the list built from the cache, so providers loaded
                        // earlier are not duplicated; the adapter is rebuilt on the UI thread to
                        // match.
                        clientItemList = new Vector<>();
                        for (int i = 0; i < loanArray.length(); i++) {
                            JSONObject client = loanArray.getJSONObject(i);
                            productItem product = new productItem();
                            product.setName(client.getString("companyName"));
                            product.setCode(client.getString("methodName"));
                            product.setProduct_id(client.getInt("id"));
                            if (client.has("lookup"))
                                product.setLookup(client.getBoolean("lookup"));

                            clientItemList.add(product);
                        }

                        // An empty array is not cached, so the next launch fetches again.
                        if (loanArray.length() > 0)
                            sp.edit().putString(getResources().getString(R.string.key_loanData), loanArray.toString()).commit();

                        // View work runs on the UI thread because doInBackground is off it. The
                        // state is set back to clientSelectionState there, so the first item click
                        // advances the flow.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                loadingDialog.hide();
                                processState = clientSelectionState;
                                clientAdapter = new productAdapter(LoanRequestActivity.this, clientItemList);
                                // Binds the Adapter to the ListView
                                clientListView.setAdapter(clientAdapter);
                                clientWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                            }
                        });

                        return true;

                    // Any non-zero code is a failure, and its message becomes the alert text; a
                    // reply with neither message key throws and is handled by the catch below.
                    default:
                        if (jsonResponse.has("message")) {
                            errorMessage = jsonResponse.getString("message");
                        } else {
                            errorMessage = jsonResponse.getString("Message");
                        }
                        return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // Failure keeps processState at loadClientState, so Try Again fetches again.
            if (!success) {

                notifyTxt.setText(errorMessage);
                alert.show();

                alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("Try Again");
            }
        }
    }

    /**
     * Validates the beneficiary for providers whose lookup flag is set. It sends the provider
     * code, account, amount and agent msisdn. On success it fills the name, charge and commission
     * rows, stores chargeLookup and lookupParam for requestLoan, and moves to confirmationState.
     */
    private class lookup extends AsyncTask<Void, Void, Boolean> {

        String customerAccount;
        String paras, errorMessage;

        /**
         * The account is copied when the task is created, so later changes to accountNumber do not
         * affect this request. The default errorMessage is replaced by the server message or by
         * the generic text in the catch.
         */
        lookup() {
            super();
            this.customerAccount = accountNumber;
            errorMessage = "failed to get customer record";
        }

        protected void onPreExecute() {

            try {
                // Form-style parameters. The amount is appended as Java prints the double, for
                // example 1.25 or 1500.0, without encoding.
                paras = "method=" + encodeParam(selectedClient.getCode()) +
                        "&customerRefNum=" + encodeParam(customerAccount) +
                        "&amount=" + amountEntered +
                        "&requestedBy=" + encodeParam(profileData.getString("msisdn"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected Boolean doInBackground(Void... urls) {
            util fetch = new util();
            // Runs the lookupBill call on the background thread; its JSON reply drives the rest of
            // this method.
            final JSONObject jsonResponse = fetch.serviceConnect("lookupBill", paras);

            try {
                int responseCode = jsonResponse.getInt(jsonResponse.has("responseCode") ? "responseCode" : "ResponseCode");

                switch (responseCode) {
                    case 0:
                        // A missing extResponseCode is stored as an empty string, so after a
                        // successful lookup requestLoan sends an empty lookupParam rather than the
                        // previous one.
                        lookupParam = jsonResponse.has("extResponseCode") ? jsonResponse.getString("extResponseCode") : "";
                        String msg = jsonResponse.has("message") ? jsonResponse.getString("message") : jsonResponse.getString("Message");
                        // Charge and commission default to 0 when missing, which keeps their rows
                        // hidden below.
                        double charge = jsonResponse.has("charge") ? jsonResponse.getDouble("charge") : 0.00d;
                        //the lookup may also return charge & commission fields
                        double commission=jsonResponse.has("commission") ? jsonResponse.getDouble("commission") : 0.00;

                        // msg, charge and commission are locals captured by the runnable, so all
                        // row changes happen on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The message from a successful lookup is shown as the beneficiary
                                // name; an empty message hides the name row.
                                if (msg.length() > 0) {
                                    textName.setText(msg);
                                    rowName.setVisibility(View.VISIBLE);
                                } else {
                                    rowName.setVisibility(View.GONE);
                                }
                                if (charge > 0) {
                                    textCharge.setText("\u20A6" + decimalFormat.format(charge));
                                    rowCharge.setVisibility(View.VISIBLE);
                                    chargeLookup = charge;
                                } else {
                                    rowCharge.setVisibility(View.GONE);
                                    chargeLookup = 0;
                                }
                                if(commission>0){
                                    textCommission.setText("\u20A6" + decimalFormat.format(commission));
                                    rowCommission.setVisibility(View.VISIBLE);
                                }else{
                                    rowCommission.setVisibility(View.GONE);
                                }
                                // Set on the UI thread so that it changes together with the
                                // confirmation view becoming visible.
                                processState = confirmationState;
                                confirmationLayout.setVisibility(View.VISIBLE);
                            }
                        });

                        return true;
                    default:
                        errorMessage = jsonResponse.has("message") ? jsonResponse.getString("message") : jsonResponse.getString("Message");
                        return false;
                }
            } catch (Exception e) {
                errorMessage = "Error occurred, Please report to your supervisor";
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The loader is hidden on both outcomes. On failure processState is unchanged, so
            // during the first pass Try Again reruns the lookup through alertCmd's
            // customerLookUpState branch.
            loadingDialog.hide();

            if (!success) {
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("Try Again");
            }
        }
    }

    /**
     * Submits the loan request with the agent's credentials, the beneficiary, amount, remarks,
     * provider code and lookupParam. On success it shows the completion dialog with the reference,
     * then saves a receipt JSON for PrinterService and starts that service. On failure the alert
     * offers Try Again.
     */
    private class requestLoan extends AsyncTask<Void, Void, Boolean> {

        String parameter, errorMessage, receiptNo;
        private String CustomerName, amount, notification;
        /**
         * Format used for the receipt date.
         */
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        @Override
        protected void onPreExecute() {
            try {
                String narration = textNarration.getText().toString();
                // A narration longer than three characters is sent as the remarks. Otherwise the
                // remarks default to a generated text with the amount, followed by &provider= and
                // the encoded provider name. For amount 1.25 and a two-character narration the
                // remarks part starts with eLoan+request+for+1.25.
                String message = narration.length() > 3 ? encodeParam(narration) : encodeParam("eLoan request for " + amountEntered) + "&provider=" + encodeParam(selectedClient.getName());

                // channel_id is fixed at 6 and wallet_id is written as a plain int; the PIN is
                // sent as password and the beneficiary account as msisdn.
                parameter = "agentMsisdn=" + encodeParam(profileData.getString("msisdn")) + "&wallet_id=" + profileData.getInt("walletID") + "&password=" + encodeParam(PinEntered) + "&channel_id=6" +
                        "&msisdn=" + encodeParam(accountNumber) + "&amount=" + amountEntered + "&remarks=" + message +
                        "&method=" + encodeParam(selectedClient.getCode()) + "&lookupParam=" + encodeParam(lookupParam);

            } catch (Exception ex) {

            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            util authenticator = new util();
            JSONObject jsonResponse;
            try {
                // The registerLoanCustomer call and all reading of its reply share one try block,
                // so any exception returns false and shows the alert.
                jsonResponse = authenticator.serviceConnect("registerLoanCustomer", parameter);

                int responseCode = jsonResponse.getInt(jsonResponse.has("responseCode") ? "responseCode" : "ResponseCode");
                if (responseCode == 0) {
                    // Set as soon as the request is known to have gone through, so that an error
                    // while reading the rest of the reply cannot make "Try Again" send it twice.
                    processState = processedState;
                    // The reference may come under tnxRefNo or tnxRef.
                    receiptNo = jsonResponse.getString(jsonResponse.has("tnxRefNo") ? "tnxRefNo" : "tnxRef");

                    //put info in printer obj and call the printerService ASYNC
                    if (printerObj == null)
                        printerObj = new JSONObject();

                    if (CustomerName != null && CustomerName.length() > 0)
                        printerObj.put("customerName", CustomerName);

                    // The receipt fields come from the activity's state: amount, provider name,
                    // beneficiary account, the current time and the reference.
                    printerObj.put("amount", amountEntered);
                    printerObj.put("name", "e-Loan");

                    printerObj.put("biller", selectedClient.getName());
                    printerObj.put("product", "e-Loan Request");
                    printerObj.put("customerNumber", accountNumber);
                    printerObj.put("date", sdfDate.format(new Date()));
                    printerObj.put("receiptNo", receiptNo);

                    // chargeLookup is above zero only when the last lookup returned a positive
                    // charge, so the charge is printed only in that case.
                    if (chargeLookup > 0)
                        printerObj.put("charge", chargeLookup);

                    processState = processedState;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Long references are shortened to their last 12 characters, so a
                            // 16-character reference keeps characters 5 through 16; shorter ones
                            // are shown whole.
                            completeMessage.setText("Payment completed successfully with REF:" + (receiptNo.length() > 12 ? receiptNo.substring(receiptNo.length() - 12) : receiptNo));
                            dialogCompleted.show();
                        }
                    });

                    return true;
                } else {
                    // A non-zero code takes the server message and falls through to return false.
                    errorMessage = jsonResponse.has("message") ? jsonResponse.getString("message") : jsonResponse.getString("Message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return false;
        }

        @Override

        protected void onPostExecute(final Boolean success) {
            // Runs on the UI thread after doInBackground; the loader is hidden on both outcomes.
            loadingDialog.hide();

            if (!success) {
                notifyTxt.setText(errorMessage);
                alert.show();

                // Both buttons are shown. Try Again resends the request while processState is
                // still processingState, and Cancel only closes the alert here.
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("Try Again");

            } else {
                // The receipt is written with commit, which writes synchronously, so it is stored
                // before PrinterService is started.
                sp.edit().putString(getResources().getString(R.string.key_currPrinterFeed), printerObj.toString()).commit();
                Intent printerService = new Intent(getBaseContext(), PrinterService.class);
                startService(printerService);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

}
