/*
 * Splash screen that works only when a mobile or Wi-Fi connection is reported. It then waits about
 * three seconds on a background thread, loads the saved session from the V2F preferences into
 * clsStaticClass, and opens registration, the main screen or the login screen. With no connection
 * it only shows a toast and stays on this screen.
 */
package info.jalleno.std;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import info.jalleno.std.activity.MainActivity;

import java.util.Calendar;

public class Flash extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flash);


        // First checking if internet connection is Enabled or not
        String strNetWorkstatus = NetworkUtil.getConnectivityStatusString(this);

        // Only these two status strings, compared ignoring case, count as online; any other text
        // from NetworkUtil takes the toast branch.
        if (strNetWorkstatus.equalsIgnoreCase("Mobile data enabled")
                || strNetWorkstatus.equalsIgnoreCase("Wifi enabled")) {

            Thread splashThread = new Thread() {
                @Override
                public void run() {
                    try {
                        int waited = 0;
                        // Each pass sleeps 3 ms but adds 5, so the loop runs 1000 times, taking at
                        // least about 3 s rather than 5 s.
                        while (waited < 5000) {
                            sleep(3);
                            waited += 5;

                        }
                    } catch (InterruptedException e) {

                    } finally {
                        // The finally block runs even if the sleep is interrupted, so the next
                        // screen opens once the thread has started.
                        Calendar calendar = Calendar.getInstance();
                        int day_of_months = calendar.get(Calendar.DAY_OF_YEAR);
                        SharedPreferences sh_Pref = getSharedPreferences(
                                "V2F", MODE_PRIVATE);
                        String strRegistered = sh_Pref.getString(
                                "RegisteredUser", "");
                        int yesterday = sh_Pref.getInt("yesterday", -1);

                        boolean loggedIn = sh_Pref.getBoolean(
                                "loggedIn", false);

                        // Session values are copied into clsStaticClass before any next screen
                        // starts; FeeDetail builds its request URLs from strCustomerID and
                        // strOrgID.
                        clsStaticClass.strCustomerID = sh_Pref.getString(
                                "Userid", "");
                        clsStaticClass.strCustomernames = sh_Pref.getString(
                                "UserFName", "");
                        clsStaticClass.strLogin = sh_Pref.getString(
                                "LoginID", "");
                        clsStaticClass.strOrgID = sh_Pref.getString(
                                "OrgID", "");
                        clsStaticClass.strProfileImagePath = sh_Pref.getString(
                                "ProfileImage", "");
                        clsStaticClass.strVersion = sh_Pref.getString(
                                "Version", "");


                        // The registration flag must be exactly "Y". A missing key gives the empty
                        // default and sends the user to CustomerRegistration whatever loggedIn
                        // holds.
                        if (!strRegistered.equals("Y")) {
                            Intent intent = new Intent(Flash.this,
                                    CustomerRegistration.class);
                            startActivity(intent);
                            // finish removes the splash screen, so pressing Back on the next
                            // screen does not return here.
                            finish();

                        } else if (loggedIn) {
                            Intent intent = new Intent(Flash.this, MainActivity.class);
                            startActivity(intent);
                            finish();

                        } else {
                            Intent intent = new Intent(Flash.this, Login.class);
                            startActivity(intent);
                            finish();

                        }
                    }
                }
            };

            splashThread.start();

        } else {
            Toast.makeText(this,
                    "Not connected to Internet, Connect your mobile data/ wifi",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_flash, menu);
        // Returning true makes the inflated menu appear.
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
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
