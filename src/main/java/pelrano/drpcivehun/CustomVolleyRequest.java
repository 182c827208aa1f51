/*
 * Holds one shared RequestQueue and an ImageLoader on top of it, created together on the first
 * getInstance call. The ImageLoader's in-memory cache is keyed by URL. A bitmap found there is
 * returned without a new request; one that is missing is fetched through the same queue and
 * stored.
 */
package pelrano.drpcivehun;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one request queue, which every request goes through, and its image loader with an
 * in-memory bitmap cache.
 */
public class CustomVolleyRequest {
    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static CustomVolleyRequest instance;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private CustomVolleyRequest(Context context) {
        // Using the application context means the queue does not keep alive the Activity that
        // happened to make the first call.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache's default sizeOf counts each entry as 1, so this holds 20 bitmaps whatever
            // their pixel size. Past 20, the least recently used one is evicted.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                // A miss returns null, which tells ImageLoader to fetch the image over the
                // network.
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so two first callers cannot build two queues. The context is used only on the
     * very first call; later calls ignore theirs.
     */
    public static synchronized CustomVolleyRequest getInstance(Context context) {
        if (instance == null) {
            instance = new CustomVolleyRequest(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
