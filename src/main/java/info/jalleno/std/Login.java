/*
 * Runs the sign-in screen. On create, it requires the 24-hour clock, warns when there is no
 * network, and pre-fills the user ID from the "V2F" preferences if "Remember" was saved. The login
 * button checks that both fields are filled, then starts ValidateUser. That task sends the trimmed
 * credentials to the web service and copies the first returned record into clsStaticClass fields
 * and the preferences. It then opens MainActivity, or shows the returned message. The task reports
 * back through the shared strWebReturn field and also uses pDialog and contactList.
 */
package info.jalleno.std;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import info.jalleno.std.activity.MainActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends ActionBarActivity implements View.OnClickListener {
	EditText txtUserName,txtPassword;
	Button btnLogin,btnClose;
	String strUserName,strPassword;
	TextView tvVersion;
	AlertDialog alert = null;
	private ProgressDialog pDialog;
	// JSON Node names
	private static final String LoginID = "RegMobile";
	private static final String CustomerID = "CustomerID";
	private static final String RegMobile = "RegMobile";
	private static final String Customername = "Customername";
	private static final String Address = "Address";
	private static final String District = "District";
	private static final String State= "State";
	private static final String Email= "Email";


	private CheckBox remember;
	private boolean rememberCredentiales = false;
    /**
     * Holds the outcome that doInBackground writes and onPostExecute reads. A value of "Done" (in
     * any case) means success; any other value is shown to the user in a dialog. It starts as ""
     * and is not reset before each attempt.
     */
    String strWebReturn="";
    /**
     * One map is added per successful validation. The list is never cleared here, so repeated
     * logins keep adding to it.
     */
    ArrayList<HashMap<String, String>> contactList;
	RadioButton rdoStudent_tmp,rdoInstitute_tmp;
    private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
        contactList = new ArrayList<HashMap<String, String>>();
        // Ensures a "v2f" folder exists on external storage. mkdirs simply returns false when the
        // folder already exists, and that result is ignored.
        String imgPATH=Environment.getExternalStorageDirectory()+"/v2f/";
        File file = new File(imgPATH);
        file.mkdirs();
        // With a 12-hour clock, the user is sent to the system date settings and this activity
        // finishes, so none of the view setup below runs.
        if(DateFormat.is24HourFormat(this)==false)
        {
            Toast.makeText(this, "Set Time Format to 24 Hours.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
            finish();
        }
        else
        {
            // Only these two exact status strings count as connected. Any other status shows a
            // dialog, but setup still continues so the user can retry later.
            String strNetWorkstatus = NetworkUtil.getConnectivityStatusString(Login.this);
            if(strNetWorkstatus.equalsIgnoreCase("Mobile data enabled") || strNetWorkstatus.equalsIgnoreCase("Wifi enabled")) {
            }
            else
            {
                ShowMessage("Not connected to Internet, Connect your mobile data/ wifi");
            }
            try{
                context=this;
                this.rdoStudent_tmp = (RadioButton) findViewById(R.id.rdoStudent);
                this.rdoInstitute_tmp = (RadioButton) findViewById(R.id.rdoInstitute);
                this.txtUserName=(EditText) findViewById(R.id.etUserID);
                this.txtPassword=(EditText) findViewById(R.id.etpassword);
                btnLogin=(Button) findViewById(R.id.btnLogin);
                btnClose=(Button)findViewById(R.id.btnCloseLogin);
                remember = ( CheckBox )findViewById( R.id.chkRemember );

                btnLogin.setOnClickListener(this);
                btnClose.setOnClickListener(this);
                // This is the same preferences file that ValidateUser writes after a successful
                // login, so the values read here come from the last successful sign-in.
                SharedPreferences prefs = getSharedPreferences("V2F", MODE_PRIVATE);

                String user=prefs.getString("LoginID", null);
                // "Rem" defaults to "" when absent, so a first launch takes the else branch. Only
                // "Y", written when the box was ticked at a successful login, restores the saved
                // user ID. The password is cleared in both cases.
                String strRem=prefs.getString("Rem", "");
                if (strRem.toString().toUpperCase().equals("Y"))
                {
                    txtUserName.setText(user);
                    remember.setChecked(true);
                    rememberCredentiales = true;
                    txtPassword.setText("");
                }
                else
                {
                    txtUserName.setText("");
                    remember.setChecked(false);
                    rememberCredentiales = false;
                    txtPassword.setText("");
                    txtUserName.setFocusable(true);
                    txtUserName.requestFocus();

                }
            }
            catch (Exception e){

            }
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnLogin:
				strUserName=txtUserName.getText().toString();
				strPassword=txtPassword.getText().toString();
				// The emptiness checks use the untrimmed text, so a field holding only spaces
				// passes here. doInBackground trims it to "" before sending.
				if (strUserName.equals(""))
				{
					ShowMessage("User ID can not be empty");
					txtUserName.setFocusable(true);
					txtUserName.requestFocus();
				}
				else if (strPassword.equals(""))
				{
					ShowMessage("Password can not be empty");
					txtPassword.setFocusable(true);
					txtPassword.requestFocus();
				}
				else
				{
					// The task reads the user name, password, checkbox and radio button straight
					// from the views rather than using the strings captured above.
					new ValidateUser().execute((Void[]) null);
				}
				break;
			case R.id.btnCloseLogin:
				AlertDialog.Builder builder =new AlertDialog.Builder(Login.this);
				builder.setMessage("Do you want to exit?")
						.setCancelable(false)
                        .setTitle(clsStaticClass.strAppShortName)
						.setPositiveButton("Yes",new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int id){
								// Ends the whole process rather than just finishing this activity.
								System.exit(0);                     }               })
						.setNegativeButton("No",new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int id){
								dialog.cancel();                    }               });
				// This local variable hides the alert field of the same name, so the field is not
				// updated here.
				AlertDialog alert = builder.create();
				alert.show();
				break;
		}
	}
	/**
	 * Shows a non-cancelable dialog whose OK button only dismisses it. show() does not block, so
	 * callers continue straight away.
	 */
	public void ShowMessage(String strMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
		builder.setMessage(strMessage)
				.setCancelable(false)
                .setTitle(clsStaticClass.strAppShortName)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Runs onPreExecute and onPostExecute on the UI thread and doInBackground on a worker thread.
	 * Results pass between them through strWebReturn and the static fields, not through the
	 * AsyncTask result type.
	 */
	private class ValidateUser extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(Login.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			String strUrl = clsStaticClass.url;
			// Appends the trimmed user ID and password as URL-encoded query parameters. The
			// one-argument URLEncoder.encode uses the platform default charset.
			strUrl=strUrl+"V2FApi.ashx?option=Validate&UserID="+URLEncoder.encode(txtUserName.getText().toString().trim())+"&Password="+URLEncoder.encode(txtPassword.getText().toString().trim())+"";
			String jsonStr = sh.makeServiceCall(strUrl, 1);

			// Any response containing "error" in any case is passed through unchanged as the
			// message to show. For example, a body of "Error: login failed" appears in the dialog
			// as is.
			if (jsonStr != null && jsonStr.toUpperCase().contains("ERROR")) {
				strWebReturn=jsonStr;
			}
			else
			{
				Log.d("Response: ", "> " + jsonStr);

				if (jsonStr != null) {
					try {
						// The response must be a JSON array. A missing key makes getString throw a
						// JSONException, which the catch below turns into an "Error: ..." message.
						JSONArray jsonarray = new JSONArray(jsonStr);
						// only the first record is used
						if (jsonarray.length() > 0) {
							JSONObject c = jsonarray.getJSONObject(0);
							String strCustomerID = c.getString(CustomerID);
							String strCustomername = c.getString(Customername);
							String strAddress = c.getString(Address);
							String strDistrict = c.getString(District);
							String strState= c.getString(State);
							String strEmail= c.getString(Email);
							String strRegMobile= c.getString(RegMobile);
							// These static fields hold the signed-in customer's details for other
							// screens. strLogin is set to the same registered mobile value as
							// strRegMobile.
							clsStaticClass.strCustomerID=strCustomerID;
							clsStaticClass.strCustomernames=strCustomername;
							clsStaticClass.strAddress=strAddress;
							clsStaticClass.strDistrict=strDistrict;
							clsStaticClass.strState=strState;
							clsStaticClass.strEmail=strEmail;
							clsStaticClass.strRegMobile=strRegMobile;
							clsStaticClass.strLogin=strRegMobile;
							HashMap<String, String> contact = new HashMap<String, String>();
							contact.put(CustomerID, strCustomerID);
							contact.put(Customername, strCustomername);
							contact.put(RegMobile, strRegMobile);

							contactList.add(contact);
							// Both branches save the same session keys, including "yesterday" as
							// today's day of the year (1–366). The ticked branch also removes
							// "Password" and sets Rem to "Y"; the other sets Rem to "N".
							if (remember.isChecked()) {
								Calendar cl = Calendar.getInstance();
								int today = cl.get(Calendar.DAY_OF_YEAR);
								SharedPreferences.Editor editor = getSharedPreferences("V2F", MODE_PRIVATE).edit();
								editor.putInt("yesterday", today);
								editor.putBoolean("loggedIn", true);
								editor.putString("Userid", strCustomerID);
								editor.putString("UserFName", strCustomername);
								editor.putString("LoginID", strRegMobile);
								editor.remove("Password");
								editor.putString("OrgID", "");
								editor.putString("BranchID", "");
								editor.putString("ProfileImage", "");
								// The mode is saved as "Teacher" whenever the student radio button
								// is not checked.
								if (rdoStudent_tmp.isChecked()) {
									editor.putString("Mode", "Student");
								}
								else
								{
									editor.putString("Mode", "Teacher");
								}
								editor.putString("Rem", "Y");
								// commit() writes synchronously, which is acceptable here because
								// this runs on the worker thread.
								editor.commit();
							} else {
								Calendar cl = Calendar.getInstance();
								int today = cl.get(Calendar.DAY_OF_YEAR);
								SharedPreferences.Editor editor = getSharedPreferences("V2F", MODE_PRIVATE).edit();
								editor.putInt("yesterday", today);
								editor.putBoolean("loggedIn", true);
								editor.putString("Userid",strCustomerID);
								editor.putString("UserFName",strCustomername);
								editor.putString("LoginID",strRegMobile);
								editor.putString("OrgID", "");
								editor.putString("BranchID", "");
								editor.putString("ProfileImage", "");
								if (rdoStudent_tmp.isChecked()) {
									editor.putString("Mode", "Student");
								}
								else
								{
									editor.putString("Mode", "Teacher");
								}
								editor.putString("Rem", "N");
								editor.commit();
							}

                            strWebReturn="Done";

						}
						else {
							// An empty array is the service's way of rejecting the credentials.
							strWebReturn="Invalid LoginID/Password";
						}

					} catch (JSONException e) {
						e.printStackTrace();
                        strWebReturn="Error: " + e.getMessage().toString();
					}

				} else {
					// A null response only logs, so strWebReturn keeps its earlier value ("" on
					// the first attempt).
					Log.e("ServiceHandler", "Invalid LoginID/Password ");
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();
            // Only the exact word "Done", in any case, counts as success. finish() then removes
            // the login screen from the back stack.
            if (strWebReturn.toString().toUpperCase().equals("DONE"))
            {
                Intent i = new Intent(Login.this,
                        MainActivity.class);
                startActivity(i);
				finish();
            }
            else
            {
                ShowMessage(strWebReturn);
            }

		}

	}
}
