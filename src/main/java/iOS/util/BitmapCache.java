package iOS.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Drawable resources decoded once per application and shared by resource id; the bitmaps are
 * held softly and decoded again after they have been collected.
 */
public class BitmapCache {
    private static BitmapCache instance;

    private final Context context;
    private final HashMap<Integer, SoftReference<Bitmap>> bitmaps = new HashMap<Integer, SoftReference<Bitmap>>();

    private BitmapCache(Context context) {
        this.context = context;
    }

    public static synchronized BitmapCache getInstance(Context context) {
        // Keeping the application context means the singleton holds no activity alive.
        Context app = context.getApplicationContext();
        // A different application context replaces the cache and drops every bitmap the old one
        // held.
        if (instance == null || instance.context != app) {
            instance = new BitmapCache(app);
        }
        return instance;
    }

    public synchronized Bitmap getBitmap(int resId) {
        SoftReference<Bitmap> ref = bitmaps.get(resId);
        Bitmap bitmap = ref == null ? null : ref.get();
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            // If decoding fails, the stored reference is empty, so the next call tries to decode
            // again.
            bitmaps.put(resId, new SoftReference<Bitmap>(bitmap));
        }
        return bitmap;
    }
}
