/*
 * Collects a new customer's details, validates name, mobile and password on the UI thread, then
 * sends all seven fields as one GET request from an AsyncTask. The background step writes its
 * outcome to strWebReturn, and onPostExecute reads it after closing the wait dialog. "Done", in
 * any case, opens Login and closes this screen, and any other text is shown in an alert. The
 * progress dialog and the result text are activity fields that the task's three stages share.
 */
package info.jalleno.std;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registers a new customer. Flash sends every user here until the prefs "V2F" hold
 * RegisteredUser = "Y".
 */
public class CustomerRegistration extends ActionBarActivity implements View.OnClickListener {
	EditText etCustomername, etAddress, etDistrict, etState, etEmail, etRegMobile, etPassword;
	Button btnRegister;
	private ProgressDialog pDialog;
	String strWebReturn = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_registration);
		etCustomername = (EditText) findViewById(R.id.etCustomername);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etDistrict = (EditText) findViewById(R.id.etDistrict);
		etState = (EditText) findViewById(R.id.etState);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etRegMobile = (EditText) findViewById(R.id.etRegMobile);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The name is trimmed before the check, so " " is rejected. The checks stop at the first
		// failure and focus that field.
		if (etCustomername.getText().toString().trim().equals("")) {
			ShowMessage("Name can not be empty");
			etCustomername.requestFocus();
		} else if (etRegMobile.getText().toString().length() != 10) {
			ShowMessage("Please Enter Correct Mobile No");
			etRegMobile.requestFocus();
		} else if (etPassword.getText().toString().equals("")) {
			ShowMessage("Password can not be empty");
			etPassword.requestFocus();
		} else {
			new RegisterCustomer().execute((Void[]) null);
		}
	}

	public void ShowMessage(String strMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(CustomerRegistration.this);
		// OK's listener is empty because the button closes the dialog on its own; with
		// setCancelable(false) only OK closes it.
		builder.setMessage(strMessage)
				.setCancelable(false)
				.setTitle(clsStaticClass.strAppShortName)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private class RegisterCustomer extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so Back can't remove it while the request runs.
			pDialog = new ProgressDialog(CustomerRegistration.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();
			String strUrl = clsStaticClass.url;
			// Each value is percent-encoded so spaces or an "&" can't break the query; "3 Hill
			// View" goes out as "3+Hill+View".
			strUrl = strUrl + "V2FApi.ashx?option=Registration"
					+ "&Customername=" + URLEncoder.encode(etCustomername.getText().toString().trim())
					+ "&Address=" + URLEncoder.encode(etAddress.getText().toString().trim())
					+ "&District=" + URLEncoder.encode(etDistrict.getText().toString().trim())
					+ "&State=" + URLEncoder.encode(etState.getText().toString().trim())
					+ "&Email=" + URLEncoder.encode(etEmail.getText().toString().trim())
					+ "&RegMobile=" + URLEncoder.encode(etRegMobile.getText().toString())
					+ "&Password=" + URLEncoder.encode(etPassword.getText().toString());
			String jsonStr = sh.makeServiceCall(strUrl, 1);

			// Matching ignores case, so ServiceHandler's "Error: ..." texts and server replies
			// such as "Error: Mobile No already registered" are kept unchanged for the alert.
			if (jsonStr != null && jsonStr.toUpperCase().contains("ERROR")) {
				strWebReturn = jsonStr;
			} else {
				try {
					// The reply is the new customer's row.
					if (new JSONArray(jsonStr).length() > 0) {
						// commit() blocks until the flag is written, which here happens off the UI
						// thread.
						SharedPreferences.Editor editor = getSharedPreferences("V2F", MODE_PRIVATE).edit();
						editor.putString("RegisteredUser", "Y");
						editor.commit();
						strWebReturn = "Done";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that holds no "error" and is not a JSON array ends up here, and its
					// parse message is shown.
					strWebReturn = "Error: " + e.getMessage().toString();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();
			if (strWebReturn.toString().toUpperCase().equals("DONE")) {
				startActivity(new Intent(CustomerRegistration.this, Login.class));
				// finish() removes the form, so Back from Login doesn't return to it.
				finish();
			} else {
				ShowMessage(strWebReturn);
			}
		}
	}
}
