/*
 * Drives the Login screen, mostly through Screens.login, which types a mobile number and password
 * and taps the login button. Each test then checks where the app goes and what it saves in the
 * "V2F" preferences and in clsStaticClass. Successful logins are confirmed by Screens.next,
 * refusals by the alert dialog text, and the clock check by changing the system time format before
 * the screen is built. tearDown waits for every progress dialog to close, so a login still loading
 * cannot carry over into the next test.
 */
package info.jalleno.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import info.jalleno.std.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // The 24-hour setting made here keeps Login from sending the user to date settings, as the
        // last test shows.
        Screens.setUp();
    }

    @After
    public void tearDown() {
        Screens.loadsDone();
    }

    @Test
    public void goodMobileAndPasswordSavesTheLoginAndOpensMain() {
        Login login = Screens.login("9876543210", "asha123");
        Screens.next(login, MainActivity.class);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("V2F", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("loggedIn", false));
        assertEquals("1", prefs.getString("Userid", ""));
        // Rem is "N" because the remember box was left unchecked.
        assertEquals("N", prefs.getString("Rem", ""));
        assertEquals("1", clsStaticClass.strCustomerID);
        assertEquals("9876543210", clsStaticClass.strLogin);
        // Login finishes itself after a good login, so Back does not return to it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordWithPlusAndAmpersandLogsIn() {
        // The plus and ampersand are special in a form or query string; reaching MainActivity as
        // customer 4 shows the password reached the server intact.
        Screens.next(Screens.login("9845012345", "kiran+1&2"), MainActivity.class);
        assertEquals("4", clsStaticClass.strCustomerID);
    }

    @Test
    public void rememberedInstituteLoginKeepsTheMobileNotThePasswordAndOpensMain() {
        // Built directly rather than through Screens.login, because the radio button and checkbox
        // must be set before the click.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((RadioButton) login.findViewById(R.id.rdoInstitute)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.chkRemember)).setChecked(true);
        ((EditText) login.findViewById(R.id.etUserID)).setText("9876543210");
        ((EditText) login.findViewById(R.id.etpassword)).setText("asha123");
        login.findViewById(R.id.btnLogin).performClick();
        Screens.next(login, MainActivity.class);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("V2F", Context.MODE_PRIVATE);
        assertEquals("Y", prefs.getString("Rem", ""));
        // The institute choice is saved as mode "Teacher".
        assertEquals("Teacher", prefs.getString("Mode", ""));
        // Remember keeps the mobile number only; no Password key may be written.
        assertFalse(prefs.contains("Password"));
        // A second Login built afterwards fills the user ID field from the remembered mobile.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("9876543210", ((EditText) again.findViewById(R.id.etUserID)).getText().toString());
    }

    @Test
    public void emptyUserIDShowsMessage() {
        Screens.login("", "asha123");
        // Read without waiting, so the empty-ID message must be shown at once on the click.
        assertEquals("User ID can not be empty", Screens.dialogMessage());
    }

    @Test
    public void wrongPasswordShowsTheServerError() {
        Login login = Screens.login("9876543210", "wrong");
        // The server's refusal arrives asynchronously, so the dialog is awaited; afterwards no
        // activity may have been started.
        Screens.waitForDialog("Error: Invalid LoginID/Password");
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void twelveHourClockOpensDateSettings() {
        // Writing "12" here overrides the "24" that setUp wrote.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.TIME_12_24, "12");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("Set Time Format to 24 Hours.", ShadowToast.getTextOfLatestToast());
        // Login sends the user to the system date settings and closes itself.
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
        assertTrue(login.isFinishing());
    }
}
