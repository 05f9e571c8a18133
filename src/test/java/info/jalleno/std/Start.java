package info.jalleno.std;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the Android host does: the server stand-in up, a device set to 24-hour time on
 * mobile data, Flash launched; then opens the screen that Flash routes to and prints what it shows.
 * Run it with the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Starts the server and sets 24-hour time, as the tests do.
        Screens.setUp();
        Flash flash = Robolectric.buildActivity(Flash.class).setup().get();
        // peek leaves the intent for Screens.next to take.
        Screens.waitUntil(() -> shadowOf(flash).peekNextStartedActivity() != null);
        String screen = shadowOf(flash).peekNextStartedActivity().getComponent().getClassName();
        // The routed screen is found by name; asSubclass fails unless it is an Activity.
        Activity shown = Screens.next(flash, Class.forName(screen).asSubclass(Activity.class));
        System.out.println("V2F started: " + shown.getClass().getSimpleName());
        print(shown.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty fields print their hint in brackets. Buttons and edit texts are TextViews too,
            // so they print here.
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            // Children are printed in order, depth first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
