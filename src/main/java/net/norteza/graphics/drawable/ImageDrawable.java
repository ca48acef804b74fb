/*
 * Draws its bitmap unscaled at the top-left corner of the bounds, then lets the parent darken the
 * whole canvas at the fill alpha, so the dim covers the image too. Intrinsic width and height come
 * straight from the bitmap.
 */
package net.norteza.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;

public class ImageDrawable extends AlphaPaintDrawable {
    protected Bitmap bitmap;

    public ImageDrawable(Bitmap image) {
        this.bitmap = image;
    }

    public void setColorFilter(ColorFilter cf) {
    }

    public void setAlpha(int alpha) {
    }

    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A null Paint draws with default settings, and only bounds.left and bounds.top are used,
        // so the bitmap keeps its own size whatever the bounds' width and height.
        canvas.drawBitmap(this.bitmap, bounds.left, bounds.top, null);
        super.draw(canvas);
    }

    public int getIntrinsicWidth() {
        return this.bitmap.getWidth();
    }

    public int getIntrinsicHeight() {
        return this.bitmap.getHeight();
    }
}
