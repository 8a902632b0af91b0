/*
 * Funds a wallet through a payment page shown in a WebView. onCreate reads the saved profile JSON
 * from shared preferences, prefills the wallet number and email, and builds one warning dialog
 * whose text is set just before each show. The continue button checks the form, then hides the
 * entry view, shows the confirmation view and loads the payment page. Once that page finishes
 * loading, script fills in its fields. The toolbar up arrow acts as back.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class FundWalletActivity extends AppCompatActivity {
    public JSONObject profileData;
    public SharedPreferences sp;

    public EditText amountEntered,walletNoEntered,emailEntered;
    public Button continueBtn,cancelBtn;
    public LinearLayout verifyView,confirmLayout;
    /**
     * Pattern with grouping and two fixed decimals, e.g. 1234567.5 formats as "1,234,567.50".
     */
    final DecimalFormat form = new DecimalFormat("###,###,###.00");
    public String cName;
    public int walletID;

    public AlertDialog alert;
    public TextView notifyTxt;
    private ImageView notifyImg;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_wallet);

        //1. Create tool bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //create back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sp = getSharedPreferences("garvavio_otc_settings", Context.MODE_PRIVATE);
        // "0" is the default used when nothing is saved under the user-data key. In that case
        // profileData stays null, the prefill below throws, and the dialog reports that customer
        // details could not be read.
        String jData = sp.getString(getResources().getString(R.string.key_userData),"0");

        try{
            if(!jData.equals("0")){
                profileData = new JSONObject(jData);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

        confirmLayout = (LinearLayout)findViewById(R.id.confirmationView);
        verifyView = (LinearLayout)findViewById(R.id.verifyView);

        amountEntered = (EditText)findViewById(R.id.amountVal);
        walletNoEntered = (EditText)findViewById(R.id.msisdn);
        emailEntered = (EditText) findViewById(R.id.email);

        //set alert
        View view = getLayoutInflater().inflate(R.layout.notification_dialog, null);
        notifyTxt = (TextView)view.findViewById(R.id.txtNotify);

        notifyImg = (ImageView)view.findViewById(R.id.imgNotify);
        notifyImg.setImageResource(R.drawable.ic_warning);

        // One dialog serves every warning: callers set notifyTxt first and then show it. It cannot
        // be dismissed by back or an outside tap, so one of the two buttons must be pressed; both
        // have empty handlers and simply close the dialog.
        alert = new AlertDialog.Builder(FundWalletActivity.this)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();

        // The confirmation view stays hidden until the continue checks pass.
        confirmLayout.setVisibility(View.GONE);

        //prefill wallet number and email from the profile
        try{
            walletNoEntered.setText(profileData.getString("msisdn"));

            // Email is prefilled only when the stored value contains "@". Otherwise the field
            // stays empty, and the length check on continue makes the user type one.
            if(profileData.getString("email").indexOf("@") != -1){
                emailEntered.setText(profileData.getString("email"));
            }

        }catch (Exception ex){
            ex.printStackTrace();
            notifyTxt.setText("Could not get customer details");
            alert.show();
        }


        continueBtn = (Button)findViewById(R.id.continue_button);
        continueBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                //check msisdn and email entered
                if((walletNoEntered.getText().toString().trim().length()>=5) && (emailEntered.getText().toString().trim().length()>=5)){

                    try{
                        // Name and wallet id are read from the profile at click time. A null
                        // profile or a missing key throws, and the catch below then reports an
                        // invalid amount rather than missing details.
                        cName = profileData.getString("name");
                        walletID = profileData.getInt("walletID");

                        //check amount selected
                        if(Double.parseDouble(amountEntered.getText().toString()) > 50) {
                            //init fetspay
                            verifyView.setVisibility(View.GONE);
                            // Reached only when the amount parses and is strictly above 50: "50"
                            // is rejected and "50.5" passes. An empty or non-numeric entry makes
                            // parseDouble throw, which lands in the catch below.
                            confirmLayout.setVisibility(View.VISIBLE);

                            WebView myWebView = (WebView) findViewById(R.id.webview);
                            myWebView.setWebChromeClient(new WebChromeClient());
                            WebSettings webSettings = myWebView.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setDomStorageEnabled(true);
                            // onPageFinished runs after every page load in this WebView, so the
                            // fields are refilled on each load. Text values go through
                            // JSONObject.quote, which makes each one a quoted, escaped JS string
                            // literal. walletID is an int and is concatenated as a bare number.
                            myWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    //fill the payment page; text values are passed as escaped JS string literals
                                    view.loadUrl("javascript:(function(){document.getElementById('amount').innerHTML="+JSONObject.quote(amountEntered.getText().toString())+";document.getElementById('Cname').innerHTML=" + JSONObject.quote(cName)+";document.getElementById('walletid').value="+walletID+";document.getElementById('amounthid').value="+JSONObject.quote(amountEntered.getText().toString())+";document.getElementById('phone').innerHTML="+JSONObject.quote(walletNoEntered.getText().toString())+";document.getElementById('phonehid').value="+JSONObject.quote(walletNoEntered.getText().toString())+";document.getElementById('email').value="+JSONObject.quote(emailEntered.getText().toString().trim()) +";})()");
                                }
                            });
                            // The client is attached before loadUrl so the fill-in hook is already
                            // in place when the first page finishes.
                            myWebView.loadUrl("https://www.garvavio.com/mobile/fetspay.html");

                        }else{
                            notifyTxt.setText("Invalid amount entered");
                            alert.show();
                        }

                    }catch (Exception ex){
                        notifyTxt.setText("Invalid amount entered");
                        alert.show();
                    }

                }else{
                    //notify
                    notifyTxt.setText("Invalid details entered");
                    alert.show();
                }
            }
        });





    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow (android.R.id.home) is handled like the system back button. Any
        // other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
