/*
 * Drives an agent's flow: pick a bank from a list cached in SharedPreferences (or fetched from the
 * server), then one of its products, then run either a money transaction or an account-opening
 * form defined by the server. A single int processState, compared against the final state
 * constants, records the current stage, and the popups, the reused dialogs and the shared
 * notification alert read it to decide what their buttons do. Network calls run in AsyncTask
 * subclasses that post through util, write results into activity fields such as accountName,
 * customerCode, chargeLookup, regFormFields and printerObj, and then update views on the UI
 * thread. A transaction goes account number, amount, lookup, confirmation, an optional OTP token,
 * PIN, then submit; account opening fetches form parts one at a time and draws them as views whose
 * ids encode form and field. On success a receipt object is stored in preferences and
 * PrinterService is started.
 */
package com.garvavio.fetswalletmobile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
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
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every view, popup and dialog is built once in onCreate; later steps only show, hide and refill
 * them, so the dialog and view fields are set for the rest of the activity's life.
 */
public class AgencyBankingActivity extends AppCompatActivity {
    /**
     * Preferences file holding the printer flag, the cached bank list under key_agencyBanking, the
     * logged-in user's JSON under key_userData and the receipt handed to PrinterService under
     * key_currPrinterFeed.
     */
    public SharedPreferences sp;
    /**
     * Shared util instance used by the BVN, registration, token and transaction tasks; the lookup,
     * form-fetch and bank-list tasks create their own util for each request.
     */
    public util services;
    /**
     * Set from the bank list and then the product list, and read by every request builder for
     * bankId, productId and app; initBanking sets both back to null when the flow restarts.
     */
    public BankingItem selectedBanking;
    public BankingProductItem selectedProduct;
    public Spinner stateSpinner, citySpinner, titleSpinner;
    public AlertDialog alert;
    /**
     * Read once in onCreate with a default of true when never stored; doTransact checks it before
     * starting PrinterService.
     */
    public boolean isPrinter;
    public ImageButton closeBillsLoader, refreshWindow, closeProductWindow, closeRegisterWindow;
    public PopupWindow bankingWindow;
    public PopupWindow productWindow;
    public PopupWindow accountWindow;
    /**
     * Parsed from key_userData; its msisdn and customerID fill the header arguments of every
     * processAppRequest call, so while it is null those tasks fail inside their own catch blocks
     * and report an error.
     */
    public JSONObject profileData;
    public String transactionType;
    public JSONObject printerObj;
    /**
     * lookupParam object from the last successful lookup, or an empty object when the response had
     * none; it is sent back unchanged as lookupParam in the transaction payload.
     */
    public JSONObject customerCode;
    public String customerPhone, fNameEnter, mNameEnter, lNameEnter, phoneEnter, bvnEnter, dobEnter;
    public String narrationEntered, walletName, accountType;
    /**
     * Account entered in the account dialog. It starts as an empty string rather than null so the
     * account OK handler's equals check and the lookup payload work before anything is typed;
     * initBanking and cancelling from lookupState reset it to empty.
     */
    String accountNumber;
    private String accountOpeningName;
    public ScrollView continueView;

    public String accountName;
    public EditText datePick;
    private ImageButton datePicker;
    SegmentedGroup gender_segment, account_segment, marital_segment;
    public EditText mNameEntered;
    public EditText fNameEntered;
    public EditText emailEntered;
    public EditText lNameEntered;
    public EditText occupationEntered;
    public EditText address;
    public EditText phoneNumberEntered;
    public EditText bvnEntered;
    /**
     * Form counter that formDisplay increments for each part it draws. It forms the leading digits
     * of every dynamic view id, so a new part's ids differ from those of earlier parts, whose
     * views stay hidden in the layout. For example, form 1 with field index 2 gives container id
     * 10002.
     */
    public int formdInputId = 0;
    /**
     * Counter for the submit button added under each drawn form part; the view id used is buttonId
     * + 3333, so the first button gets 3334 and the second 3335.
     */
    int buttonId = 0;
    /**
     * Charge from the last lookup that returned a positive charge; it is copied into the printed
     * receipt of a transaction or registration only when above zero.
     */
    public double chargeLookup;
    public LinearLayout layOutBanking, linearBvn;
    String lookupParam;
    /**
     * Payload of the last form-definition response: a fields array plus optional hasNext and
     * nextPart. It is replaced by an empty object when a fetch fails, so the display task finds no
     * fields.
     */
    public JSONObject regFormFields;
    /**
     * Ids of the views drawn for the current form part, including its submit button;
     * formDisplayGone hides every id in it before the next part is drawn.
     */
    List<Integer> currentLayoutView;
    /**
     * Stage values for processState: bank list 1, product list 2, account-opening form 3, account
     * and amount entry 4, looked up and awaiting confirmation 5, transaction sent 6, transaction
     * done 7, OTP sent 8, and failed form fetch 10.
     */
    final int bankingSelectionState = 1;
    /**
     * Set true once a form part and its button have been drawn, and set false when a product is
     * chosen; clickButtonReg does nothing while it is false.
     */
    boolean agentcyBankingRegAutoFormsButton = false;
    final int productSelectionState = 2;
    /**
     * Handshake between fetchAgencyBankingRegForms and doFormUIDisplay: callers clear it before
     * starting a fetch, the fetch sets it in onPostExecute whether it succeeded or failed, and the
     * display task's background loop polls it.
     */
    public boolean formDefine = false;
    /**
     * Request and service name of the form part asked for last, kept so alertCmd can resend
     * exactly that request after a failure.
     */
    public JSONObject bankRegParams;
    public String bankRegServiceName;
    /**
     * Last selected option key for each dynamic spinner, keyed by the spinner's view id, which is
     * the field's container id such as 10003; clickButtonReg maps the stored key back to the
     * option's value.
     */
    HashMap<Integer, String> agencyBankingSpinner = new HashMap<Integer, String>();
    /**
     * Edit texts and image views of the current form part only; formDisplay replaces both lists,
     * and ClickListener and clickButtonReg find views in them by id.
     */
    List<EditText> formEditText;
    List<ImageView> formImageView;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the form's
     * file buttons start the camera with CAMERA_REQUEST.
     */
    final int PICK_IMAGE = 1001, CAMERA_REQUEST = 2001;
    /**
     * Used for both the storage and the camera permission request, so onRequestPermissionsResult
     * handles both answers in one case.
     */
    final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Images captured for the current form part, each stored as an object with one entry mapping
     * the image view id, as a string, to base64 JPEG text; formDisplay starts it empty for each
     * part.
     */
    public JSONArray imageValues;

    private TextView acctType, bvnText;
    public LinearLayout regDateLinear;
    public TextInputLayout editorFname;
    public TextInputLayout editorMname;
    public TextInputLayout editorLname;
    public TextInputLayout editorPhone;
    private TableRow rowFName, rowLName, rowMName, rowPhone, rowDOB;
    private TextView editorFnameText, editorLnameText, editorMnameText, editorPhoneText, editorDOBText;
    /**
     * Only ever 1 in this class, so choosing the account-opening product always starts with the
     * part 1 getFieldDefinition request.
     */
    public int registrationBankingStage = 1;
    final int registrationState = 3;
    final int lookupState = 4;
    final int tokenRequestState = 8;
    final int confirmationState = 5;
    final int processingState = 6;
    final int processedState = 7;
    final int bankAccountState = 10;

    private final int PICK_CONTACT = 5;
    boolean permission = false;
    boolean isUserCancel = false, isCancelProcess = false;
    /**
     * Current stage, one of the state constants above. It starts at 0, which no check here
     * matches, until loadBanking or the delayed runnable in onCreate sets bankingSelectionState.
     */
    int processState, gender_id;
    public String cityName, stateName, titleName, genderName, maritalName;
    /**
     * PIN typed in the PIN dialog; doTransact passes it as the extra argument of
     * serviceConnectJsonHeader, and alertCmd resubmits with the same value.
     */
    String PinEntered;
    /**
     * Updated by the amount field's text watcher on every edit, so it already holds the parsed
     * amount when OK is pressed; initBanking's reset to 0.00 brings it back to zero.
     */
    double amountEntered;
    /**
     * Created once in onCreate and shown again as needed; the view fields below are looked up once
     * from these dialogs.
     */
    Dialog loadingDialog, dialogCompleted, account_dialog, amount_dialog, pin_dialog, token_dialog;
    private ListView BankListView;
    private TextView notifyTxt, tokenAccountName, tokenAmount, pinWalletName, pinAmount, dialogAmountTitle, dialogAccountTitle;
    public EditText dialogAccountEdit, dialogAmountEdit, dialogPinEdit, dialogTokenEdit;
    private Button dialogAccountOk_btn, dialogAmountOk_btn, dialogPinOk_btn, dialogTokenOk_btn, confirmPayment, cancelPayment, register_Ok_btn, bvn_Ok_btn;
    private ImageButton pinCloseLoader, tokenCloseLoader, dialogAccountClose, dialogAmountClose, completeCloseBtn;
    View popupBankingView, newAccountView, popupProductView;
    private ImageView notifyImg, updateProduct, updateAccount, updateAmount, updateMerchant, completeImageView;
    private ListView ProductListView;
    private List<BankingItem> bankingList;
    BankingAdapter bankAdaapter;
    private List<BankingProductItem> productList;
    BankingProductAdapter productsAdapter;
    private TextView LoaderTitle, completeMessage, textTransferHead, textProduct, textAccount, textName, textCharge, textCommission, textAmount;
    private EditText textNarration, textPhoneNumber;
    private TableRow rowBanking, rowProduct, rowPhoneNumber, rowAccount, rowAmount, rowCharge, rowCommission, rowName, rowNarration;
    private ImageButton closeLoader;
    private RelativeLayout confirmationLayout;
    private TextView productWindowTitle, registerWindowTitle;
    SearchView productSearch, productsSearch;
    String agencyBankingParams;
    Filter filter, productFilter;

    String[] stateList;
    String[] titleList;
    String[] cityList;
    /**
     * Main-thread handler, used to defer the first display of the bank list until after onCreate.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Formats amounts for display with grouping and two decimals, e.g. 1234.5 becomes 1,234.50;
     * because the integer part is all optional digits, 0.5 becomes .50.
     */
    DecimalFormat decimalFormat = new DecimalFormat("###,###,###.00");
    /**
     * Shared by every dynamic date and file button; both listeners are created in onCreate before
     * any form part can be drawn.
     */
    public View.OnClickListener ClickListener;
    public View.OnClickListener clickButtonReg;

    public AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Records the chosen item's text under the spinner's id for clickButtonReg, then
            // restyles the selected view. The cast means the root of R.layout.spinner_layout must
            // be a TextView.
            String selected = (String) parent.getItemAtPosition(position);
            agencyBankingSpinner.put(parent.getId(), selected);
            ((TextView) parent.getSelectedView()).setBackgroundColor(Color.parseColor("#00FFFFFF"));
            ((TextView) parent.getSelectedView()).setGravity(Gravity.RIGHT);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Returns whether READ_EXTERNAL_STORAGE is granted; onCreate requests storage access when it
     * is not.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            System.out.println("Permission not granted");
            return false;
        }
    }

    /**
     * Camera counterpart of checkPermission; the form's file buttons use the camera.
     */
    private boolean checkPermission2() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE; the answer arrives in onRequestPermissionsResult under
     * PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        permission = true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Asks for CAMERA under the same request code as the storage request.
     */
    private void requestPermission2() {
        permission = true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Reads only the first result and shows a toast either way. On a denial on API 23 and above,
     * while camera access is still missing, an OK/Cancel dialog offers to ask again through
     * requestPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Permission Granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    // Runtime permission prompts exist only from API 23 (M); on older systems
                    // permissions are granted at install time, so this path is skipped there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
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
     * Builds a new dialog on each call; Cancel has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(AgencyBankingActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Builds every dialog, popup and listener, loads the cached bank list or starts a fetch, and
     * defers showing the bank list by 25 ms.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_banking);

        final android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Starts empty so the account dialog's comparison and the lookup payload never see null.
        accountNumber = "";
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        services = new util();
        sp = getSharedPreferences("garvavio_otc_settings", MODE_PRIVATE);

        // Storage access is requested first, then camera; each request is made only while its
        // permission is missing.
        if (!checkPermission()) {
            requestPermission();
        }

        if (!checkPermission2()) {
            requestPermission2();
        }

        // agencyBankingParams is null until a bank list has been fetched and cached; onCreate
        // checks it below to choose between the cache and a fetch.
        isPrinter = sp.getBoolean(getResources().getString(R.string.key_isPrinter), true);
        agencyBankingParams = sp.getString(getResources().getString(R.string.key_agencyBanking), null);
        String userData = sp.getString(getResources().getString(R.string.key_userData), "0");

        // "0" is the default that marks a missing profile; then, as after a parse error,
        // profileData and walletName stay null.
        if (!userData.equals("0")) {
            try {
                profileData = new JSONObject(userData);
                walletName = profileData.getString("name");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        // All six dialogs are created once and reused; their child views are looked up right after
        // each setContentView.
        loadingDialog = new Dialog(AgencyBankingActivity.this);
        dialogCompleted = new Dialog(AgencyBankingActivity.this);
        account_dialog = new Dialog(AgencyBankingActivity.this);
        amount_dialog = new Dialog(AgencyBankingActivity.this);
        pin_dialog = new Dialog(AgencyBankingActivity.this);
        token_dialog = new Dialog(AgencyBankingActivity.this);

        //loading Dialog
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.progressive_loader);
        // The loader cannot be closed by touching outside or by back; each task hides it in
        // onPostExecute.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        closeLoader = (ImageButton) loadingDialog.findViewById(R.id.closeLoader);
        closeLoader.setBackgroundDrawable(null);
        closeLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Each task sets this title before showing the loader so the wait message matches the
        // request in flight.
        LoaderTitle = (TextView) loadingDialog.findViewById(R.id.waitTitle);

        //Notification Dialog set up
        LayoutInflater factory = getLayoutInflater();
        // One notification view and one AlertDialog serve every error and prompt; callers set
        // notifyTxt and then show it.
        final View notificationLayout = factory.inflate(R.layout.notification_dialog, null);
        notifyTxt = (TextView) notificationLayout.findViewById(R.id.txtNotify);
        notifyImg = (ImageView) notificationLayout.findViewById(R.id.imgNotify);
        notifyImg.setImageResource(R.drawable.ic_warning);

        // Because the same AlertDialog is reused, button visibility and the Try Again label set by
        // one caller stay until another caller changes them.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(notificationLayout)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel goes to alertCmd_cancel and OK to alertCmd; both branch on
                    // processState at the moment of the click.
                    public void onClick(DialogInterface dialog, int id) {
                        alertCmd_cancel();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alertCmd();
                    }
                });

        alert = builder.create();

        //Completed Dialog
        dialogCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Shown after a successful transaction or account opening; it cannot be cancelled, only
        // closed with its close button.
        dialogCompleted.setCancelable(false);
        dialogCompleted.setContentView(R.layout.pay_complete_dialog);
        dialogCompleted.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        completeCloseBtn = (ImageButton) dialogCompleted.findViewById(R.id.pay_complete_Loader);
        completeMessage = (TextView) dialogCompleted.findViewById(R.id.payCompleteTitle);
        completeImageView = (ImageView) dialogCompleted.findViewById(R.id.payCompleteView);

        completeCloseBtn.setBackgroundDrawable(null);
        // Closing the success dialog ends the activity.
        completeCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCompleted.dismiss();
                finish();
            }
        });

        //Payment Dialogs
        amount_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        amount_dialog.setCancelable(false);
        amount_dialog.setContentView(R.layout.dialog_amount);
        amount_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Opens the soft keyboard when the amount dialog appears.
        amount_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialogAmountTitle = (TextView) amount_dialog.findViewById(R.id.AmtTitle);
        dialogAmountEdit = (EditText) amount_dialog.findViewById(R.id.amount);
        dialogAmountOk_btn = (Button) amount_dialog.findViewById(R.id.ok_btn);

        // Puts the cursor at the end, where the watcher keeps it after each reformat.
        dialogAmountEdit.setSelection(dialogAmountEdit.length());
        dialogAmountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Guards against re-entry: setText below fires afterTextChanged again, and the flag
            // makes that nested call return at once.
            private boolean isChanged = false;

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) //text already changed
                {
                    return;
                }

                // Treats every digit typed as cents: drop the dot, trim leading zeros while
                // keeping at least three characters, pad to three, then put the dot before the
                // last two. Typing 5 after 0.00 gives 0.005, then 0005, then 005, then 0.05;
                // typing 0 next gives 0.050, 0050, 050, then 0.50.
                String str = s.toString();
                isChanged = true;
                final int length = str.length();
                // Only the last dot in the text is removed.
                for (int i = length - 1; i >= 0; i--) {
                    if ('.' == str.charAt(i)) {
                        str = str.substring(0, i) + str.substring(i + 1);
                        break;
                    }
                }
                // strip leading zeros while keeping at least three digits
                int remove = -1;
                final int length2 = str.length();
                // The scan stops at the first non-zero character or at the position that leaves
                // exactly three characters; remove stays -1 only when the text is shorter than
                // three, which the padding loop below handles.
                for (int j = 0; j < (length2 - 2); j++) {
                    if (str.charAt(j) != '0' || j == length2 - 3) {
                        remove = j;
                        break;
                    }
                }

                if (remove != -1) {
                    str = str.substring(remove);
                }

                // Padding to three always leaves one integer digit and two decimals; backspacing
                // 0.15 to 0.1 gives 01, padded to 001, shown as 0.01.
                while (str.length() < 3) {
                    str = "0" + str;
                }

                str = str.substring(0, str.length() - 2) + "." + str.substring(str.length() - 2);
                dialogAmountEdit.setText(str);
                dialogAmountEdit.setSelection(dialogAmountEdit.length());
                isChanged = false;

                try {
                    DecimalFormat decimalFormat = new DecimalFormat("###,###,###.00");
                    // Zero or unparsable text disables OK; the OK handler also checks
                    // amountEntered before going on.
                    amountEntered = Double.parseDouble(dialogAmountEdit.getText().toString());

                    if(amountEntered > 0) {
                        dialogAmountOk_btn.setEnabled(true);
                    }
                    else {
                        dialogAmountOk_btn.setEnabled(false);
                    }
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                    dialogAmountOk_btn.setEnabled(false);
                }
            }
        });

        dialogAmountClose = (ImageButton) amount_dialog.findViewById(R.id.AmtDialogClose);
        dialogAmountClose.setBackgroundDrawable(null);
        dialogAmountClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From lookupState, cancelPayProcess forgets the account and reopens the product
                // list.
                isUserCancel = true;
                amount_dialog.hide();
                cancelPayProcess();
            }
        });

        dialogAmountOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the formatted amount in the summary. In lookupState it then runs the
                // lookup; in later stages, such as editing the amount from the summary, the new
                // amount is only shown and later sent, and the earlier lookup result stays.
                if(amountEntered > 0) {
                    amount_dialog.cancel();
                    rowAmount.setVisibility(View.VISIBLE);
                    textAmount.setText("₦" + decimalFormat.format(amountEntered));

                    if(processState == lookupState) {
                        try {
                            JSONObject tempParams = new JSONObject();
                            JSONObject payload = new JSONObject();
                            payload.put("accountNumber", accountNumber);
                            payload.put("amount", amountEntered);

                            // Lookup request shape: bankId is the bank's code, productId the
                            // product id, operation LOOKUP, and the payload carries account and
                            // amount. The account handler and alertCmd build the same shape.
                            tempParams.put("bankId", selectedBanking.getCode());
                            tempParams.put("productId", selectedProduct.getId());
                            tempParams.put("operation", "LOOKUP");
                            tempParams.put("payload", payload);

                            LoaderTitle.setText("validating Bank Account...");
                            loadingDialog.show();

                            // lookup hides the loader in onPostExecute; on success it moves
                            // processState to confirmationState.
                            lookup lookup = new lookup(tempParams);
                            lookup.execute();
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });

        //Account dialog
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
            public void onClick(View v) {
                // Cancelling the account entry steps back one stage through cancelPayProcess.
                account_dialog.hide();
                cancelPayProcess();
            }
        });

        dialogAccountOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry, or one equal to the stored account, does nothing: the dialog
                // stays open and no lookup runs.
                if (dialogAccountEdit.getText().length() > 0 && !accountNumber.equals(dialogAccountEdit.getText().toString().trim())) {
                    account_dialog.cancel();
                    rowAccount.setVisibility(View.VISIBLE);
                    textAccount.setText(dialogAccountEdit.getText().toString().trim());
                    accountNumber = dialogAccountEdit.getText().toString().trim();

                    // In lookupState the amount is still needed, so the amount dialog follows; in
                    // any other stage, such as changing the account from the summary, the lookup
                    // runs at once with the amount already entered.
                    if(processState == lookupState) {
                        amount_dialog.show();
                    }
                    else {
                        //perform lookup
                        try {
                            JSONObject tempParams = new JSONObject();
                            JSONObject payload = new JSONObject();
                            payload.put("accountNumber", accountNumber);
                            payload.put("amount", amountEntered);

                            tempParams.put("bankId", selectedBanking.getCode());
                            tempParams.put("productId", selectedProduct.getId());
                            tempParams.put("operation", "LOOKUP");
                            tempParams.put("payload", payload);

                            LoaderTitle.setText("validating Bank Account...");
                            loadingDialog.show();

                            lookup lookup = new lookup(tempParams);
                            lookup.execute();
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });

        //pin Dialog
        pin_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pin_dialog.setCancelable(false);
        pin_dialog.setContentView(R.layout.dialog_pay_pin);
        pin_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
                pin_dialog.hide();
                cancelPayProcess();
            }
        });

        dialogPinOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinEntered = dialogPinEdit.getText().toString();

                // An empty PIN shows the shared alert with only OK visible; OK then runs alertCmd
                // for whatever stage is current.
                if (PinEntered.length() == 0) {
                    notifyTxt.setText("Please add pin to continue");
                    alert.show();
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                }
                else {
                    pin_dialog.hide();

                    // processingState is set before sending so that, if the request fails, OK on
                    // the alert resubmits through alertCmd and Cancel restarts through
                    // alertCmd_cancel.
                    processState = processingState;
                    LoaderTitle.setText("initiating transfer...");
                    loadingDialog.show();

                    try {
                        JSONObject tempParams = new JSONObject();
                        JSONObject payload = new JSONObject();
                        payload.put("accountNumber", accountNumber);
                        payload.put("amount", amountEntered);
                        // customerCode is the lookupParam object and accountName the name returned
                        // by the lookup, so the lookup must have succeeded before this request is
                        // built.
                        payload.put("lookupParam", customerCode);
                        narrationEntered = textNarration.getText().toString().trim();
                        // An empty narration is replaced by default text that names the account.
                        payload.put("narration", (narrationEntered.length() > 0) ? narrationEntered : " transaction on " + accountNumber);
                        payload.put("account_name", accountName);
                        // For OTP products the token typed in the token dialog is added as otp; it
                        // is read from the field here, not stored earlier.
                        if (selectedProduct.isOpt()) {
                            payload.put("otp", dialogTokenEdit.getText().toString().trim());
                        }

                        tempParams.put("bankId", selectedBanking.getCode());
                        tempParams.put("productId", selectedProduct.getId());
                        tempParams.put("payload", payload);

                        // doTransact hides the loader when done and shows either the success
                        // dialog or the alert with Try Again.
                        doTransact doTransaction = new doTransact(tempParams);
                        doTransaction.execute();
                    }
                    catch (Exception ex) { }
                }
            }
        });

        //token Dialog
        token_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        token_dialog.setCancelable(false);
        token_dialog.setContentView(R.layout.dialog_token);
        token_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        token_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        tokenAccountName = (TextView) token_dialog.findViewById(R.id.confirmInfo);
        tokenAmount = (TextView) token_dialog.findViewById(R.id.confirmAmount);
        dialogTokenEdit = (EditText) token_dialog.findViewById(R.id.pin);
        dialogTokenOk_btn = (Button) token_dialog.findViewById(R.id.ok_btn);

        tokenCloseLoader = (ImageButton) token_dialog.findViewById(R.id.pinCloseLoader);
        tokenCloseLoader.setBackgroundDrawable(null);
        tokenCloseLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserCancel = true;
                token_dialog.hide();
                cancelPayProcess();
            }
        });

        dialogTokenOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a non-blank token, then moves on to the PIN prompt, which greets
                // walletName and shows the amount.
                if(dialogTokenEdit.getText().toString().trim().length() > 0) {
                    token_dialog.hide();
                    pinWalletName.setText("Hello " + walletName + ", Enter Pin");
                    pinAmount.setText("₦" + decimalFormat.format(amountEntered));

                    dialogPinEdit.setText("");
                    pin_dialog.show();
                }
            }
        });

        // Summary rows and texts on the main screen; each row is shown as its value becomes known.
        rowBanking = (TableRow) findViewById(R.id.rowBanking);
        rowProduct = (TableRow) findViewById(R.id.rowProduct);
        rowAccount = (TableRow) findViewById(R.id.rowAccount);
        rowAmount = (TableRow) findViewById(R.id.rowAmount);
        rowCharge = (TableRow) findViewById(R.id.rowCharge);
        rowCommission = (TableRow) findViewById(R.id.rowCommission);
        rowName = (TableRow) findViewById(R.id.rowName);
        rowNarration = (TableRow) findViewById(R.id.rowNarration);
        rowPhoneNumber = (TableRow) findViewById(R.id.rowPhoneNumber);

        confirmationLayout = (RelativeLayout) findViewById(R.id.completedProcess);

        textTransferHead = (TextView) findViewById(R.id.headerText);
        textProduct = (TextView) findViewById(R.id.productText);
        textAccount = (TextView) findViewById(R.id.accountText);
        textName = (TextView) findViewById(R.id.nameText);
        textAmount = (TextView) findViewById(R.id.amountText);
        textCharge = (TextView) findViewById(R.id.chargeText);
        textCommission = (TextView) findViewById(R.id.commText);
        textNarration = (EditText) findViewById(R.id.editNarration);
        textPhoneNumber = (EditText) findViewById(R.id.editPhoneNumber);

        updateProduct = (ImageView) findViewById(R.id.productUpdate);
        updateAccount = (ImageView) findViewById(R.id.accountUpdate);
        updateAmount = (ImageView) findViewById(R.id.amountUpdate);

        confirmPayment = (Button) findViewById(R.id.confirm_btn);
        cancelPayment = (Button) findViewById(R.id.cancel_btn);

        updateProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Reopens the account dialog; since processState is past lookupState by then, a changed
        // number triggers a new lookup straight away.
        updateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account_dialog.show();
            }
        });

        // Reopening the amount dialog after the lookup only changes the amount shown and sent; no
        // new lookup runs.
        updateAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount_dialog.show();
            }
        });

        confirmPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OTP products first ask the server to send a token (operation SEND_OTP); on
                // success tokenTask opens the token dialog, which leads to the PIN dialog. Other
                // products go straight to the PIN dialog.
                if(selectedProduct.isOpt()) {
                    try {
                        JSONObject tempParams = new JSONObject();
                        JSONObject payload = new JSONObject();
                        payload.put("accountNumber", accountNumber);
                        tempParams.put("bankId", selectedBanking.getCode());
                        tempParams.put("productId", selectedProduct.getId());
                        tempParams.put("operation", "SEND_OTP");
                        tempParams.put("payload", payload);

                        LoaderTitle.setText("Sending token...");
                        loadingDialog.show();

                        tokenTask request = new tokenTask(tempParams);
                        request.execute();
                    }
                    catch(Exception ex) {

                    }
                }
                else {
                    pinWalletName.setText("Hello " + walletName + ", Enter Pin");
                    pinAmount.setText("₦" + decimalFormat.format(amountEntered));

                    dialogPinEdit.setText("");
                    pin_dialog.show();
                }

            }
        });

        cancelPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Abandons the current transaction and returns to the bank list with everything
                // cleared.
                initBanking();
            }
        });

        // The summary starts hidden; the flow reveals rows one by one.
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

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupBankingView = layoutInflater.inflate(R.layout.transfer_window, null);
        popupProductView = layoutInflater.inflate(R.layout.product_window, null);

        // Full-screen and focusable, so it takes key input and the back key dismisses it.
        bankingWindow = new PopupWindow(popupBankingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bankingWindow.setFocusable(true);
        bankingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // Dismissed while still on bank selection, by back or the close button, the
                // activity ends; choosing a bank first advances the state, so that dismissal does
                // not.
                if (processState == bankingSelectionState) {
                    finish();
                }
            }
        });

        bankingList = new Vector<BankingItem>();
        BankListView = (ListView) popupBankingView.findViewById(R.id.transferView);

        // The bank list is cached in preferences; it is fetched only when nothing is cached, and
        // fetchAgencyBanking calls loadBanking after storing the response.
        if (agencyBankingParams == null || agencyBankingParams.length() <= 0) {
            fetchAgencyBanking fch = new fetchAgencyBanking();
            fch.execute();
        }
        else {
            loadBanking();
        }

        BankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes bankingList, the same list that loadBanking passed to the
                // adapter.
                BankingItem bnk = bankingList.get(position);
                selectedBanking = bnk;
                rowBanking.setVisibility(View.VISIBLE);
                textTransferHead.setText(selectedBanking.getName());

                // The state advances before dismiss so the dismiss listener does not finish the
                // activity.
                if(processState == bankingSelectionState) {
                    processState = productSelectionState;
                }
                bankingWindow.dismiss();

                productWindowTitle.setText(selectedBanking.getName());
                // Must run before the product window opens so the list and productFilter exist
                // before the search box is used.
                loadBankingProduct();

                productWindow.showAtLocation(popupProductView, Gravity.CENTER, 0, 0);

            }
        });

        productWindow = new PopupWindow(popupProductView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        productWindow.setFocusable(true);

        productList = new Vector<BankingProductItem>();
        ProductListView = (ListView) popupProductView.findViewById(R.id.productView);
        productWindowTitle = (TextView) popupProductView.findViewById(R.id.productWindowTitle);
        productSearch = (SearchView) popupProductView.findViewById(R.id.productsSearchView);
        ProductListView.setTextFilterEnabled(false);
        // Product popup; its search box filters the list through productFilter.
        ProductListView.requestFocusFromTouch();
        productSearch.setIconifiedByDefault(false);

        closeProductWindow = (ImageButton) popupProductView.findViewById(R.id.productWindowClose);
        closeProductWindow.setBackgroundDrawable(null);
        closeProductWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From productSelectionState, cancelPayProcess calls initBanking, which reopens
                // the bank list.
                isUserCancel = true;
                productWindow.dismiss();
                cancelPayProcess();
            }
        });

        productSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters through the adapter's own Filter, which loadBankingProduct stores in
                // productFilter before the window is first shown.
                productFilter.filter(newText);
                return false;
            }
        });

        ProductListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final BankingProductItem productSelected = productList.get(position);
                System.out.println(productSelected.getName());
                productWindow.dismiss();
                agentcyBankingRegAutoFormsButton = false;
                selectedProduct = productSelected;
                //check if account opening is selected
                if (selectedProduct.getProductName().equals("CREATE_ACCOUNT")) {
                    //account opening workflow
                    processState = registrationState;
                    // Account opening: the part 1 request is stored in bankRegParams so a failed
                    // fetch can be retried through alertCmd with the same values.
                    registerWindowTitle.setText(selectedBanking.getName() + " (Open Account)");
                    initRegistration();
                    if (registrationBankingStage == 1) {
                        try {
                            bankRegParams = new JSONObject();
                            bankRegParams.put("bankId", selectedBanking.getCode());
                            bankRegParams.put("productId", selectedProduct.getId());
                            bankRegParams.put("app", selectedBanking.getApp());
                            bankRegParams.put("part", 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bankRegServiceName = "getFieldDefinition";
                    }

                    // formDefine is cleared before either task starts; the fetch sets it in
                    // onPostExecute, and the display task waits for that.
                    formDefine = false;
                    fetchAgencyBankingRegForms fetchagencyregform = new fetchAgencyBankingRegForms(bankRegParams, bankRegServiceName);
                    fetchagencyregform.execute();

                    // The window opens at once while the display task waits for the fetch to
                    // finish.
                    accountWindow.showAtLocation(newAccountView, Gravity.CENTER, 0, 0);
                    doFormUIDisplay formDisplay = new doFormUIDisplay();
                    // Runs on the thread pool because its background loop spins until formDefine
                    // is set; on the default serial executor it would hold up every task started
                    // later with execute() while it waits.
                    formDisplay.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (!selectedProduct.getProductName().equals("CREATE_ACCOUNT")) {
                    // Transaction products start at lookupState: the account dialog opens, and its
                    // OK leads to the amount dialog and then the lookup.
                    processState = lookupState;
                    dialogAccountTitle.setText("Account Number");

                    rowProduct.setVisibility(View.VISIBLE);
                    selectedProduct = productSelected;
                    textProduct.setText(productSelected.getName());

                    account_dialog.show();

                    // Narration and phone rows appear for transactions; the narration is read when
                    // the transaction payload is built.
                    rowNarration.setVisibility(View.VISIBLE);
                    rowPhoneNumber.setVisibility(View.VISIBLE);
                }
            }
        });

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        newAccountView = inflater.inflate(R.layout.agency_banking_account, null);
        // Full-screen focusable popup for account opening; dynamic form parts are appended to
        // layOutBanking inside it.
        accountWindow = new PopupWindow(newAccountView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        accountWindow.setFocusable(true);

        stateSpinner = (Spinner) newAccountView.findViewById(R.id.state_spinner);
        layOutBanking = (LinearLayout) newAccountView.findViewById(R.id.layoutBanking);
        citySpinner = (Spinner) newAccountView.findViewById(R.id.city_spinner);
        titleSpinner = (Spinner) newAccountView.findViewById(R.id.title_spinner);
        registerWindowTitle = (TextView) newAccountView.findViewById(R.id.newAccountTitle);

        datePick = (EditText) newAccountView.findViewById(R.id.regDate);
        mNameEntered = (EditText) newAccountView.findViewById(R.id.mName);
        fNameEntered = (EditText) newAccountView.findViewById(R.id.fName);
        lNameEntered = (EditText) newAccountView.findViewById(R.id.lName);
        occupationEntered = (EditText) newAccountView.findViewById(R.id.occupation);
        address = (EditText) newAccountView.findViewById(R.id.address);
        bvnEntered = (EditText) newAccountView.findViewById(R.id.bvn);
        emailEntered = (EditText) newAccountView.findViewById(R.id.email);
        phoneNumberEntered = (EditText) newAccountView.findViewById(R.id.msisdn);

        closeRegisterWindow = (ImageButton) newAccountView.findViewById(R.id.registerWindowClose);
        closeRegisterWindow.setBackgroundDrawable(null);
        closeRegisterWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From registrationState, cancelPayProcess reopens the product list.
                accountWindow.dismiss();
                cancelPayProcess();
            }
        });
        // Writes the picked date as yyyy-MM-dd into the regDate field, sharing myCalendar with
        // textDate.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                datePick.setText(sdf.format(myCalendar.getTime()));
            }
        };
        linearBvn = (LinearLayout) newAccountView.findViewById(R.id.linearBvn);
        continueView = (ScrollView) newAccountView.findViewById(R.id.srollReg);
        acctType = (TextView) newAccountView.findViewById(R.id.accountType);
        bvnText = (TextView) newAccountView.findViewById(R.id.bvnText);
        regDateLinear = (LinearLayout) newAccountView.findViewById(R.id.regDateLinear);
        editorFname = (TextInputLayout) newAccountView.findViewById(R.id.fNameTextView);
        editorMname = (TextInputLayout) newAccountView.findViewById(R.id.mNameTextView);
        editorLname = (TextInputLayout) newAccountView.findViewById(R.id.lNameTextView);
        editorPhone = (TextInputLayout) newAccountView.findViewById(R.id.phoneTextView);
        rowFName = (TableRow) newAccountView.findViewById(R.id.rowFName);
        rowMName = (TableRow) newAccountView.findViewById(R.id.rowMName);
        rowLName = (TableRow) newAccountView.findViewById(R.id.rowLName);
        rowPhone = (TableRow) newAccountView.findViewById(R.id.rowMsisdn);
        rowDOB = (TableRow) newAccountView.findViewById(R.id.rowdob);
        editorDOBText = (TextView) newAccountView.findViewById(R.id.dobText);
        editorPhoneText = (TextView) newAccountView.findViewById(R.id.msisdnText);
        editorFnameText = (TextView) newAccountView.findViewById(R.id.fNameText);
        editorMnameText = (TextView) newAccountView.findViewById(R.id.mNameText);
        editorLnameText = (TextView) newAccountView.findViewById(R.id.lNameText);
        datePicker = (ImageButton) newAccountView.findViewById(R.id.datePick);
        gender_segment = (SegmentedGroup) newAccountView.findViewById(R.id.segmentedGender);
        marital_segment = (SegmentedGroup) newAccountView.findViewById(R.id.segmentedMaritalStatus);
        account_segment = (SegmentedGroup) newAccountView.findViewById(R.id.segmentedAccountType);

        register_Ok_btn = (Button) newAccountView.findViewById(R.id.ok_button);
        bvn_Ok_btn = (Button) newAccountView.findViewById(R.id.ok_continue);

        // maps a clicked date or file button back to the form field it belongs to
        ClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button ids are not stored; each click rebuilds every date and file field's ids
                // from formdInputId and the field index, the same way formDisplay made them, and
                // compares them with the clicked id.
                int idClicked = Integer.valueOf(v.getId());
                try {
                    JSONArray fields = regFormFields.getJSONArray("fields");
                    int inputId = 0;
                    int dateButtonId = 0;
                    int dateEditId = 0;
                    int fileImageId = 0;
                    int fileButtonId = 0;

                    // With formdInputId 2 and a date field at index 1, the container is 20001, its
                    // edit text 2000101 and its button 20001001; a file field at index 3 has image
                    // 200030001 and button 20003001.
                    for (int i = 0; i < fields.length(); i++) {
                        JSONObject obj = fields.getJSONObject(i);
                        if (obj.has("type") && obj.getString("type").equalsIgnoreCase("date") && !obj.getBoolean("sealed")) {
                            inputId = Integer.parseInt(formdInputId + "000" + i);
                            dateEditId = Integer.parseInt(inputId + "01");
                            dateButtonId = Integer.parseInt(inputId + "001");
                            // Zeroing the other kind's id leaves only one kind non-zero after the
                            // loop; the break keeps the clicked field's ids.
                            fileImageId = 0;
                            if (idClicked == dateButtonId) {
                                break;
                            }
                        } else if (obj.has("type") && obj.getString("type").equalsIgnoreCase("file") && !obj.getBoolean("sealed")) {
                            inputId = Integer.parseInt(formdInputId + "000" + i);
                            fileImageId = Integer.parseInt(inputId + "0001");
                            fileButtonId = Integer.parseInt(inputId + "001");
                            dateEditId = 0;
                            if (idClicked == fileButtonId) {
                                break;
                            }
                        } else {
                            dateEditId = 0;
                            fileImageId = 0;
                        }
                    }
                    // Both branches compare the button id again, since a loop that ends without a
                    // break leaves the last field's ids behind.
                    if (dateEditId != 0) {
                        if (dateButtonId == idClicked) {
                            System.out.println("I was here guys");
                            for (EditText view : formEditText) {
                                if (view.getId() == dateEditId) {
                                    // dateDynamicText tells textDate where to write; the picker
                                    // opens at the date held in myCalendar, which is the current
                                    // date until one is picked.
                                    dateDynamicText = view;
                                    DatePickerDialog datePickerDialog = new DatePickerDialog(AgencyBankingActivity.this, textDate,
                                            myCalendar.get(Calendar.YEAR),
                                            myCalendar.get(Calendar.MONTH),
                                            myCalendar.get(Calendar.DAY_OF_MONTH));

                                    datePickerDialog.show();
                                }
                            }
                        }
                    } else if (fileImageId != 0) {
                        if (fileButtonId == idClicked) {
                            for (ImageView view : formImageView) {
                                if (view.getId() == fileImageId) {
                                    // dynamicImage tells onActivityResult which image view
                                    // receives the photo; without an output extra the camera
                                    // returns only a thumbnail bitmap in the data extra.
                                    dynamicImage = view;
                                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                                }
                            }
                        }
                    } else {
                        System.out.println("failed " + idClicked + " " + dateButtonId);
                    }
                } catch (Exception e) {

                }
            }
        };

        // Collects the current part's values into payLoad by field name, then either asks for the
        // next part or submits the whole registration.
        clickButtonReg = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (agentcyBankingRegAutoFormsButton) {
                        //generate text results
                        JSONArray fields = regFormFields.getJSONArray("fields");
                        JSONObject payLoad = new JSONObject();
                        for (int i = 0; i < fields.length(); i++) {
                            JSONObject data = fields.getJSONObject(i);
                            // fieldValue is the field's container id, <form id>000<index> as in
                            // formDisplay; the child views are found from it by suffix.
                            int fieldValue = Integer.parseInt(formdInputId + "000" + i);
                            String valueId = String.valueOf(fieldValue);
                            int editValue = 0;

                            // Text, phone and date fields are read from the edit text with suffix
                            // 01; a date field holds whatever textDate wrote, as yyyy-MM-dd.
                            if (data.has("type") && (data.getString("type").equalsIgnoreCase("text") || data.getString("type").equalsIgnoreCase("phone") || data.getString("type").equalsIgnoreCase("date")) && !data.getBoolean("sealed")) {
                                editValue = Integer.parseInt(valueId + "01");
                                for (EditText view : formEditText) {
                                    if (view.getId() == editValue) {
                                        payLoad.put(data.getString("name"), view.getText().toString());
                                        break;
                                    }
                                }
                            } else if (data.has("type") && data.getString("type").equalsIgnoreCase("select") && !data.getBoolean("sealed")) {
                                // A select field's chosen key is found by spinner id and
                                // translated into the matching option's value: an option with key
                                // K and value V shows K and sends V. A spinner with no recorded
                                // selection leaves the field out.
                                for (Map.Entry<Integer, String> entry : agencyBankingSpinner.entrySet()) {
                                    if (entry.getKey() == fieldValue) {
                                        JSONArray options = data.getJSONArray("options");
                                        for (int x = 0; x < options.length(); x++) {
                                            JSONObject query = options.getJSONObject(x);
                                            if (entry.getValue().equals(query.getString("key"))) {
                                                payLoad.put(data.getString("name"), query.getString("value"));
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else if (data.has("type") && data.getString("type").equalsIgnoreCase("file") && !data.getBoolean("sealed")) {
                                // File fields take the base64 text stored under the image view id,
                                // the container id followed by 0001; a field with no captured
                                // image is left out.
                                String valueA = Integer.parseInt(valueId) + "0001";
                                System.out.println("form images" + imageValues.length());
                                for (int m = 0; m < imageValues.length(); m++) {
                                    JSONObject obj = imageValues.getJSONObject(m);
                                    if (obj.has(valueA)) {
                                        payLoad.put(data.getString("name"), obj.getString(valueA));
                                        break;
                                    }
                                }
                            } else if (data.has("type") && data.getBoolean("sealed")) {
                                // Sealed fields send the value given in the definition, which
                                // formDisplay only displays.
                                payLoad.put(data.getString("name"), data.getString("value"));
                            }
                        }
                        JSONObject params = new JSONObject();
                        // Same bank, product and app as the part 1 request, with the collected
                        // values as payload.
                        params.put("bankId", selectedBanking.getCode());
                        params.put("productId", selectedProduct.getId());
                        params.put("app", selectedBanking.getApp());
                        params.put("payload", payLoad);

                        // With hasNext, the same service is called again for nextPart, carrying
                        // this part's payload, and the request is kept in bankRegParams for the
                        // retry in alertCmd. The last part is submitted through
                        // agencyRegisterRequest instead, as is a part without hasNext.
                        if (regFormFields.optBoolean("hasNext")) {
                            formDefine = false;
                            params.put("part", regFormFields.getInt("nextPart"));
                            bankRegParams = params;
                            fetchAgencyBankingRegForms fech = new fetchAgencyBankingRegForms(params, bankRegServiceName);
                            fech.execute();
                            doFormUIDisplay formDisplay = new doFormUIDisplay();
                            formDisplay.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // Final submit; agencyRegisterRequest shows its own loader and, on
                            // success, the completion dialog.
                            agencyRegisterRequest validateData = new agencyRegisterRequest(params);
                            validateData.execute();
                        }
                    }
                } catch (Exception e) {

                }
            }
        };

        // Deferred because showAtLocation needs the activity window's token, which is not ready
        // during onCreate; the close and refresh buttons of the bank list are wired here too.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeBillsLoader = (ImageButton) popupBankingView.findViewById(R.id.transferWindowClose);
                closeBillsLoader.setBackgroundDrawable(null);
                closeBillsLoader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isUserCancel = true;
                        bankingWindow.dismiss();
                        cancelPayProcess();
                    }
                });

                refreshWindow = (ImageButton) popupBankingView.findViewById(R.id.bankDataRefresh);
                // Refetches the list; on success loadBanking rebuilds the adapter from the new
                // cache.
                refreshWindow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchAgencyBanking fch = new fetchAgencyBanking();
                        fch.execute();
                    }
                });

                // Setting bankingSelectionState before showing lets a later dismissal end the
                // activity through the dismiss listener.
                processState = bankingSelectionState;
                System.out.println(bankingList.size() + " size of list");
                bankingWindow.showAtLocation(popupBankingView, Gravity.CENTER, 0, 0);
            }
        }, 25);
    }

    /**
     * Hides rather than removes the previous part's views, found by the ids in currentLayoutView
     * within newAccountView; they stay in the layout, which is why formDisplay moves to a new form
     * id for each part.
     */
    public void formDisplayGone(LinearLayout layout) {
        if(currentLayoutView == null) {
            return;
        }

        if(currentLayoutView.size() <= 0) {
            return;
        }

        for(int g : currentLayoutView) {
            View vg = newAccountView.findViewById(g);
            System.out.println("gone id: " + g);
            vg.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the fields array into views appended to layout, one block per field, chosen by type
     * and sealed: unsealed date, text or phone, select with options, and file fields, plus any
     * sealed field as a read-only label and value row. Each block's ids are recorded in
     * currentLayoutView so the next part can hide them.
     */
    public void formDisplay(LinearLayout layout, JSONObject jsonObject) {
        try {
            JSONArray fields = jsonObject.getJSONArray("fields");

            System.out.println("I was called.");
            // An empty fields array returns before the form id or any list is changed, so the
            // previous part's ids and lists remain in use.
            if(fields == null || fields.length() <= 0) {
                System.out.println("was here and am gone");
                return;
            }

            currentLayoutView = new ArrayList<Integer>();
            // Incremented before any id is built, so the first part drawn uses form id 1.
            formdInputId++;

            int inputId;
            formEditText = new ArrayList<EditText>();
            formImageView = new ArrayList<ImageView>();
            // imageValues starts empty for each part; by the time the next part is drawn,
            // clickButtonReg has already sent the earlier images.
            imageValues = new JSONArray();

            for (int i = 0; i < fields.length(); i++) {
                System.out.println("form listing " + fields.getJSONObject(i).toString());
                // view ids are built as <form id>000<field index>, with a suffix per child view
                inputId = Integer.parseInt(formdInputId + "000" + i);

                JSONObject data = fields.getJSONObject(i);
                // Each typed field needs a boolean sealed: without it getBoolean throws, which the
                // catch below absorbs, and drawing stops at that field. Fields with no type get no
                // view. Date: a disabled edit text (suffix 01), filled only through the picker,
                // beside a picker button (suffix 001), in a 6:1 weight split.
                if (data.has("type") && data.getString("type").equalsIgnoreCase("date") && !data.getBoolean("sealed")) {
                    LinearLayout dateLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dateLayout.setLayoutParams(dateParams);
                    dateLayout.setOrientation(LinearLayout.HORIZONTAL);
                    dateLayout.setWeightSum(7.0f);
                    dateLayout.setId(inputId);

                    TextInputLayout tInput = new TextInputLayout(this);
                    LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 6.0f);
                    tInput.setLayoutParams(textParam);
                    tInput.setHintTextAppearance(R.style.billTitleHead);

                    int editTextId = Integer.parseInt(inputId + "01");
                    EditText editText = new EditText(this);
                    formEditText.add(editText);
                    LinearLayout.LayoutParams editTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    editTextParam.setMargins(0, 10, 0, 0);
                    editText.setLayoutParams(editTextParam);
                    editText.setId(editTextId);

                    currentLayoutView.add(inputId);

                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.activity_vertical_margin));
                    // Disabled so the value can only come from the picker, always as yyyy-MM-dd.
                    editText.setEnabled(false);
                    //adding hint to editText according to Json label
                    editText.setHint((data.has("label")) ? data.getString("label") : "Enter Field");
                    tInput.addView(editText, editTextParam);
                    dateLayout.addView(tInput);

                    //date picker image button
                    ImageButton imgButton = new ImageButton(this);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    imgButton.setBackgroundColor(Color.TRANSPARENT);
                    imgButton.setLayoutParams(param);
                    imgButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_date_range_black_24dp));
                    //formulate button Id
                    int buttonId = Integer.parseInt(inputId + "001");
                    imgButton.setId(buttonId);

                    currentLayoutView.add(buttonId);

                    //adding onClickListener
                    imgButton.setOnClickListener(ClickListener);
                    //adding image button to dateLayout
                    dateLayout.addView(imgButton);
                    //adding dateLayout to parent layout
                    layout.addView(dateLayout);
                } else if (data.has("type") && (data.getString("type").equalsIgnoreCase("text") || data.getString("type").equalsIgnoreCase("phone")) && !data.getBoolean("sealed")) {
                    // Text and phone: one edit text with suffix 01 inside a TextInputLayout that
                    // carries the container id; the keyboard type follows the field type.
                    TextInputLayout tInput;
                    LinearLayout.LayoutParams textParam;
                    tInput = new TextInputLayout(this);
                    textParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100f);

                    tInput.setId(inputId);
                    tInput.setLayoutParams(textParam);
                    tInput.setHintTextAppearance(R.style.HintbillTitleHead);

                    EditText editText = new EditText(this);
                    int editTextId = Integer.parseInt(inputId + "01");

                    editText.setId(editTextId);
                    formEditText.add(editText);

                    LinearLayout.LayoutParams editTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    editTextParam.setMargins(0, 10, 0, 0);
                    editText.setLayoutParams(editTextParam);
                    currentLayoutView.add(inputId);

                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.activity_vertical_margin));
                    editText.setHint((data.has("label")) ? data.getString("label") : "Enter Field");
                    editText.setInputType(data.getString("type").equalsIgnoreCase("text") ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_PHONE );
                    tInput.addView(editText, editTextParam);
                    layout.addView(tInput);
                } else if (data.has("type") && data.getString("type").equalsIgnoreCase("select") && !data.getBoolean("sealed") && data.has("options")) {
                    // Select: the spinner itself carries the container id, which spinnerListener
                    // uses as its key in agencyBankingSpinner. It lists the option keys in order.
                    List<String> values = new ArrayList<String>();
                    Spinner spinner;
                    LinearLayout.LayoutParams spinnerParams;
                    TextView label;
                    LinearLayout group = new LinearLayout(this);
                    group.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 7.0f));
                    group.setOrientation(LinearLayout.HORIZONTAL);

                    label = new TextView(this);
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f);
                    label.setTextAppearance(this, R.style.CodeFont);
                    label.setText((data.has("label")) ? data.getString("label") : "Enter Field");
                    label.setLayoutParams(p);
                    group.addView(label);

                    spinnerParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,4.0f);
                    spinner = new Spinner(this, Spinner.MODE_DIALOG);
                    spinner.setLayoutParams(spinnerParams);
                    spinner.setId(inputId);
                    currentLayoutView.add(inputId);
                    spinner.setOnItemSelectedListener(spinnerListener);
                    JSONArray array = data.getJSONArray("options");

                    // An option without a key makes getString throw, and the rest of the form is
                    // not drawn.
                    for(int m = 0; m < array.length(); m++) {
                        JSONObject obj = array.getJSONObject(m);
                        values.add(obj.getString("key"));
                    }

                    String[] optionList = values.toArray(new String[values.size()]);

                    //Creating the ArrayAdapter instance having the option list
                    ArrayAdapter aa = new ArrayAdapter(this, R.layout.spinner_layout, optionList);
                    aa.setDropDownViewResource(R.layout.spinner_layout);

                    //Setting the ArrayAdapter data on the Spinner
                    spinner.setAdapter(aa);
                    group.addView(spinner);
                    layout.addView(group);
                    System.out.println("added spinner successfully");
                } else if (data.has("type") && data.getString("type").equalsIgnoreCase("file") && !data.getBoolean("sealed")) {
                    // File: a label, a 300 by 300 px image view with suffix 0001 that shows the
                    // capture, and a button with suffix 001 that starts the camera through
                    // ClickListener.
                    LinearLayout imgLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    imgLayout.setLayoutParams(imgParams);
                    imgLayout.setOrientation(LinearLayout.HORIZONTAL);
                    imgLayout.setWeightSum(7.0f);
                    imgLayout.setId(inputId);

                    TextView tView = new TextView(this);
                    LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3.0f);
                    tView.setTextAppearance(this, R.style.CodeFont);
                    tView.setText((data.has("label")) ? data.getString("label") : "Enter File");
                    tView.setLayoutParams(labelParam);
                    imgLayout.addView(tView);

                    ImageView imageView = new ImageView(this);
                    LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(300, 300, 3.0f);
                    imageViewParams.setMargins(5, 0, 5, 0);
                    imageView.setLayoutParams(imageViewParams);

                    int imgValue = Integer.parseInt(inputId + "0001");
                    imageView.setId(imgValue);
                    formImageView.add(imageView);
                    imgLayout.addView(imageView);

                    ImageButton imgButton = new ImageButton(this);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    imgButton.setBackgroundColor(Color.TRANSPARENT);
                    imgButton.setLayoutParams(param);
                    imgButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_folder_open));

                    imgButton.setOnClickListener(ClickListener);
                    //adding image button to imgLayout
                    imgLayout.addView(imgButton);
                    int buttonId = Integer.parseInt(inputId + "001");

                    imgButton.setId(buttonId);
                    currentLayoutView.add(inputId);
                    currentLayoutView.add(buttonId);
                    layout.addView(imgLayout);
                } else if (data.has("type") && data.getBoolean("sealed")) {
                    // Sealed fields of any type are shown as label and value in a one-row table
                    // with the container id and cannot be edited.
                    TableLayout tableLayout = new TableLayout(this);
                    LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TableRow.LayoutParams tableRow = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    linearLayout.setMargins(5, 5, 5, 5);
                    tableLayout.setLayoutParams(linearLayout);
                    tableLayout.setShrinkAllColumns(true);
                    tableLayout.setStretchAllColumns(true);
                    tableLayout.setPadding(0, 0, 0, 0);

                    TableRow tableRow1 = new TableRow(this);
                    tableRow1.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tableRow1.setBackgroundResource(R.drawable.table_border_bottom);
                    tableLayout.setId(inputId);
                    tableLayout.addView(tableRow1);
                    layout.addView(tableLayout);

                    TextView valueText = new TextView(this);
                    valueText.setTextAppearance(this, R.style.billTitleHead);
                    valueText.setText((data.has("label")) ? data.getString("label") : "Enter Field");
                    tableRow1.addView(valueText);

                    valueText = new TextView(this);
                    valueText.setTextAppearance(this, R.style.billTitleDesc);
                    valueText.setGravity(Gravity.RIGHT);
                    currentLayoutView.add(inputId);
                    valueText.setText((data.has("value")) ? data.getString("value") : "Field Value");
                    tableRow1.addView(valueText);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs when OK on the shared alert is pressed and repeats the step that belongs to
     * processState: the lookup, the OTP request, the transaction with the stored PIN, or the last
     * form fetch. In any other stage it only lets the alert close.
     */
    public void alertCmd() {
        if (processState == lookupState) {
            try {
                JSONObject tempParams = new JSONObject();
                JSONObject payload = new JSONObject();
                payload.put("accountNumber", accountNumber);
                payload.put("amount", amountEntered);

                tempParams.put("bankId", selectedBanking.getCode());
                tempParams.put("productId", selectedProduct.getId());
                tempParams.put("operation", "LOOKUP");
                tempParams.put("payload", payload);

                LoaderTitle.setText("validating Bank Account...");
                loadingDialog.show();

                lookup lookup = new lookup(tempParams);
                lookup.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (processState == tokenRequestState) {
            try {
                JSONObject tempParams = new JSONObject();
                JSONObject payload = new JSONObject();
                payload.put("accountNumber", accountNumber);
                tempParams.put("bankId", selectedBanking.getCode());
                tempParams.put("productId", selectedProduct.getId());
                tempParams.put("operation", "SEND_OTP");
                tempParams.put("payload", payload);

                LoaderTitle.setText("Sending token...");
                loadingDialog.show();

                tokenTask request = new tokenTask(tempParams);
                request.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (processState == processingState) {
            // Resubmits with PinEntered, the token field and the narration as they are now, in the
            // same shape the PIN dialog builds.
            LoaderTitle.setText("initiating transfer...");
            loadingDialog.show();

            try {
                JSONObject tempParams = new JSONObject();
                JSONObject payload = new JSONObject();
                payload.put("accountNumber", accountNumber);
                payload.put("amount", amountEntered);
                payload.put("lookupParam", customerCode);
                narrationEntered = textNarration.getText().toString().trim();
                payload.put("narration", (narrationEntered.length() > 0) ? narrationEntered : " transaction on " + accountNumber);
                payload.put("account_name", accountName);
                if (selectedProduct.isOpt()) {
                    payload.put("otp", dialogTokenEdit.getText().toString().trim());
                }

                tempParams.put("bankId", selectedBanking.getCode());
                tempParams.put("productId", selectedProduct.getId());
                tempParams.put("payload", payload);

                doTransact doTransaction = new doTransact(tempParams);
                doTransaction.execute();
            } catch (Exception ex) { }
        } else if (processState == bankAccountState) {
            // Retrying a form fetch resends bankRegParams, the part requested last, and draws it.
            formDefine = false;
            fetchAgencyBankingRegForms fech = new fetchAgencyBankingRegForms(bankRegParams, bankRegServiceName);
            fech.execute();
            doFormUIDisplay formDisplay = new doFormUIDisplay();
            formDisplay.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Cancel on the alert acts only after a transaction attempt, where it abandons the flow and
     * returns to the bank list; in other stages it only closes the alert.
     */
    public void alertCmd_cancel() {
        if (processState == processingState) {
            initBanking();
        }
    }

    /**
     * Steps back one stage. From the bank list it closes the activity and from product choice it
     * restarts. From registration, a failed form fetch or lookup it reopens the product list; from
     * lookup it also forgets the account number, so the same one can be entered again.
     */
    public void cancelPayProcess() {
        switch (processState) {
            case bankingSelectionState:
                finish();
                break;
            case productSelectionState:
                initBanking();
                break;
            case bankAccountState:
            case registrationState:
                processState = productSelectionState;
                productWindow.showAtLocation(popupProductView, Gravity.CENTER, 0, 0);
                break;
            case lookupState:
                System.out.println("I was here");
                accountNumber = "";
                processState = productSelectionState;
                productWindow.showAtLocation(popupProductView, Gravity.CENTER, 0, 0);
                break;
            // In confirmation and later stages nothing happens and the summary stays as it is.
            case confirmationState:
                System.out.println("I was here 2");
                break;
            default:
                break;
        }
    }

    /**
     * Hides the summary, clears the stored account, amount and PIN, forgets the bank and product,
     * and reopens the bank list. Setting the amount to 0.00 runs the text watcher, which sets
     * amountEntered to zero and disables the amount OK button until a new amount is typed.
     */
    public void initBanking() {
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

        dialogAccountEdit.setText("");
        accountNumber = "";
        dialogAmountEdit.setText("0.00");
        dialogPinEdit.setText("");

        selectedBanking = null;
        selectedProduct = null;
        processState = bankingSelectionState;
        bankingWindow.showAtLocation(popupBankingView, Gravity.CENTER, 0, 0);
    }

    /**
     * Rebuilds bankingList from the cached JSON array, keeping only entries whose app is
     * AGENCY_BANKING; appCode becomes the code sent as bankId and desc is optional.
     */
    public void loadBanking() {
        // Re-read from preferences because fetchAgencyBanking may have just stored a new list.
        agencyBankingParams = sp.getString(getResources().getString(R.string.key_agencyBanking), null);

        try {
            JSONArray banks = new JSONArray(agencyBankingParams);
            bankingList = new Vector<BankingItem>();
            System.out.println(banks.toString() + banks.length());

            for (int i = 0; i < banks.length(); i++) {
                JSONObject bank = banks.getJSONObject(i);
                // getString or getInt throws when a required key is missing; the catch below then
                // leaves the adapter unchanged.
                if (bank.getString("app").equals("AGENCY_BANKING")) {
                    BankingItem item = new BankingItem();
                    item.setName(bank.getString("name"));
                    item.setId(bank.getInt("id"));
                    item.setApp(bank.getString("app"));
                    item.setCode(bank.getString("appCode"));
                    item.setLogo(bank.getString("base64Image"));
                    item.setDescription(bank.has("desc") ? bank.getString("desc") : "");
                    bankingList.add(item);
                }
            }

            // An empty result sets neither the adapter nor processState.
            if (bankingList.size() > 0) {
                processState = bankingSelectionState;
                bankAdaapter = new BankingAdapter(this, bankingList);
                BankListView.setAdapter(bankAdaapter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the cached entry whose id equals the selected bank's id and lists its products; otp is
     * optional and defaults to false, and it decides whether confirmation asks for a token.
     */
    public void loadBankingProduct() {
        agencyBankingParams = sp.getString(getResources().getString(R.string.key_agencyBanking), null);

        try {
            JSONArray banks = new JSONArray(agencyBankingParams);
            productList = new Vector<BankingProductItem>();

            for (int i = 0; i < banks.length(); i++) {
                JSONObject bank = banks.getJSONObject(i);
                if (bank.getInt("id") == selectedBanking.getId()) {
                    JSONArray products = bank.getJSONArray("products");
                    for (int m = 0; m < products.length(); m++) {
                        JSONObject product = products.getJSONObject(m);
                        BankingProductItem item = new BankingProductItem();
                        item.setName(product.getString("name"));
                        item.setProductName(product.getString("productName"));
                        item.setDescription(product.getString("description"));
                        item.setId(product.getInt("id"));
                        item.setOpt(product.has("otp") ? product.getBoolean("otp") : false);
                        productList.add(item);
                    }
                }
            }

            // Also supplies productFilter for the search box; with no products the previous
            // adapter and filter stay in place.
            if (productList.size() > 0) {
                processState = productSelectionState;
                productsAdapter = new BankingProductAdapter(this, productList);
                productFilter = productsAdapter.getFilter();
                ProductListView.setAdapter(productsAdapter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the state spinner from util's list and makes the first entry the default stateName.
     */
    public void loadStates() {
        JSONArray states = services.NigeriaStates();
        List<String> values = new ArrayList<String>();

        try {
            for (int i = 0; i < states.length(); i++) {
                JSONObject state = states.getJSONObject(i);
                values.add(state.getString("name"));
                if (i == 0) {
                    stateName = state.getString("name");
                }
            }

            stateList = values.toArray(new String[values.size()]);
            ArrayAdapter<String> aa = new ArrayAdapter<String>(this, R.layout.spinner_layout, stateList);
            aa.setDropDownViewResource(R.layout.spinner_layout);
            stateSpinner.setAdapter(aa);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the title spinner from util's list and makes the first entry the default titleName.
     */
    public void loadTitles() {
        JSONArray titles = services.title();
        List<String> values = new ArrayList<String>();

        try {
            for (int i = 0; i < titles.length(); i++) {
                JSONObject title = titles.getJSONObject(i);
                values.add(title.getString("name"));
                if (i == 0) {
                    titleName = title.getString("name");
                }
            }

            titleList = values.toArray(new String[values.size()]);
            ArrayAdapter<String> aa = new ArrayAdapter<String>(this, R.layout.spinner_layout, titleList);
            aa.setDropDownViewResource(R.layout.spinner_layout);
            titleSpinner.setAdapter(aa);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the city spinner from util's list; cityList[0] requires at least one city.
     */
    public void loadCities() {
        cityList = services.cities();
        cityName = cityList[0];
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, R.layout.spinner_layout, cityList);
        aa.setDropDownViewResource(R.layout.spinner_layout);
        citySpinner.setAdapter(aa);
    }

    /**
     * Looks up a customer by BVN through lookupbvn with paras as the request text. On response
     * code 0 it copies first, last and middle name, phone and date of birth into the *Enter
     * fields, then switches the registration view from the editable inputs to read-only rows on
     * the UI thread.
     */
    private class validateBVN extends AsyncTask<Void, Void, Boolean> {
        String errorMessage;
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MMM-yy");
        String paras;

        validateBVN(String paras) {
            this.paras = paras;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            JSONObject response;
            response = services.serviceConnectTMS("lookupbvn", paras);
            System.out.println(response.toString());

            try {
                if (response.getInt("responseCode") == 0) {

                    printerObj = new JSONObject();

                    String v = "";
                    String fname = "";
                    String lname = "";
                    String maname = "";
                    String phone = null;

                    // JSONObject.getString throws for an absent key rather than returning null, so
                    // a missing field ends in the catch below and the task reports failure.
                    if (response.getString("firstName") == null && response.getString("firstName").isEmpty()) {
                        fname = null;
                    } else{
                        v = response.getString("firstName");
                        fname = v;
                        fNameEnter = fname;
                    }

                    if (response.getString("lastName") == null && response.getString("lastName").isEmpty()) {
                        lname = null;
                    } else{
                        v = response.getString("lastName");
                        lname = v;
                        lNameEnter = lname;
                    }

                    if (response.getString("middleName") == null && response.getString("middleName").isEmpty()) {
                        maname = null;
                    } else{
                        v = response.getString("middleName");
                        maname = v;
                        mNameEnter = maname;
                    }

                    if(response.getString("phoneNumber") != null || !response.getString("phoneNumber").isEmpty()) {
                        v = response.getString("phoneNumber");
                        phone = v;
                        phoneEnter = v;
                    }

                    if(response.getString("dob") == null && response.getString("dob").isEmpty())
                        v = "01-Jan-99";
                    else
                        v = response.getString("dob");

                    final String dob = v;
                    // The date of birth is parsed as dd-MMM-yy and stored in dobEnter as
                    // yyyy-MM-dd, while the visible row shows the text as received; text that does
                    // not match makes parse throw and the task fail.
                    Date date1 = sdfDate.parse(dob);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    v = sdf.format(date1);
                    dobEnter = v;

                    // Copied into effectively final locals so the Runnable below can read them.
                    String f = fname;
                    String l = lname;
                    String m = maname;

                    final String phoneNumber = phone;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(f != null) {
                                editorFnameText.setText(f);
                            }
                            if(l != null) {
                                editorLnameText.setText(l);
                            }
                            if(m != null) {
                                editorMnameText.setText(m);
                            }
                            if(phoneNumber != null) {
                                editorPhoneText.setText(phoneNumber);
                            }
                            editorDOBText.setText(dob);

                            rowFName.setVisibility(View.VISIBLE);
                            rowLName.setVisibility(View.VISIBLE);
                            rowMName.setVisibility(View.VISIBLE);
                            rowPhone.setVisibility(View.VISIBLE);
                            rowDOB.setVisibility(View.VISIBLE);
                            editorFname.setVisibility(View.GONE);
                            editorMname.setVisibility(View.GONE);
                            editorLname.setVisibility(View.GONE);
                            editorPhone.setVisibility(View.GONE);
                            regDateLinear.setVisibility(View.GONE);
                            linearBvn.setVisibility(View.GONE);
                            continueView.setVisibility(View.VISIBLE);
                        }
                    });

                    return true;
                } else {
                    errorMessage = "BVN validation failed.";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // On failure the alert shows errorMessage with OK visible; processState is unchanged,
            // so OK runs alertCmd for the current stage.
            loadingDialog.hide();

            if (!success) {
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Submits the collected account-opening data through processAppRequest; on success it builds
     * the receipt, returns to product selection and shows the completion dialog.
     */
    private class agencyRegisterRequest extends AsyncTask<Void, Void, Boolean> {
        String errorMessage;
        JSONObject paras;
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        agencyRegisterRequest(JSONObject paras) {
            this.paras = paras;
        }

        @Override
        protected void onPreExecute() {
            LoaderTitle.setText("Sending data to financial institution... Please wait!");
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            JSONObject response;
            try {
                System.out.println("submit request: " + paras.toString());
                // Same header arguments as the other processAppRequest calls: the user's msisdn
                // and the customer id as a string.
                response = services.serviceConnectJsonHeader("processAppRequest", paras, profileData.getString("msisdn"), profileData.getLong("customerID") + "");
                System.out.println("submitted: " + response.toString());

                // Accepts either responseCode or ResponseCode; getInt throws when neither is
                // present, which the catch turns into a failure.
                if (response.getInt((response.has("responseCode")) ? "responseCode" : "ResponseCode") == 0) {
                    //successful
                    printerObj = new JSONObject();

                    printerObj.put("customerName", accountOpeningName);
                    printerObj.put("name", "Agency Banking");
                    printerObj.put("biller", selectedBanking.getName());
                    printerObj.put("product", selectedProduct.getName());
                    printerObj.put("date", sdfDate.format(new Date()));
                    // account_no from the payload becomes the receipt's customer number; optString
                    // gives an empty string when it is missing.
                    printerObj.put("customerNumber", response.has("payload") ? response.getJSONObject("payload").optString("account_no") : "");

                    if (chargeLookup > 0) {
                        printerObj.put("charge", chargeLookup);
                    }

                    final String successMessage;
                    successMessage = response.getString("message");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The product list opens behind the success dialog, and closing that
                            // dialog ends the activity.
                            processState = productSelectionState;
                            accountWindow.dismiss();
                            productWindow.showAtLocation(popupProductView, Gravity.CENTER, 0, 0);
                            completeMessage.setText(successMessage);
                            dialogCompleted.show();
                        }
                    });
                    return true;
                } else {
                    errorMessage = response.has("message") ? response.getString("message") : response.getString("Message");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            loadingDialog.hide();

            if (!success) {
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            } else {
                //print service
                sp.edit().putString(getResources().getString(R.string.key_currPrinterFeed), printerObj.toString()).commit();
                Intent printIntent = new Intent(getBaseContext(), PrinterService.class);
                startService(printIntent);
            }
        }
    }

    /**
     * Fetches one part of the account-opening form definition with ServiceName and Params and
     * stores its payload in regFormFields for doFormUIDisplay.
     */
    private class fetchAgencyBankingRegForms extends AsyncTask<Void, Void, Boolean> {
        String errorMessage = "failed to get customer record";
        String ServiceName;
        JSONObject Params;

        fetchAgencyBankingRegForms(JSONObject parameter, String serviceName) {
            ServiceName = serviceName;
            Params = parameter;
        }

        @Override
        protected void onPreExecute() {
            LoaderTitle.setText("Please wait, getting permission from bank...");
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            util connect = new util();
            JSONObject response = new JSONObject();

            try {
                System.out.println(Params.toString() + " form request");
                response = connect.serviceConnectJsonHeader(ServiceName, Params, profileData.getString("msisdn"), profileData.getLong("customerID") + "");
                System.out.println(response.toString() + " form response");
                // Accepts either casing of the response code and, on failure, of the message key.
                if (response.getInt((response.has("responseCode")) ? "responseCode" : "ResponseCode") == 0) {
                    JSONObject regForm = response.getJSONObject("payload");
                    if (regForm != null) {
                        regFormFields = regForm;
                        return true;
                    }
                } else {
                    errorMessage = response.getString((response.has("message")) ? "message" : "Message");
                }
            } catch (Exception e) {
                errorMessage = "Error occurred, Please report to your supervisor";
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            loadingDialog.hide();

            if (!success) {
                notifyTxt.setText(errorMessage);
                // bankAccountState makes OK on the alert retry this fetch through alertCmd, and
                // makes the window's close button return to the product list.
                processState = bankAccountState;
                alert.show();
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Try Again");
                regFormFields = new JSONObject();
                // Releases the waiting doFormUIDisplay, which finds no fields and ends.
                formDefine = true;
            } else {
                formDefine = true;
            }
        }
    }

    /**
     * GETs getOrgs with an empty parameter; success needs response code 0 and a non-empty payload
     * array, which is cached under key_agencyBanking.
     */
    private class fetchAgencyBanking extends AsyncTask<Void, Void, Boolean> {
        String errorMessage = "failed to get customer record";

        fetchAgencyBanking() {

        }

        @Override
        protected void onPreExecute() {
            LoaderTitle.setText("fetching participating Banks...");
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            util connect = new util();
            JSONObject response = new JSONObject();

            try {
                response = connect.serviceConnectTMSGet("getOrgs", "");
                System.out.println(response.toString());

                if (response.getInt((response.has("responseCode")) ? "responseCode" : "ResponseCode") == 0) {
                    if (response.has("payload")) {
                        JSONArray payload = response.getJSONArray("payload");

                        if (payload != null && payload.length() > 0) {
                            //save data to sp here:
                            sp.edit().putString(getResources().getString(R.string.key_agencyBanking), payload.toString()).commit();
                            return true;
                        }
                    }
                } else {
                    errorMessage = response.has("message")?response.getString("message"):response.getString("Message");
                }
            } catch (Exception e) {
                errorMessage = "Error occurred, Please report to your supervisor";
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            loadingDialog.hide();

            // On failure the cache and the adapter stay as they were; the alert's buttons keep
            // whatever state earlier callers left.
            if (!success) {
                notifyTxt.setText(errorMessage);
                alert.show();
            } else {
                //successful
                loadBanking();
            }
        }
    }

    /**
     * Waits on a pool thread for the form fetch to finish, then draws the new part on the UI
     * thread: it hides the previous part, calls formDisplay and adds a submit button that reads
     * Continue when hasNext is true and Register otherwise.
     */
    private class doFormUIDisplay extends AsyncTask<Void, Void, Boolean> {
        String errorMessage = "failed to get customer record";
        String Params;
        String ServiceName;

        doFormUIDisplay() {

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // waits until the form definition has been fetched
            while (!formDefine) {
                System.out.println("");
            }

            // Only fetchAgencyBankingRegForms.onPostExecute sets formDefine to true, after the
            // fetch succeeds or fails. Callers clear it before starting the fetch. After a failed
            // fetch regFormFields is an empty object, so this check finds no fields.
            if (!regFormFields.isNull("fields")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LoaderTitle.setText("Please wait, Updating UI...");
                            loadingDialog.show();

                            System.out.println(regFormFields.toString() + "  dana 3");
                            // Hiding uses the old currentLayoutView, so it must run before
                            // formDisplay replaces that list.
                            formDisplayGone(layOutBanking);
                            formDisplay(layOutBanking, regFormFields);
                            agentcyBankingRegAutoFormsButton = true;
                            Button button = new Button(AgencyBankingActivity.this);
                            buttonId++;
                            int v = buttonId + 3333;

                            // The button id goes into the new part's list, so the next part hides
                            // this button too.
                            currentLayoutView.add(v);
                            LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            buttonParam.setMargins(0, 10, 0, 15);
                            button.setLayoutParams(buttonParam);
                            button.setText((regFormFields.has("hasNext") && regFormFields.getBoolean("hasNext")) ? "Continue" : "Register");
                            button.setId(v);

                            button.setTextAppearance(AgencyBankingActivity.this, R.style.btnStyle1);
                            button.setBackgroundColor(Color.parseColor("#663096"));
                            // clickButtonReg reads the part's values when this button is pressed.
                            button.setOnClickListener(clickButtonReg);
                            layOutBanking.addView(button);
                            loadingDialog.hide();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                System.out.println("no value found");
            }
            return false;
        }
    }

    /**
     * Sends the transaction built by the PIN dialog or alertCmd, with PinEntered as the extra
     * argument; on success it builds the receipt and shows the completion dialog.
     */
    private class doTransact extends AsyncTask<Void, Void, Boolean> {
        private String receiptNo;
        String token;
        /**
         * Captured when the task is constructed on the UI thread, so the receipt shows the account
         * the request was built with.
         */
        String customerAccount = accountNumber;
        String errorMessage = "failed to implement transaction";
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        JSONObject paramJson;

        doTransact(JSONObject paramJson) {
            this.paramJson = paramJson;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            util connect = new util();
            JSONObject response = new JSONObject();

            try {
                response = services.serviceConnectJsonHeader("processAppRequest", paramJson, profileData.getString("msisdn"), profileData.getLong("customerID") + "", PinEntered);
                System.out.println(response.toString());

                if (response.getInt((response.has("responseCode")) ? "responseCode" : "ResponseCode") == 0) {
                    printerObj = new JSONObject();
                    final String successMessage = response.isNull("message") ? "Completed successfully" : response.getString("message");
                    // tnxRef must be present; otherwise getString throws and the catch reports the
                    // generic error message.
                    receiptNo = response.getString("tnxRef");

                    printerObj.put("customerName", accountName);
                    printerObj.put("amount", amountEntered);
                    printerObj.put("name", "Agency Banking");
                    printerObj.put("biller", selectedBanking.getName());
                    printerObj.put("product", selectedProduct.getName());
                    printerObj.put("customerNumber", customerAccount);
                    printerObj.put("date", sdfDate.format(new Date()));
                    printerObj.put("receiptNo", receiptNo);

                    if (chargeLookup > 0) {
                        printerObj.put("charge", chargeLookup);
                    }

                    // processedState leaves alertCmd with nothing to retry and alertCmd_cancel
                    // with nothing to do.
                    processState = processedState;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeMessage.setText(successMessage);
                            dialogCompleted.show();
                        }
                    });
                    return true;
                } else {
                    errorMessage = response.has("message") ? response.getString("message") : response.getString("Message");
                }
            } catch (Exception e) {
                errorMessage = "Error occurred, Please report to your supervisor";
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            loadingDialog.hide();

            if (!success) {
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Try Again");
            } else if (isPrinter) {
                //print service
                sp.edit().putString(getResources().getString(R.string.key_currPrinterFeed), printerObj.toString()).commit();
                Intent printIntent = new Intent(getBaseContext(), PrinterService.class);
                startService(printIntent);
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Sends the SEND_OTP request; on success it marks tokenRequestState and opens the token dialog
     * with the looked-up name and the amount.
     */
    private class tokenTask extends AsyncTask<Void, Void, Boolean> {
        String errorMessage;
        String tranType;
        JSONObject paras;

        tokenTask(JSONObject paras) {
            this.paras = paras;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            JSONObject response;
            try {
                System.out.println(paras);
                response = services.serviceConnectJsonHeader("processAppRequest", paras, profileData.getString("msisdn"), profileData.getLong("customerID") + "");
                System.out.println(response.toString());

                // Only the lowercase responseCode key is read here; a response carrying only
                // ResponseCode makes getInt throw and the task fail.
                if (response.getInt("responseCode") == 0) {
                    String message = response.has("message") ? response.getString("message") : response.getString("Message");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // tokenRequestState makes OK on a later alert send the OTP again
                            // through alertCmd.
                            processState = tokenRequestState;
                            tokenAccountName.setText("Hello " + accountName + ", Enter Token");
                            tokenAmount.setText("₦" + decimalFormat.format(amountEntered));

                            dialogTokenEdit.setText("");
                            token_dialog.show();
                        }
                    });
                    return true;
                } else {
                    errorMessage = response.has("message") ? response.getString("message") : response.getString("Message");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            loadingDialog.hide();

            if (!success) {
                notifyTxt.setText(errorMessage);
                alert.show();
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText("Try Again");
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Validates the account and amount for the chosen product; on code 0 it stores the account
     * name, charge, commission, lookupParam and phone and shows them in the summary.
     */
    private class lookup extends AsyncTask<Void, Void, Boolean> {
        /**
         * Captured when the task is constructed, before the background call runs.
         */
        String customerAccount = accountNumber;
        String errorMessage = "failed to get customer record";
        JSONObject param;

        lookup(JSONObject param) {
            this.param = param;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            util connect = new util();
            JSONObject response = new JSONObject();

            try {
                System.out.println(param.toString());
                response = connect.serviceConnectJsonHeader("processAppRequest", param, profileData.getString("msisdn"), profileData.getLong("customerID") + "");
                System.out.println(response.toString());

                if (response.getInt((response.has("responseCode")) ? "responseCode" : "ResponseCode") == 0) {
                    // The name comes from payload.accountName, or from message when the response
                    // has no payload.
                    final String name = response.has("payload") ? response.getJSONObject("payload").getString("accountName") : response.getString("message");
                    // Charge and commission are optional and default to 0; a zero value hides its
                    // summary row.
                    final double charge = response.has("charge") ? response.getDouble("charge") : 0;
                    final double commission = response.has("commission") ? response.getDouble("commission") : 0;
                    // Without a payload lookupParam an empty object is stored, and that is what
                    // the transaction sends back.
                    customerCode = response.has("payload") && response.getJSONObject("payload").has("lookupParam") ? response.getJSONObject("payload").getJSONObject("lookupParam") : new JSONObject();
                    customerPhone = response.has("phone") ? response.getString("phone") : "";
                    // Set on the worker thread before the UI update, so a later account change
                    // runs a new lookup at once instead of asking for the amount.
                    processState = confirmationState;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty name hides the name row and leaves accountName as it was;
                            // the summary is shown either way.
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
                                // chargeLookup is updated only when the charge is positive.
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
                    errorMessage = response.has("message") ? response.getString("message") : response.getString("Message");
                }
            } catch (Exception e) {
                errorMessage = "Error occurred, Please report to your supervisor";
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            loadingDialog.hide();

            // On failure processState stays lookupState, so Try Again reruns the lookup through
            // alertCmd.
            if (!success) {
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
     * Logs the id of the clicked view.
     */
    public void onClick(View v) {
        System.out.println("a button is clicked: " + v.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches store a base64 JPEG of the image in imageValues under the id of
        // dynamicImage, which ClickListener set before starting the intent; clickButtonReg later
        // finds it by that id.
        if (requestCode == PICK_IMAGE) {
            try {
                Uri selectedImage = data.getData();
                dynamicImage.setImageURI(selectedImage);
                InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                Bitmap selectedImg = BitmapFactory.decodeStream(imageStream);
                String a = encodeTobase64(selectedImg);
                JSONObject value = new JSONObject();
                value.put(dynamicImage.getId() + "", a);
                imageValues.put(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestCode == CAMERA_REQUEST) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The camera returns its thumbnail as a bitmap in the data extra.
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
                String a;
                // Scales to 150 px high while keeping the aspect ratio: a 200 by 300 thumbnail has
                // ratio 1.5, so width is round(150 / 1.5) = 100.
                float height = 150;
                float ratio = (float) thumbnail.getHeight() / thumbnail.getWidth();
                int width = Math.round(height / ratio);
                Bitmap small = Bitmap.createScaledBitmap(
                        thumbnail, width, 150, false
                );
                a = encodeTobase64(small);
                // The view shows the full thumbnail, while the scaled 150 px copy is what gets
                // sent.
                dynamicImage.setImageBitmap(thumbnail);
                JSONObject value = new JSONObject();
                value.put(dynamicImage.getId() + "", a);
                imageValues.put(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // method for bitmap to base64
    public static String encodeTobase64(Bitmap image) {
        // Compresses to JPEG at quality 100; Base64.DEFAULT inserts line breaks into the output,
        // and that text is what the form payload carries.
        Bitmap immage = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        immage.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Log.e("LOOK", imageEncoded);

        return imageEncoded;
    }

    public void initRegistration() {
    }

    /**
     * Shared by both date listeners and used as the dynamic picker's start date, so each picker
     * opens at the last date chosen in this activity.
     */
    final Calendar myCalendar = Calendar.getInstance();
    /**
     * Writes the picked date as yyyy-MM-dd into dateDynamicText, which ClickListener sets just
     * before showing the picker.
     */
    final DatePickerDialog.OnDateSetListener textDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
            dateDynamicText.setText(sdf.format(myCalendar.getTime()));
        }
    };

    /**
     * Target image view for the next camera or gallery result, set by ClickListener;
     * dateDynamicText plays the same role for the date picker.
     */
    ImageView dynamicImage;
    EditText dateDynamicText;
}
