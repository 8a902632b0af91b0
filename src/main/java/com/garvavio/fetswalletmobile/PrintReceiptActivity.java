/*
 * Asks the user for a transaction reference, sends it through util.serviceConnect under the name
 * findReceipt, and on success hands the response to the RefPrinting service. onCreate loads the
 * stored profile from shared preferences, builds a loader, a notification alert, a completion
 * dialog and a reference-entry dialog, and then opens the reference dialog. Its OK button stores
 * ref, shows the loader and starts fetchReceipt. That task builds query parameters on the UI
 * thread, makes the call in the background, and reports back in onPostExecute. On failure the
 * alert's OK reopens reference entry for another try, while Cancel finishes the activity.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class PrintReceiptActivity extends AppCompatActivity {
    /**
     * Preferences handle kept so fetchReceipt.onPostExecute can write the printer feed into the
     * same store.
     */
    public SharedPreferences sp;
    private ImageButton closeLoader;
    /**
     * walletName defaults to empty and agentNumber stays null when no profile is stored; ref is
     * set only from non-blank trimmed input.
     */
    public String walletName = "", agentNumber, ref;
    /**
     * Null when no profile was saved; onPreExecute then throws a NullPointerException, which is
     * caught, paras stays null, and the user sees the alert with "failed to get customer record".
     */
    public JSONObject profileData;
    private TextView LoaderTitle;

    Dialog loadingDialog, ref_dialog, dialogCompleted;
    public AlertDialog alert;
    private TextView notifyTxt, dialogAccountTitle, completeMessage;
    private ImageView notifyImg, completeImageView;
    public EditText dialogAccountEdit;
    private ImageButton dialogAccountClose, completeCloseBtn;
    private Button dialogAccountOk_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_receipt);

        sp = getSharedPreferences("garvavio_otc_settings", Context.MODE_PRIVATE);
        // The "0" default marks a missing profile; if parsing fails partway, fields read before
        // the failure keep their values and the rest keep their defaults.
        String userData = sp.getString(getResources().getString(R.string.key_userData), "0");
        try {
            if (!userData.equals("0")) {
                profileData = new JSONObject(userData);
                walletName = profileData.getString("name");
                agentNumber = profileData.getString("msisdn");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        loadingDialog = new Dialog(this);
        ref_dialog = new Dialog(this);
        dialogCompleted = new Dialog(this);

        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.progressive_loader);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Back and outside taps cannot close the loader; only closeLoader can, and it ends the
        // whole activity.
        loadingDialog.setCancelable(false);
        closeLoader = (ImageButton) loadingDialog.findViewById(R.id.closeLoader);
        closeLoader.setBackgroundDrawable(null);
        closeLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LoaderTitle = (TextView) loadingDialog.findViewById(R.id.waitTitle);

        View alertNotify = getLayoutInflater().inflate(R.layout.notification_dialog, null);
        notifyTxt = (TextView) alertNotify.findViewById(R.id.txtNotify);
        notifyImg = (ImageView) alertNotify.findViewById(R.id.imgNotify);
        notifyImg.setImageResource(R.drawable.ic_warning);

        // One alert is reused for every failure; hide() rather than dismiss() keeps it ready to be
        // shown again by the next failed attempt.
        alert = new AlertDialog.Builder(this)
                .setView(alertNotify)
                .setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert.hide();
                        finish();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alert.hide();
                        // Returns to reference entry with the previous text still in the field, so
                        // the user can correct it and retry.
                        ref_dialog.show();
                    }
                }).create();

        dialogCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCompleted.setCancelable(false);
        dialogCompleted.setContentView(R.layout.pay_complete_dialog);
        // Width is set after setContentView so the dialog spans the screen instead of wrapping its
        // content.
        dialogCompleted.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        completeCloseBtn = (ImageButton) dialogCompleted.findViewById(R.id.pay_complete_Loader);
        completeMessage = (TextView) dialogCompleted.findViewById(R.id.payCompleteTitle);
        completeImageView = (ImageView) dialogCompleted.findViewById(R.id.payCompleteView);
        completeCloseBtn.setBackgroundDrawable(null);
        completeCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCompleted.hide();
                finish();
            }
        });

        ref_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ref_dialog.setCancelable(false);
        ref_dialog.setContentView(R.layout.dialog_account);
        ref_dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Opens the keyboard together with the dialog, since typing the reference is the only
        // action it offers.
        ref_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialogAccountTitle = (TextView) ref_dialog.findViewById(R.id.AccountTitle);
        dialogAccountTitle.setText("Enter Ref");
        dialogAccountEdit = (EditText) ref_dialog.findViewById(R.id.editCustomerAccount);
        dialogAccountOk_btn = (Button) ref_dialog.findViewById(R.id.ok_btn);
        dialogAccountClose = (ImageButton) ref_dialog.findViewById(R.id.AccountCloseLoader);
        dialogAccountClose.setBackgroundDrawable(null);
        dialogAccountClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ref_dialog.dismiss();
                finish();
            }
        });

        dialogAccountOk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is ignored and the dialog stays open.
                if (dialogAccountEdit.getText().toString().trim().length() > 0) {
                    LoaderTitle.setText("Connecting to host");
                    ref = dialogAccountEdit.getText().toString().trim();
                    ref_dialog.hide();
                    loadingDialog.show();
                    // A new task is created on each press because an AsyncTask instance can
                    // execute only once.
                    new fetchReceipt().execute();
                }
            }
        });
        ref_dialog.show();
    }

    private class fetchReceipt extends AsyncTask<Void, Void, Boolean> {

        String paras;
        private String  receiptNo;
        String errorMessage = "failed to get customer record";

        /**
         * Captured when the task is constructed; if agentNumber is null, string concatenation puts
         * the text "null" into paras.
         */
        String customerAccount = agentNumber;
        private JSONObject printerObj;

        fetchReceipt() {}

        @Override
        protected void onPreExecute() {
            try {
                // This runs on the UI thread before the request. If a profile key is missing, the
                // exception is only logged and paras stays null, so no request is sent.
                boolean engineWallet = profileData.getBoolean("engineWallet");
                // For example, msisdn 0801, ref AB12, customerID 5 and engineWallet true give
                // "&msisdn=0801&tnxRef=AB12&orgSortCode=5&engineWallet=true".
                paras = "&msisdn=" + customerAccount + "&tnxRef=" + ref
                        + "&orgSortCode=" + profileData.getLong("customerID") + "&engineWallet=" + engineWallet;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            JSONObject jobj;
            util us = new util();
            // Skips the call entirely when onPreExecute could not build the parameters, leaving
            // the default error message in place.
            if (paras == null) return false;
            jobj = us.serviceConnect("findReceipt", paras);
            try {
                // the service may answer with either key casing
                String respCodeStr = !jobj.has("responseCode") ? "ResponseCode" : "responseCode";
                String msgStr = !jobj.has("message") ? "Message" : "message";
                // Throws if neither casing is present or if jobj is null; the catch below turns
                // that into the generic supervisor message.
                int resp = jobj.getInt(respCodeStr);

                // A response code of zero is treated as a found receipt; every other code is
                // reported using the service's message.
                if (resp == 0) {
                    printerObj = new JSONObject();
                    printerObj = jobj;
                    // The reference is added to the response object itself, which is what
                    // onPostExecute later serialises for printing.
                    printerObj.put("receiptNo", ref);
                    //complete with success

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Views may only be touched on the main thread, so the completion
                                // dialog is posted there; it can appear before onPostExecute saves
                                // the printer feed.
                                completeMessage.setText("Transaction found... Sent to printer");
                                dialogCompleted.show();
                            } catch (Exception e) {

                            }
                        }
                    });
                    return true;
                } else {
                    //complete with failure
                    errorMessage = jobj.getString(msgStr);
                    // The alert will show the service's own message text in place of the default.
                    return false;
                }

            } catch (Exception e) {
                // Catches network or JSON failures from any step above, so onPostExecute always
                // receives a result.
                errorMessage = "Error occurred, Please report to your supervisor";
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The loader is hidden for both outcomes before either the alert or the print step
            // runs.
            loadingDialog.hide();
            if (!success) {
                notifyTxt.setText(errorMessage);
                alert.show();
                // Done after show() because the alert's buttons exist only once the dialog has
                // been shown.
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("Ok");
            } else {
                // commit() writes synchronously, so the feed is already stored under
                // key_refPrinterFeed when RefPrinting is started on the next line.
                sp.edit().putString(getResources().getString(R.string.key_refPrinterFeed), printerObj.toString()).commit();
                startService(new Intent(getBaseContext(), RefPrinting.class));
            }
        }

    }

}
