/*
 * Draws an item's icon so that it wobbles. Each draw reads a six-step sway cycle, then draws
 * either the upright cached bitmap or a copy of it turned ±2 degrees, shifting it 1 dp down in
 * mid-cycle. All three bitmaps come from the DrawParams bitmap pool and are built on demand:
 * renderCache draws the item once, and prepareSideBitmap redraws that cache rotated. cacheLock
 * guards the upright bitmap and sideLock the two side bitmaps. update returns all three to the
 * pool and setItems hands them to a list; both leave the fields null, so the next draw rebuilds
 * them.
 */
package com.peldarex.ilauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.SystemClock;

import java.util.List;

public class ShakingIcon extends BaseRenderer {
  /**
   * Becomes true once a full-alpha pass has put the black circle into the bitmaps; until then,
   * draws below alpha 255 paint the circle on top at scaled alpha.
   */
  public boolean circleDrawn = false;
  private Object cacheLock = new Object();
  private Object sideLock = new Object();
  public Bitmap cachedBitmap;
  public Bitmap leftBitmap;
  public Bitmap rightBitmap;
  /**
   * Starts at 0, so the first draw advances the step at once.
   */
  public long lastStepTime;
  public int offsetX;
  public int offsetY;
  /**
   * Between 30 and 39 ms per step, chosen per icon so that icons move at slightly different
   * speeds.
   */
  public int stepInterval;
  /**
   * With one chance in two, this keeps the sign of the direction instead of flipping it, so
   * neighbouring icons lean opposite ways.
   */
  public boolean mirrored;
  public int swayOffset;
  public int swayStep;

  /**
   * offsetX and offsetY fall in [0, cell size) and move the rotation pivot, so each icon turns
   * about a different point.
   */
  public ShakingIcon(final LayoutConstants layout, final ItemInfo item) {
    this.item = item;
    this.swayOffset = (int)(Math.random() * 4.0);
    this.stepInterval = (int)(Math.random() * 10.0) + 30;
    this.swayStep = 0;
    this.lastStepTime = 0L;
    this.offsetX = (int)(Math.random() * layout.getCellWidth());
    this.offsetY = (int)(Math.random() * layout.getCellHeight());
    this.mirrored = (Math.random() < 0.5);
  }

  // Moves the icon down during the middle steps of the sway cycle.
  int applyJitter(final int y, final LayoutConstants layout) {
    // The shift applies at steps 2, 3 and 4 of 0–5; for example, y 100 with dpToPx(1) = 2 becomes
    // 102.
    return swayStep >= 2 && swayStep <= 4 ? y + layout.dpToPx(1) : y;
  }

  int getSwayDirection() {
    // Over one cycle this gives upright, one side twice, upright, then the other side twice: steps
    // 1–2 give −1 and steps 4–5 give +1 before mirroring.
    final int direction = (swayStep >= 1 && swayStep <= 2) ? -1 : ((swayStep >= 4 && swayStep <= 5) ? 1 : 0);
    return mirrored ? direction : (-direction);
  }

  public void advanceSwayStep() {
    final long now = SystemClock.uptimeMillis();
    // The step advances at most once per call, however long the gap. With interval 35 and last
    // step at 1000, a call at 1040 advances and records 1040, and a call at 1060 does not.
    if (now - lastStepTime >= stepInterval) {
      lastStepTime = now;
      swayStep = (swayStep + 1) % 6;
    }
  }

  protected void renderCache(final DrawParams res) {
    synchronized (cacheLock) {
      if (cachedBitmap == null) {
        cachedBitmap = res.bitmapPool.obtain();
        final Canvas canvas = new Canvas(cachedBitmap);
        // Color 0 with SRC mode clears the pooled bitmap to transparent, so no earlier pixels
        // remain under the icon.
        canvas.drawColor(0, PorterDuff.Mode.SRC);
        // The item is drawn at (xPos, minMargin); draw later subtracts those same values to put
        // the bitmap back at the caller's x and y.
        item.draw(res.layout, res.drawableCache, res.paint, canvas, res.xPos, res.layout.minMargin, null, res.shadowKind);
        if (!circleDrawn && res.alpha == 255)
          circleDrawn = true;
        if (item.isAvailable() && circleDrawn)
          drawBlackCircle(res, canvas, res.xPos, res.layout.dotOffsetY, null);
      }
    }
  }

  public static void drawBlackCircle(final DrawParams res, final Canvas canvas, final int x, final int y, final Paint defaultPaint) {
    // The circle bitmap comes from the shared drawable cache, so drawing is synchronized on that
    // bitmap. Its top-left corner lands at (x − dotOffsetX, y − dotOffsetY).
    final Bitmap blackCircleBitmap = res.drawableCache.getBlackCircleBitmap();
    synchronized (blackCircleBitmap) {
      canvas.drawBitmap(blackCircleBitmap, x - res.layout.dotOffsetX, y - res.layout.dotOffsetY, defaultPaint);
    }
  }

  public static void drawWithAlpha(final DrawParams res, final Canvas canvas, final int x, final int y, final int alpha, final Paint defaultPaint) {
    Paint paint = defaultPaint;
    if (paint == null) {
      paint = res.basePaint;
      paint.setAlpha(255);
    }
    final int alphaBefore = paint.getAlpha();
    // The paint's alpha is scaled, then restored: a paint at 200 with alpha 128 draws at 100. A
    // null paint becomes basePaint reset to 255, so the result equals alpha.
    paint.setAlpha((int)(alphaBefore * (alpha / 255.0f)));
    ShakingIcon.drawBlackCircle(res, canvas, x, y, paint);
    paint.setAlpha(alphaBefore);
  }

  protected void renderSideBitmaps(final DrawParams res) {
    if (item.isAvailable()) {
      final Canvas canvas = new Canvas();
      synchronized (cacheLock) {
        if (cachedBitmap != null) {
          canvas.setBitmap(cachedBitmap);
          // The upright bitmap gets the circle at the same spot renderCache uses.
          ShakingIcon.drawBlackCircle(res, canvas, res.xPos, res.layout.dotOffsetY, null);
        }
      }
      synchronized (sideLock) {
        if (leftBitmap != null) {
          canvas.setBitmap(leftBitmap);
          canvas.save();
          rotateForSide(canvas, res, true);
          // Side bitmaps hold their content 2 px in and rotated, so the circle goes through the
          // same rotation and the same +2 shift.
          ShakingIcon.drawBlackCircle(res, canvas, res.xPos + 2, res.layout.dotOffsetY + 2, res.filterPaint);
          canvas.restore();
        }
        if (rightBitmap != null) {
          canvas.setBitmap(rightBitmap);
          canvas.save();
          rotateForSide(canvas, res, false);
          ShakingIcon.drawBlackCircle(res, canvas, res.xPos + 2, res.layout.dotOffsetY + 2, res.filterPaint);
          canvas.restore();
        }
      }
    }
    // The flag is set even when no bitmap existed yet; bitmaps built later pick up the circle
    // through renderCache.
    circleDrawn = true;
  }

  private void rotateForSide(final Canvas canvas, final DrawParams params, final boolean left) {
    // Left turns −2 degrees and right +2, about the icon's origin inside the bitmap (xPos + 2,
    // minMargin + 2) moved by the random offsets.
    canvas.rotate(left ? -2 : 2,
        (float) (params.xPos + 2 + offsetX),
        (float) (params.layout.minMargin + 2 + offsetY));
  }

  /**
   * Does nothing if the requested side already exists. The new side is the upright cache drawn 2
   * px in on a rotated canvas, which leaves room for the turned corners. renderCache takes
   * cacheLock while sideLock is held.
   */
  public void prepareSideBitmap(final DrawParams res, final boolean leftNotRight) {
    synchronized (sideLock) {
      boolean needRender = false;
      if (leftNotRight && leftBitmap == null)
        needRender = true;
      if (!(leftNotRight) && rightBitmap == null)
        needRender = true;
      if(needRender) {
        Bitmap side = res.bitmapPool.obtain();
        Canvas stub = new Canvas(side);
        stub.drawColor(0, PorterDuff.Mode.SRC);
        rotateForSide(stub,res,leftNotRight);
        if(cachedBitmap == null)
          renderCache(res);
        Paint filter = new Paint();
        filter.setFilterBitmap(true);
        stub.drawBitmap(cachedBitmap,2,2,filter);
        if (leftNotRight) {
          leftBitmap = side;
        } else {
          rightBitmap = side;
        }
      }
    }
  }

  @Override
  public void draw(final DrawParams res, final Canvas canvas, final int x, final int y, final Paint paint) {
    final int adjustedY = applyJitter(y, res.layout);
    if (!circleDrawn && res.alpha == 255)
      renderSideBitmaps(res);
    final int direction = getSwayDirection();
    // A side bitmap is used only when the icon is leaning and either the item is highlighted or
    // both sides already exist; highlighting forces the missing side to be built.
    if (direction != 0 && (res.highlighted || leftBitmap != null && rightBitmap != null)) {
      final boolean left = (direction == -1);
      if ((left && leftBitmap == null) || (!left && rightBitmap == null)) {
        prepareSideBitmap(res, left);
      }
      // Drawing at x − (xPos + 2) cancels the 2 px inset used when the side was built.
      canvas.drawBitmap(left ? leftBitmap : rightBitmap,
          (float) (x - (res.xPos + 2)),
          (float) (adjustedY - (res.layout.minMargin + 2)),
          paint);
      if (item.isAvailable() && !circleDrawn && res.alpha < 255) {
        Paint filter = paint;
        if (filter == null)
          filter = res.filterPaint;
        final boolean filterBefore = (filter.getFlags() & Paint.FILTER_BITMAP_FLAG) != 0;
        // Filtering is forced on for the faded circle, and the caller's flag is put back
        // afterwards.
        filter.setFilterBitmap(true);
        ShakingIcon.drawWithAlpha(res, canvas, x, adjustedY, res.alpha, filter);
        filter.setFilterBitmap(filterBefore);
      }
    } else {
      if (cachedBitmap == null)
        renderCache(res);
      // Upright path: the cache is built if needed and drawn with the caller's paint.
      canvas.drawBitmap(cachedBitmap, (float) (x - res.xPos), (float) (adjustedY - res.layout.minMargin), paint);
      if (item.isAvailable() && !circleDrawn && res.alpha < 255)
        ShakingIcon.drawWithAlpha(res, canvas, x, adjustedY, res.alpha, paint);
    }
    // The step moves only as drawing continues, so the wobble pauses whenever the icon is not
    // redrawn.
    advanceSwayStep();
  }

  @Override
  public void update(final DrawParams res) {
    if (leftBitmap != null) {
      res.bitmapPool.release(leftBitmap);
      leftBitmap = null;
    }
    if (cachedBitmap != null) {
      res.bitmapPool.release(cachedBitmap);
      cachedBitmap = null;
    }
    if (rightBitmap != null) {
      res.bitmapPool.release(rightBitmap);
      rightBitmap = null;
    }
  }

  @Override
  public void setItems(final List list) {
    if (leftBitmap != null) {
      list.add(leftBitmap);
      leftBitmap = null;
    }
    if (cachedBitmap != null) {
      list.add(cachedBitmap);
      cachedBitmap = null;
    }
    if (rightBitmap != null) {
      list.add(rightBitmap);
      rightBitmap = null;
    }
  }
}
