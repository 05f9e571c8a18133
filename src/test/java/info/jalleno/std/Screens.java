package info.jalleno.std;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import info.jalleno.std.activity.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: the server stand-in, a device set to 24-hour time, and waiting for the screens. */
final class Screens {

    static void setUp() {
        try {
            // Called through reflection so that the class used is the one from the system loader
            // and not a copy loaded in the sandbox.
            server().getMethod("start").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Login opens date settings and finishes when the clock is not 24-hour, so every test
        // starts with 24.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.TIME_12_24, "24");
    }

    /**
     * The server stand-in, loaded once per JVM: each Robolectric sandbox loads the test classes
     * anew, and the server must bind port 80 only once.
     */
    static Class<?> server() throws ClassNotFoundException {
        // Passing true runs the server class's static initialisation when the class is loaded.
        return Class.forName("server.V2FServer", true, ClassLoader.getSystemClassLoader());
    }

    @SuppressWarnings("unchecked")
    static java.util.List<String[]> customerRequests() throws ReflectiveOperationException {
        // Requests are recorded on the system-loader class, so they are read from there.
        return (java.util.List<String[]>) server().getField("customerRequests").get(null);
    }

    /** Runs the main looper until the condition holds, as the device would while tasks finish. */
    static void waitUntil(BooleanSupplier condition) {
        // A real-clock limit of 20 seconds, after which the test fails.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the tasks queued on the main looper, including results that other threads post
            // there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // A short real pause lets background threads progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the loads a test started finish (their progress dialogs close) before the next test. */
    static void loadsDone() {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null until an alert dialog has been shown; String.valueOf turns the CharSequence message
        // into a String.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static void waitForDialog(String message) {
        waitUntil(() -> message.equals(dialogMessage()));
    }

    /** Opens the screen that the activity started, as the host would. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // peek leaves the intent in place, so the next call can still take it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built with the started intent, so its extras reach the new screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void loggedInAs(String customerID, String name, String mobile) {
        clsStaticClass.strCustomerID = customerID;
        clsStaticClass.strCustomernames = name;
        clsStaticClass.strLogin = mobile;
    }

    /** Logs in through the Login screen, as a person would. */
    static Login login(String mobile, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserID)).setText(mobile);
        ((EditText) login.findViewById(R.id.etpassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Taps a section of the main screen and gives the view of the fragment that it shows. */
    static View section(MainActivity main, int position) {
        ListView sections = (ListView) main.findViewById(R.id.lvSections);
        sections.performItemClick(null, position, position);
        // One idle lets the fragment transaction commit before the container is looked up.
        waitUntil(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of one view in a row of a list, as the list's adapter shows it. */
    static String rowText(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row view.
        return text(list.getAdapter().getView(position, null, list), id);
    }
}
