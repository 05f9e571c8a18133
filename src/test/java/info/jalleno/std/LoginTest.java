package info.jalleno.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import info.jalleno.std.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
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
        assertEquals("N", prefs.getString("Rem", ""));
        assertEquals("1", clsStaticClass.strCustomerID);
        assertEquals("9876543210", clsStaticClass.strLogin);
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyUserIDShowsMessage() {
        Screens.login("", "asha123");
        assertEquals("User ID can not be empty", Screens.dialogMessage());
    }

    @Test
    public void wrongPasswordShowsTheServerError() {
        Login login = Screens.login("9876543210", "wrong");
        Screens.waitForDialog("Error: Invalid LoginID/Password");
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void twelveHourClockOpensDateSettings() {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.TIME_12_24, "12");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("Set Time Format to 24 Hours.", Screens.dialogMessage());
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
        assertTrue(login.isFinishing());
    }
}
