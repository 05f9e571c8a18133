/*
 * Shows a student's fee summary and payment history by calling two endpoints of the attendance web
 * handler one after the other. onCreateView looks up the three summary buttons and the list, then
 * starts the summary task. When that task finishes with strWebReturn equal to "Done", it writes
 * the totals onto the buttons and starts the payment task, which fills the list through
 * ListAdapter_FeeLedger. Both tasks share the pDialog, strWebReturn and StudentDetail fields, and
 * both read the ledger id from clsStaticClass, so that id must be set before this fragment is
 * shown.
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
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeDetail extends Fragment {

    /**
     * JSON field names read from the service rows; Amount maps to the TransCR field of each
     * payment row.
     */
    private static final String Amount = "TransCR";
    private static final String Balance = "Balance";
    private static final String Paid = "Paid";
    private static final String TotalFees = "TotalFees";
    private static final String Transactiondate = "TransactionDate";
    private static final String VoucherNo = "VoucherNo";
    private ProgressDialog pDialog;
    /**
     * Status shared by both tasks: "Done" after a row is parsed, the raw response when it contains
     * ERROR, or an "Error: " message on a parse failure. It is never cleared between tasks, so
     * when a task assigns nothing (null response or empty array) the value left from before stays.
     */
    String strWebReturn = "";
    /**
     * Rows parsed by whichever task ran last, each a map under the keys First, Second, Third and,
     * for payments, Fourth; the payment task replaces the summary list with its own.
     */
    private ArrayList<HashMap> StudentDetail;
    Button btnFeetillDate, btnFeePaid, btnBalance;
    ListView listView;

    public FeeDetail() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The views are captured before the task starts because both onPostExecute methods write
        // to these fields on the UI thread.
        View view = inflater.inflate(R.layout.fragment_fee_detail, container, false);
        btnFeetillDate = (Button) view.findViewById(R.id.btnFeetillDate);
        btnFeePaid = (Button) view.findViewById(R.id.btnfeePaid);
        btnBalance = (Button) view.findViewById(R.id.btnBalance);
        listView = (ListView) view.findViewById(R.id.listView);

        new fetchFeeSummaryDetail().execute();

        return view;
    }


    /**
     * Loads the single summary row and runs first; its onPostExecute starts the payment task, so
     * the two requests never overlap.
     */
    private class fetchFeeSummaryDetail extends AsyncTask<Void, Void, Void> {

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
        protected Void doInBackground(Void... params) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response

            String strUrl = clsStaticClass.url;
            // The customer id from clsStaticClass, trimmed, is sent as LedgerID, and UserID is
            // fixed at 0.
            strUrl += "ELTS_Attendance.ashx?option=Stu_Fee_Summary_Detail&LedgerID="
                    + clsStaticClass.strCustomerID.toString().trim() + "&UserID=0";
            String jsonStr = sh.makeServiceCall(strUrl, 1);

            // Any response containing ERROR, in any letter case, is kept as the status. That
            // status never equals "DONE", so onPostExecute shows nothing and the payment task is
            // not started.
            if (jsonStr != null && jsonStr.toUpperCase().contains("ERROR")) {
                strWebReturn = jsonStr;


            } else {
                Log.d("Response: ", "> " + jsonStr);


                if (jsonStr != null) {
                    try {
                        JSONArray jsonarray = new JSONArray(jsonStr);

                        StudentDetail = new ArrayList<HashMap>();

                        for (int i = 0; i < jsonarray.length(); i++) {


                            JSONObject c = jsonarray.getJSONObject(i);

                            String TotalFees_T = c.getString(TotalFees);
                            String Paid_T = c.getString(Paid);
                            String Balance_T = c.getString(Balance);

                            HashMap contact = new HashMap<>();

                            contact.put("First", TotalFees_T);
                            contact.put("Second", Paid_T);
                            contact.put("Third", Balance_T);
                            StudentDetail.add(contact);
                            strWebReturn = "Done";

                            // Only the first element is read; for example, an array of three
                            // summaries still yields one map holding the first row's TotalFees,
                            // Paid and Balance.
                            break;
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure leaves a status starting with "Error:", so nothing is
                        // displayed and the chain stops.
                        strWebReturn = "Error: " + e.getMessage().toString();
                    }
                } else {
                    // A null response only logs; strWebReturn keeps whatever value it held before.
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

            // An empty array never sets "Done", so the initial empty status stops the chain here
            // and the buttons keep their layout text.
            if (strWebReturn.toString().toUpperCase().equals("DONE")) {

                if (StudentDetail.size() > 0) {
                    btnFeetillDate.setText(StudentDetail.get(0).get("First").toString());
                    btnFeePaid.setText(StudentDetail.get(0).get("Second").toString());
                    btnBalance.setText(StudentDetail.get(0).get("Third").toString());

                }

                // This task is started only from here, after the summary succeeded, so its new
                // pDialog is created only after this one has been dismissed.
                new fetchPaidFeeDetail().execute();

            }
        }
    }


    private class fetchPaidFeeDetail extends AsyncTask<Void, Void, Void> {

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
        protected Void doInBackground(Void... params) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response

            String strUrl = clsStaticClass.url;
            // The same ledger id is sent again, plus OrgID from strOrgID and BranchID from
            // strCustomerID without trimming.
            strUrl += "ELTS_Attendance.ashx?option=Stu_Fee_Payment_Detail&LedgerID="
                    + clsStaticClass.strCustomerID.toString().trim() + "&OrgID="
                    + clsStaticClass.strOrgID + "&BranchID="
                    + clsStaticClass.strCustomerID + "&UserID=0";

            String jsonStr = sh.makeServiceCall(strUrl, 1);

            if (jsonStr != null && jsonStr.toUpperCase().contains("ERROR")) {
                strWebReturn = jsonStr;


            } else {
                Log.d("Response: ", "> " + jsonStr);


                if (jsonStr != null) {
                    try {
                        JSONArray jsonarray = new JSONArray(jsonStr);

                        StudentDetail = new ArrayList<HashMap>();

                        for (int i = 0; i < jsonarray.length(); i++) {


                            JSONObject c = jsonarray.getJSONObject(i);

                            // Serial numbers count from 1 in array order, so the third row gets
                            // "3".
                            String sno_T = String.valueOf(i+1);
                            String Transactiondate_Ts = c.getString(Transactiondate);
                            String VoucherNo_T = c.getString(VoucherNo);
                            String Amount_T = c.getString(Amount);

                            HashMap contact = new HashMap<>();

                            contact.put("First", sno_T);
                            contact.put("Second", Transactiondate_Ts);
                            contact.put("Third", VoucherNo_T);
                            contact.put("Fourth", Amount_T);
                            
                            StudentDetail.add(contact);
                            // This is set on every row, so any non-empty array ends as "Done" with
                            // all of its rows kept.
                            strWebReturn = "Done";

                        }


                    } catch (JSONException e) {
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
            if (pDialog.isShowing())
                pDialog.dismiss();

            // The "Done" left by the summary task also passes this check, so the list is bound
            // even when this task parsed no row.
            if (strWebReturn.toString().toUpperCase().equals("DONE")) {


                ListAdapter_FeeLedger Adapter = new ListAdapter_FeeLedger(getActivity(), StudentDetail);
                listView.setAdapter(Adapter);

            }
        }
    }


}
