package info.jalleno.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image from a URL: the stub at once, the loaded bitmap once it has come. Loaded bitmaps
 * stay in memory by URL. A URL that can't be loaded leaves the stub.
 */
public class ImageLoader {

    /**
     * Static, so every ImageLoader shares the cache. Nothing removes entries, so each loaded
     * bitmap stays for the life of the process.
     */
    private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    // The URL each view was last given, so that a late load can't overwrite a newer one.
    private static final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * At most three downloads run at once; the rest wait in the queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Views may only be changed on the main thread, so loaded bitmaps are posted here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is not needed: a fragment's task may hand in none once the user has moved on.
     */
    public ImageLoader(Context context) {
    }

    /**
     * Must be called on the main thread, since it sets the view directly.
     */
    public void DisplayImage(final String url, int stubResId, final ImageView imageView) {
        // Recorded before anything else, so a load still running for an older URL finds it no
        // longer matches.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(stubResId);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = getBitmap(url);
                // Nothing is cached, so the next DisplayImage for this URL tries again.
                if (loaded == null) {
                    return;
                }
                memoryCache.put(url, loaded);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been given another URL meanwhile; the bitmap stays
                        // cached either way.
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null on any failure, including data that does not decode.
     */
    private static Bitmap getBitmap(String url) {
        try {
            InputStream is = new URL(url).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
