package net.norteza.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.PorterDuff;

/**
 * Clears the canvas to fully transparent with SRC mode, then applies the darkening fill.
 */
public class ClearDrawable extends AlphaPaintDrawable {
    public void draw(Canvas canvas) {
        canvas.drawColor(0, PorterDuff.Mode.SRC);
        super.draw(canvas);
    }
}
