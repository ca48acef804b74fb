package com.peldarex.ilauncher;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Lighter variant: it never builds side bitmaps and rotates the cached bitmap on the canvas for
 * each frame.
 */
public class ShakingIconLite extends ShakingIcon {
  public ShakingIconLite(final LayoutConstants layout, final ItemInfo item) {
    super(layout, item);
  }

  @Override
  public synchronized void prepareSideBitmap(final DrawParams res, final boolean leftNotRight) {
    if(cachedBitmap == null){
      renderCache(res);
    }
  }

  @Override
  public void draw(final DrawParams params, final Canvas canvas, final int x, final int y, final Paint localPaint) {
    boolean filterCleaning = true;
    final int i = applyJitter(y, params.layout);
    if(cachedBitmap == null){
      renderCache(params);
    }
    if (this.circleDrawn == false && params.alpha == 255) {
      renderSideBitmaps(params);
    }
    int j = getSwayDirection();
    // The side bitmaps are always null in this class, so tilting happens only while highlighted.
    if ((j == 0) || ((!params.highlighted) &&
        (this.leftBitmap == null || this.rightBitmap == null))) {
      canvas.drawBitmap(cachedBitmap, (float) (x - params.xPos), (float) (i - params.layout.minMargin), localPaint);
      if ((this.item.isAvailable()) && (this.circleDrawn == false) && (params.alpha < 255))
        ShakingIcon.drawWithAlpha(params, canvas, x, i, params.alpha, localPaint);
    } else {
      boolean left = false;
      if (j == -1) left = true;
      Paint currentPaint = localPaint;
      if (currentPaint == null) {
        filterCleaning = true;
        currentPaint = params.filterPaint;
      } else {
        // The caller's setting is saved so it can be restored afterwards.
        filterCleaning = (currentPaint.getFlags() & Paint.FILTER_BITMAP_FLAG) != 0;
        currentPaint.setFilterBitmap(true);
      }
      canvas.save(Canvas.MATRIX_SAVE_FLAG);
      // Pivots at the icon's random offset from the drawn position; restored below so later draws
      // are not rotated.
      canvas.rotate(left?-2:2, offsetX + x, offsetY + i);
      canvas.drawBitmap(cachedBitmap, (float)(x - params.xPos), (float)(i - params.layout.minMargin), currentPaint);
      if ((this.item.isAvailable()) && (this.circleDrawn == false) && (params.alpha < 255))
        ShakingIcon.drawWithAlpha(params, canvas, x, i, params.alpha, currentPaint);
      canvas.restore();
      currentPaint.setFilterBitmap(filterCleaning);
    }
    this.advanceSwayStep();
  }
}
