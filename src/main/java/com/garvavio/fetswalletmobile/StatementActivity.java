/*
 * Shows a wallet statement for a chosen date range. Two date fields, filled by typing or through
 * date-picker dialogs, feed a query button that opens a blocking loader and starts a transQuery
 * background task. The task reads the saved profile JSON, builds a GET parameter string and calls
 * the getTransactions service. It turns each returned JSON entry into a StatementItem and, on the
 * UI thread, replaces the adapter's rows with them. onPostExecute closes the loader and, on
 * failure, shows a warning dialog whose positive button reruns the query through alertCmd.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatementActivity extends AppCompatActivity {
    ListView lview;
    public Button queryBtn;
    private List<StatementItem> itemlist;
    StatementAdapter adapter;
    int numEntered=10;
    public EditText countEntered;
    public EditText dateEdit1,dateEdit2;
    public ImageButton datePicker1,datePicker2,closeLoader;
    /**
     * Start and end dates as dd/MM/yyyy text. Each keeps its last non-empty value, because the
     * query button assigns them only when a field has text, and alertCmd reuses them as they
     * stand.
     */
    String statementDate1,statementDate2;
    Dialog loadingDialog;
    public SharedPreferences sp;

    /**
     * Parses the typed or picked dates and formats today's date when the end date is missing,
     * using the device's default locale.
     */
    SimpleDateFormat sdfDate;
    /**
     * Both pickers share this calendar and write into it, so each picker opens at the date last
     * chosen in either field.
     */
    Calendar myCalendar;

    public TextView notifyTxt,LoaderTitle;
    public AlertDialog alert;

    private ImageView notifyImg;
    int change=1;


    /**
     * Stays null when no profile was stored or it failed to parse. The background query then
     * throws on its first read, which is caught and reported as "Failed to get statement".
     */
    public JSONObject profileData;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        myCalendar = Calendar.getInstance();
        sdfDate= new SimpleDateFormat("dd/MM/yyyy");

        itemlist=new Vector<StatementItem>();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The profile is stored as a JSON string, and "0" is the default that marks it absent.
        // Text that is not valid JSON only logs a stack trace and leaves profileData null.
        sp=getSharedPreferences("garvavio_otc_settings", Context.MODE_PRIVATE);
        String defaultValue = "0";
        String tempData=sp.getString(getResources().getString(R.string.key_userData),defaultValue);

        try{
            if(!tempData.equals("0")) profileData=new JSONObject(tempData);
        }catch (Exception ep){
            ep.printStackTrace();
        }

        loadingDialog=new Dialog(this);

        // Writes the picked day into myCalendar and shows it in the start field. The picker's
        // month is zero-based, as Calendar.MONTH expects, and the output uses a fixed English
        // locale.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat="dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                dateEdit1.setText(sdf.format(myCalendar.getTime()));
            }

        };

        // Same as the start listener, but fills the end field.
        final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat="dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                dateEdit2.setText(sdf.format(myCalendar.getTime()));
            }

        };

        // The loader cannot be cancelled by back or an outside touch. It closes only when
        // onPostExecute dismisses it.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.progressive_loader);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        closeLoader=(ImageButton)loadingDialog.findViewById(R.id.closeLoader);
        closeLoader.setBackgroundDrawable(null);
        // Taps on the loader's close button are swallowed, so the loader stays up until the task
        // ends.
        closeLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /** do nothing **/
            }
        });
        LoaderTitle=(TextView)loadingDialog.findViewById(R.id.waitTitle);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.notification_dialog, null);
        notifyTxt=(TextView)dialogView.findViewById(R.id.txtNotify);
        notifyImg=(ImageView) dialogView.findViewById(R.id.imgNotify);
        notifyImg.setImageResource(R.drawable.ic_warning);
        // One warning dialog is reused for every failed query. Cancel only closes it, while the
        // positive button calls alertCmd to run the query again with the stored dates.
        alert = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    /** dismiss on cancel */
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /** do nothing **/
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        alertCmd();
                    }
                })
                .create();
        dateEdit1 = (EditText) findViewById(R.id.date1);
        dateEdit1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opens the picker only while the field is empty. Once the field holds text, a tap
                // just lets the user edit it, and datePicker1 still opens the picker.
                if(dateEdit1.getText().toString().trim().length()==0){
                    new DatePickerDialog(StatementActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        dateEdit2 = (EditText) findViewById(R.id.date2);
        dateEdit2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(dateEdit2.getText().toString().trim().length()==0){
                    new DatePickerDialog(StatementActivity.this, date2, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        // Opens the start-date picker on every tap, whatever the field holds.
        datePicker1=(ImageButton)findViewById(R.id.datePick);
        datePicker1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                new DatePickerDialog(StatementActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        datePicker2=(ImageButton)findViewById(R.id.datePick2);
        datePicker2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                new DatePickerDialog(StatementActivity.this, date2, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        lview=(ListView)findViewById(R.id.statementView);

        queryBtn=(Button)findViewById(R.id.search_btn);
        // The adapter keeps the first itemlist it is given. Later queries change the rows through
        // adapter.clear and addAll, not by swapping lists.
        adapter=new StatementAdapter(this, itemlist);

        lview.setAdapter(adapter);
        queryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only non-empty fields overwrite the stored dates. If a start date is known but
                // the end date is not, the end defaults to today in dd/MM/yyyy. With no start
                // date, the task reports that a range is needed.
                if(dateEdit1.getText().toString().trim().length()>0)statementDate1=dateEdit1.getText().toString().trim();
                if(dateEdit2.getText().toString().trim().length()>0)statementDate2=dateEdit2.getText().toString().trim();
                if(statementDate1 != null && statementDate2 == null){
                    statementDate2=sdfDate.format(new Date());
                }
                LoaderTitle.setText("Connecting statement...");
                loadingDialog.show();
                // Starts a fresh task on each click, since an AsyncTask instance can run only
                // once.
                new transQuery().execute();
            }
        });


    }

    /**
     * Shows the loader and starts a new query with the stored dates. itemlist is set to null here,
     * and the task assigns it a new list before any rows are added.
     */
    public void queryTransactions(int modLevel) {

        itemlist=null;
        try {
            LoaderTitle.setText("Connecting statement...");
            loadingDialog.show();
            new transQuery().execute();
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * class that sends request concurrently
     **/

    private class transQuery extends AsyncTask<Void, Void, Boolean> {

        /**
         * message starts empty. onPostExecute shows it when it is non-empty and a generic failure
         * text otherwise.
         */
        private String message,parameter;
        List<StatementItem> stateList;

        transQuery(){
            message="";
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            util serviceUtil=new util();
            try {
                // An accountType equal to "agent", ignoring case, sends engineWallet=true.
                boolean agentWallet=profileData.getString("accountType").equalsIgnoreCase("agent");
                SimpleDateFormat sdfCommon = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // A start text of at most five characters is treated as missing, so the run ends
                // with the range message.
                if(statementDate1 !=null && statementDate1.length()>5){
                    Date date1=sdfDate.parse(statementDate1);
                    // statementDate2 is set by this point: whenever the button handler stores a
                    // start date, it also stores an end date. Text that cannot be parsed throws,
                    // and the run fails with the generic message.
                    Date date2=sdfDate.parse(statementDate2);

                    // The stored dates have no time part, so each becomes yyyy-MM-dd 00:00. The
                    // space, the only character in it that needs escaping, is then written as %20,
                    // giving yyyy-MM-dd%2000:00. customerID is sent as orgSortCode.
                    parameter="msisdn="+profileData.getString("msisdn")
                            +"&startDate="+sdfCommon.format(date1).replace(" ", "%20")
                            +"&endDate="+sdfCommon.format(date2).replace(" ", "%20")
                            +"&orgSortCode="+profileData.getLong("customerID")
                            +"&engineWallet="+agentWallet;

                        JSONObject responseJson = serviceUtil
                                .serviceConnectGet("getTransactions", parameter);

                        System.out.println(parameter);
                        System.out.println(responseJson.toString());
                    // A new list is made for each run. It is filled on this background thread and
                    // handed to the adapter afterwards on the UI thread.
                    itemlist=new Vector<>();
                        // Only a responseCode of "0" counts as success. For any other code, the
                        // service's message is shown in the warning dialog.
                        if (responseJson.getString("responseCode").equals("0")) {

                            JSONArray listArray;
                            // A null list is treated as empty, so a range with no transactions
                            // still succeeds and clears the rows.
                            if (responseJson.isNull("list")) {
                                listArray = new JSONArray();
                            } else {
                                listArray = responseJson.getJSONArray("list");
                            }

                            System.out.println("list length: " +listArray.length());

                            for(int i=0; i < listArray.length() ; i++){

                                // Every field except serviceToken is required. A missing one
                                // throws JSONException, which ends the run as a failure with an
                                // empty message, so the generic text is shown and the earlier rows
                                // stay.
                                JSONObject transObj=listArray.getJSONObject(i);
                                StatementItem list_item = new StatementItem();

                                // add data items
                                list_item.setAmount(transObj.getDouble("amount"));
                                list_item.setChargeAmount(transObj.getDouble("chargeAmount"));
                                list_item.setRecipientName(transObj.getString("recipientName"));
                                list_item.setTnxdt(transObj.getString("tnxdt"));
                                list_item.setTnxName(transObj.getString("tnxName"));
                                list_item.setTranType(transObj.getString("tranType"));
                                list_item.setTnxRefNumber(transObj.getString("tnxRefNumber"));
                                list_item.setExternalNumber(transObj.getString("externalCustomerNumber"));
                                if(transObj.has("serviceToken") && !transObj.isNull("serviceToken")) {
                                    list_item.setServiceToken(transObj.getString("serviceToken"));
                                }
                                itemlist.add(list_item);
                            }

                            System.out.println("list :" +itemlist.size());

                        // Adapter changes must happen on the UI thread, so the rows are swapped
                        // there.
                        runOnUiThread(new Runnable(){
                            public void run() {
                                adapter.clear();
                                adapter.addAll(itemlist);
                            }
                        });

                        // On success, onPostExecute only closes the loader, and this message is
                        // not displayed.
                        message = responseJson.getString("message");
                        return true;
                    }
                    else {
                            message = responseJson.getString("message");
                            return false;
                        }

                }else{
                    message="Please enter date range to check transaction";
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Reached after the missing-range message or after a caught exception.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The loader is dismissed whatever the outcome.
            loadingDialog.dismiss();

            // The dialog's buttons exist only after it has been shown, so they are set after
            // show(). The positive button reads "Try Again" and calls alertCmd.
            if (!result) {
                notifyTxt.setText(message.length() > 0 ? message : "Failed to get statement");
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setText("Try Again");
            }

        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Reruns the query from the warning dialog using statementDate1 and statementDate2 as last
     * stored, without rereading the fields.
     */
    public void alertCmd() {
        LoaderTitle.setText("Connecting statement...");
        loadingDialog.show();

        new transQuery().execute();
    }



}
