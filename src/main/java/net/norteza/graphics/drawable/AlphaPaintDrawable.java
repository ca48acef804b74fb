/*
 * Fills the whole canvas with black at an alpha set through setFillAlpha, and draws nothing while
 * that alpha is 0 or negative. The black Paint sits behind a SoftReference, so getPaint rebuilds
 * it after the collector clears it. setAlpha and setColorFilter do nothing, so only setFillAlpha
 * changes what is drawn.
 */
package net.norteza.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

public class AlphaPaintDrawable extends Drawable {
    private int alpha;
    private SoftReference paintRef;

    public void setColorFilter(ColorFilter cf) {
    }

    public void setAlpha(int alpha) {
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setFillAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Returns the cached Paint, or makes a new black one when no reference exists yet or its
     * referent was collected.
     */
    private Paint getPaint() {
        Paint paint;
        if (this.paintRef == null) {
            paint = null;
        } else {
            paint = (Paint) this.paintRef.get();
        }
        if (paint != null) {
            return paint;
        }
        paint = new Paint();
        paint.setColor(Color.BLACK);
        this.paintRef = new SoftReference(paint);
        return paint;
    }

    // Darkens the whole canvas with black at the configured fill alpha
    public void draw(Canvas canvas) {
        if (this.alpha > 0) {
            Paint paint = getPaint();
            // Applied on every draw because a freshly rebuilt Paint would otherwise keep its
            // default full opacity.
            paint.setAlpha(this.alpha);
            canvas.drawPaint(paint);
        }
    }
}
