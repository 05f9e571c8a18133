/*
 * Fragment that loads the logged-in customer's profile from the web service and fills its text
 * fields and photo. onCreateView binds the views and starts fetchUserDetail; the task requests the
 * profile by the customer ID held in clsStaticClass, keeps the first returned record in
 * CustomerDetail, and onPostExecute copies that record into the views or shows strWebReturn as a
 * toast when no record was kept.
 */
package info.jalleno.std;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Fragment {

    TextView tvCustomerName, tvAddress, tvDistrict, tvState, tvEmailID,tvRegMNo;
    ImageView ivProfile;
    String strWebReturn="";
    private ProgressDialog pDialog;
    /**
     * Recreated empty in each onCreateView, so it never holds more than the one record the task
     * adds.
     */
    ArrayList<HashMap<String,String>> CustomerDetail;
    private static final String CustomerID = "CustomerID";
    private static final String Customername = "Customername";
    private static final String Address = "Address";
    private static final String District = "District";
    private static final String State = "State";
    private static final String Email = "Email";
    private static final String RegMobile = "RegMobile";
    private static final String ImagePath = "ImagePath";




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view=inflater.inflate(R.layout.fragment_profile, container, false);
        CustomerDetail = new ArrayList<HashMap<String, String>>();
        tvCustomerName = (TextView) view.findViewById(R.id.tvCustomerName);
        tvRegMNo = (TextView) view.findViewById(R.id.tvRegMNo);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvDistrict = (TextView) view.findViewById(R.id.tvDistrict);
        tvState = (TextView) view.findViewById(R.id.tvState);
        tvEmailID = (TextView) view.findViewById(R.id.tvEmailID);
        ivProfile = (ImageView) view.findViewById(R.id.imgpro);
        // Started only after all views are bound, because onPostExecute writes straight into them.
        new fetchUserDetail().execute();
        return view;
    }

    private class fetchUserDetail extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(Profile.this.getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }


        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            String strUrl = clsStaticClass.url;
            // The customer ID from the shared static class is appended as is, with no URL
            // encoding.
            strUrl = strUrl + "V2FApi.ashx?option=Profile&CustomerID=" + clsStaticClass.strCustomerID.toString();
            // Making a request to url and getting response
            String json = sh.makeServiceCall(strUrl, 1);
            // Any response containing "ERROR" in any letter case becomes the toast text instead of
            // being parsed.
            if(json != null && json.toUpperCase().contains("ERROR"))
            {
                strWebReturn = json.toString();
            }
            else {
                Log.d("Response: ", "> " + json);
                if (json != null) {
                    try {

                        JSONArray jsonarray = new JSONArray(json);

                        // Only the first record is used
                        if (jsonarray.length() > 0) {

                            JSONObject c = jsonarray.getJSONObject(0);
                            // A missing key throws JSONException, which leaves CustomerDetail
                            // empty and sets the "Error: " message.
                            String CustomerID_T = c.getString(CustomerID);
                            String Customername_T = c.getString(Customername);
                            String Address_T = c.getString(Address);
                            String District_T = c.getString(District);
                            String State_T = c.getString(State);
                            String Email_T = c.getString(Email);
                            String RegMobile_T = c.getString(RegMobile);
                            String ImagePath_T = c.getString(ImagePath);


                            HashMap<String, String> contact = new HashMap<>();
                            // Keys reuse the JSON field names, so onPostExecute reads each value
                            // back with the same constants.
                            contact.put(CustomerID, CustomerID_T);
                            contact.put(Customername, Customername_T);
                            contact.put(Address, Address_T);
                            contact.put(District, District_T);
                            contact.put(State, State_T);
                            contact.put(Email, Email_T);
                            contact.put(RegMobile, RegMobile_T);
                            contact.put(ImagePath, ImagePath_T);
                            CustomerDetail.add(contact);


                            // Only set when a record exists; for an empty array strWebReturn stays
                            // empty and the toast below is blank.
                            strWebReturn = "Done";
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        strWebReturn = "Error: " + e.getMessage().toString();
                    }

                } else {
                    Log.e("ServiceHandler", "Invalid LoginID/Password ");
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // The decision to show the toast depends on CustomerDetail, not on strWebReturn, so a
            // null or empty response also takes this path.
            if (CustomerDetail.size() == 0) {
                Toast.makeText(tvCustomerName.getContext(), strWebReturn, Toast.LENGTH_SHORT).show();
                return;
            }

            tvCustomerName.setText(CustomerDetail.get(0).get(Customername).toString());
            tvAddress.setText(CustomerDetail.get(0).get(Address).toString());
            tvDistrict.setText(CustomerDetail.get(0).get(District).toString());
            tvState.setText(CustomerDetail.get(0).get(State).toString());
            tvEmailID.setText(CustomerDetail.get(0).get(Email).toString());
            tvRegMNo.setText(CustomerDetail.get(0).get(RegMobile).toString());
            String  strPath = CustomerDetail.get(0).get(ImagePath).toString();
            strPath = "http://api.example/Image/" + strPath;
            ImageLoader imgLoader = new ImageLoader(Profile.this.getActivity());
            // ImageLoader receives R.drawable.loader together with the URL and ivProfile.
            imgLoader.DisplayImage(strPath, R.drawable.loader, ivProfile);




        }

    }



}
