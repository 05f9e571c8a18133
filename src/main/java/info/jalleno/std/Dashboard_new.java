/*
 * Builds the app's main dashboard screen. Setup runs only when a network check passes and the
 * device clock uses 24-hour format. It then chains three background requests: the dashboard
 * categories fill the grid, the scroller entries fill an auto-advancing image pager with dot
 * indicators, and the server version is compared with the installed one. Tapping a grid item
 * fetches that category's product types and opens the next screen with them. The tasks share the
 * status string `strWebReturn`, the result list `DashboardDetail` and the progress dialog
 * `pDialog`, so each task reads results that it wrote itself earlier in its own run.
 */
package info.jalleno.std;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard_new extends ActionBarActivity implements View.OnClickListener {
    private static final String ModelNo = "ModelNo";
    private static final String ProductName = "ProductName";
    private static final String ProductType = "ProductType";
    private static final String Category = "Category";
    private static final String ProductID = "ProductID";
    private static final String Brandname = "Brandname";
    private static final String ImagePath = "ImagePath";
    private static final String Version = "Version";
    private static final String Description = "Description";
    private static final String ImagePath_scroll = "ImagePath";

    private static final String ScrollerName = "ScrollerName";

    GridView gridView;
    ListAdapter_Attendance customGridAdapter;
    /**
     * Status shared by all the fetch tasks: "Done" after at least one JSON element is parsed, or
     * else an error text. It starts empty and is never reset between tasks.
     */
    String strWebReturn = "";
    /**
     * One dialog field reused by every task; each onPreExecute replaces it and the same task's
     * onPostExecute dismisses it.
     */
    private ProgressDialog pDialog;
    Context context;
    private ArrayList<HashMap> list;
    /**
     * List of maps with keys "First", "Second" and "Third", rebuilt by the dashboard, scroller and
     * product-type tasks. Whichever of these tasks ran last owns its contents.
     */
    private ArrayList<HashMap> DashboardDetail;
    /**
     * Holds one map per server version entry, under key "First".
     */
    private ArrayList<HashMap> VersionDetail;
    TextView tvVersionName, tvVersionCode;
    ImageView imgUser;
    TextView tvUserName;
    ViewPager viwer;
    LinearLayout sliderDotsPanel;
    /**
     * One indicator image per pager page, highlighted by the page-change listener and created
     * after the scroller data loads.
     */
    private ImageView[] dots;
    /**
     * Page count of the slider, taken from the pager adapter; it bounds both the dot array and the
     * timer's page cycle.
     */
    private int idotcount;
    /**
     * Category title of the last tapped grid item, read by fetchProductType on its background
     * thread.
     */
    String strProductType = "";
    /**
     * Next page index the timer will show; it wraps to 0 when it reaches idotcount.
     */
    int icount = 0;
    /**
     * Null until the scroller loads; onDestroy cancels it only if it exists.
     */
    Timer timer;


    ArrayList<Item> gridArray = new ArrayList<Item>();

    /**
     * Checks connectivity and the clock format, then wires the views and starts the dashboard
     * request chain. Setup happens only here, so any branch that stops early leaves the screen
     * empty for this instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_new);

        context = this;
        // Declared final so the grid click listener below can start it on the tapped item's image.
        final Animation animRotate = AnimationUtils.loadAnimation(this, R.layout.anim_rotate);


        String strNetWorkstatus = NetworkUtil.getConnectivityStatusString(this);
        // The connection counts as online only when the status text matches one of these two
        // strings, ignoring case; any other text goes to the final else.
        if (strNetWorkstatus.equalsIgnoreCase("Mobile data enabled") || (strNetWorkstatus.equalsIgnoreCase("Wifi enabled"))) {


            // In 12-hour mode the date settings screen opens and none of the setup below runs on
            // this pass.
            if (!DateFormat.is24HourFormat(this)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                startActivity(intent);
                Toast.makeText(this, "Set Time Format to 24 Hours.", Toast.LENGTH_SHORT).show();

            } else {


                tvVersionName = (TextView) findViewById(R.id.tvVersionName);
                tvVersionCode = (TextView) findViewById(R.id.tvVersionCode);
                viwer = (ViewPager) findViewById(R.id.viewer);
                sliderDotsPanel = (LinearLayout) findViewById(R.id.SliderDots);
                imgUser = (ImageView) findViewById(R.id.imgUser);
                // Routes taps on the profile image to this activity's onClick.
                imgUser.setOnClickListener(this);


                ImageLoader imgLoader = new ImageLoader(this);
                imgLoader.DisplayImage(clsStaticClass.strProfileImagePath, R.drawable.loader, imgUser);


                tvUserName = (TextView) findViewById(R.id.tvUserName);
                tvUserName.setText("Hi: " + clsStaticClass.strCustomernames);




                gridView = (GridView) findViewById(R.id.gridView1);
                // First link of the request chain: fetchDashboard starts fetchDashboard_Scroller
                // on success, and that task starts fetchVersion.
                new fetchDashboard().execute();


                // Each tap starts its own fetchProductType, which uses whatever value
                // strProductType holds when its background step runs.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        try {
                            ImageView iv = (ImageView) view.findViewById(R.id.item_image);
                            TextView tvTitle = (TextView) view.findViewById(R.id.item_text);
                            TextView tvPrice = (TextView) view.findViewById(R.id.item_Url);
                            TextView tvCategory = (TextView) view.findViewById(R.id.item_Category);

                            // The visible title text is sent to the server as the category, so the
                            // grid item layout must keep it in item_text.
                            strProductType = tvTitle.getText().toString();

                            iv.startAnimation(animRotate);

                            new fetchProductType().execute();

                        } catch (Exception ex) {
                            Toast.makeText(Dashboard_new.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Fills tvVersionName now, on the UI thread, before fetchVersion can finish,
                // because fetchVersion compares the server value against that text.
                getVersionInfo();
            }


        } else {
            Toast.makeText(this, "Not connected to Internet, Connect your mobile data/ wifi", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Only the profile image is registered with this listener, so only that view reaches the
     * switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgUser:
                Intent i = new Intent(this, Customerprofile.class);
                startActivity(i);
                break;
        }
    }


    /**
     * Reads this package's version name and code, shows both, and saves the name in the "V2F"
     * preferences under "Version".
     */
    private void getVersionInfo() {
        // Fallbacks kept if the package lookup throws: an empty name and code -1, which displays
        // as "-1".
        int verCode = -1;
        String verName = "";

        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);

            verName = packageInfo.versionName;
            verCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tvVersionName.setText(verName);
        tvVersionCode.setText(new Integer(verCode).toString());

        // commit writes synchronously and returns once the value is stored.
        SharedPreferences.Editor editor = getSharedPreferences("V2F", MODE_WORLD_READABLE).edit();
        editor.putString("Version", verName);
        editor.commit();

    }


    /**
     * Stops the slider timer so it no longer posts page changes for a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Replaces the default back behaviour with a confirmation dialog. Because the dialog is not
     * cancelable, the back key cannot dismiss it; only the two buttons can.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Want to exit from this?").setCancelable(false)
                .setTitle("V2F Bazar")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Ends the whole process rather than just finishing this activity.
                        System.exit(0);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows a plain dialog with an OK button; the empty listener still closes the dialog, because
     * dialog buttons dismiss by default.
     */
    public void ShowMessage(String strMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(strMessage).setCancelable(false)
                .setTitle(clsStaticClass.strAppShortName)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Same dialog as ShowMessage, except that OK terminates the process.
     */
    public void ShowMessage_Exit(String strMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(strMessage).setCancelable(false)
                .setTitle(clsStaticClass.strAppShortName)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        System.exit(0);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dashboard_new, menu);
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
            // Returning true marks the settings item as handled, but it has no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches the server's current version and, when the first entry differs from the installed
     * version name, forces the user to exit.
     */
    private class fetchVersion extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built but never shown here, so the isShowing check in onPostExecute
            // finds it hidden.
            pDialog = new ProgressDialog(Dashboard_new.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);


        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String strUrl = clsStaticClass.url;
            strUrl = strUrl + "V2FApi.ashx?option=Version";


            String jsonStr = sh.makeServiceCall(strUrl, 1);

            // A null response reaches the "else" log branch. Any body containing "error" in any
            // case is treated as a failure message and shown as it is.
            if (jsonStr != null && jsonStr.toUpperCase().contains("ERROR")) {
                strWebReturn = jsonStr;
            } else {
                Log.d("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONArray jsonarray = new JSONArray(jsonStr);
                        // Created only after the body parses as a JSON array. If parsing fails,
                        // the list keeps its value from any earlier run.
                        VersionDetail = new ArrayList<HashMap>();




                        for (int i = 0; i < jsonarray.length(); i++) {

                            // getString throws JSONException when an element lacks "Version",
                            // which the catch turns into an "Error: " status.
                            String Version_T = jsonarray.getJSONObject(i).getString("Version");

                            HashMap contact = new HashMap();
                            contact.put("First", Version_T);
                            VersionDetail.add(contact);
                            // Set inside the loop, so an empty array leaves strWebReturn at the
                            // value an earlier task left.
                            strWebReturn = "Done";
                        }

                    } catch (final JSONException e) {
                        e.printStackTrace();
                        pDialog.dismiss();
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

            // Comparison ignores case, so "done" from an error body would not match while "Done"
            // from the loop does.
            if (strWebReturn.toString().toUpperCase().equals("DONE")) {

                if (VersionDetail.size() > 0) {

                    // Only the first entry counts; the service may return more.
                    String strVerion = VersionDetail.get(0).get("First").toString();
                    // Exact string comparison, for example server "1.2" against installed "1.1",
                    // shows the exit dialog; any difference, even in whitespace, triggers it.
                    if (!strVerion.equals(tvVersionName.getText().toString())) {
                        ShowMessage_Exit("Version mismatch problem.\n\rDownload new APP from Play Store.");
                    }


                } else {
                    Toast.makeText(Dashboard_new.this, "Version not found.", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(Dashboard_new.this, strWebReturn, Toast.LENGTH_SHORT).show();

            }

        }

    }


    /**
     * Loads the slider entries, fills the ViewPager with their image URLs, builds one dot per page
     * and starts the auto-advance timer, then always starts fetchVersion.
     */
    private class fetchDashboard_Scroller extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(Dashboard_new.this.context);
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
            strUrl = strUrl + "V2FApi.ashx?option=Scroller";

            String jsonStr = sh.makeServiceCall(strUrl, 1);

            // Uses the same error test as the other tasks: a non-null body containing "error" in
            // any case becomes the status text unchanged.
            if (jsonStr != null && jsonStr.toUpperCase().contains("ERROR")) {
                strWebReturn = jsonStr;
            } else {
                Log.d("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONArray jsonarray = new JSONArray(jsonStr);
                        DashboardDetail = new ArrayList<HashMap>();


                        // A missing "ScrollerName", "Description" or "ImagePath" key stops the
                        // loop with a JSONException; entries already added stay in the list, but
                        // the status becomes the error text.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject c = jsonarray.getJSONObject(i);
                            String ScrollerName_T = c.getString("ScrollerName");
                            String Description_T = c.getString("Description");

                            String ImagePath_scroll_T = c.getString("ImagePath");
                            // Unlike the grid tasks, the image URL here is built from a fixed base
                            // rather than clsStaticClass.url.
                            ImagePath_scroll_T = "http://images.shop.example/Image/" + ImagePath_scroll_T;


                            HashMap contact = new HashMap();
                            contact.put("First", ScrollerName_T);
                            contact.put("Second", ImagePath_scroll_T);
                            contact.put("Third", Description_T);
                            DashboardDetail.add(contact);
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
            if (pDialog.isShowing())
                pDialog.dismiss();

            if (strWebReturn.toString().toUpperCase().equals("DONE")) {

                if (DashboardDetail.size() > 0) {

                    // Six drawable ids passed to the adapter together with the downloaded URLs.
                    Integer[] images = {R.drawable.a,
                            R.drawable.b, R.drawable.c, R.drawable.d,
                            R.drawable.e, R.drawable.f};

                    ArrayList<String> stringArrayList = new ArrayList<String>();

                    for (int i = 0; i < DashboardDetail.size(); i++) {

                        // "Second" holds the full image URL built in doInBackground.
                        String ss = DashboardDetail.get(i).get("Second").toString();
                        stringArrayList.add(ss);

                    }
                    // The adapter takes an array, so the URL list is copied into one of matching
                    // length.
                    String[] stringurl = stringArrayList.toArray(new String[stringArrayList.size()]);


                    ViewPagerAdapter VPA = new ViewPagerAdapter(Dashboard_new.this, images, stringurl);


                    viwer.setAdapter(VPA);


                    // The dot count follows the adapter's count, not the size of DashboardDetail,
                    // so the dots and pages stay one-to-one.
                    idotcount = VPA.getCount();
                    dots = new ImageView[idotcount];

                    // Each successful scroller load starts a new Timer. It ticks every 4000 ms
                    // after a first delay of 2000 ms, until onDestroy cancels it.
                    timer = new Timer();
                    timer.scheduleAtFixedRate(new MyTimerTask(), 2000, 4000);


                    // Each dot starts inactive; dots are appended to the panel, so a second
                    // successful load would add more dots beside the first set.
                    for (int i = 0; i < idotcount; i++) {
                        dots[i] = new ImageView(Dashboard_new.this);
                        dots[i].setImageDrawable(ContextCompat.getDrawable(Dashboard_new.this, R.drawable.dots));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // A 1-pixel left margin spaces the dots apart.
                        params.setMargins(1, 0, 0, 0);


                        sliderDotsPanel.addView(dots[i], params);

                    }
                    // Page 0 is shown first, so its dot starts active; this needs at least one
                    // page.
                    dots[0].setImageDrawable(ContextCompat.getDrawable(Dashboard_new.this, R.drawable.activedot));


                    // Keeps exactly one active dot: all dots are cleared, then the selected page's
                    // dot is set.
                    viwer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float postionOffset, int positionOffSetPixel) {

                        }

                        @Override
                        public void onPageSelected(int position) {


                            for (int i = 0; i < idotcount; i++) {
                                dots[i].setImageDrawable(ContextCompat.getDrawable(Dashboard_new.this, R.drawable.dots));

                            }
                            // position comes from the same adapter whose count sized dots, so it
                            // is a valid index.
                            dots[position].setImageDrawable(ContextCompat.getDrawable(Dashboard_new.this, R.drawable.activedot));

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });


                } else {
                    Toast.makeText(Dashboard_new.this.context, "Product not found..", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(Dashboard_new.this.context, strWebReturn, Toast.LENGTH_SHORT).show();

            }

            // Runs after success and after failure alike, so the version check always follows the
            // scroller request.
            new fetchVersion().execute();

        }

    }


    // Moves the slider to the next page, starting over after the last one
    public class MyTimerTask extends TimerTask {

        /**
         * Runs on the Timer's background thread, which is why the page change is posted to the UI
         * thread below.
         */
        @Override
        public void run() {

            Dashboard_new.this.runOnUiThread(new Runnable() {

                public void run() {
                    // With idotcount 3 and icount starting at 0, successive ticks show pages 0, 1
                    // and 2, and icount wraps back to 0 after page 2; the current item is always
                    // below idotcount while pages exist, so the check passes.
                    if (viwer.getCurrentItem() < idotcount) {
                        viwer.setCurrentItem(icount);
                        icount++;
                        if (idotcount == icount) {
                            icount = 0;
                        }

                    }
                }
            });

        }
    }

    /**
     * Fetches the product types for the tapped category and, when any are found, opens the
     * ProductType screen with them.
     */
    private class fetchProductType extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(Dashboard_new.this);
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


            // Encodes the title for use as a query value; for example "Home & Kitchen" becomes
            // "Home+%26+Kitchen", so the "&" does not start a new parameter.
            String strPType = URLEncoder.encode(strProductType);
            strUrl = strUrl + "V2FApi.ashx?option=ProductType&Category=" + strPType;

            String jsonStr = sh.makeServiceCall(strUrl, 1);

            if (jsonStr != null && jsonStr.toUpperCase().contains("ERROR")) {
                strWebReturn = jsonStr;
            } else {
                Log.d("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONArray jsonarray = new JSONArray(jsonStr);
                        // Replaces the list the dashboard tasks used; the grid adapter keeps its
                        // own reference to the earlier list object.
                        DashboardDetail = new ArrayList<HashMap>();


                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject c = jsonarray.getJSONObject(i);
                            String ProductType_T = c.getString("ProductType");
                            String ImagePath_T = c.getString("ImagePath");
                            String Category_T = c.getString("Category");

                            // Image URLs are built from the service base URL plus "Image/", the
                            // same way as the dashboard grid.
                            ImagePath_T = clsStaticClass.url + "Image/" + ImagePath_T;


                            HashMap contact = new HashMap();
                            contact.put("First", ProductType_T);
                            contact.put("Second", ImagePath_T);
                            contact.put("Third", Category_T);
                            DashboardDetail.add(contact);
                            // As in the other tasks, "Done" is set per element, so an empty result
                            // keeps the previous status.
                            strWebReturn = "Done";
                        }


                    } catch (final JSONException e) {
                        e.printStackTrace();
                        pDialog.dismiss();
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


            if (strWebReturn.toString().toUpperCase().equals("DONE")) {

                if (DashboardDetail.size() > 0) {

                    // ArrayList is Serializable, so the whole list travels in the Intent under
                    // "List", with the tapped title under "Category".
                    Intent i = new Intent(Dashboard_new.this, ProductType.class);
                    i.putExtra("Category", strProductType);
                    i.putExtra("List", DashboardDetail);
                    startActivity(i);

                } else {
                    // Reached only when the status is "Done" but the list is empty, which happens
                    // only if an earlier task left "Done".
                    Toast.makeText(Dashboard_new.this, "Product not found..", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(Dashboard_new.this, strWebReturn, Toast.LENGTH_SHORT).show();

            }

        }

    }

    /**
     * Loads the dashboard categories into the grid and, on success, starts the scroller request;
     * this is the first task started from onCreate.
     */
    private class fetchDashboard extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(Dashboard_new.this);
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
            // The option value selects the dashboard list from the same handler that serves the
            // Scroller, Version and ProductType requests.
            strUrl = strUrl + "V2FApi.ashx?option=Dashboard";

            String jsonStr = sh.makeServiceCall(strUrl, 1);

            if (jsonStr != null && jsonStr.toUpperCase().contains("ERROR")) {
                strWebReturn = jsonStr;
            } else {
                Log.d("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONArray jsonarray = new JSONArray(jsonStr);
                        DashboardDetail = new ArrayList<HashMap>();


                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject c = jsonarray.getJSONObject(i);
                            String ProductType_T = c.getString("ProductType");
                            String ImagePath_T = c.getString("ImagePath");
                            String Category_T = c.getString("Category");

                            // The name read from "ImagePath" becomes a full URL under the
                            // service's "Image/" folder.
                            ImagePath_T = clsStaticClass.url + "Image/" + ImagePath_T;


                            HashMap contact = new HashMap();
                            contact.put("First", ProductType_T);
                            contact.put("Second", ImagePath_T);
                            contact.put("Third", Category_T);
                            DashboardDetail.add(contact);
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
            if (pDialog.isShowing())
                pDialog.dismiss();

            // A failure here stops the chain, so neither the scroller nor the version check runs.
            if (strWebReturn.toString().toUpperCase().equals("DONE")) {

                if (DashboardDetail.size() > 0) {

                    // The adapter receives the list object just built; later tasks assign a new
                    // list to DashboardDetail and leave this one untouched.
                    customGridAdapter = new ListAdapter_Attendance(Dashboard_new.this, DashboardDetail);
                    gridView.setAdapter(customGridAdapter);

                    // Started only after the grid data arrives, so the scroller request never
                    // overlaps this task.
                    new fetchDashboard_Scroller().execute();

                } else {
                    Toast.makeText(Dashboard_new.this, "Product not found..", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(Dashboard_new.this, strWebReturn, Toast.LENGTH_SHORT).show();

            }

        }

    }


}
