/*
 * Holds the rendering state that item renderers such as ShakingIcon read while drawing. A copy
 * shares the source's pool, layout, cache, shadow kind and x position, but starts at full alpha
 * and unhighlighted, and builds its own filter and base paints.
 */
package com.peldarex.ilauncher;

import android.graphics.Paint;
import net.norteza.graphics.util.BitmapPool;

public class DrawParams {
  public BitmapPool bitmapPool;
  public LayoutConstants layout;
  public LauncherDrawableCache drawableCache;
  public int alpha;
  public boolean highlighted;
  public int xPos;
  public int shadowKind;
  public Paint paint;
  public Paint filterPaint;
  public Paint basePaint;

  public DrawParams(final BitmapPool globalBitmapPool, final LayoutConstants layout,final LauncherDrawableCache drawableCache,final Paint paint,final int shadowKind){
    // 255 is fully opaque; renderers draw the black circle separately only while alpha is below
    // 255.
    this.alpha = 255;
    this.bitmapPool = globalBitmapPool;
    this.layout = layout;
    this.drawableCache = drawableCache;
    this.paint = paint;
    this.shadowKind = shadowKind;
    // Renderers subtract xPos from the target x to place bitmaps that were drawn at this x.
    this.xPos = layout.innerLeft;
    initPaints();
  }
  public DrawParams(final DrawParams referer){
    this(referer,referer.paint);
  }
  public DrawParams(final DrawParams referer,final Paint paint){
    this.alpha = 255;
    this.bitmapPool = referer.bitmapPool;
    this.layout = referer.layout;
    this.drawableCache = referer.drawableCache;
    this.shadowKind = referer.shadowKind;
    this.xPos = referer.xPos;
    this.paint = paint;
    initPaints();
  }
  /**
   * filterPaint smooths rotated side drawing; basePaint is what drawWithAlpha falls back to when
   * no paint is given.
   */
  private void initPaints(){
    filterPaint = new Paint();
    filterPaint.setFilterBitmap(true);
    basePaint = new Paint();
  }
  /**
   * Null item or missing extra is a no-op; otherwise the extra is updated with these params and
   * then unlinked.
   */
  public void detachFrom(final ItemInfo item){
    if((item != null ) &&( item.extra !=null) ){
      item.extra.update(this);
      item.extra = null;
    }
  }
  public void clearReferences(){
    filterPaint = null;
    paint = null;
    drawableCache = null;
    layout = null;
    bitmapPool = null;
  }
}
