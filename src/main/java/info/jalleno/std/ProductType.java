/*
 * Shows a product-type grid filled from the "List" extra passed by the caller, above two
 * auto-scrolling image sliders filled from the advertisement service. At creation the ad task
 * splits its records by AdvNo into the two slider lists, builds pager adapters, dot indicators for
 * the first slider only, and a Timer that advances both pagers. Tapping a grid cell sends the
 * cell's title to the product-detail service and opens ProductDetail with the results. Both
 * background tasks share pDialog, strWebReturn and the DashboardDetail field, which first holds
 * the caller's list and is then replaced by each task's parsed records.
 */
package info.jalleno.std;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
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

public class ProductType extends ActionBarActivity {

    TextView tvUserName;
    ViewPager viwer,viwer1;
    private ImageView[] dots;
    private int idotcount,idotcount1;
    LinearLayout sliderDotsPanel;
    /**
     * Written on the UI thread by the grid click and read by fetchProductDetail's background
     * thread to build the query; it keeps the last tapped title.
     */
    String strProductType="";
    GridView gridView;
    ListAdapter_Attendance customGridAdapter;
    ArrayList<Item> gridArray = new ArrayList<Item>();
    private ProgressDialog pDialog;
    /**
     * Status shared by both tasks: "Done" after a record is parsed, the raw response when it
     * contains "ERROR", or "Error: " plus the JSON message. It is not cleared before a task runs,
     * so a task that parses nothing keeps the earlier value.
     */
    String strWebReturn = "";
    Context context;
    String strCategory = "";
    private static final String ProductTypeKey = "ProductType";
    /**
     * Holds the caller's grid list until fetchAdv_Scroller replaces it with first-slider ads, and
     * later fetchProductDetail replaces it with product rows.
     */
    private ArrayList<HashMap> DashboardDetail;
    private ArrayList<HashMap> DashboardDetail1;
    private ArrayList<HashMap> list;

    private static final String Category = "Category";
    private static final String ScrollerName = "ScrollerName";
    private static final String ImagePath = "ImagePath";
    private static final String Description = "Description";
    /**
     * Same key text as ImagePath; the parsing below reads ImagePath.
     */
    private static final String ImagePath_scroll = "ImagePath";
    private static final String Advno = "AdvNo";
    private static final String ProductID = "ProductID";
    private static final String ProductName = "ProductName";
    private static final String ModelNo = "ModelNo";
    private static final String Brandname = "Brandname";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_type);
        context = ProductType.this;
        // Declared final so the anonymous click listener can start the same rotation on whichever
        // cell is tapped.
        final Animation animRotate = AnimationUtils.loadAnimation(ProductType.this, R.layout.anim_rotate);
        Intent i = getIntent();
        DashboardDetail = new ArrayList<HashMap>();
        viwer = (ViewPager) findViewById(R.id.viewer);
        viwer1 = (ViewPager) findViewById(R.id.viewer1);
        sliderDotsPanel = (LinearLayout) findViewById(R.id.SliderDots);
        strCategory = i.getStringExtra(Category);
        // This replaces the empty list from the line above. The adapter receives this list object,
        // so later reassignments of DashboardDetail by the tasks do not change what the grid
        // holds.
        DashboardDetail = (ArrayList<HashMap>) i.getSerializableExtra("List");
        gridView = (GridView) findViewById(R.id.gridView1);
        customGridAdapter = new ListAdapter_Attendance(ProductType.this, DashboardDetail);
        gridView.setAdapter(customGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3)
            {

                try {

                    // Both views are looked up inside the tapped cell v, so they belong to that
                    // cell and not to any other row.
                    ImageView iv = (ImageView) v.findViewById(R.id.item_image);

                    TextView tvTitle = (TextView) v.findViewById(R.id.item_text);

                    // The visible cell title is used as the ProductType query value, so the
                    // service receives whatever text the adapter displays.
                    strProductType = tvTitle.getText().toString();
                    iv.startAnimation(animRotate);

                    // Each tap starts a new task, and rapid taps can run several fetches that all
                    // write the same shared fields.
                    new fetchProductDetail().execute();

                } catch (Exception ex) {
                    // Any exception thrown while handling the tap is shown as a short toast of its
                    // message.
                    Toast.makeText(ProductType.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }


        });
        // Ads are fetched once per creation; the slider adapters, dots and timer are built only
        // when that fetch reports "Done".
        new fetchAdv_Scroller().execute();

    }
    /**
     * Runs on the Timer's background thread and posts to the UI thread, because ViewPager must be
     * changed there.
     */
    public class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getCurrentItem() is below the page count whenever the pager has pages, so
                    // this only skips an empty pager. With 3 pages, icount sets pages 0, 1, 2 and
                    // then wraps to 0 when it reaches 3.
                    if(viwer.getCurrentItem()< idotcount) {
                        viwer.setCurrentItem(icount);
                        icount++;
                        if(idotcount==icount){
                            icount=0;
                        }
                    }

                    // Second slider, same rotation with its own counter and page count.
                    if(viwer1.getCurrentItem()< idotcount1) {
                        viwer1.setCurrentItem(icount1);
                        icount1++;
                        if(idotcount1==icount1){
                            icount1=0;
                        }
                    }

                }
            });

        }

    }
    /**
     * Next page index for each slider; after a manual swipe the timer still moves to its own
     * counter value and not to the page after the one shown.
     */
    int icount=0;
    int icount1 = 0;
    Timer timer;

    @Override
    protected void onDestroy() {
        // timer stays null when the ad fetch never reached adapter setup; cancelling stops further
        // ticks from touching the pagers after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads advertisement records and, on success, builds both sliders, the dots and the
     * auto-advance timer.
     */
    private class fetchAdv_Scroller extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            String strUrl = clsStaticClass.url;
            strUrl = strUrl + "V2FApi.ashx?option=Adv";
            // Making a request to url and getting response
            String json = sh.makeServiceCall(strUrl, 1);
         // A response containing "ERROR" anywhere, in any letter case, is kept whole as the
         // message instead of being parsed.
         if(json != null && json.toUpperCase().contains("ERROR"))
            {
                strWebReturn = json.toString();
            }
            else {
                Log.d("Response: ", "> " + json);
                if (json != null) {
                    try {

                        JSONArray jsonarray = new JSONArray(json);

                        // New lists on every run; the grid adapter keeps its original list.
                        DashboardDetail = new ArrayList<HashMap>();
                        DashboardDetail1 = new ArrayList<HashMap>();
                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject c = jsonarray.getJSONObject(i);
                            // getString throws JSONException when a key is missing, which ends the
                            // loop and sets the "Error: " message.
                            String ScrollerName_T = c.getString(ScrollerName);
                            String Description_T = c.getString(Description);
                            String ImagePath_scroll_T = c.getString(ImagePath);
                            String AdvNo_T = c.getString(Advno);
                            ImagePath_scroll_T = "http://api.example/Image/" + ImagePath_scroll_T;
                            HashMap<String, String> contact = new HashMap<>();
                            contact.put("First", ScrollerName_T);
                            contact.put("Second", ImagePath_scroll_T);
                            contact.put("Third", Description_T);
                            // AdvNo "1" feeds the top slider, "2" feeds the second, and any other
                            // value is dropped.
                            if (AdvNo_T.equals("1")) {
                                DashboardDetail.add(contact);
                            } else if (AdvNo_T.equals("2")) {
                                DashboardDetail1.add(contact);
                            }

                            // Set inside the loop, so an empty array leaves strWebReturn at its
                            // earlier value and onPostExecute then shows that as a toast.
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
            if (strWebReturn.toString().toUpperCase().equals("DONE")) {
                {
                    // Only the first slider's list is checked; the second slider may still get an
                    // adapter with no pages.
                    if (DashboardDetail.size() > 0) {
                        // These six drawables are given to both adapters together with the
                        // downloaded paths.
                        Integer[] images = new Integer[]{
                                R.drawable.a,
                                R.drawable.b,
                                R.drawable.c,
                                R.drawable.d,
                                R.drawable.e,
                                R.drawable.f

                        };
                        ArrayList<String> stringArrayList = new ArrayList<String>();

                        ArrayList<String> stringArrayList1 = new ArrayList<String>();

                        for (int i = 0; i < DashboardDetail.size(); i++) {

                            // "Second" holds the prefixed image URL built in doInBackground.
                            String ss = DashboardDetail.get(i).get("Second")
                                    .toString();
                            stringArrayList.add(ss);

                        }

                        for (int i = 0; i < DashboardDetail1.size(); i++) {

                            String ss = DashboardDetail1.get(i).get("Second")
                                    .toString();
                            stringArrayList1.add(ss);

                        }

                        final String ImagePath[] = stringArrayList.toArray(new String[stringArrayList.size()]);

                        final String ImagePath1[] = stringArrayList1.toArray(new String[stringArrayList1.size()]);

                        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(ProductType.this, images, ImagePath);
                        viwer.setAdapter(viewPagerAdapter);

                        ViewPagerAdapter viewPagerAdapter1 = new ViewPagerAdapter(ProductType.this, images, ImagePath1);
                        viwer1.setAdapter(viewPagerAdapter1);

                        // The page counts drive the timer wrap-around and the number of dots.
                        idotcount = viewPagerAdapter.getCount();

                        idotcount1 = viewPagerAdapter1.getCount();
                        // Dots are created only for the first slider.
                        dots = new ImageView[idotcount];

                        // Auto-advance both sliders
                        timer = new Timer();
                        // First tick after 2000 ms, then every 4000 ms; the timer is created only
                        // on this successful path.
                        timer.scheduleAtFixedRate(new MyTimerTask(), 2000, 4000);

                        for (int i = 0; i < idotcount; i++) {
                            dots[i] = new ImageView(ProductType.this);
                            dots[i].setImageDrawable(ContextCompat.getDrawable(ProductType.this, R.drawable.dots));

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Margins are in pixels, giving a 1 px gap to the left of each dot.
                            params.setMargins(1, 0, 0, 0);
                            sliderDotsPanel.addView(dots[i], params);
                        }
                        // Marks page 0 as active, since the pager starts there.
                        dots[0].setImageDrawable(ContextCompat.getDrawable(ProductType.this, R.drawable.activedot));
                        viwer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float postionOffset, int positionOffSetPixel) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Every dot is reset and then the selected one is marked, so
                                // exactly one dot is active; position is between 0 and idotcount -
                                // 1.
                                for (int i = 0; i < idotcount; i++) {
                                    dots[i].setImageDrawable(ContextCompat.getDrawable(ProductType.this, R.drawable.dots));
                                }
                                dots[position].setImageDrawable(ContextCompat.getDrawable(ProductType.this, R.drawable.activedot));
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });

                        // The second slider has no indicator, so its listener does nothing.
                        viwer1.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float postionOffset, int positionOffSetPixel) {

                            }

                            @Override
                            public void onPageSelected(int position) {

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });

                    }
                    else {
                        // Shown when the request succeeded but no AdvNo "1" records came back.
                        Toast.makeText(context, "Product not found..", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(context, strWebReturn, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Fetches the products of the tapped type and opens ProductDetail with them when at least one
     * is returned.
     */
    private class fetchProductDetail extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ProductType.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }


        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            String strUrl = clsStaticClass.url;
            // The single-argument URLEncoder.encode uses the platform default charset; "Smart TV"
            // is sent as "Smart+TV".
            String strPType = URLEncoder.encode(strProductType);
            strUrl = strUrl + "V2FApi.ashx?option=ProductDetail&ProductType=" + strPType;
            // Making a request to url and getting response
            String json = sh.makeServiceCall(strUrl, 1);
            if(json != null && json.toUpperCase().contains("ERROR"))
            {
                strWebReturn = json.toString();
            }
            else {
                Log.d("Response: ", "> " + json);
                if (json != null) {
                    try {

                        JSONArray jsonarray = new JSONArray(json);

                        DashboardDetail = new ArrayList<HashMap>();
                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject c = jsonarray.getJSONObject(i);
                            String Productid_T = c.getString(ProductID);
                            String ProductName_T = c.getString(ProductName);
                            String ModelNo_T = c.getString(ModelNo);
                            String Brandname_T = c.getString(Brandname);
                            String ImagePath_T = c.getString(ImagePath);
                            // Display name joins brand and product, e.g. brand "Acme" and product
                            // "Fan" become "Acme (Fan)".
                            ProductName_T = Brandname_T + " (" + ProductName_T + ")";

                            // Image URLs here are built from the configurable base URL, while the
                            // ad images use the fixed host string.
                            ImagePath_T = clsStaticClass.url + "Image/" + ImagePath_T;
                            HashMap<String, String> contact = new HashMap<>();
                            // Each product is stored under the positional keys First to Fifth in
                            // the order ID, display name, model, brand, image URL.
                            contact.put("First", Productid_T);
                            contact.put("Second", ProductName_T);
                            contact.put("Third", ModelNo_T);
                            contact.put("Fourth", Brandname_T);
                            contact.put("Fifth", ImagePath_T);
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
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // strWebReturn may still be "Done" from the ad fetch, so an empty product array passes
            // this check and is stopped only by the size test below.
            if (strWebReturn.toString().toUpperCase().equals("DONE"))
            {
                // A successful but empty result opens nothing and shows no message.
                if(DashboardDetail.size()>0) {


                    Intent i = new Intent(ProductType.this, ProductDetail.class);
                    i.putExtra(ProductTypeKey, strProductType);
                    // An ArrayList of HashMaps is Serializable, so the whole list travels in the
                    // Intent.
                    i.putExtra("List", DashboardDetail);
                    startActivity(i);
                }
            }
            else {
                Toast.makeText(context, strWebReturn, Toast.LENGTH_SHORT).show();
            }


        }
    }
}
