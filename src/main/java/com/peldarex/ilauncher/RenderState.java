package com.peldarex.ilauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.Interpolator;
import android.widget.EditText;

import java.util.Vector;

/**
 * Mutable drawing and animation state shared by page rendering; fields are set directly.
 */
class RenderState {
	public PageListener listener;

	public Bitmap icon, labelIcon, thumb, badgeIcon, dragIcon, shadow, highlight, background;
	public Bitmap buffer, backBuffer;

	public Rect srcRect, dstRect;
	public int left, top, width;
	public int startX, startY, endX, endY, index, count, loadedCount, mode;
	public long startTime;
	/**
	 * Only dirty has an explicit initial value; the others start at Java defaults.
	 */
	public boolean visible, animating, dirty = false;
	public DrawParams target;

	public Paint dimPaint, paint, borderPaint;
	public Vector items;
	public Interpolator interpolator;
	public FolderInfo page;
	public EditText searchBox;
	public Canvas canvas;
}
