/*
 * Keeps spare bitmaps of one width, height and Config, set by configure, in a Vector of
 * SoftReferences so the collector may reclaim them under memory pressure. obtain hands out a
 * pooled bitmap or makes a new one through IconUtils.createBitmap, while release, recycleItems and
 * recycleAll hand matching bitmaps back. poll and offer are called only while the caller holds the
 * Vector's monitor. configure empties the pool, so bitmaps pooled under an earlier size are
 * dropped.
 */
package net.norteza.graphics.util;

import android.graphics.Bitmap;

import com.peldarex.ilauncher.IconUtils;
import com.peldarex.ilauncher.ItemInfo;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class BitmapPool {
    private Bitmap.Config config;
    private int height;
    private Vector pool = new Vector();
    private int width;

    public void configure(int bitmapWidth, int bitmapHeight, Bitmap.Config bitmapConfig) {
        this.width = bitmapWidth;
        this.height = bitmapHeight;
        this.config = bitmapConfig;
        this.pool.clear();
    }

    /**
     * Takes entries from index 0, throwing away cleared references on the way, so one call also
     * drains dead entries that sit ahead of the first live bitmap; returns null once the Vector is
     * empty.
     */
    private Bitmap poll() {
        while (!this.pool.isEmpty()) {
            Bitmap bitmap = (Bitmap) ((SoftReference) this.pool.remove(0)).get();
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    // Reuses a slot whose bitmap was collected before appending a new one
    private void offer(Bitmap bitmap) {
        int i = 0;
        int N = this.pool.size();
        while (i < N) {
            if (((SoftReference) this.pool.get(i)).get() == null) {
                this.pool.set(i, new SoftReference(bitmap));
                return;
            }
            i++;
        }
        // No cleared slot was found, so the Vector grows; with [live, cleared, live] the new
        // bitmap would instead go into index 1 and the size would stay 3.
        this.pool.add(new SoftReference(bitmap));
    }

    public Bitmap obtain() {
        Bitmap bitmap = null;
        synchronized (this.pool) {
            bitmap = poll();
        }
        // Only the poll runs under the lock, so creating a new bitmap never blocks other pool
        // users; a pooled bitmap comes back with whatever pixels it last held.
        if (bitmap == null) {
            return IconUtils.createBitmap(this.width, this.height, this.config);
        }
        return bitmap;
    }

    public void release(Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (this.pool) {
                // Width, height and Config must all match; with a 48x48 ARGB_8888 pool, a 48x48
                // RGB_565 bitmap fails the Config check and falls through to recycle.
                if (bitmap.getWidth() == this.width && bitmap.getHeight() == this.height && this.config.equals(bitmap.getConfig())) {
                    offer(bitmap);
                    return;
                }
            }
            // Reached for any bitmap that doesn't match, outside the lock, so it is recycled
            // rather than pooled.
            bitmap.recycle();
        }
    }

    /**
     * Returns true when at least one item still had an icon; every such icon is detached from its
     * item, but only matching ones are pooled and the others are left unrecycled here.
     */
    public boolean recycleItems(List items) {
        boolean result = false;
        if (items.size() != 0) {
            synchronized (this.pool) {
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    ItemInfo item = (ItemInfo) it.next();
                    Bitmap icon = item.icon;
                    if (icon != null) {
                        if (icon.getWidth() == this.width && icon.getHeight() == this.height && this.config.equals(icon.getConfig())) {
                            offer(icon);
                        }
                        item.icon = null;
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public void recycleAll(List bitmaps) {
        int N = bitmaps.size();
        if (N != 0) {
            synchronized (this.pool) {
                for (int i = 0; i < N; i++) {
                    Bitmap bitmap = (Bitmap) bitmaps.get(i);
                    if (bitmap != null) {
                        // Clears the caller's slot first so the list no longer refers to a bitmap
                        // that is pooled or recycled.
                        bitmaps.set(i, null);
                        if (bitmap.getWidth() == this.width && bitmap.getHeight() == this.height && this.config.equals(bitmap.getConfig())) {
                            offer(bitmap);
                        } else {
                            bitmap.recycle();
                        }
                    }
                }
            }
        }
    }
}
