/*
 * Turns a picked image's Uri into a file path by reading the DATA column from a media content
 * query. The documents form looks its id up in the external images table, while the other two
 * query the Uri they are given. Each returns "" when there is no cursor or no row.
 */
package info.jalleno.std;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file behind an image that was picked from the gallery.
 */
public class RealPathUtil {

    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        // A documents Uri names the image as "image:<id>".
        String id = DocumentsContract.getDocumentId(uri).split(":")[1];
        // For the document id "image:42", the 42 selects the row by _ID.
        return getImageData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media._ID + "=?", new String[]{id});
    }

    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        return getImageData(context, contentUri, null, null);
    }

    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
        return getImageData(context, contentUri, null, null);
    }

    private static String getImageData(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, selection, selectionArgs, null);
        String path = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the cursor has no DATA column.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
