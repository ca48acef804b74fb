/*
 * Animates an item on the folder-drop background in phases: phase 1 grows the background over 200
 * ms, then phase 3 holds it and blinks twice, while phase 2 shrinks it back and, for folders,
 * scrolls the preview toward a target. startGrow and startShrinkBack pick the phase and restart
 * the clock; draw advances the animation from SystemClock on each frame and runs the end Runnable
 * once. Update and item lists go to the wrapped ShakingIcon, which can take over as the item's
 * renderer when a shrink ends.
 */
package com.peldarex.ilauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import java.util.List;

public class ScaleRenderer extends BaseRenderer {

    /**
     * 0 draws nothing, 1 grows, 2 shrinks back, 3 holds after growing.
     */
    private int phase = 0;
    private long startTime;
    private Runnable onEnd;
    /**
     * -1 means no target: no folder scroll, and plain items draw their icon at full size.
     */
    private int targetPosition = -1;
    private int startScrollY;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private ShakingIcon delegate;
    /**
     * When set, the end of the shrink makes the ShakingIcon the item's renderer.
     */
    private boolean replaceOnEnd;
    private Paint paint = new Paint();

    public ScaleRenderer(ItemInfo item, ShakingIcon delegate) {
        this.item = item;
        this.delegate = delegate;
    }

    @Override
    public void draw(DrawParams drawParams, Canvas canvas, int x, int y, Paint paint) {
        Bitmap background = drawParams.drawableCache.getFolderDropBackground();
        float scale;

        switch (phase) {
            case 1:
            case 2:
            case 3:
                this.item.drawShadow(drawParams.layout, drawParams.drawableCache, canvas, x, y, drawParams.shadowKind);

                long time = SystemClock.uptimeMillis();

                // Phase 3 uses full scale, so the background stays at its largest while it blinks.
                if (phase == 3) {
                    scale = 1.0f;
                } else {
                    scale = Math.min((time - startTime) / 200f, 1.0f);
                }

                float scale2 = 1.0f - scale;
                int offset = (int) drawParams.layout.scaleDensity(15.084f);
                // value runs from 0 up to offset while growing and from offset down to 0 while
                // shrinking.
                int value = phase == 2 ? (int) (scale2 * offset) : (int) (scale * offset);
                // offset becomes half the amount by which scaleWidth(145) exceeds the cell width,
                // so the background overhangs the cell equally on every side, plus value.
                offset = (drawParams.layout.scaleWidth(145) - drawParams.layout.cellWidth) / 2;

                dstRect.left = x - offset - value;
                dstRect.top = y - offset - value;
                dstRect.right = x + drawParams.layout.cellWidth + offset + value;
                dstRect.bottom = y + drawParams.layout.cellHeight + offset + value;

                srcRect.top = srcRect.left = 0;
                srcRect.right = background.getWidth();
                srcRect.bottom = background.getHeight();

                this.paint.reset();
                this.paint.setFilterBitmap(true);

                if (phase == 3) {
                    // Dims the background to half alpha from 500 to 600 ms and from 700 to 800 ms
                    // after growth ended, giving two blinks.
                    long elapsedTime = time - startTime;
                    if (elapsedTime >= 500.0f && elapsedTime <= 600.0f
                            || elapsedTime >= 700.0f
                            && elapsedTime <= 800.0f) {
                        this.paint.setAlpha(128);
                    }
                }

                canvas.drawBitmap(background, srcRect, dstRect, this.paint);

                if (this.item instanceof FolderInfo) {
                    FolderInfo folder = (FolderInfo) this.item;
                    if (targetPosition >= 0) {
                        // Moves the folder scroll linearly from startScrollY toward targetPosition.
                        folder.scrollY = startScrollY + (int) ((targetPosition - startScrollY) * scale);
                    }
                    // Folder previews are drawn with the caller's paint, not this.paint.
                    folder.drawPreview(drawParams.layout, canvas, x, y, paint);
                } else {

                    if (item.getIconBitmap() != null) {
                        if (targetPosition == -1) {
                            canvas.drawBitmap(item.getIconBitmap(), x, y, null);
                        } else if (phase == 2 && targetPosition >= 0) {
                            // In phase 2 with a target, the icon shrinks from a full cell toward
                            // dot size at an inset of indicatorTopOffset × scale; with dotSize 20,
                            // cellWidth 80 and scale 0.5 it is 50 px wide.
                            srcRect.left = 0;
                            srcRect.top = 0;
                            srcRect.right = drawParams.layout.cellWidth;
                            srcRect.bottom = drawParams.layout.cellHeight;

                            offset = (int) (drawParams.layout.indicatorTopOffset * scale);
                            dstRect.left = x + offset;
                            dstRect.top = y + offset;
                            dstRect.right = dstRect.left + drawParams.layout.dotSize
                                    + (int) ((drawParams.layout.cellWidth - drawParams.layout.dotSize) * scale2);
                            dstRect.bottom = dstRect.top + drawParams.layout.dotSize
                                    + (int) ((drawParams.layout.cellHeight - drawParams.layout.dotSize) * scale2);
                            canvas.drawBitmap(item.getIconBitmap(), srcRect, dstRect, this.paint);
                        }

                    }

                }

                if (scale == 1.0f) {
                    if (phase == 1) {

                        if (onEnd != null) {
                            onEnd.run();
                            this.onEnd = null;
                        }

                        // The clock restarts here so the blink timing counts from the end of
                        // growth.
                        phase = 3;
                        startTime = SystemClock.uptimeMillis();

                    } else if (phase == 2) {

                        if (onEnd != null) {
                            onEnd.run();
                            this.onEnd = null;
                        }

                        // extra is the item's renderer link (see BaseRenderer.setItem), so this
                        // hands the item over to the ShakingIcon; this renderer stays in phase 2.
                        if (replaceOnEnd) {
                            item.extra = delegate;
                        }

                    }
                }
                break;
            case 0:
            default:
                break;
        }
    }

    @Override
    public void update(DrawParams drawParams) {
        delegate.update(drawParams);
    }

    /**
     * Ignored while already growing, so repeated calls don't restart the timer; clears any target.
     */
    public void startGrow(Runnable endRunnable) {
        if (phase != 1) {
            phase = 1;
            onEnd = endRunnable;
            targetPosition = -1;
            startTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void setItem(ItemInfo itemInfo) {
        // The delegate's item field is set directly instead of through its setItem, so item.extra
        // keeps pointing at this renderer.
        super.setItem(itemInfo);
        delegate.item = itemInfo;
    }

    /**
     * Ignored while already shrinking; startScrollY is captured only for folders with a target.
     */
    public void startShrinkBack(int targetPosition, boolean replaceOnEnd, Runnable endRunnable) {

        if (this.phase != 2) {
            this.phase = 2;
            onEnd = endRunnable;
            this.targetPosition = targetPosition;

            if (targetPosition >= 0 && this.item != null
                    && this.item instanceof FolderInfo) {
                // startScrollY is captured only for folders with a target.
                startScrollY = ((FolderInfo) this.item).scrollY;
            }

            this.replaceOnEnd = replaceOnEnd;
            startTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * True only after growth has finished; a finished shrink stays in phase 2.
     */
    public boolean isDone() {
        return phase == 3;
    }

    @Override
    public void setItems(List itemsList) {
        delegate.setItems(itemsList);
    }

}
