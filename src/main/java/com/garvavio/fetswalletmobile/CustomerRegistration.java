/*
 * Collects a new customer's details in a form, checks three of the fields for a minimum length,
 * and submits them as a form-encoded registration request on a background task. onCreate reads the
 * signed-in user's stored profile from shared preferences, builds a loading dialog, an alert
 * dialog for errors and a completion dialog, and wires up the date pickers, the gender radio group
 * and the OK button. Pressing OK shows the loading dialog and runs registerRequest: onPreExecute
 * builds the request string from the views, doInBackground sends it through util, and the outcome
 * is either the completion dialog or the alert showing the server's message. The stored profile's
 * msisdn is sent as the recommender, so profileData must be loaded before a request is built.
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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class CustomerRegistration extends AppCompatActivity {
	/**
	 * Network helper created in onCreate; its serviceConnect sends each registration request.
	 */
	public util services;
	public SharedPreferences sp;

	/**
	 * Parsed stored user profile; it stays null when the preference holds its "0" fallback or
	 * cannot be parsed as JSON.
	 */
	public JSONObject profileData;
	Dialog loadingDialog, dialogCompleted;
	private TextView notifyTxt;
	public AlertDialog alert;
	private ImageView notifyImg;
	/**
	 * Shared by both date pickers, it keeps the last chosen date so a reopened picker starts
	 * there.
	 */
	Calendar myCalendar = Calendar.getInstance();
	public  EditText fNameEntered;
	public  EditText lNameEntered;
	public  EditText msisdnEntered;
	public EditText emailEntered;
	public EditText maidenEntered;
	public  EditText address;
	public EditText bvnEntered;
	public  EditText datePick;
	/**
	 * Gender code sent as gender_id: 2 for the button labelled Female, 1 for Male.
	 */
	public int gender;
	public Button register_Ok_btn;
	public  RadioGroup radio_genderType;
	private ImageButton closeLoader;
	private TextView LoaderTitle;
	private ImageButton completeCloseBtn;
	private ImageView completeImageView;
	private TextView completeMessage;
	private ImageButton datePicker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_registration);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		services = new util();
		sp = getSharedPreferences("garvavio_otc_settings", Context.MODE_PRIVATE);
		// "0" is the fallback meaning no profile was saved, and it is checked just below.
		String data = sp.getString(getResources().getString(R.string.key_userData), "0");

		try {
			if (!data.equals("0")) {
				profileData = new JSONObject(data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		loadingDialog=new Dialog(this);
		dialogCompleted=new Dialog(this);

		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(R.layout.progressive_loader);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);

		closeLoader=(ImageButton)loadingDialog.findViewById(R.id.closeLoader);
		closeLoader.setBackgroundDrawable(null);
		closeLoader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			}
		});
		LoaderTitle=(TextView)loadingDialog.findViewById(R.id.waitTitle);

		// initialise notification dialog==========================================
		View dialogView = getLayoutInflater().inflate(
				R.layout.notification_dialog, null);

		notifyTxt = (TextView) dialogView.findViewById(R.id.txtNotify);
		notifyImg= (ImageView) dialogView.findViewById(R.id.imgNotify);
		// Reused for every error: callers set notifyTxt first, then show the dialog and choose
		// which buttons are visible.
		alert = new AlertDialog.Builder(CustomerRegistration.this)
				.setView(dialogView)
				.setCancelable(false)
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {

							}
						})
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {

							}
						}).create();

		//inflating completed dialog

		dialogCompleted.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogCompleted.setCancelable(false);
		dialogCompleted.setContentView(R.layout.pay_complete_dialog);
		// Makes the completion dialog span the screen width while its height wraps its content.
		dialogCompleted.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


		completeCloseBtn=(ImageButton)dialogCompleted.findViewById(R.id.pay_complete_Loader);
		completeMessage=(TextView)dialogCompleted.findViewById(R.id.payCompleteTitle);
		completeImageView=(ImageView)dialogCompleted.findViewById(R.id.payCompleteView);


		completeCloseBtn.setBackgroundDrawable(null);
		completeCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the completion dialog also dismisses the loading dialog, which
				// onPostExecute only hides, and then ends the activity.
				dialogCompleted.dismiss();
				loadingDialog.dismiss();
				finish();

			}
		});


		// input binder
		fNameEntered=(EditText)findViewById(R.id.fName);
		lNameEntered= (EditText)findViewById(R.id.lName);
		maidenEntered = (EditText)findViewById(R.id.Maiden);
		msisdnEntered=(EditText)findViewById(R.id.msisdn);
		bvnEntered=(EditText)findViewById(R.id.bvn);
		datePick=(EditText)findViewById(R.id.regDate);
		emailEntered=(EditText)findViewById(R.id.email);
		address=(EditText)findViewById(R.id.address);
		radio_genderType=(RadioGroup)findViewById(R.id.radio_genderType);



		final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				// Calendar months and DatePicker months are both zero-based, so monthOfYear is
				// stored as is; for example year 1990, monthOfYear 4 and day 7 format as
				// "1990-05-07".
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				String myFormat = "yyyy-MM-dd";
				// Locale.ENGLISH keeps the month and day digits in ASCII whatever the device
				// locale is.
				SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
				datePick.setText(sdf.format(myCalendar.getTime()));
			}

		};

		datePick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text field opens the picker only while the field is empty; the image
				// button below always opens it, so an existing date is changed from there.
				if(datePick.getText().toString().trim().length()==0) {
					new DatePickerDialog(CustomerRegistration.this, date, myCalendar
							.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
							myCalendar.get(Calendar.DAY_OF_MONTH)).show();

				}
			}
		});

		datePicker=(ImageButton)findViewById(R.id.datePick);
		datePicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(CustomerRegistration.this, date, myCalendar
						.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();


			}
		});

		//handling gender
		int selectedId=radio_genderType.getChildAt(0).getId();
		radio_genderType.check(selectedId);
		gender=2;

		radio_genderType.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton rb=(RadioButton)group.findViewById(checkedId);
						// Labels are compared exactly, so a button whose text is neither "Female"
						// nor "Male" leaves gender unchanged.
						if (rb.isChecked()) {
							if(rb.getText().equals("Female")) {
								gender=2;
							}else if(rb.getText().equals("Male")) {
								gender=1;
							}
						}
					}
				});


		register_Ok_btn = (Button) findViewById(R.id.ok_button);
		register_Ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires trimmed lengths of at least 4 for msisdn, 5 for address and 2 for first
				// name; for example msisdn "080" has 3 characters and shows the alert. The other
				// fields are not checked.
				if (msisdnEntered.getText().toString().trim().length() < 4 || address.getText().toString().trim().length() < 5 || fNameEntered.getText().toString().trim().length() < 2) {
					notifyTxt.setText("Please enter all fields!");
					alert.show();
					// The validation alert shows only the OK button.
					alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(
							View.VISIBLE);
					alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
					alert.getButton(AlertDialog.BUTTON_POSITIVE).setText(
							"OK");
				} else {
					//make registration
					try {
						LoaderTitle.setText("Registering Customer...");
						// The loading dialog is shown before the task starts and is hidden again
						// in onPostExecute.
						loadingDialog.show();
						final registerRequest regReq = new registerRequest();
						regReq.execute();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}

		});

	}

	//on toolbar menu pressed
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id){
			case android.R.id.home:
				onBackPressed();
				break;

			default:
				//Otherwise, default behavior
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * A new instance is made on each press because an AsyncTask can execute only once. It returns
	 * true only when the server reports responseCode 0.
	 */
	private class registerRequest extends AsyncTask<Void,Void,Boolean> {

		String paras;
		/**
		 * Server message for a nonzero response code, set in the background and read by
		 * onPostExecute on the UI thread.
		 */
		String errorMessage;

		@Override
		protected void onPreExecute() {
			// An encoding failure, or a missing profileData or msisdn, is caught here and leaves
			// paras unset.
			try {
				// Built here on the UI thread because it reads the views. doInBackground must not
				// touch them. Each value is form-encoded as UTF-8, so "&", "=" or "+" in a field
				// stays in that field.
				paras = "msisdn="+URLEncoder.encode(msisdnEntered.getText().toString().trim(),"UTF-8")+"&addr1="+URLEncoder.encode(address.getText().toString(),"UTF-8")+"&customerType=CUSTOMER&dob="+URLEncoder.encode(datePick.getText().toString(),"UTF-8")+"&email="+URLEncoder.encode(emailEntered.getText().toString(),"UTF-8")+"&bvn="+URLEncoder.encode(bvnEntered.getText().toString(),"UTF-8")+"&firstname="+URLEncoder.encode(fNameEntered.getText().toString(),"UTF-8")+"&lastname="+URLEncoder.encode(lNameEntered.getText().toString(),"UTF-8")+"&motherMaidenName="+URLEncoder.encode(maidenEntered.getText().toString(),"UTF-8")+"&gender_id="+gender+"&recommender="+URLEncoder.encode(profileData.getString("msisdn"),"UTF-8");
			}catch(Exception ex) {
				ex.printStackTrace();
			}


		}

		@Override
		protected Boolean doInBackground(Void... params) {
			System.out.println(params);
			// serviceConnect runs on this background thread, and the returned JSONObject is then
			// read for responseCode.
			JSONObject data = services.serviceConnect("registration",paras);
			try {

				// A null response or a missing responseCode throws, is caught below and yields
				// false, with errorMessage still unset.
				int responseCode = data.getInt("responseCode");
				if (responseCode == 0) {



					// Accepts either a "message" or a "Message" key; if neither is present,
					// getString throws and the task returns false.
					String msg = data.has("message") ? data.getString("message") : data.getString("Message");
					// On success the completion dialog is posted to the UI thread from here,
					// because onPostExecute handles only the failure case.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							completeMessage.setText(msg);
							dialogCompleted.show();
						}
					});

					return true;
				}
				else {
					errorMessage = data.has("message") ? data.getString("message") : data.getString("Message");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// hide keeps the dialog for reuse; it is dismissed only by the completion dialog's
			// close button.
			CustomerRegistration.this.loadingDialog.hide();
			// On failure the alert shows errorMessage with only the OK button visible.
			if (!result) {
				notifyTxt.setText(errorMessage);
				CustomerRegistration.this.alert.show();
				alert.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(
						View.VISIBLE);

			}

		}
	}


}
