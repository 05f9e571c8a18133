/*
 * Loads the logged-in customer's class test results from the web service and lists them.
 * onCreateView inflates the layout, keeps the ListView and starts fetchClassTestDetail. That task
 * shows a blocking progress dialog and parses a JSON array of test objects into StudentDetail on a
 * background thread. On the UI thread it dismisses the dialog and, on success with rows, attaches
 * a ListAdapter_ClassTest. strWebReturn and StudentDetail pass the outcome from doInBackground to
 * onPostExecute.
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

public class ClassTest extends Fragment {

    /**
     * JSON keys read from each test object. getString matches them case-sensitively, so the exact
     * values matter, for example "Examtype" and "PassingMarks".
     */
    private static final String TestName = "TestName";
    private static final String Subject = "SubjectName";
    private static final String ExamType = "Examtype";
    private static final String ResultStatus = "ResultStatus";
    private static final String TestDate = "TestDate";
    private static final String Attendance = "Attendance";
    private static final String TotalMarks = "TotalMarks";
    private static final String PassingMark = "PassingMarks";
    private static final String Obtainmark = "ObtainMarks";


    private ProgressDialog pDialog;
    /**
     * Result of the request: "Done" once a row is parsed, the raw response when it contains
     * "ERROR", or "Error: " plus the parser message.
     */
    String strWebReturn = "";

    /**
     * One map per class test, keyed by Constant column names from FIRST to NINTH.
     */
    private ArrayList<HashMap> StudentDetail;
    ListView listAllocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_class_test, container, false);

        listAllocation = (ListView) view.findViewById(R.id.listView);

        listAllocation.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Started after listAllocation is assigned, because onPostExecute sets its adapter.
        new fetchClassTestDetail().execute();


        return view;
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class fetchClassTestDetail extends AsyncTask<Void, Void, Void> {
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
            // Asks for option Stu_ClassTest for the ledger in strCustomerID, with Subject fixed at
            // 0.
            strUrl += "ELTS_Attendance.ashx?option=Stu_ClassTest&LedgerID=" + clsStaticClass.strCustomerID.toString().trim() + "&Subject=" + 0 + "";
            String jsonStr = sh.makeServiceCall(strUrl, 1);
            // A response containing "ERROR" in any letter case is kept verbatim and never parsed.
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
                            String Sno_T = String.valueOf(i + 1);
                            // Every one of the nine keys must be present; a missing key throws,
                            // ends the loop and turns the result into an error.
                            String TestName_T = c.getString(TestName);
                            String Subject_T = c.getString(Subject);
                            String ExamType_T = c.getString(ExamType);
                            String ResultStatus_T = c.getString(ResultStatus);
                            String TestDate_T = c.getString(TestDate);
                            String Attendance_T = c.getString(Attendance);
                            String TotalMarks_T = c.getString(TotalMarks);
                            String PassingMark_T = c.getString(PassingMark);
                            String ObtainMark_T = c.getString(Obtainmark);

                            HashMap contact = new HashMap();
                            // Columns one to nine hold, in order: test name, subject, exam type,
                            // result status, test date, attendance, total, passing and obtained
                            // marks.
                            contact.put(Constant.FIRST_COLUMN, TestName_T);
                            contact.put(Constant.SECOND_COLUMN, Subject_T);
                            contact.put(Constant.THIRD_COLUMN, ExamType_T);
                            contact.put(Constant.FOURTH_COLUMN, ResultStatus_T);
                            contact.put(Constant.FIFTH_COLUMN, TestDate_T);
                            contact.put(Constant.SIXTH_COLUMN, Attendance_T);
                            contact.put(Constant.SEVENTH_COLUMN, TotalMarks_T);
                            contact.put(Constant.EIGHT_COLUMN, PassingMark_T);
                            contact.put(Constant.NINTH_COLUMN, ObtainMark_T);

                            StudentDetail.add(contact);
                            // Set per row, so an empty array leaves strWebReturn unchanged and
                            // nothing is shown.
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

            // The list is filled only on success with at least one row; on any error no message is
            // shown and the list stays as it was.
            if ((strWebReturn.toString().toUpperCase().equals("DONE")) && (StudentDetail.size() > 0)) {
                ListAdapter_ClassTest Adapter = new ListAdapter_ClassTest(getActivity(), StudentDetail);
                listAllocation.setAdapter(Adapter);
            }
        }
    }
}
