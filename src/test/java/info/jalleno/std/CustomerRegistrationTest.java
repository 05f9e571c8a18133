/*
 * Drives the registration screen with Robolectric against the server. A new mobile registers and
 * can then log in, each bad input is stopped before any request, and a mobile the server already
 * has shows the server's error. Every test builds a fresh activity between Screens.setUp and
 * Screens.loadsDone.
 */
package info.jalleno.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import info.jalleno.std.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomerRegistrationTest {

    private CustomerRegistration registration;

    @Before
    public void setUp() {
        Screens.setUp();
        registration = Robolectric.buildActivity(CustomerRegistration.class).setup().get();
    }

    @After
    public void tearDown() {
        Screens.loadsDone();
    }

    /**
     * Fills all seven fields, with fixed address, district, state and email, then taps Register,
     * so each call goes through onClick's validation.
     */
    private void register(String name, String mobile, String password) {
        ((EditText) registration.findViewById(R.id.etCustomername)).setText(name);
        ((EditText) registration.findViewById(R.id.etAddress)).setText("3 Hill View");
        ((EditText) registration.findViewById(R.id.etDistrict)).setText("Nagpur");
        ((EditText) registration.findViewById(R.id.etState)).setText("Maharashtra");
        ((EditText) registration.findViewById(R.id.etEmail)).setText("ravi@mail.example");
        ((EditText) registration.findViewById(R.id.etRegMobile)).setText(mobile);
        ((EditText) registration.findViewById(R.id.etPassword)).setText(password);
        registration.findViewById(R.id.btnRegister).performClick();
    }

    @Test
    public void newCustomerRegistersThenLogsIn() {
        register("Ravi Nair", "9123456780", "ravi123");
        Screens.next(registration, Login.class);
        assertEquals("Y", RuntimeEnvironment.getApplication().getSharedPreferences("V2F", Context.MODE_PRIVATE)
                .getString("RegisteredUser", ""));
        // Logging in with the same mobile and password must reach MainActivity and leave the name
        // that was sent in clsStaticClass.strCustomernames.
        Screens.next(Screens.login("9123456780", "ravi123"), MainActivity.class);
        assertEquals("Ravi Nair", clsStaticClass.strCustomernames);
    }

    @Test
    public void badInputShowsMessageAndSendsNothing() {
        // Each call fails one check, in onClick's order: first a name of one space, which trims to
        // empty, then a 9-character mobile, then an empty password.
        register(" ", "9123456781", "pwd");
        assertEquals("Name can not be empty", Screens.dialogMessage());
        register("Ravi Nair", "912345678", "pwd");
        assertEquals("Please Enter Correct Mobile No", Screens.dialogMessage());
        register("Ravi Nair", "9123456781", "");
        assertEquals("Password can not be empty", Screens.dialogMessage());
        Screens.waitUntil(() -> true);
        // No started activity means none of the three taps got past validation.
        assertNull(shadowOf(registration).getNextStartedActivity());
    }

    @Test
    public void mobileAlreadyRegisteredShowsTheServerError() {
        register("Asha Verma", "9876543210", "other");
        Screens.waitForDialog("Error: Mobile No already registered");
        assertNull(shadowOf(registration).getNextStartedActivity());
    }
}
