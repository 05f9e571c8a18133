/*
 * Shows one product's details and lets the user file a request for it with a mobile number. On
 * creation it fetches that product's description rows by ID in a background task. It then fills
 * the header image, name and model, and a grid of label/detail pairs. Two panels share the screen:
 * the grid panel and a request panel, swapped by the buttons in onClick. Submitting a valid number
 * runs a second task that posts JSON through POST and shows the returned reference number. Both
 * tasks share one progress-dialog field and are reported back on the UI thread.
 */
package info.jalleno.std;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDescription extends ActionBarActivity implements View.OnClickListener{

    /**
     * JSON keys read from each ProductDesc row; ColumnText and ColumndtlText feed the detail grid,
     * the rest feed the header.
     */
    private static final String Brandname = "BrandName";
    private static final String ProductID = "ProductID";
    private static final String ProductName = "ProductName";
    private static final String ModelNo = "ModelNo";
    private static final String ImagePath = "ImagePath";
    private static final String ColumnText= "ColumnText";
    private static final String ColumndtlText= "ColumndtlText";

    /**
     * Shared by both tasks: each onPreExecute creates and shows a new dialog, and the matching
     * onPostExecute dismisses it.
     */
    private ProgressDialog pDialog;
    private ArrayList<HashMap> list;
    GridView gridview;
    ImageView ivProduct;
    /**
     * Result of the last fetch: "Done" once at least one row is parsed, otherwise the server text
     * containing "ERROR" or a parse-error message; it stays empty when no row arrives.
     */
    String strWebReturn = "";
    ProductDescriptionGridViewAdapter customGridAdapter;
    /**
     * Built by fetchProductDetail with one map per JSON row under keys "First" to "Seventh", then
     * handed to the grid adapter.
     */
    private ArrayList<HashMap>  DashboardDetail;
    Context context;
    Button btnSubmitQuery;
    Button btnClose;
    Button btnMoreDetail;
    EditText etMobileNo;
    LinearLayout llGrid;
    LinearLayout llInfo;
    String strProductID;
    /**
     * These are overwritten for each parsed row, so the header ends up showing the values of the
     * last row.
     */
    String strImagePath;
    String strProduct;
    String strModel;
    String strBrand;
    TextView tvProductDescription;
    TextView tvProduct;
    TextView tvModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_description);
        llGrid = (LinearLayout) findViewById(R.id.llProductDesc);
        llInfo = (LinearLayout) findViewById(R.id.llMoreDetail);
        context = this;
        etMobileNo = (EditText) findViewById(R.id.etMobile);
        // The screen starts on the grid panel with the request panel hidden; onClick and a
        // successful request switch between the two.
        llGrid.setVisibility(View.VISIBLE);
        llInfo.setVisibility(View.GONE);
        ivProduct = (ImageView) findViewById(R.id.imgproduct);
        gridview = (GridView) findViewById(R.id.gridViewProduct);
        Intent i = getIntent();
        // The product ID is taken from the launching Intent and appended, URL-encoded, to the
        // ProductDesc URL.
        strProductID = i.getStringExtra("ProductID");

        tvProductDescription = (TextView) findViewById(R.id.tvProductDescription);
        tvProduct = (TextView) findViewById(R.id.tvProduct);
        tvModel = (TextView) findViewById(R.id.tvModel);

        btnSubmitQuery = (Button) findViewById(R.id.btnSubmitReq);
        btnClose = (Button) findViewById(R.id.btnClosepop);
        btnMoreDetail = (Button) findViewById(R.id.btnMoreDetail);

        btnSubmitQuery.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnMoreDetail.setOnClickListener(this);

        gridview = (GridView) findViewById(R.id.gridViewProduct);
        // The fetch starts at once, but the views are filled only later in its onPostExecute on
        // the UI thread.
        new fetchProductDetail().execute();
    }

    @Override
    public void onClick(View v) {
        // Three buttons share this handler; MoreDetail and Close only swap which of the two panels
        // is visible.
        switch (v.getId()) {

            case R.id.btnMoreDetail:
                llGrid.setVisibility(View.GONE);
                llInfo.setVisibility(View.VISIBLE);
                break;

            case R.id.btnSubmitReq:
                if (etMobileNo.getText().toString().isEmpty()) {
                    showMessage("Mobile No Can Not Be Empty");
                    etMobileNo.setFocusable(true);
                } else {
                    // Only an entry of exactly 10 characters passes; the characters themselves are
                    // not checked here.
                    if ((etMobileNo.getText().toString().length() < 10) || (etMobileNo.getText().toString().length() > 10)) {
                        showMessage("Please Enter Correct Mobile No");
                        etMobileNo.setFocusable(true);
                    } else {

                        // The POST body is built from the product ID given by the Intent, the
                        // typed number and the stored customer ID.
                        new UpdateCustomerRequest().execute(clsStaticClass.url + "V2FApi.ashx?option=CustomerReq");

                    }
                }
                break;

            case R.id.btnClosepop:
                llGrid.setVisibility(View.VISIBLE);
                llInfo.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends CustID, ProductID and MobileNo as a JSON body and returns the response text. Any
     * exception is logged and returned as an "Error: " text instead.
     */
    public String POST(String url, String strProductID, String strMobileNo, String strCustID) {
        InputStream inputStream = null;
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            String json = "";
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("CustID", strCustID);
            jsonObject.accumulate("ProductID", strProductID);
            jsonObject.accumulate("MobileNo", strMobileNo);
            json = jsonObject.toString();
            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            // This is a blocking network call, so POST must run off the UI thread, as
            // UpdateCustomerRequest's doInBackground does.
            HttpResponse httpResponse = httpclient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            } else {
                result = "Did not work!";
            }
        } catch (Exception e) {
            result = "Error: " + e;
            Log.d("InputStream", result);
        }
        return result;
    }

    /**
     * Lines are joined with no separator because readLine drops line ends, so "12\n34" becomes
     * "1234". An IOException from reading propagates into POST's catch.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;
    }

    public void showMessage(String strMessage){

        // Shows a modal dialog titled with the app's short name; its OK button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(strMessage)
                .setCancelable(false)
                .setTitle(clsStaticClass.strAppShortName)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_description, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the customer request on a worker thread and reports the outcome on the UI thread.
     */
    private class UpdateCustomerRequest extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {

            return POST(urls[0],strProductID,etMobileNo.getText().toString(),clsStaticClass.strCustomerID);

        }

        @Override

        protected void onPostExecute(String result) {
            // Dismiss the progress dialog
            pDialog.dismiss();
            // The check ignores case, so POST's "Error: ..." text is shown as is. Any other reply
            // counts as a reference number; for example "57" shows "Your Request updated
            // successfully Your Ref No:57".
            if (result.toString().toUpperCase().contains("ERROR")) {

                showMessage(result);

            }else{

                showMessage("Your Request updated successfully Your Ref No:" + result.toString());
                // On success the view returns to the grid panel and the number is cleared, so the
                // next request starts empty.
                llGrid.setVisibility(View.VISIBLE);
                llInfo.setVisibility(View.GONE);
                etMobileNo.setText("");

            }

        }
    }

    /**
     * Loads the description rows for strProductID and parses them in the background; views are
     * updated only in onPostExecute.
     */
    private class fetchProductDetail extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ProductDescription.this);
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

            strUrl = strUrl + "V2FApi.ashx?option=ProductDesc&ProductID=" + URLEncoder.encode(strProductID);
            String jsonStr = sh.makeServiceCall(strUrl, 1);

            // A reply containing "ERROR" in any case becomes the status text and is not parsed.
            if (jsonStr != null && jsonStr.toUpperCase().contains("ERROR") ){

                strWebReturn = jsonStr;

            }else {

                Log.d("Response: ", "> " + jsonStr);

                if (jsonStr != null) {

                    try {

                        // Getting JSON Array node

                        JSONArray jsonarray = new JSONArray(jsonStr);
                        // A fresh list is made for each response. When the reply is null, the
                        // field keeps its earlier value, which on the first run is null.
                        DashboardDetail = new ArrayList<>();

                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject c = jsonarray.getJSONObject(i);
                            String Productid_T = c.getString(ProductID);
                            String ProductName_T = c.getString(ProductName);
                            String ModelNo_T = c.getString(ModelNo);
                            String Brandname_T = c.getString(Brandname);
                            String ImagePath_T = c.getString(ImagePath);
                            String ColumnText_T = c.getString(ColumnText);
                            String ColumndtlText_T = c.getString(ColumndtlText);
                            // The display name puts the brand first; for example BrandName "Brand"
                            // and ProductName "Fan" give "Brand (Fan)".
                            ProductName_T = Brandname_T + " (" + ProductName_T + ")";

                            // The relative image file name becomes a URL under the server's Image/
                            // folder.
                            ImagePath_T = clsStaticClass.url + "Image/" + ImagePath_T;

                            strImagePath = ImagePath_T;
                            strProduct = ProductName_T;
                            strModel = ModelNo_T;

                            HashMap contact = new HashMap();
                            contact.put("First", Productid_T);
                            contact.put("Second", ProductName_T);
                            contact.put("Third", ModelNo_T);
                            contact.put("Fourth", Brandname_T);
                            contact.put("Fifth", ImagePath_T);
                            contact.put("Sixth", ColumnText_T);
                            contact.put("Seventh",ColumndtlText_T);
                            DashboardDetail.add(contact);
                            // The status is set inside the loop, so an empty array leaves it
                            // unchanged and nothing is shown.
                            strWebReturn = "Done";
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // getString throws when a key is missing, so one incomplete row ends
                        // parsing with an error status even if earlier rows were added.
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
            // The equals test comes first, so when no reply arrived and the list was never
            // created, size() is not reached.
            if ((strWebReturn.toString().toUpperCase().equals("DONE")) && (DashboardDetail.size() > 0)) {

                /**
                 * Updating parsed JSON data into the views and GridView
                 * */

                ImageLoader imgLoader = new ImageLoader(ProductDescription.this);
                // The header uses the last row's image, name and model, while the grid adapter
                // receives every row.
                imgLoader.DisplayImage(strImagePath, R.drawable.loader, ivProduct);
                tvProduct.setText(strProduct);
                tvModel.setText(strModel);

                customGridAdapter = new ProductDescriptionGridViewAdapter(ProductDescription.this,  DashboardDetail);
                gridview.setAdapter(customGridAdapter);
            }
        }
    }
}
