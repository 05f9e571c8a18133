/*
 * Drives the customer profile screen with Robolectric as logged-in customer 3, waiting for the
 * profile to load before each test acts. Two tests upload a photo, one from the camera and one
 * from the gallery, and check the server's answer. Two check the messages for an unknown customer
 * and for an update with no photo. MediaProvider is registered under the media authorities so the
 * screen's media queries, calls and file opens reach the test's files.
 */
package info.jalleno.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerprofileTest {

    private Customerprofile profile;

    @Before
    public void setUp() {
        Screens.setUp();
        Screens.loggedInAs("3", "Meera Iyer", "9900112233");
        // _path is a static field and so outlives the previous test's activity; clearing it starts
        // each test with no chosen photo.
        Customerprofile._path = "";
        profile = Robolectric.buildActivity(Customerprofile.class).setup().get();
        // The profile loads in the background, so setUp waits until the name shows.
        Screens.waitUntil(() -> Screens.text(profile.getWindow().getDecorView(), R.id.tvCustomerName).equals("Meera Iyer"));
    }

    @After
    public void tearDown() {
        Screens.loadsDone();
    }

    @Test
    public void photoFromTheCameraUploadsAndBecomesTheProfileImage() throws Exception {
        assertEquals("Chennai", Screens.text(profile.getWindow().getDecorView(), R.id.tvDistrict));
        // Makes the package manager report a camera.
        shadowOf(profile.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        profile.findViewById(R.id.btnCamera).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes the photo where it was asked to.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes a fixture image to the requested output, replacing any file left by an earlier
        // run.
        Files.copy(Paths.get("stubs/server/images/meera.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // RESULT_OK with no data, as a camera returns when it wrote to EXTRA_OUTPUT.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);

        profile.findViewById(R.id.btnUpdate).performClick();
        Screens.waitForDialog("Image Uploaded Successfully.");
        // Reads the record back from the server with the app's ServiceHandler: its ImagePath must
        // now begin "cust3_".
        assertTrue(new ServiceHandler().makeServiceCall(clsStaticClass.url + "V2FApi.ashx?option=Profile&CustomerID=3", 1)
                .contains("\"ImagePath\":\"cust3_"));
    }

    @Test
    public void photoPickedFromTheGalleryUploads() throws Exception {
        MediaProvider.picked = new File(profile.getCacheDir(), "picked.png");
        Files.copy(Paths.get("stubs/server/images/asha.png"), MediaProvider.picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Registered under the documents authority too, so the document Uri below reaches the same
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, "com.android.providers.media.documents");
        profile.findViewById(R.id.btnGallery).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        // The document id "image:42" carries the 42 that MediaProvider's query answers with the
        // picked file.
        Uri image = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42");
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));

        profile.findViewById(R.id.btnUpdate).performClick();
        Screens.waitForDialog("Image Uploaded Successfully.");
    }

    @Test
    public void unknownCustomerShowsTheServerError() {
        // Swaps in a customer id the server does not know; the new activity's load must end in the
        // server's error text.
        Screens.loggedInAs("99", "Nobody", "9000000099");
        Robolectric.buildActivity(Customerprofile.class).setup();
        Screens.waitForDialog("Error: Unknown CustomerID");
    }

    @Test
    public void updateWithoutPhotoShowsMessage() {
        // With _path cleared in setUp there is no photo, so the update stops with a message.
        profile.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Image not available", Screens.dialogMessage());
    }

    /**
     * The device's media provider, as far as the app asks it: a file handed to the camera keeps its
     * Uri, and the gallery's image 42 is the file "picked".
     */
    public static class MediaProvider extends ContentProvider {
        static File picked;

        /**
         * Answers any method by putting a file Uri for the path in arg under Intent.EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Only a selection whose first argument is "42" gets a row; any other query, or one
            // with no arguments, gets an empty cursor.
            if (args != null && args[0].equals("42")) {
                cursor.addRow(new Object[]{picked.getPath()});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the picked file read-only, whatever the Uri or requested mode.
            return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert gives null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
