/*
 * Over 200 ms from construction, fades and shrinks the cached folder icon while growing the item's
 * own icon from dot size to a full cell, both drawn over the item's shadow. Progress is read from
 * SystemClock only when draw is called, so the animation advances with drawn frames. The end
 * Runnable runs once, on the first frame drawn at full progress.
 */
package com.peldarex.ilauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import java.util.List;

public class CrossFadeRenderer extends BaseRenderer {

    private long startTime;
    private Runnable onEnd;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Paint paint = new Paint();

    /**
     * item is assigned directly rather than through setItem, so item.extra is not pointed at this
     * renderer.
     */
    public CrossFadeRenderer(ItemInfo itemInfo, Runnable endTask) {
        item = itemInfo;
        startTime = SystemClock.uptimeMillis();
        onEnd = endTask;
        srcRect.top = 0;
        srcRect.left = 0;
    }

    @Override
    public void draw(DrawParams drawParams, Canvas canvas, int x, int y, Paint paint) {

        Bitmap background = drawParams.drawableCache.getFolderIcon();
        // scale runs from 0 to 1; at 100 ms it is 0.5, so the folder icon is drawn at half its
        // bitmap size, centered, with alpha 127.
        float scale = Math.min((SystemClock.uptimeMillis() - startTime) / 200f, 1.0f);
        float scale2 = 1.0f - scale;
        int width = (int) (background.getWidth() * scale2);
        int height = (int) (background.getHeight() * scale2);

        srcRect.right = background.getWidth();
        srcRect.bottom = background.getHeight();

        dstRect.left = x + (background.getWidth() - width) / 2;
        dstRect.top = y + (background.getHeight() - height) / 2;
        dstRect.right = dstRect.left + width;
        dstRect.bottom = dstRect.top + height;

        item.drawShadow(drawParams.layout, drawParams.drawableCache, canvas, x, y, drawParams.shadowKind);

        this.paint.reset();
        this.paint.setAlpha((int) (255.0f * scale2));

        // The folder icon bitmap comes from the shared drawable cache, so drawing locks on it.
        synchronized (background) {
            canvas.drawBitmap(background, srcRect, dstRect, this.paint);
        }

        background = item.getIconBitmap();

        if (background != null) {
            srcRect.right = background.getWidth();
            srcRect.bottom = background.getHeight();

            // The icon starts dotSize wide at indicatorTopOffset and ends a full cell at (x, y):
            // with dotSize 20, cellWidth 80, indicatorTopOffset 8 and scale 0.5 it sits 4 px in
            // and is 50 px wide.
            int offset = (int) (drawParams.layout.indicatorTopOffset * scale2);
            dstRect.left = x + offset;
            dstRect.top = y + offset;
            dstRect.right = dstRect.left + drawParams.layout.dotSize
                    + (int) ((drawParams.layout.cellWidth - drawParams.layout.dotSize) * scale);
            dstRect.bottom = dstRect.top + drawParams.layout.dotSize
                    + (int) ((drawParams.layout.cellHeight - drawParams.layout.dotSize) * scale);

            this.paint.reset();
            this.paint.setFilterBitmap(true);

            canvas.drawBitmap(background, srcRect, dstRect, this.paint);

        }

        // Clearing onEnd keeps later frames at full progress from running it again.
        if (scale == 1.0f && onEnd != null) {
            onEnd.run();
            onEnd = null;
        }

    }

    @Override
    public void update(DrawParams drawParams) {
    }

    @Override
    public void setItems(List items) {
    }

}
