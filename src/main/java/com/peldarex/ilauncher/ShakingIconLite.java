/*
 * ShakingIcon variant that never builds side bitmaps. prepareSideBitmap only makes sure the
 * upright cache exists, so leftBitmap and rightBitmap stay null unless a caller sets them.
 * Sideways frames instead rotate the canvas by ±2 degrees and draw the upright cache, with the
 * pivot at the draw position plus the random offsets. This avoids two extra pooled bitmaps per
 * icon.
 */
package com.peldarex.ilauncher;

import android.graphics.Canvas;
import android.graphics.Paint;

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
  public void draw(final DrawParams params, final Canvas canvas, final int x, final int y, final Paint paint) {
    boolean filterBefore = true;
    final int adjustedY = applyJitter(y, params.layout);
    if(cachedBitmap == null){
      renderCache(params);
    }
    if (this.circleDrawn == false && params.alpha == 255) {
      renderSideBitmaps(params);
    }
    int direction = getSwayDirection();
    // With no side bitmaps, the rotated branch is reached only for highlighted items.
    if ((direction == 0) || ((!params.highlighted) &&
        (this.leftBitmap == null || this.rightBitmap == null))) {
      canvas.drawBitmap(cachedBitmap, (float) (x - params.xPos), (float) (adjustedY - params.layout.minMargin), paint);
      if ((this.item.isAvailable()) && (this.circleDrawn == false) && (params.alpha < 255))
        ShakingIcon.drawWithAlpha(params, canvas, x, adjustedY, params.alpha, paint);
    } else {
      boolean left = false;
      if (direction == -1) left = true;
      Paint currentPaint = paint;
      if (currentPaint == null) {
        // filterPaint was created with filtering on, so restoring true leaves it as it was.
        filterBefore = true;
        currentPaint = params.filterPaint;
      } else {
        // The caller's setting is saved so it can be restored afterwards.
        filterBefore = (currentPaint.getFlags() & Paint.FILTER_BITMAP_FLAG) != 0;
        currentPaint.setFilterBitmap(true);
      }
      canvas.save(Canvas.MATRIX_SAVE_FLAG);
      // Unlike the parent, the pivot is in canvas coordinates (x, adjustedY) rather than bitmap
      // coordinates.
      canvas.rotate(left?-2:2, offsetX + x, offsetY + adjustedY);
      canvas.drawBitmap(cachedBitmap, (float)(x - params.xPos), (float)(adjustedY - params.layout.minMargin), currentPaint);
      if ((this.item.isAvailable()) && (this.circleDrawn == false) && (params.alpha < 255))
        ShakingIcon.drawWithAlpha(params, canvas, x, adjustedY, params.alpha, currentPaint);
      // The matrix is restored before the paint flag, so the rotation never leaks into later
      // drawing.
      canvas.restore();
      currentPaint.setFilterBitmap(filterBefore);
    }
    this.advanceSwayStep();
  }
}
