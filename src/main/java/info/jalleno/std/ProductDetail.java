/*
 * Lists the products of one type in a grid and opens the description screen for a tapped product.
 * The list and type arrive in the launching Intent, so the grid is filled without a request. A tap
 * stores that cell's product-ID view and starts fetchProductDetailDescription. That task asks the
 * server for the product's description and starts ProductDescription with the ID only when at
 * least one row comes back. fetchProductDetail can instead load the list for the type from the
 * server, using the same parsing rules. All tasks share the progress dialog, the status text and
 * the list field.
 */
package info.jalleno.std;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail extends ActionBarActivity{

        /**
         * JSON keys read from each row by both fetch tasks.
         */
        private static final String Brandname = "BrandName";
        private static final String ProductID = "ProductID";
        private static final String ProductName = "ProductName";
        private static final String ModelNo = "ModelNo";
        private static final String ImagePath = "ImagePath";

        private ProgressDialog pDialog;
        private ArrayList<HashMap> list;
        GridView gridView;
        /**
         * Status shared by both tasks: "Done" after a parsed row, or error text; onPostExecute
         * acts only on "Done".
         */
        String strWebReturn = "";
        ProductGridViewAdapter customGridAdapter;
        private ArrayList<HashMap>  DashboardDetail;
        ArrayList<Item> gridArray = new ArrayList<Item>();
        String strProductType = "";
        TextView tvProductType;
        /**
         * Holds the product-ID view of the last tapped cell; the description task reads its text
         * on the worker thread.
         */
        TextView tvTitle;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_product_detail);
            Intent i = getIntent();
            // This empty list is replaced at once by the "List" extra, and the grid is built
            // directly from that passed list.
            DashboardDetail = new ArrayList<HashMap>();
            strProductType = i.getStringExtra("ProductType");
            DashboardDetail = (ArrayList<HashMap>) i.getSerializableExtra("List");
            tvProductType = (TextView) findViewById(R.id.tvProductType) ;
            // Concatenating with "" turns a missing extra into the text "null" instead of
            // throwing.
            tvProductType.setText("" + strProductType);
            gridView = (GridView) findViewById(R.id.gridViewProduct);

            customGridAdapter = new ProductGridViewAdapter(this, DashboardDetail);
            gridView.setAdapter(customGridAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View v,
                                        int position, long arg3) {
                    try {

                        //Get the GridView selected/clicked item text

                        tvTitle = (TextView) v.findViewById(R.id.item_ProductID);

                        new fetchProductDetailDescription().execute();

                    } catch (Exception e) {

                        // Any exception while starting the lookup is shown as a short toast with
                        // its message.
                        Toast.makeText(ProductDetail.this,e.getMessage() , Toast.LENGTH_SHORT).show();
                    }


                }
            });
        }

    /**
     * Loads the product list for strProductType from the ProductDetail option and rebuilds the
     * grid from it.
     */
    private class fetchProductDetail extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ProductDetail.this);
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

            // The product type is appended directly to the query string.
            strUrl = strUrl + "V2FApi.ashx?option=ProductDetail&ProductType=" + strProductType;

            String jsonStr = sh.makeServiceCall(strUrl, 1);

            if (jsonStr != null && jsonStr.toUpperCase().contains("ERROR") ){

                strWebReturn = jsonStr;

            }else {

                Log.d("Response: ", "> " + jsonStr);

                if (jsonStr != null) {

                    try {

                        // Getting JSON Array node

                        JSONArray jsonarray = new JSONArray(jsonStr);
                        DashboardDetail = new ArrayList<HashMap>();

                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject c = jsonarray.getJSONObject(i);
                            String Productid_T = c.getString(ProductID);
                            String ProductName_T = c.getString(ProductName);
                            String ModelNo_T = c.getString(ModelNo);
                            String Brandname_T = c.getString(Brandname);
                            String ImagePath_T = c.getString(ImagePath);

                            // The name becomes "Brand (Name)" and the image becomes a full URL,
                            // the same formatting ProductDescription applies.
                            ProductName_T = Brandname_T + " (" + ProductName_T + ")";

                            ImagePath_T = clsStaticClass.url + "Image/" + ImagePath_T;

                            HashMap contact = new HashMap();
                            contact.put("First", Productid_T);
                            contact.put("Second", ProductName_T);
                            contact.put("Third", ModelNo_T);
                            contact.put("Fourth", Brandname_T);
                            contact.put("Fifth", ImagePath_T);
                            DashboardDetail.add(contact);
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
            // Checking the status first avoids calling size() on a list that was never created
            // when no reply arrived.
            if ((strWebReturn.toString().toUpperCase().equals("DONE")) && (DashboardDetail.size() > 0)) {

                /**
                 * Updating parsed JSON data into GridView
                 * */
                customGridAdapter = new ProductGridViewAdapter(ProductDetail.this,  DashboardDetail);
                gridView.setAdapter(customGridAdapter);
            }
        }
    }

    /**
     * Confirms that the tapped product has description rows before moving to ProductDescription.
     */
    private class fetchProductDetailDescription extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ProductDetail.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response

            String strPr = tvTitle.getText().toString();
            // Form encoding keeps the ID safe in the query string; for example "A B" becomes
            // "A+B".
            strPr = URLEncoder.encode(strPr);
            String strUrl = clsStaticClass.url;

            strUrl = strUrl + "V2FApi.ashx?option=ProductDesc&ProductID=" + strPr.toString() ;
            String jsonStr = sh.makeServiceCall(strUrl, 1);

            if (jsonStr != null && jsonStr.toUpperCase().contains("ERROR") ){

                strWebReturn = jsonStr;

            }else {

                Log.d("Response: ", "> " + jsonStr);

                if (jsonStr != null) {

                    try {

                        JSONArray jsonarray = new JSONArray(jsonStr);
                        DashboardDetail = new ArrayList<HashMap>();

                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject c = jsonarray.getJSONObject(i);
                            String Productid_T = c.getString(ProductID);
                            String ProductName_T = c.getString(ProductName);
                            String ModelNo_T = c.getString(ModelNo);
                            String Brandname_T = c.getString(Brandname);
                            String ImagePath_T = c.getString(ImagePath);

                            // Rows are stored without name or image formatting, because afterwards
                            // only the row count is used.
                            HashMap contact = new HashMap();
                            contact.put("First", Productid_T);
                            contact.put("Second", ProductName_T);
                            contact.put("Third", ModelNo_T);
                            contact.put("Fourth", Brandname_T);
                            contact.put("Fifth", ImagePath_T);
                            DashboardDetail.add(contact);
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
            // Navigation happens only when at least one row parsed; ProductDescription then
            // fetches the same ID with its own request.
            if ((strWebReturn.toString().toUpperCase().equals("DONE")) && (DashboardDetail.size() > 0)) {

                Intent i = new Intent(ProductDetail.this,ProductDescription.class);
                // The extra carries the raw text of the tapped cell's view, which
                // ProductDescription reads back under "ProductID".
                i.putExtra("ProductID", tvTitle.getText().toString());
                startActivity(i);
            }
        }
    }
}
