/*
 * Wraps a drawable and reports a fixed width and height as both intrinsic and minimum size, so
 * layouts size it by the constructor values whatever the wrapped drawable's own size; drawing,
 * alpha, color filter, opacity and bounds pass straight to the wrapped drawable.
 */
package iOS.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FixedSizeDrawable extends Drawable {

	private Drawable drawable;
	private int width, height;
	
	public FixedSizeDrawable(Drawable drawable, int width, int height) {
		this.drawable = drawable;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void draw(Canvas canvas) {
		drawable.draw(canvas);
	}

	@Override
	public int getOpacity() {
		return drawable.getOpacity();
	}

	@Override
	public void setAlpha(int alpha) {
		drawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		drawable.setColorFilter(cf);
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getMinimumWidth() {
		return width;
	}
	
	@Override
	public int getMinimumHeight() {
		return height;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// Bounds go only to the wrapped drawable, which is what draw paints into.
		drawable.setBounds(left, top, right, bottom);
	}

	@Override
	public void setBounds(Rect bounds) {
		drawable.setBounds(bounds);
	}
}
