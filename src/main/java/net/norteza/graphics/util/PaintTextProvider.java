/*
 * Declares one method through which an implementer hands out a Paint for text.
 */
package net.norteza.graphics.util;

import android.graphics.Paint;

public interface PaintTextProvider {
    Paint getTextPaint();
}
