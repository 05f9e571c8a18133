/*
 * Checks where the launch screen Flash sends the user, given the registration and login flags
 * saved in the "V2F" preferences, and that it stays put with a toast when no network is active.
 * Each test seeds the preferences through launchWith before Flash is built, because the routing
 * depends on them at launch, then uses Screens.next to wait for the started activity and check its
 * class.
 */
package info.jalleno.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import info.jalleno.std.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashTest {

    @Before
    public void setUp() {
        // Screens.setUp starts the server and sets 24-hour time before any screen is built.
        Screens.setUp();
    }

    private Flash launchWith(String registered, boolean loggedIn) {
        // commit writes synchronously, so the values are in place before Flash is created. Userid
        // and LoginID are the same in every test; only the two routing flags change.
        RuntimeEnvironment.getApplication().getSharedPreferences("V2F", Context.MODE_PRIVATE).edit()
                .putString("RegisteredUser", registered).putBoolean("loggedIn", loggedIn)
                .putString("Userid", "1").putString("LoginID", "9876543210").commit();
        return Robolectric.buildActivity(Flash.class).setup().get();
    }

    @Test
    public void newUserGoesToRegistration() {
        Screens.next(launchWith("", false), CustomerRegistration.class);
    }

    @Test
    public void registeredUserLoggedInGoesToMainWithSavedIDs() {
        Screens.next(launchWith("Y", true), MainActivity.class);
        // Flash copies the saved Userid and LoginID into clsStaticClass before opening
        // MainActivity.
        assertEquals("1", clsStaticClass.strCustomerID);
        assertEquals("9876543210", clsStaticClass.strLogin);
    }

    @Test
    public void registeredUserNotLoggedInGoesToLogin() {
        Screens.next(launchWith("Y", false), Login.class);
    }

    @Test
    public void noNetworkStaysWithToast() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline before Flash is launched.
        shadowOf(cm).setActiveNetworkInfo(null);
        Flash flash = launchWith("Y", true);
        assertEquals("Not connected to Internet, Connect your mobile data/ wifi", ShadowToast.getTextOfLatestToast());
        // Waits four seconds of real time, then runs the main looper once (the condition is
        // already true), so work Flash posted with a delay has run before the empty
        // started-activity queue is checked.
        Thread.sleep(4000);
        Screens.waitUntil(() -> true);
        assertNull(shadowOf(flash).getNextStartedActivity());
    }
}
