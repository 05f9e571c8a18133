/*
 * Walks the shop from Dashboard_new through ProductType and ProductDetail to ProductDescription,
 * then checks the request form there. A screen is either reached by tapping a grid cell and
 * following Screens.next, or started directly by start with the "List" extra it expects, built
 * from row maps keyed First to Fifth. Screens fill asynchronously, so tests wait on slider dots or
 * a grid adapter before reading, and cells and tap read grid cells through the adapter. The submit
 * tests compare against the server's customerRequests list, and one points clsStaticClass.url at
 * an unreachable host and restores it afterwards.
 */
package info.jalleno.std;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() {
        Screens.setUp();
        // Customer 1 is the customer ID a stored request must carry, as
        // submitStoresRequestAndShowsItsRefNo checks.
        Screens.loggedInAs("1", "Asha Verma", "9876543210");
    }

    @After
    public void tearDown() {
        Screens.loadsDone();
    }

    /** The text of view id in every cell of the grid. */
    private static List<String> cells(GridView grid, int id) {
        List<String> out = new ArrayList<>();
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            // Builds each cell fresh from the adapter instead of reading the grid's children, so
            // cells not laid out on screen are included too.
            out.add(Screens.text(grid.getAdapter().getView(p, null, grid), id));
        }
        return out;
    }

    private static void tap(GridView grid, int id, String text) {
        // Clicks the first cell whose view shows the text, passing a newly built view for that
        // position as the clicked view.
        int p = cells(grid, id).indexOf(text);
        grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
    }

    /**
     * The unchecked cast lets callers assign the result to whatever View type they declare; a
     * wrong type fails with ClassCastException at that assignment.
     */
    @SuppressWarnings("unchecked")
    private static <V extends View> V v(Activity a, int id) {
        return (V) a.findViewById(id);
    }

    /**
     * Maps values in order onto the keys, so row("Mobile", url, "Electronics") gives First=Mobile,
     * Second=url, Third=Electronics; a sixth value would throw ArrayIndexOutOfBoundsException.
     */
    private static HashMap<String, String> row(String... values) {
        String[] keys = {"First", "Second", "Third", "Fourth", "Fifth"};
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < values.length; i++) m.put(keys[i], values[i]);
        return m;
    }

    /**
     * Builds the screen's intent with one string extra plus the List extra and runs it through
     * setup.
     */
    private static <T extends Activity> T start(Class<T> screen, String key, String value, ArrayList<HashMap<String, String>> list) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value).putExtra("List", list);
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    private static ProductDescription description() {
        // Only ProductID 101 is passed; no list is given.
        ProductDescription d = start(ProductDescription.class, "ProductID", "101", null);
        GridView grid = v(d, R.id.gridViewProduct);
        // The specification grid's adapter appearing marks the product load as done.
        Screens.waitUntil(() -> grid.getAdapter() != null);
        return d;
    }

    @Test
    public void dashboardShowsCategoriesAndSliderAndOpensProductType() {
        Dashboard_new d = Robolectric.buildActivity(Dashboard_new.class).setup().get();
        GridView grid = v(d, R.id.gridView1);
        LinearLayout dots = v(d, R.id.SliderDots);
        // The slider dots fill asynchronously, so the test waits for all three before reading the
        // grid and pager.
        Screens.waitUntil(() -> dots.getChildCount() == 3);
        assertEquals(Arrays.asList("Electronics", "Furniture"), cells(grid, R.id.item_text));
        assertEquals(3, ((ViewPager) v(d, R.id.viewer)).getAdapter().getCount());

        tap(grid, R.id.item_text, "Electronics");
        ProductType pt = Screens.next(d, ProductType.class);
        assertEquals("Electronics", pt.getIntent().getStringExtra("Category"));
        List<String> types = new ArrayList<>();
        // ProductType receives the category and, under List, the product types as maps whose First
        // key holds the type name.
        for (Object m : (List<?>) pt.getIntent().getSerializableExtra("List")) types.add((String) ((HashMap<?, ?>) m).get("First"));
        assertEquals(Arrays.asList("Mobile", "Television"), types);
        // The grid shows those types in the order they were passed.
        assertEquals(types, cells(v(pt, R.id.gridView1), R.id.item_text));
    }

    private static Set<Thread> timerThreads() {
        // java.util.Timer names its threads "Timer-" followed by a number, so this picks out the
        // live timer threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    /** Sets the screen up, waits for its slider dots, and checks that destroying it stops its slider's timer. */
    private static void destroyStopsTheSlider(ActivityController<?> screen, int dotCount) {
        // Taking the set before setup and removing it afterwards leaves only timers this screen
        // started; exactly one must be new.
        Set<Thread> before = timerThreads();
        LinearLayout dots = v(screen.setup().get(), R.id.SliderDots);
        Screens.waitUntil(() -> dots.getChildCount() == dotCount);
        Set<Thread> started = timerThreads();
        started.removeAll(before);
        assertEquals(1, started.size());
        // Walks the lifecycle down in order to destroy, then waits until the new timer thread is
        // no longer alive.
        screen.pause().stop().destroy();
        Screens.waitUntil(() -> started.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void leavingTheDashboardOrProductTypeStopsItsSlider() {
        destroyStopsTheSlider(Robolectric.buildActivity(Dashboard_new.class), 3);
        // ProductType gets one type here yet shows two dots, the same count as with two types
        // below, so its slider size does not follow the List size.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductType.class).putExtra("Category", "Electronics")
                .putExtra("List", new ArrayList<>(Arrays.asList(row("Mobile", clsStaticClass.url + "Image/mobile.png", "Electronics"))));
        destroyStopsTheSlider(Robolectric.buildActivity(ProductType.class, i), 2);
    }

    @Test
    public void dashboardWarnsWhenServerVersionDiffers() {
        // Sets the installed version name to 0.9, which differs from the version the server
        // reports, so the dashboard raises the mismatch dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        Robolectric.buildActivity(Dashboard_new.class).setup();
        // Its OK calls System.exit: never clicked.
        Screens.waitForDialog("Version mismatch problem.\n\rDownload new APP from Play Store.");
    }

    @Test
    public void productTypeShowsAdvertsAndOpensProductDetail() {
        String img = clsStaticClass.url + "Image/";
        ProductType pt = start(ProductType.class, "Category", "Electronics", new ArrayList<>(Arrays.asList(
                row("Mobile", img + "mobile.png", "Electronics"), row("Television", img + "television.png", "Electronics"))));
        LinearLayout dots = v(pt, R.id.SliderDots);
        Screens.waitUntil(() -> dots.getChildCount() == 2);
        assertEquals(2, ((ViewPager) v(pt, R.id.viewer)).getAdapter().getCount());
        // The upper pager viewer and the lower pager viewer1 each hold two pages.
        assertEquals(2, ((ViewPager) v(pt, R.id.viewer1)).getAdapter().getCount());

        tap(v(pt, R.id.gridView1), R.id.item_text, "Mobile");
        ProductDetail pd = Screens.next(pt, ProductDetail.class);
        assertEquals("Mobile", pd.getIntent().getStringExtra("ProductType"));
        GridView grid = v(pd, R.id.gridViewProduct);
        // ProductDetail loads the Mobile products itself; each cell carries the product ID that
        // taps match on.
        assertEquals(Arrays.asList("101", "102"), cells(grid, R.id.item_ProductID));
        assertEquals(Arrays.asList("Nova (Nova X1)", "Nova (Nova X2 Plus)"), cells(grid, R.id.item_text));
    }

    @Test
    public void productDetailTapOpensProductDescription() {
        String img = clsStaticClass.url + "Image/";
        // Each row carries product ID, display name, model, brand and image URL under First to
        // Fifth.
        ProductDetail pd = start(ProductDetail.class, "ProductType", "Mobile", new ArrayList<>(Arrays.asList(
                row("101", "Nova (Nova X1)", "NX-100", "Nova", img + "nova_x1.png"),
                row("102", "Nova (Nova X2 Plus)", "NX-200", "Nova", img + "nova_x2.png"))));
        tap(v(pd, R.id.gridViewProduct), R.id.item_ProductID, "101");
        assertEquals("101", Screens.next(pd, ProductDescription.class).getIntent().getStringExtra("ProductID"));
    }

    @Test
    public void productDescriptionShowsProductAndOpensRequestPanel() {
        ProductDescription d = description();
        assertEquals("Nova (Nova X1)", ((TextView) v(d, R.id.tvProduct)).getText().toString());
        assertEquals("NX-100", ((TextView) v(d, R.id.tvModel)).getText().toString());
        GridView grid = v(d, R.id.gridViewProduct);
        assertEquals(Arrays.asList("Colour", "Memory", "Warranty"), cells(grid, R.id.tvColumnText));
        assertEquals(Arrays.asList("Black", "64 GB", "1 Year"), cells(grid, R.id.tvColumndtlText));
        // The request panel starts hidden; More Detail shows it and hides the description block.
        assertEquals(View.GONE, v(d, R.id.llMoreDetail).getVisibility());
        v(d, R.id.btnMoreDetail).performClick();
        assertEquals(View.VISIBLE, v(d, R.id.llMoreDetail).getVisibility());
        assertEquals(View.GONE, v(d, R.id.llProductDesc).getVisibility());
    }

    @Test
    public void submitRejectsEmptyOrShortMobile() {
        ProductDescription d = description();
        v(d, R.id.btnMoreDetail).performClick();
        // The mobile number is checked on the click: empty gives one message, a nine-digit number
        // another, while the ten-digit number in the next test passes.
        v(d, R.id.btnSubmitReq).performClick();
        assertEquals("Mobile No Can Not Be Empty", Screens.dialogMessage());
        ((EditText) v(d, R.id.etMobile)).setText("987654321");
        v(d, R.id.btnSubmitReq).performClick();
        assertEquals("Please Enter Correct Mobile No", Screens.dialogMessage());
    }

    @Test
    public void submitStoresRequestAndShowsItsRefNo() throws Exception {
        ProductDescription d = description();
        v(d, R.id.btnMoreDetail).performClick();
        ((EditText) v(d, R.id.etMobile)).setText("9123456780");
        // The server's list lasts across tests in the JVM, so only entries added after this count
        // are examined.
        int before = Screens.customerRequests().size();
        v(d, R.id.btnSubmitReq).performClick();
        String prefix = "Your Request updated successfully Your Ref No:";
        Screens.waitUntil(() -> String.valueOf(Screens.dialogMessage()).startsWith(prefix));

        List<String[]> added = new ArrayList<>();
        // Copying the list first keeps the subList scan apart from entries the server adds
        // meanwhile.
        List<String[]> all = new ArrayList<>(Screens.customerRequests());
        for (String[] r : all.subList(before, all.size())) {
            // Each stored request is read as ref number, customer ID, product ID and mobile at
            // indexes 0 to 3.
            if (r[2].equals("101") && r[3].equals("9123456780")) added.add(r);
        }
        assertEquals(1, added.size());
        assertEquals("1", added.get(0)[1]);
        // The dialog must end with the ref number the server stored.
        assertEquals(prefix + added.get(0)[0], Screens.dialogMessage());
        // On success the panel closes, the description shows again and the mobile field is
        // cleared.
        assertEquals(View.GONE, v(d, R.id.llMoreDetail).getVisibility());
        assertEquals(View.VISIBLE, v(d, R.id.llProductDesc).getVisibility());
        assertEquals("", ((EditText) v(d, R.id.etMobile)).getText().toString());
    }

    @Test
    public void submitThatCannotReachTheServerShowsAnErrorAndKeepsTheForm() {
        ProductDescription d = description();
        v(d, R.id.btnMoreDetail).performClick();
        ((EditText) v(d, R.id.etMobile)).setText("9123456780");
        String url = clsStaticClass.url;
        clsStaticClass.url = "http://api.example:1/"; // nothing listens there
        try {
            v(d, R.id.btnSubmitReq).performClick();
            Screens.waitUntil(() -> String.valueOf(Screens.dialogMessage()).startsWith("Error: "));
        } finally {
            clsStaticClass.url = url;
        }
        // When the server cannot be reached, the panel stays open and the typed mobile is kept.
        assertEquals(View.VISIBLE, v(d, R.id.llMoreDetail).getVisibility());
        assertEquals("9123456780", ((EditText) v(d, R.id.etMobile)).getText().toString());
    }
}
