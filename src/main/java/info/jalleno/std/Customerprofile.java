/*
 * Shows a customer's profile fetched from a web API and lets the user pick or take a new profile
 * photo, then upload it to a SOAP service. On create, a background task requests the profile,
 * parses the first JSON record into CustomerDetail and fills the text views, the photo view and a
 * saved preference. The gallery and camera buttons start activities whose results arrive in
 * onActivityResult, which records the image file path in the static _path. The upload button runs
 * a second task that compresses the file at _path to JPEG and sends it through sendPhotoToServer.
 * Upload is refused while _path is empty, so a picture must be chosen or taken first.
 */
package info.jalleno.std;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Serves as the click listener for the camera, gallery and upload buttons, telling them apart by
 * view ID in onClick.
 */
public class Customerprofile extends ActionBarActivity implements View.OnClickListener{


    TextView tvCustomerName,tvRegMNo,tvAddress,tvDistrict,tvState,tvEmailID;
    ImageButton imgCamera,imgPhoto;
    ImageView ivProfile;
    /**
     * Filled by fetchUserDetail with at most one map per fetch; onPostExecute treats an empty list
     * as a failed fetch.
     */
    ArrayList<HashMap<String, String>> CustomerDetail;
    private ProgressDialog pDialog;
    /**
     * These values serve both as JSON field names in the profile response and as keys in the
     * CustomerDetail map; onPostExecute reads the map with literal strings that must match them.
     */
    private static final String CustomerID = "CustomerID";
    private static final String Customername = "Customername";
    private static final String Address = "Address";
    private static final String District = "District";
    private static final String State = "State";
    private static final String Email = "Email";
    private static final String RegMobile = "RegMobile";
    private static final String ImagePath = "ImagePath";
    Button btnUpload;
    Context context;
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell which activity
     * returned.
     */
    final static private int SELECT_PICTURE = 101;
    private static final String TAG = Customerprofile.class.getSimpleName();
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
    ProgressDialog pd ;
    public static final int MEDIA_TYPE_IMAGE = 1;


    /**
     * Written on the background thread by sendPhotoToServer and read in the upload task's
     * onPostExecute; if the photo file does not exist, sendPhotoToServer returns whatever this
     * already holds, "" on first use.
     */
    String strResultOfWebService = "";
    String strWebReturn="";
    private Uri fileUri;

    /**
     * Static, so it outlives a recreated activity within the same process. It is set when a camera
     * target file is named and when a gallery pick returns, and cleared on a cancelled capture and
     * after a successful upload.
     */
    static String _path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customerprofile);
        context = this;
        CustomerDetail = new ArrayList<HashMap<String, String>>();

        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tvRegMNo = (TextView) findViewById(R.id.tvRegMNo);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvDistrict = (TextView) findViewById(R.id.tvDistrict);
        tvState = (TextView) findViewById(R.id.tvState);
        tvEmailID = (TextView) findViewById(R.id.tvEmailID);
        ivProfile = (ImageView) findViewById(R.id.imgpro);
        imgCamera = (ImageButton) findViewById(R.id.btnCamera);
        imgPhoto = (ImageButton) findViewById(R.id.btnGallery);
        btnUpload = (Button) findViewById(R.id.btnUpdate);


        imgCamera.setOnClickListener(this);
        imgPhoto.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        // The views stay blank until this task's onPostExecute runs on the UI thread.
        new fetchUserDetail().execute();
    }
    @Override
    public void onClick(View v) {

        if(v.getId()==R.id.btnGallery)
        {
            openImageChooser();
        }

        else if(v.getId()==R.id.btnCamera)
        {
            // Without a camera feature the whole screen closes, not just the capture attempt.
            if (!isDeviceSupportCamera()) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! Your device doesn't support camera",
                        Toast.LENGTH_LONG).show();
                // closes this screen if the device doesn't have a camera
                finish();
                return;
            }
            captureImage();

        }
        else if(v.getId()==R.id.btnUpdate)
        {
            // Empty means nothing was picked, the capture was cancelled, or the last image was
            // already uploaded.
            if(_path.toString().isEmpty())
            {
                showMessage("Image not available");
            }
            else
            {
                new UploadImageonServer().execute();
            }
        }
    }


    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }
    /**
     * Naming the output file sets _path before the camera runs, so a cancelled capture has to
     * clear _path again in onActivityResult.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

    }
    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * returning the image file, or null for other media types
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        String PATH = Environment.getExternalStorageDirectory()
                + "/V2f_DB/";
        // The folder sits directly under the external storage root; mkdirs returns false when it
        // already exists, which is harmless here.
        File mediaStorageDir = new File(PATH);


        // Create the storage directory if it does not exist
        mediaStorageDir.mkdirs();

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile = null;
        // The name is "IMG_", eight date digits, "_", six time digits and ".jpg", so two captures
        // in the same second get the same file name.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(PATH
                    + File.separator + "IMG_" + timeStamp + ".jpg");
            // Side effect: the upload button will use this path even before the camera has written
            // the file.
            _path = mediaFile.getPath();
        }
        return mediaFile;
    }
    /**
     * The camera app can cause this activity to be destroyed and recreated, so fileUri is saved
     * here and restored in onRestoreInstanceState for onActivityResult to display.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save file url in bundle as it will be null on screen orientation
        // changes
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // get the file url
        fileUri = savedInstanceState.getParcelable("file_uri");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Gallery result: the path stored for upload comes from RealPathUtil, while
        // getPathFromURI's result is only logged.
        if (resultCode == RESULT_OK && requestCode ==SELECT_PICTURE) {
            Uri selectedImageUri = data.getData();
            if (null != selectedImageUri) {
                // Get the path from the Uri
                String strImagePath = getPathFromURI(selectedImageUri);

                String strPath = "";
                // RealPathUtil has separate resolvers for API levels below 11, from 11 to 18, and
                // 19 or higher.
                if (data != null) {

                    // SDK < API11
                    if (Build.VERSION.SDK_INT < 11)
                        strPath = RealPathUtil.getRealPathFromURI_BelowAPI11(this, data.getData());

                    // SDK >= 11 && SDK < 19
                    else if (Build.VERSION.SDK_INT < 19)
                        strPath = RealPathUtil.getRealPathFromURI_API11to18(this, data.getData());
                    // SDK >= 19 (Android 4.4)
                    else
                        strPath = RealPathUtil.getRealPathFromURI_API19(this, data.getData());

                }
                _path = strPath;
                Log.i(TAG, "Image Path : " + strImagePath);

                // The preview uses the content URI directly, not the resolved file path.
                ivProfile.setImageURI(selectedImageUri);
            }

        }




        // if the result is capturing Image
       if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            // The camera wrote to fileUri and _path already names that file. On cancel _path is
            // cleared so the upload button refuses a file that was never written; on any other
            // failure code _path keeps the planned name.
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                // display it in image view
                ivProfile.setImageURI(fileUri);
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                _path = "";
                Toast.makeText(getApplicationContext(),
                        "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }

        }

        else if (requestCode == CAMERA_CAPTURE_VIDEO_REQUEST_CODE && resultCode != RESULT_OK) {
            // Video results are only handled when they are not RESULT_OK, to show a cancel or
            // failure message.
            if (resultCode == RESULT_CANCELED) {
                // user cancelled recording
                Toast.makeText(getApplicationContext(),
                        "User cancelled video recording", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to record video
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to record video", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Queries the media DATA column for the URI and returns the first row's value, or null when
     * the cursor has no rows; the cursor is closed in both cases.
     */
    public String getPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri,
                proj, // Which columns to return
                null,       // WHERE clause; which rows to return (all rows)
                null,       // WHERE clause selection arguments (none)
                null); // Order-by clause (default)
        String res = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * Asks for any image type through a chooser; the result comes back to onActivityResult under
     * SELECT_PICTURE.
     */
    void openImageChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    /**
     * Runs on the upload task's background thread. It re-encodes the image as JPEG at quality 60,
     * sends the bytes with the customer ID to the SOAP upload method and returns the service's
     * reply or an error text.
     */
    public String sendPhotoToServer(String strPhotoPath)
    {
        File file = new File(strPhotoPath);
        if (file.exists()) {
            try {
                // Opening and closing a stream checks that the file can be read; an IOException
                // ends the upload with its message stored as the result.
                new FileInputStream(file).close();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Bitmap bm = null;

                try {

                    bm = android.graphics.BitmapFactory.decodeFile(strPhotoPath);

                    bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);

                } catch (OutOfMemoryError v2f) {


                    // After running out of memory on the full-size decode, it retries with
                    // inSampleSize 2, which halves each side: a 4000x3000 photo decodes to
                    // 2000x1500, a quarter of the pixels. A failure here returns text starting
                    // with "Error".
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        bm = BitmapFactory.decodeFile(strPhotoPath, options);
                        bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                    } catch (Exception se) {
                        return "Error: " + se;
                    }
                }

                byte[] arrImageInbytes = baos.toByteArray();

                // The request carries two properties, the customer ID and the raw JPEG bytes.
                SoapObject UploadCustomerProfileImage = new SoapObject("http://AAEF997C-E45C-4323-8341-13517B5EF869/", "wsUploadCustomerImage");
                UploadCustomerProfileImage.addProperty("strCustomerID",clsStaticClass.strCustomerID);
                UploadCustomerProfileImage.addProperty("AndroidImage", arrImageInbytes);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                // Registering MarshalBase64 lets the byte array be written into the envelope as
                // base64 text.
                new MarshalBase64().register(envelope);

                // Formats the request in the style that .NET web services expect.
                envelope.dotNet = true;

                envelope.setOutputSoapObject(UploadCustomerProfileImage);

                // The timeout is in milliseconds, so 6000000 allows up to 100 minutes for the
                // upload.
                HttpTransportSE androidHttpTransport = new HttpTransportSE("http://soap-service.example/webservice.asmx", 6000000);
                androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                try {


                    androidHttpTransport.call("http://AAEF997C-E45C-4323-8341-13517B5EF869/wsUploadCustomerImage", envelope);

                    Object response = envelope.getResponse();
                    strResultOfWebService=response.toString();

                    // "Y" in any letter case counts as success and deletes the local file at the
                    // given path; for a gallery pick that is the picked image file.
                    if (response.toString().equalsIgnoreCase("Y")) {
                        file.delete();
                    }

                } catch (Exception e) {
                    // Falls back to "Error: " plus the exception when there is no message; a plain
                    // exception message may not start with "Error", and onPostExecute then shows
                    // it without its prefix.
                    strResultOfWebService = e.getMessage() != null ? e.getMessage() : "Error: " + e;
                }
            } catch (IOException e1) {
                strResultOfWebService = e1.getMessage();
            }
        }

        return strResultOfWebService;
    }
    /**
     * Shows a dialog that cannot be dismissed by tapping outside it; its OK button only closes it.
     */
    public void showMessage(String strMessage)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(strMessage)
                .setCancelable(false)
                .setTitle(clsStaticClass.strAppShortName)
                .setPositiveButton("OK",	new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    private class fetchUserDetail extends AsyncTask<Void, Void, Void> {

        /**
         * The dialog cannot be cancelled, so the screen is blocked until onPostExecute dismisses
         * it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(Customerprofile.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            String strUrl = clsStaticClass.url ;
            // The profile query is appended to the shared base URL with the current customer ID as
            // a parameter.
            strUrl += "V2FApi.ashx?option=Profile&CustomerID=" +clsStaticClass.strCustomerID.toString();

            String jsonStr = sh.makeServiceCall(strUrl, 1);
            // Any response containing "ERROR" in any letter case is kept as the message to show
            // instead of being parsed.
            if(jsonStr != null && jsonStr.toUpperCase().contains("ERROR"))
            {
                strWebReturn = jsonStr;
            }
            else {
                Log.d("Response: ", "> " + jsonStr);

                if (jsonStr != null) {
                    try {
                        JSONArray jsonarray = new JSONArray(jsonStr);
                        // only the first record is used
                        if (jsonarray.length() > 0) {
                            JSONObject c = jsonarray.getJSONObject(0);

                            // getString throws JSONException if any of these eight fields is
                            // missing, so a record missing any one of them produces no entry and
                            // an error message.
                            String CustomerID_T = c.getString(CustomerID);
                            String Customername_T = c.getString(Customername);
                            String Address_T = c.getString(Address);
                            String District_T = c.getString(District);
                            String State_T = c.getString(State);
                            String Email_T = c.getString(Email);
                            String RegMobile_T = c.getString(RegMobile);
                            String ImagePath_T = c.getString(ImagePath);



                            HashMap<String, String> contact = new HashMap<String, String>();

                            // adding each child node to HashMap key => value
                            contact.put(CustomerID, CustomerID_T);
                            contact.put(Customername, Customername_T);
                            contact.put(Address, Address_T);
                            contact.put(District, District_T);
                            contact.put(State, State_T);
                            contact.put(Email, Email_T);
                            contact.put(RegMobile, RegMobile_T);
                            contact.put(ImagePath, ImagePath_T);


                            CustomerDetail.add(contact);
                            strWebReturn = "Done";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        strWebReturn = "Error: " + e.getMessage().toString();
                    }
                } else {
                    // A null response only logs; strWebReturn keeps its earlier value, which
                    // onPostExecute then shows.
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
            // With no record the views are not filled and only the message is shown.
            if (CustomerDetail.size() == 0) {
                showMessage(strWebReturn);
                return;
            }

            tvCustomerName.setText(CustomerDetail.get(0).get("Customername").toString());
            tvAddress.setText(CustomerDetail.get(0).get("Address").toString());
            tvDistrict.setText(CustomerDetail.get(0).get("District").toString());
            tvState.setText(CustomerDetail.get(0).get("State").toString());
            tvEmailID.setText(CustomerDetail.get(0).get("Email").toString());
            tvRegMNo.setText(CustomerDetail.get(0).get("RegMobile").toString());
            String strPath = CustomerDetail.get(0).get("ImagePath").toString();
            // The stored image name becomes a full URL under the base URL's Image/ folder, which
            // the image loader displays with a placeholder drawable.
            strPath = clsStaticClass.url + "Image/" + strPath;
            ImageLoader imgLoader = new ImageLoader(Customerprofile.this);
            imgLoader.DisplayImage(strPath, R.drawable.loader, ivProfile);

            // The full image URL is saved in the "V2F" preferences under "ProfileImage"; commit
            // writes synchronously on the UI thread.
            SharedPreferences pref = getSharedPreferences("V2F",
                    MODE_PRIVATE);


            SharedPreferences.Editor editor = pref.edit();
            editor.putString("ProfileImage", strPath);
            editor.commit();
        }

    }

    /**
     * Runs sendPhotoToServer off the UI thread and reports its result in a dialog.
     */
    public class UploadImageonServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            // Uses the context field, which onCreate sets to this activity before any button can
            // be pressed.
            pd = new ProgressDialog(Customerprofile.this.context);
            pd.setTitle(clsStaticClass.strAppName);
            pd.setMessage("Please wait.");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // _path is read when the task runs, so it uses whichever image was last picked or
            // captured.
            strResultOfWebService = sendPhotoToServer(_path.toString());

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Results starting with "Error" get a prefix naming the upload before being shown.
            if (strResultOfWebService.startsWith("Error")) {

                strResultOfWebService = "Error While Uploading On Server :- " + strResultOfWebService;

                showMessage(strResultOfWebService);

            } else {

                try {
                    // On success _path is cleared so the upload button refuses to send again until
                    // a new image is picked or taken.
                    if (strResultOfWebService.equalsIgnoreCase("Y")) {

                        _path = "";


                        showMessage("Image Uploaded Successfully.");




                    } else {
                        showMessage(strResultOfWebService);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            // The progress dialog is dismissed after the message dialog is shown, on every path
            // through this method.
            pd.dismiss();
        }
    }
}
