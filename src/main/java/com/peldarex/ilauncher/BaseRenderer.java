/*
 * Base for per-item renderers: setItem links renderer and item both ways through item.extra, and
 * subclasses supply update, draw and setItems.
 */
package com.peldarex.ilauncher;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

public abstract class BaseRenderer {

    public ItemInfo item;

    public void setItem(ItemInfo itemInfo) {
        // Detaches the old item first, if one was set.
        if (this.item != null) {
            this.item.extra = null;
        }
        this.item = itemInfo;
        if (itemInfo != null) {
            // extra points back at this renderer, so the item can reach whichever renderer
            // currently owns it.
            itemInfo.extra = this;
        }
    }

    public abstract void update(DrawParams drawParams);

    public abstract void draw(DrawParams drawParams, Canvas canvas, int x, int y, Paint paint);

    public abstract void setItems(List items);
}
