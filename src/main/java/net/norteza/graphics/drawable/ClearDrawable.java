/*
 * Resets every canvas pixel to transparent with SRC mode, which replaces pixels instead of
 * blending, then lets the parent lay its black fill on top.
 */
package net.norteza.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

public class ClearDrawable extends AlphaPaintDrawable {
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        super.draw(canvas);
    }
}
