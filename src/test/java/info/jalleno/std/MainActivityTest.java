/*
 * Exercises MainActivity's section list with customer 1 logged in: each section's fragment, the
 * lists those fragments load from the server, and the change-password form. setUp writes the
 * logged-in customer into clsStaticClass before the activity is built, so the profile and lists
 * load for that customer. Loads finish asynchronously, so list waits for an adapter and the
 * profile test waits for a text before reading; tearDown waits for progress dialogs to close. Rows
 * are read by building them from the adapter through Screens.rowText.
 */
package info.jalleno.std;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import info.jalleno.std.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() {
        Screens.setUp();
        // These values match what the server returns for customer 1, as
        // opensOnTheProfileOfTheCustomer checks.
        Screens.loggedInAs("1", "Asha Verma", "9876543210");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Screens.loadsDone();
    }

    /**
     * Taps the section and waits until its fragment's list has an adapter; that is the sign the
     * fragment's load has returned, so callers can read rows straight away.
     */
    private ListView list(int section) {
        ListView list = (ListView) Screens.section(main, section).findViewById(R.id.listView);
        Screens.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void opensOnTheProfileOfTheCustomer() {
        // The container already holds the profile fragment at launch, without any section being
        // tapped.
        View profile = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The fields fill only after the profile load returns, so the test waits on the name
        // before reading the rest.
        Screens.waitUntil(() -> Screens.text(profile, R.id.tvCustomerName).equals("Asha Verma"));
        assertEquals("9876543210", Screens.text(profile, R.id.tvRegMNo));
        assertEquals("12 Park Street", Screens.text(profile, R.id.tvAddress));
        assertEquals("Lucknow", Screens.text(profile, R.id.tvDistrict));
        assertEquals("Uttar Pradesh", Screens.text(profile, R.id.tvState));
        assertEquals("asha@mail.example", Screens.text(profile, R.id.tvEmailID));
    }

    @Test
    public void profileOfAnUnknownCustomerShowsTheServerError() {
        // Replaces setUp's customer with one the server does not know and builds a second
        // MainActivity; the error arrives as a toast, not a dialog.
        Screens.loggedInAs("99", "Nobody", "9000000099");
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.waitUntil(() -> "Error: Unknown CustomerID".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachSectionShowsItsFragmentAndTheBazarOpensTheShop() {
        // Positions 0 to 5 of the section list map, in this order, to these fragments.
        Class<?>[] fragments = {Profile.class, AttendanceDetail.class, ClassTest.class, FeeDetail.class,
                Message.class, ChangePwd.class};
        for (int i = 0; i < fragments.length; i++) {
            Screens.section(main, i);
            assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        }
        ((ListView) main.findViewById(R.id.lvSections)).performItemClick(null, 6, 6);
        assertEquals(Dashboard_new.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void attendanceListsTheCustomersRows() {
        ListView list = list(1);
        // Position 1 is the second row: of three attendance rows, it is an absence in Physics.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2", Screens.rowText(list, 1, R.id.item_text));
        assertEquals("Physics", Screens.rowText(list, 1, R.id.item_Url));
        assertEquals("2026-11-03", Screens.rowText(list, 1, R.id.item_Category));
        assertEquals("Absent", Screens.rowText(list, 1, R.id.item_Status));
    }

    @Test
    public void classTestListsTheCustomersResults() {
        ListView list = list(2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Physics", Screens.rowText(list, 1, R.id.tvSubject));
        assertEquals("Fail", Screens.rowText(list, 1, R.id.tvStatus));
        // Row 1 is the failed Physics test, 15 obtained against a passing mark of 18.
        assertEquals("18", Screens.rowText(list, 1, R.id.tvPassingMark));
        assertEquals("15", Screens.rowText(list, 1, R.id.tvObjtainMarks));
    }

    @Test
    public void feeDetailShowsTheSummaryAndThePayments() {
        ListView list = list(3);
        View fee = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The summary reads 30000 due till date, 12500 paid and a balance of 17500, which is 30000
        // minus 12500.
        assertEquals("30000", Screens.text(fee, R.id.btnFeetillDate));
        assertEquals("12500", Screens.text(fee, R.id.btnfeePaid));
        assertEquals("17500", Screens.text(fee, R.id.btnBalance));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("V-102", Screens.rowText(list, 1, R.id.tvVoucherNo));
        assertEquals("7500", Screens.rowText(list, 1, R.id.tvAmount));
    }

    @Test
    public void messagesListsTheCustomersMessages() {
        ListView list = list(4);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Fee Reminder", Screens.rowText(list, 1, R.id.tvSubject));
        assertEquals("2026-11-12", Screens.rowText(list, 1, R.id.tvCreatedOn));
    }

    /**
     * Fills the old, new and retyped password fields of the change-password fragment and taps
     * update; callers read the outcome from the alert dialog.
     */
    private void changePassword(View view, String old, String newPassword, String retyped) {
        ((EditText) view.findViewById(R.id.etpassword)).setText(old);
        ((EditText) view.findViewById(R.id.etNewpassword)).setText(newPassword);
        ((EditText) view.findViewById(R.id.etRnewPassword)).setText(retyped);
        view.findViewById(R.id.btnUpdatePassword).performClick();
    }

    @Test
    public void passwordChangedAfterLoginLetsTheNewPasswordIn() {
        // Logs in through the screen as another customer, so the MainActivity used here is the one
        // that login opened, not the one from setUp.
        main = Screens.next(Screens.login("9812345678", "vikram123"), MainActivity.class);
        View view = Screens.section(main, 5);
        // The form prefills the user ID with the logged-in mobile.
        assertEquals("9812345678", Screens.text(view, R.id.etUserID));
        changePassword(view, "vikram123", "vikram&4+56", "vikram&4+56");
        Screens.waitForDialog("Password change successfully");
        // A fresh login with the new password, which holds & and +, must reach MainActivity again.
        Screens.next(Screens.login("9812345678", "vikram&4+56"), MainActivity.class);
    }

    @Test
    public void passwordChecksShowTheirMessages() {
        View view = Screens.section(main, 5);
        // The match check is case-sensitive: new1 against NEW1 is refused just like new1 against
        // new2, and both messages appear at once, so no wait is needed.
        changePassword(view, "asha123", "new1", "NEW1");
        assertEquals("Both new Password does not match", Screens.dialogMessage());
        changePassword(view, "asha123", "new1", "new2");
        assertEquals("Both new Password does not match", Screens.dialogMessage());
        // Matching new passwords with a wrong old one pass the on-screen check and are refused by
        // the server, whose answer is awaited.
        changePassword(view, "wrong", "new1", "new1");
        Screens.waitForDialog("Error: Old password is wrong");
    }
}
