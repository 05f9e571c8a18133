/*
 * Lets the logged-in student change their password. onCreateView fills the login field from
 * clsStaticClass.strLogin and routes the update button to onClick. onClick checks the three
 * password fields in order and stops at the first problem, showing an alert through ShowMessage.
 * Only when every check passes does it run ChangeStudentPassword, which reads the EditTexts from
 * its background thread and sends the old and new passwords to the service. The outcome reaches
 * onPostExecute through strWebReturn, and onPostExecute shows a success or error alert and clears
 * the fields on success.
 */
package info.jalleno.std;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwd extends Fragment implements View.OnClickListener {

    Button btnClose, btnLogin,btnUpdate;
    EditText etLoginID, etOldPassword, etNewPassword, etReTypePassword;
    private Context context;
    AlertDialog alert = null;
    private CheckBox remember;
    RadioButton rdoStudent_tmp, rdoInstitute_tmp;
    private ProgressDialog pDialog;
    private boolean rememberCredentiales = false;

    String strUserName, strPassword;
    EditText txtUserName, txtPassword;
    TextView tvVersion;
    /**
     * Result of the request: "Done" on success, the raw response when it contains "ERROR", or
     * "Error: " plus the parser message; onPostExecute shows it as the alert text when it is not
     * "Done".
     */
    String strWebReturn = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_pwd, container, false);
        //allocate edit text and button
        etLoginID = view.findViewById(R.id.etUserID);
        // This field is for display only; the request takes the login from
        // clsStaticClass.strLogin, not from this field's text.
        etLoginID.setText(clsStaticClass.strLogin);

        etOldPassword = view.findViewById(R.id.etpassword);
        etNewPassword = view.findViewById(R.id.etNewpassword);
        etReTypePassword = view.findViewById(R.id.etRnewPassword);
        btnUpdate = view.findViewById(R.id.btnUpdatePassword);

        btnUpdate.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUpdatePassword:
                // Checks run in this order: old empty, new empty, retype empty, new and retype
                // differ; the first failure shows a message and focuses a field. For example, new
                // "abc" with retype "abd" passes the empty checks, fails the match and focuses the
                // new-password field. The checks use exact equality with "", so a field holding
                // only spaces counts as filled.
                if (etOldPassword.getText().toString().equals("")){
                    ShowMessage("Old password can not be empty");
                    etOldPassword.requestFocus();
                }else if (etNewPassword.getText().toString().equals("")){
                    ShowMessage("New Password can not be empty");
                    etNewPassword.requestFocus();
                }else if (etReTypePassword.getText().toString().equals("")){
                    ShowMessage("New Re-password can not empty");
                    etReTypePassword.requestFocus();
                }else if (!(etNewPassword.getText().toString()).equals(etReTypePassword.getText().toString())){
                    ShowMessage("Both new Password does not match");
                    etNewPassword.requestFocus();
                }else{
                    new ChangeStudentPassword().execute();
                }
                break;
        }
    }

    /**
     * Shows a non-cancelable alert titled with strAppShortName whose OK button only closes it;
     * used for both validation errors and request results.
     */
    public void ShowMessage(String strMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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

    /**
     * Async task class to get json by making HTTP call
     */
    private class ChangeStudentPassword extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response
            String strUrl = clsStaticClass.url;
                // The old password is trimmed before encoding but the new one is not, so spaces
                // around the new password are sent. Both passwords go through the single-argument
                // URLEncoder.encode; the login, branch and org IDs are appended without encoding.
                strUrl += "ELTS_Attendance.ashx?option=ChangeStdPassword&LoginID=" + clsStaticClass.strLogin.toString().trim() + "&OldPassword=" + URLEncoder.encode(etOldPassword.getText().toString().trim()) + "&NewPassword=" + URLEncoder.encode(etNewPassword.getText().toString()) + "&BranchID=" + clsStaticClass.strCustomerID + "&OrgID=" + clsStaticClass.strOrgID + "";
            String jsonStr = sh.makeServiceCall(strUrl, 1);
            // A response containing "ERROR" in any letter case becomes the alert text shown by
            // onPostExecute.
            if (jsonStr != null && jsonStr.toUpperCase().contains("ERROR")) {
                strWebReturn = jsonStr;
            } else {
                Log.d("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        // An empty response counts as success; a non-empty one only has to parse
                        // as a JSON object, and its content is never read.
                        if (!jsonStr.equals("")) {
                            // Only checks that the response is valid JSON
                            new JSONObject(jsonStr);
                        }
                        strWebReturn = "Done";

                    } catch (final JSONException e) {
                        e.printStackTrace();
                        strWebReturn = "Error: " + e.getMessage().toString();
                    }
                } else {
                    // A null response is only logged and leaves strWebReturn unchanged, so
                    // onPostExecute shows whatever it held before, an empty message on a first
                    // attempt.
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

            // Compared ignoring case against the "Done" set in doInBackground.
            if (strWebReturn.toString().toUpperCase().equals("DONE")) {
                ShowMessage("Password change successfully");
                // Clears the three password fields so a later change needs a fresh entry.
                etOldPassword.setText("");etNewPassword.setText("");etReTypePassword.setText("");
            } else {
                ShowMessage(strWebReturn.toString());
            }
        }
    }
}
