package info.jalleno.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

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
        Customerprofile._path = "";
        profile = Robolectric.buildActivity(Customerprofile.class).setup().get();
        Screens.waitUntil(() -> Screens.text(profile.getWindow().getDecorView(), R.id.tvCustomerName).equals("Meera Iyer"));
    }

    @Test
    public void photoFromTheCameraUploadsAndBecomesTheProfileImage() throws Exception {
        assertEquals("Chennai", Screens.text(profile.getWindow().getDecorView(), R.id.tvDistrict));
        shadowOf(profile.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        profile.findViewById(R.id.btnCamera).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes the photo where it was asked to.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(Paths.get("stubs/server/images/meera.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);

        profile.findViewById(R.id.btnUpdate).performClick();
        Screens.waitForDialog("Image Uploaded Successfully.");
        assertTrue(new ServiceHandler().makeServiceCall(clsStaticClass.url + "V2FApi.ashx?option=Profile&CustomerID=3", 1)
                .contains("\"ImagePath\":\"cust3_"));
    }

    @Test
    public void updateWithoutPhotoShowsMessage() {
        profile.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Image not available", Screens.dialogMessage());
    }

    /** The device's media provider, as far as handing a file to the camera asks it: the file keeps its Uri. */
    public static class MediaProvider extends ContentProvider {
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
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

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
