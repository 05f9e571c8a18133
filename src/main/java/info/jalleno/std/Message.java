/*
 * Shows the current customer's messages. When the view is created, a background task requests them
 * from the web service using the IDs stored in clsStaticClass at login. Each JSON object becomes a
 * map keyed "First" to "Seventh", starting with a 1-based serial number, and the list is handed to
 * ListAdapter_Message. strWebReturn tells onPostExecute whether to fill the list or show a toast.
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message extends Fragment {
    private ProgressDialog pDialog;
    ListView listView,listAllocation;
    String strWebReturn="";
    /**
     * Stays null until a response is parsed as a JSON array; it is rebuilt on each fetch.
     */
    private ArrayList<HashMap> StudentDetail;
    private static final String MessageTypeID = "MessageTypeID";
    private static final String MessageType = "MessageType";
    private static final String MessageID = "MessageID";
    private static final String MessageSubject = "MessageSubject";
    private static final String MessageKey = "Message";
    private static final String CreatedOn = "CreatedOn";

    public Message() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_message, container,
                false);
        listView=(ListView)view.findViewById(R.id.listView);
        // The fetch runs each time the fragment's view is created.
        new fetchMessage().execute((Void[]) null);
        return view;

    }
    private class fetchMessage extends AsyncTask<Void, Void, Void> {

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
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String strUrl=clsStaticClass.url;
            // clsStaticClass.strCustomerID is sent as both LedgerID and BranchID, along with
            // strOrgID.
            strUrl=strUrl+"ELTS_Attendance.ashx?option=Message&LedgerID="+clsStaticClass.strCustomerID.toString().trim()+""+"&BranchID="+clsStaticClass.strCustomerID+"&OrgID="+clsStaticClass.strOrgID+"";
            String jsonStr = sh.makeServiceCall(strUrl, 1);
            // As on the login screen, any response containing "error" in any case is shown as a
            // toast instead of being parsed.
            if (jsonStr != null && jsonStr.toUpperCase().contains("ERROR")) {
                strWebReturn=jsonStr;
            }
            else
            {
                Log.d("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
                    try {

                        JSONArray jsonarray = new JSONArray(jsonStr);
                        // looping through all messages
                        StudentDetail = new ArrayList<HashMap>();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject c = jsonarray.getJSONObject(i);

                            // The serial number is 1-based: the third object in the array gets
                            // "3".
                            String Sno_T = String.valueOf(i+1);
                            String MessageTypeID_T = c.getString(MessageTypeID);
                            String MessageType_T = c.getString(MessageType);
                            String MessageID_T = c.getString(MessageID);
                            String MessageSubject_T = c.getString(MessageSubject);
                            String Message_T = c.getString(MessageKey);
                            String CreatedOn_T = c.getString(CreatedOn);


                            HashMap<String, String> contact = new HashMap<String, String>();

                            // The adapter receives these positional keys, not the JSON field
                            // names: serial, type ID, type, message ID, subject, body and creation
                            // time, in that order.
                            contact.put("First", Sno_T);
                            contact.put("Second", MessageTypeID_T);
                            contact.put("Third", MessageType_T);
                            contact.put("Fourth", MessageID_T);
                            contact.put("Fifth", MessageSubject_T);
                            contact.put("Sixth", Message_T);
                            contact.put("Seventh", CreatedOn_T);

                            StudentDetail.add(contact);
                            // "Done" is set only inside the loop, so an empty array leaves
                            // strWebReturn as "" and nothing is shown.
                            strWebReturn = "Done";

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        strWebReturn="Error: " + e.getMessage().toString();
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
            // put adapter and data in listview
            if (strWebReturn.toString().toUpperCase().equals("DONE") && StudentDetail.size()>0) {
                ListAdapter_Message Adapter = new ListAdapter_Message(getActivity(), StudentDetail);
                listView.setAdapter(Adapter);
            }
            else if (!strWebReturn.equals("")) {
                Toast.makeText(listView.getContext(), strWebReturn, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
