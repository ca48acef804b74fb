/*
 * Mutable fields with no methods, holding bitmaps, rects, offsets, timing, paints, a FolderInfo
 * page and a PageListener for one rendering pass. Any code that holds the object can change them.
 * Each field starts at its Java default (null, zero or false), and dirty is set to false
 * explicitly.
 */
package com.peldarex.ilauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.Interpolator;
import android.widget.EditText;

import java.util.Vector;

class RenderState {
	public PageListener listener;

	public Bitmap titleBitmap, upperHalf, lowerHalf, dockSnapshot, bodyBitmap, shadow, bottomMask, notchBuffer;
	public Bitmap buffer, backBuffer;

	public Rect srcRect, dstRect;
	public int left, top, wallpaperScrollY;
	public int dockLeft, startY, folderTop, folderBottom, titleOffsetY, titleOffsetX, savedShadowType, mode;
	public long startTime;
	public boolean fromDock, closing, dirty = false;
	public DrawParams savedParams;

	public Paint linePaint, paint, maskPaint;
	public Vector items;
	public Interpolator interpolator;
	public FolderInfo page;
	public EditText searchBox;
	public Canvas canvas;
}
