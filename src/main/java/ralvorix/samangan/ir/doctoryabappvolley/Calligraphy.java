package ralvorix.samangan.ir.doctoryabappvolley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application (the manifest names it). It keeps one shared Volley ImageLoader for the
 * doctors' photos, made on first use.
 */
public class Calligraphy extends MyApplication {

    private static Calligraphy mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every caller of getInstance relies on this assignment. Activities are created only after
        // this runs.
        mInstance = this;
    }

    // Set in onCreate, so it is null before the application has been created.
    public static synchronized Calligraphy getInstance() {
        return mInstance;
    }

    // One loader over one request queue, with an in-memory bitmap cache of about 1/8 of the heap.
    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            if (mRequestQueue == null) {
                // Built on the application context, so the queue outlives any one activity.
                mRequestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            // maxMemory is in bytes, so this gives kilobytes. For example, a 256 MB heap gives
            // 262144 KB / 8 = 32768 KB.
            final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                // When an insert would push the total past cacheSize, the least recently used
                // bitmaps are evicted first.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        // Sized in kilobytes, like cacheSize.
                        return bitmap.getByteCount() / 1024;
                    }
                };

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}
