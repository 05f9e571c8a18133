/*
 * Loads the logged-in customer's attendance records from the web service and lists them.
 * onCreateView inflates the layout, keeps the ListView and starts fetchUserAttendanceDetail. That
 * task shows a blocking progress dialog, then requests and parses a JSON array into StudentDetail
 * on a background thread. Back on the UI thread it dismisses the dialog and attaches a
 * ListAdapter_Attendance. doInBackground writes the shared fields strWebReturn and StudentDetail,
 * and onPostExecute reads them.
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
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceDetail extends Fragment {

    /**
     * JSON keys read, case-sensitively, from each object in the response array.
     */
    private static final String SubjectName = "SubjectName";
    private static final String AttendanceDate = "AttendanceDate";
    private static final String Status = "Status";

    private ProgressDialog pDialog;
    /**
     * Result of the background request: "Done" once a row is parsed, the raw response when it
     * contains "ERROR", or "Error: " plus the parser message.
     */
    String strWebReturn = "";

    /**
     * One map per attendance row, keyed by Constant column names; rebuilt in doInBackground and
     * handed to the adapter.
     */
    private ArrayList<HashMap> StudentDetail;
    ListView listAllocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_attendance_detail, container, false);

        listAllocation = (ListView) view.findViewById(R.id.listView);

        listAllocation.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Started after listAllocation is assigned, because onPostExecute sets that list's
        // adapter.
        new fetchUserAttendanceDetail().execute();
        return view;
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class fetchUserAttendanceDetail extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss it while the request is still running.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response
            String strUrl = clsStaticClass.url;
            // Asks for option Stu_Attendance for the ledger in strCustomerID, with Subject fixed
            // at 0.
            strUrl += "ELTS_Attendance.ashx?option=Stu_Attendance&LedgerID=" + clsStaticClass.strCustomerID.toString().trim() + "&Subject=" + 0 + "";
            String jsonStr = sh.makeServiceCall(strUrl, 1);
            // A response containing "ERROR" in any letter case is kept verbatim and never parsed
            // as JSON.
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
                            // The serial number is the 1-based position, so the third object in
                            // the array gets "3".
                            String Sno_T = String.valueOf(i + 1);
                            // getString throws when a key is absent, which ends the loop; rows
                            // already added stay in StudentDetail, but the result becomes an
                            // error.
                            String Subjects_T = c.getString(SubjectName);
                            String AttendanceDate_T = c.getString(AttendanceDate);
                            String Status_T = c.getString(Status);

                            HashMap contact = new HashMap();
                            contact.put(Constant.FIRST_COLUMN, Sno_T);
                            contact.put(Constant.SECOND_COLUMN, Subjects_T);
                            contact.put(Constant.THIRD_COLUMN, AttendanceDate_T);
                            contact.put(Constant.FOURTH_COLUMN, Status_T);

                            StudentDetail.add(contact);
                            // Set inside the loop, so an empty array leaves strWebReturn unchanged
                            // and the list is not filled.
                            strWebReturn = "Done";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        strWebReturn = "Error: " + e.getMessage().toString();
                    }
                } else {
                    // A null response is only logged and leaves strWebReturn as it was.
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

            // The adapter is attached only on success with at least one row; otherwise the list
            // keeps its previous state and no message is shown.
            if ((strWebReturn.toString().toUpperCase().equals("DONE")) && (StudentDetail.size() > 0)) {
                ListAdapter_Attendance Adapter = new ListAdapter_Attendance(getActivity(), StudentDetail);
                listAllocation.setAdapter(Adapter);
            }
        }
    }
}
