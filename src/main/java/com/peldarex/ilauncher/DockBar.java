/*
 * Draws and runs a launcher dock as a custom View: a strip of page dots, with an optional search
 * magnifier, along the top, and below it a row of icons with a mirrored reflection. The icons sit
 * in a Vector in which null entries are gaps. Drag handling opens, shifts and closes one gap, and
 * each move starts a 200 ms slide animation that the drawing loop reads back on every frame.
 * Touches branch on panelState: when it is active they hit badges, open menus and steer drags
 * through dragController and pagerController; otherwise they launch items or flip pages from the
 * dot strip. attach must run before layout, drawing or touch, since it sets up every collaborator.
 */
package com.peldarex.ilauncher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.norteza.graphics.util.BitmapPool;

public class DockBar extends View implements IconListSource {

    /**
     * Receives launches, drops, page changes and menu requests produced by the touch handler.
     */
    private LauncherController pagerController;
    IconFactory iconLoader;
    PanelState panelState;
    private PanelMoveAnimator dragController;
    private LayoutConstants settings;
    private Drawable dotActiveDrawable, dotDeactiveDrawable, magnifierActiveDrawable, magnifierDeactiveDrawable;

    /**
     * Left edge of the dot strip, computed in onLayout so that the strip is centred.
     */
    private int startX;
    /**
     * Top of the dots: 1 dp below the view top.
     */
    private int startY;
    /**
     * Total width of the dot strip, magnifier included, used to widen the pager hit area in
     * ACTION_DOWN.
     */
    private int pagerWidth;
    /**
     * Y coordinate that separates the pager strip (above) from the icon area (below); drawing,
     * clipping and invalidation split the view here.
     */
    private int dotsBottom;

    private int pageCount = 1;
    /**
     * A value of -1 selects the search magnifier; 0 and above select a page dot.
     */
    private int currentPage = 0;
    /**
     * Soft references let these paints be collected under memory pressure; getPaintReflection and
     * getPaintAlpha rebuild them when they are gone.
     */
    private SoftReference reflectionPaint;
    private SoftReference alphaPaint;
    public boolean pagerVisible = true;
    public boolean showReflection = true;
    public boolean suppressAnimation = false;
    private Handler handler = new Handler();

    /**
     * Set when the icon list changes; read and reset through isMessed/setMessed.
     */
    private boolean dirty;
    /**
     * Touch-down coordinates in view space; the pager-tap branch rewrites touchDownX to be
     * relative to startX.
     */
    private float touchDownY;
    private float touchDownX;

    /**
     * Slot index of the icon under the finger, or -1 when no icon is pressed; drawn with the
     * dimmed paint.
     */
    int pressedIndex = -1;

    private WallpaperController wallpaper;
    private PagedHost pageFlipper;

    /**
     * Dock slots in display order; null entries are gaps opened for a dragged icon.
     */
    Vector icons;

    
    /**
     * Scheduled 200 ms after a press in active mode; the long-press action is scheduled 600 ms
     * after a press otherwise.
     */
    private Runnable shortPressAction = new DockPressRunnable(this);
	private Runnable longPressAction = new DockLongPressRunnable(this);

	public DockBar(Context context) {
        super(context);
    }

    // This is called to construct from XML
    public DockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DockBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Pending delayed actions; each one is cancelled and nulled when the press moves, lifts or is
     * replaced.
     */
    DelayedTask pressTimer;
    DelayedTask dragTimer;
    DrawParams iconDrawer;
    private LauncherDrawableCache drawableCache;
    private BitmapPool cache;

    /**
     * Wires the collaborators and loads the pager drawables. It must be called before the first
     * layout or draw, because onLayout, drawDock and onTouchEvent all dereference these fields.
     */
    public void attach(LayoutConstants settings,
            LauncherDrawableCache drawableCache, PanelState panelState,
            PanelMoveAnimator dragController, IconFactory iconLoader,
            LauncherController pagerController, WallpaperController wallpaper,
            PagedHost pageFlipper) {
        this.settings = settings;
        this.drawableCache = drawableCache;
        this.panelState = panelState;
        this.dragController = dragController;
        this.pagerController = pagerController;

        this.iconLoader = iconLoader;
        // Each attach starts with a fresh empty list sized for the hotseat, so previously held
        // icons are dropped without their bitmaps being cleared.
        icons = new Vector(LayoutConstants.hotseatCount);
        this.wallpaper = wallpaper;
        this.pageFlipper = pageFlipper;
        final Resources resources = getResources();

        dotActiveDrawable = resources.getDrawable(R.drawable.dot_active);
        dotDeactiveDrawable = resources.getDrawable(R.drawable.dot_deactive);
        magnifierActiveDrawable = resources.getDrawable(R.drawable.magnifier_active);
        magnifierDeactiveDrawable = resources.getDrawable(R.drawable.magnifier_deactive);

        // A private bitmap pool for this view; refreshReflection sizes its bitmaps, and
        // updateReflections returns released bitmaps to it.
        cache = new BitmapPool();
        iconDrawer = new DrawParams(cache, settings, drawableCache, drawableCache.getDefaultPaint(), 2);
        iconDrawer.highlighted = true;

        // Drops any background so that only drawDock paints, and disables the drawing cache
        // because the icon area is redrawn every frame while animating.
        setBackgroundDrawable(null);
        setWillNotCacheDrawing(true);
    }

    /**
     * Releases the bitmaps of every non-null icon before emptying the list; gaps are skipped.
     */
    public void clearIcons() {
        for (Iterator i = icons.iterator(); i.hasNext();) {
            final ItemInfo info = (ItemInfo) i.next();
            if (info != null) {
                info.clearBitmaps();
            }
        }
        icons.clear();
    }

    /**
     * Sizes pooled bitmaps to the widest span plus 4 px, and to the cell stride plus the larger of
     * dotOffsetY and topMargin plus 4 px, so that a badge above the icon still fits.
     */
    public void refreshReflection() {
        iconDrawer.xPos = settings.leftPadding;
        cache
                .configure(settings.getSpanWidthMax() + 4, settings.cellStride
                        + Math.max(settings.dotOffsetY, settings.topMargin)
                        + 4, Bitmap.Config.ARGB_8888);
    }

    /**
     * Pager width equals n indicator widths plus (n-1) spacings, where n is the page count plus
     * one when the search page is on. For example, 3 pages with search on, a 10 px dot and 6 px
     * spacing give 4*10 + 3*6 = 58, and startX = (viewWidth - 58) / 2.
     */
    @Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = dotActiveDrawable.getIntrinsicWidth() * (pageCount + (pagerController.searchPageEnabled ? 1 : 0));
        width += settings.bottomSpacing * (pageCount + (pagerController.searchPageEnabled ? 1 : 0) - 1);
        pagerWidth = width;
        startX = (getWidth() - width) / 2;
        // The local width is reused here for vertical values: startY = 1 dp, and dotsBottom = 1 dp
        // + dot height + 1 dp.
        width = settings.dpToPx(1);
        startY = width;
        width += dotActiveDrawable.getIntrinsicHeight();
        width += settings.dpToPx(1);
        dotsBottom = width;
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Moves the icons the classifier recognises into their fixed slots of
     * {@code partition} and clears their entries in the list.
     */
    public void partitionIcons(List items, ItemInfo[] partition,
            AppCategoryMatcher classifier, LauncherDatabase db) {
        // Slots 0 to 3 take dialer, email, browser and music, tested in that order, so an app
        // matching several categories lands in the first one. A later match in the same category
        // overwrites the slot. The list keeps its length, with null left where each icon was
        // taken.
        for (int i = 0; i < items.size(); i++) {
            final ItemInfo icon = (ItemInfo) items.get(i);
            String packageName = icon.getPackageName();
            String className = icon.getClassName();
            if (classifier.isDialer(packageName, className)) {
                partition[0] = icon;
                items.set(i, null);
            } else if (classifier.isEmail(packageName, className)) {
                partition[1] = icon;
                items.set(i, null);
            } else if (classifier.matchesCached(packageName, className, AppCategoryMatcher.CATEGORY_BROWSER)) {
                partition[2] = icon;
                items.set(i, null);
            } else if (classifier.isMusic(packageName, className)) {
                partition[3] = icon;
                items.set(i, null);
            }
        }
    }

    /**
     * Copies only non-null entries, so empty partition slots collapse: [dialer, null, browser,
     * music] becomes a three-icon dock in the same order.
     */
    public void setIcons(ItemInfo[] icons) {
        this.icons.clear();
        for (ItemInfo icon : icons) {
            if (icon != null) {
                this.icons.add(icon);
            }
        }
        dirty = true;
    }

    /**
     * Reports the magnifier drawable's height, not dotsBottom.
     */
    public int getPagerHeight() {
        return magnifierActiveDrawable.getIntrinsicHeight();
    }

    /**
     * Must use the same order and spacing as onLayout: the magnifier takes the first position,
     * enlarged by 1 dp on every side, and each dot then advances left by dot width plus
     * bottomSpacing.
     */
    public void drawPager(Canvas canvas) {
        final int dotWidth = dotActiveDrawable.getIntrinsicWidth();
        final int dotHeight = dotActiveDrawable.getIntrinsicHeight();
        final int mark = settings.dpToPx(1);
        int left = startX;

        if (pagerController.searchPageEnabled) {
            final Drawable footer = currentPage == -1 ? magnifierActiveDrawable
                    : magnifierDeactiveDrawable;
            footer.setBounds(left - mark, startY - mark, left + dotWidth + mark,
                    startY + dotHeight + mark);
            footer.draw(canvas);
            left = left + settings.bottomSpacing + dotWidth;
        }

        for (int i = 0; i < pageCount; ++i) {
            final Drawable footer = currentPage == i ? dotActiveDrawable : dotDeactiveDrawable;
            footer.setBounds(left, startY, left + dotWidth, startY + dotHeight);
            footer.draw(canvas);
            left += settings.bottomSpacing + dotWidth;
        }
    }

    /**
     * Paints the pager strip when the clip reaches above dotsBottom, and returns early when the
     * clip ends above dotsBottom, so a pager-only invalidate never redraws the icons.
     */
    private void drawDock(Canvas canvas) {
        final Rect rectClip = canvas.getClipBounds();
        if (pagerVisible && (rectClip == null || rectClip.top < dotsBottom)) {
            drawPager(canvas);
        }
        if (rectClip != null && rectClip.bottom <= dotsBottom)
            return;

        // Reused below as the clip rectangle for the reflection pass; its left is still 0 when it
        // positions the dock mask.
        final Rect rectOrg = new Rect();
        if (showReflection) {
            Bitmap dockMask = drawableCache.getDockBitmap();
            canvas.drawBitmap(dockMask, rectOrg.left, getHeight() - dockMask.getHeight(), null);
        }
        // Top of the icon row, measured up from the view bottom.
        int startTop = getHeight() - settings.pageBottomPad;
        int start;
        int stride;
        // Up to columnCount icons use the fixed gap; a larger count asks computeHorizontalGap for
        // a narrower one so the row still fits.
        if (icons.size() <= LayoutConstants.columnCount) {
            stride = settings.cellGapX;
        } else {
            stride = settings.computeHorizontalGap(icons.size());
        }
        int width = settings.getCellWidth();
        // Centres the row. For example, a 400 px view with 4 icons of 60 px and a 20 px gap gives
        // a 300 px row, so start = 50. With no icons the loops below do not run.
        start = (getWidth() - (width * icons.size() + stride * (icons.size() - 1))) / 2;

        final Paint defaultPaint = drawableCache.getDefaultPaint();
        final Paint paint2 = getPaintReflection();
        final int opacity = wallpaper.getFadeAlpha();

        // Only set while active, so iconDrawer keeps its last alpha at other times.
        if (panelState.isActive()) {
            iconDrawer.alpha = opacity;
        }
        
        // Line about which the reflection is mirrored
        final int reflectionTop = startTop + (2 * (settings.cellHeight
                - settings.dpToPx(2)));

        {
            int left = start;
            // The clip keeps only the band from just above the row bottom to the view bottom.
            // Mirroring maps y to 2*reflectionTop - y, so an icon drawn at reflectionTop appears
            // flipped just below the real row. restore() must follow, or the upright pass would
            // also be mirrored.
            canvas.save();
            rectOrg.left = 0;
            rectOrg.top = startTop + settings.cellHeight - settings.dpToPx(2);
            rectOrg.right = getWidth();
            rectOrg.bottom = getHeight();
            canvas.clipRect(rectOrg);
            canvas.scale(1, -1, 0, reflectionTop);
            for (int i = 0; i < icons.size(); i++, left += width + stride) {
                ItemInfo icon = (ItemInfo) icons.get(i);
                if (icon == null)
                    continue;
                // Loads a missing bitmap before the first draw of an icon.
                if (icon.getIconBitmap() == null) {
                    iconLoader.ensureItemIcon(icon);
                }
                // Animated drawing through the icon's extra is used only while the panel is
                // active, animation is not suppressed and an extra exists; everything else takes
                // the static drawItem path.
                if (panelState.isActive() && !suppressAnimation
                        && icon.extra != null) {
                    int leftAnimation = left;
                    // animateIconMove builds the translation from absolute source and target x
                    // values, so mapping the point (0,0) through the current matrix yields the
                    // icon's absolute x at this instant; y is ignored. A finished animation is
                    // cleared, and the slot position is used from then on.
                    if (icon.slideAnimation != null) {
                        Transformation trans = new Transformation();
                        if (!icon.slideAnimation.getTransformation(
                                AnimationUtils.currentAnimationTimeMillis(),
                                trans)) {
                            icon.slideAnimation = null;
                        } else {
                            float[] pts = new float[2];
                            trans.getMatrix().mapPoints(pts);
                            leftAnimation = (int) pts[0];
                        }
                    }
                    icon.extra.draw(iconDrawer, canvas, leftAnimation,
                            reflectionTop, paint2);
                } else {
                    icon.drawItem(settings, drawableCache, canvas, left,
                            reflectionTop, paint2, 0);
                }
            }
            canvas.restore();
        }

        {
            int left = start;
            // Stays null on every iteration of the upright pass; non-pressed animated icons draw
            // without a paint.
            Paint paint1 = null;
            Paint paintAlpha;
            // At full opacity no overlay is drawn; otherwise the shared alpha paint takes the
            // wallpaper fade value for the circle drawn over each available icon.
            if (opacity == 255)
                paintAlpha = null;
            else {
                paintAlpha = getPaintAlpha();
                paintAlpha.setAlpha(opacity);
            }
            for (int i = 0; i < icons.size(); i++, left += width + stride) {
                ItemInfo icon = (ItemInfo) icons.get(i);
                if (icon == null)
                    continue;
                // The pressed slot is drawn with the dimmed paint, and every other slot without a
                // paint.
                paint1 = i == pressedIndex ? drawableCache.getDimmedPaint() : null;
                if (panelState.isActive() && !suppressAnimation
                        && icon.extra != null) {
                    int leftAnimation = left;
                    // The same animation is queried a second time in this pass. If the reflection
                    // pass has just cleared it, this icon is drawn at its slot position.
                    if (icon.slideAnimation != null) {
                        Transformation trans = new Transformation();
                        if (!icon.slideAnimation.getTransformation(
                                AnimationUtils.currentAnimationTimeMillis(),
                                trans)) {
                            icon.slideAnimation = null;
                        } else {
                            float[] pts = new float[2];
                            trans.getMatrix().mapPoints(pts);
                            leftAnimation = (int) pts[0];
                        }
                    }
                    // In active mode the pressed icon is drawn through the plain draw path, with
                    // the circle on top unless the icon is disabled.
                    if (i == pressedIndex) {
                        icon.draw(settings, drawableCache, defaultPaint,
                                canvas, leftAnimation, startTop, paint1,
                                2);
                        if (!icon.disabled) {
                            ShakingIcon.drawBlackCircle(iconDrawer, canvas,
                                    leftAnimation, startTop, paint1);
                        }
                    } else {
                        icon.extra.draw(iconDrawer, canvas, leftAnimation,
                                startTop, null);
                    }
                } else {
                    icon.draw(settings, drawableCache, defaultPaint, canvas,
                            left, startTop, paint1, 2);
                    if (paintAlpha != null && icon.isAvailable()) {
                        ShakingIcon.drawBlackCircle(iconDrawer, canvas, left,
                                startTop, paintAlpha);
                    }
                }
            }
        }
        // While the panel is not idle the icon area is invalidated again after every draw, which
        // keeps slide animations advancing frame by frame.
        if (!panelState.isIdle())
            invalidateIconArea();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layout editor never calls attach, so drawDock would meet null fields there.
        if (isInEditMode())
            super.onDraw(canvas);
        else
            drawDock(canvas);
    }

    /**
     * Redraws only the icon area; the split at dotsBottom lets drawDock skip the pager.
     */
    private void invalidateIconArea() {
        invalidate(0, dotsBottom, getWidth(), getHeight());
    }

    private void invalidatePagerArea() {
        invalidate(0, 0, getWidth(), dotsBottom);
    }

    /**
     * Uses the same geometry as drawDock. With left 50, a 60 px cell and a 20 px gap (cell stride
     * 80): x=175 gives relative 125, 125 % 80 = 45 < 60, so index 1; x=125 gives 75 % 80 = 75 >=
     * 60, which is in the gap, so -1. Points left of the row or outside the row's height also
     * return -1.
     */
    private int iconIndexAt(int x, int y) {
        int index = -1;
        int top = getHeight() - settings.pageBottomPad;
        int stride;
        if (icons.size() <= LayoutConstants.columnCount) {
            stride = settings.cellGapX;
        } else {
            stride = settings.computeHorizontalGap(icons.size());
        }
        int width = settings.getCellWidth();
        int left = (getWidth() - (width * icons.size() + stride * (icons.size() - 1))) / 2;
        int bottom = top + settings.getCellHeight();
        if (x >= left && y >= top && y < bottom) {
            int cell = width + stride;
            int relative = x - left;
            if (relative % cell >= width) {
                index = -1;
            } else {
                index = relative / cell;
                if (index >= icons.size())
                    index = -1;
            }
        }
        return index;
    }

    /**
     * Returns -1 above the dock, otherwise a half-cell position: twice the
     * cell, plus one, plus one more in the right half of a cell.
     */
    private int dropIndexAt(int x, int y) {
        // Always uses the fixed cellGapX, even when drawDock compresses the gap. y is compared
        // against top + getTop(), so callers pass parent coordinates.
        int index = 0;
        int padding = settings.getIconPadding();
        int top = getHeight() - settings.pageBottomPad;

        int width = settings.getCellWidth() * icons.size()
                + settings.cellGapX * (icons.size() - 1);
        width = width + padding + padding;
        int left = (getWidth() - width) / 2;
        int right = left + width;

        if (y < top + getTop())
            return -1;

        // Half the minimum span is a margin at each end: points before left + offset return 0, and
        // points after right - offset return 2*count - 1.
        int offset = settings.getSpanWidthMin() / 2;
        if (x < left + offset)
            return 0;
        if (x >= right - offset)
            return icons.size() * 2 - 1;
        // index = 2*cell + (right half ? 1 : 0) + 1. For example, with left 40, offset 30 and
        // stride 80: x=100 gives relative 30, cell 0, left half, so 1; x=145 gives 75, right half,
        // so 2; x=150 gives cell 1, so 3.
        int relative = x - left - offset;
        int stride = settings.getCellWidth() + settings.getCellGapX();
        int cellIndex = relative / stride;
        int cellOffset = relative % stride;
        index = cellIndex * 2;
        if (cellOffset >= stride / 2)
            ++index;
        ++index;
        return index;
    }

    /**
     * The row's left edge moves left by dotOffsetX so that the badge square, which sits up and
     * left of the icon body, is reachable. Within a cell, a 26x26 dp square at the corner is
     * tested first and wins. The body then spans dotOffsetX to dotOffsetX + width horizontally and
     * starts at dotOffsetY vertically; other points return null.
     */
    public IndexedFlag hitTestIcon(int x, int y) {
        int top = getHeight() - settings.pageBottomPad;
        int stride;
        if (icons.size() <= LayoutConstants.columnCount) {
            stride = settings.cellGapX;
        } else {
            stride = settings.computeHorizontalGap(icons.size());
        }
        int width = settings.getCellWidth();
        int left = (getWidth() - (width * icons.size() + stride * (icons.size() - 1))) / 2;
        int bottom = top + settings.getCellHeight();
        IndexedFlag hitTest = null;
        left = left - settings.dotOffsetX;
        if (x >= left && y >= top && y < bottom) {
            int cell = width + stride;
            int relative = x - left;
            int yRelative = y - top;
            final int index = relative / cell;
            if (index >= icons.size()) {
                hitTest = null;
            } else {
                final int xOffset = relative % cell;
                final int w = settings.dpToPx(26);
                final int h = settings.dpToPx(26);
                if (xOffset < w && yRelative < h) {
                    // Delete hit test
                    hitTest = new IndexedFlag(index, true);
                } else if (xOffset >= settings.dotOffsetX
                        && yRelative >= settings.dotOffsetY
                        && xOffset < settings.dotOffsetX + width) {
                    hitTest = new IndexedFlag(index, false);
                } else {
                    hitTest = null;
                }
            }
        }
        return hitTest;
    }

    /**
     * Returns the first top-level icon whose kind matches, skipping gaps; icons inside folders are
     * not searched.
     */
    public ItemInfo findIconByKey(int kind) {
        for (Iterator i = icons.iterator(); i.hasNext();) {
            ItemInfo slot = (ItemInfo) i.next();
            if (slot == null)
                continue;
            if (kind == slot.kind) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Compares with slot.equals(test), using the stored icon's equals, and returns the stored
     * instance.
     */
    public ItemInfo findEqualIcon(ItemInfo test) {
        for (Iterator i = icons.iterator(); i.hasNext();) {
            ItemInfo slot = (ItemInfo) i.next();
            if (slot == null)
                continue;
            if (slot.equals(test)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Searches only the top-level slots.
     */
    public FolderInfo findFolderById(long folderId) {
        for (Object object : icons) {
            if (object == null)
                continue;
            if (object instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo) object;
                if (folder.folderId == folderId) {
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * Ensures a gap at index and returns index, or -1 when index is outside 0..size. If that slot
     * is already a gap, nothing moves. If there is no gap, every icon slides toward the layout for
     * size+1 slots and null is inserted, so the list grows by one. Otherwise the icons between the
     * old gap and index shift one step toward the old gap: [A,null,B,C] with index 2 becomes
     * [A,B,null,C].
     */
    private int makeGapAt(int index) {
        if (index < 0 || index > icons.size())
            return -1;

        if (index < icons.size() && icons.get(index) == null)
            return index;

        int indexNull = indexOfGap();
        if (indexNull < 0) {
            for (int i = 0; i < index; i++) {
                animateIconMove((ItemInfo) icons.get(i), i, icons.size(), i,
                        icons.size() + 1);
            }
            for (int i = index; i < icons.size(); i++) {
                animateIconMove((ItemInfo) icons.get(i), i, icons.size(), i + 1,
                        icons.size() + 1);
            }
            icons.insertElementAt(null, index);
            dirty = true;
            return index;
        }

        if (index > indexNull) {
            // move down
            for (; indexNull < index; indexNull++) {
                ItemInfo object = (ItemInfo) icons.get(indexNull + 1);
                animateIconMove(object, indexNull + 1, icons.size(), indexNull,
                        icons.size());
                icons.set(indexNull, object);
            }
        } else if (index < indexNull) {
            // move up
            for (; indexNull > index; indexNull--) {
                ItemInfo object = (ItemInfo) icons.get(indexNull - 1);
                animateIconMove(object, indexNull - 1, icons.size(), indexNull,
                        icons.size());
                icons.set(indexNull, object);
            }
        }
        icons.set(index, null);
        dirty = true;
        return index;
    }

    /**
     * Gaps pass null and are skipped. The translation uses absolute positions from iconPosition,
     * old count to new count, which drawDock reads back as absolute x. Fill-after keeps the final
     * offset until drawDock clears a finished animation.
     */
    private void animateIconMove(ItemInfo data, int fromIndex, int fromCount,
            int toIndex, int toCount) {
        if (data != null) {
            Point endPoint = iconPosition(toIndex, toCount);
            Point sourcePoint = iconPosition(fromIndex, fromCount);
            data.slideAnimation = new TranslateAnimation(sourcePoint.x,
                    endPoint.x, sourcePoint.y, endPoint.y);
            data.slideAnimation.initialize(settings.getSpanWidthMin(),
                    settings.getCellStride(), getWidth(), getHeight());
            data.slideAnimation.setFillAfter(true);
            data.slideAnimation.setDuration(200);
            data.slideAnimation.startNow();
        }
    }

    /**
     * Matches the centring in drawDock; y is always the row top. For example, with 4 slots in a
     * 400 px view, a 60 px cell and a 20 px gap, column 2 gives x = 50 + 80*2 = 210.
     */
    private Point iconPosition(int col, int count) {
        int stride;
        int itemWidth = settings.getCellWidth();
        if (count <= LayoutConstants.columnCount) {
            stride = settings.cellGapX;
        } else {
            stride = settings.computeHorizontalGap(count);
        }
        final int left = (getWidth() - (count * itemWidth + stride
                * (count - 1))) / 2 + (itemWidth + stride) * col;
        return new Point(left, getHeight() - settings.pageBottomPad);
    }

    public Point positionAt(int col) {
        return iconPosition(col, icons.size());
    }

    /**
     * y is converted to parent coordinates by adding getTop(). The drop index is read from the
     * drag controller's position, written into a shared Point from drawableCache, not from the raw
     * touch.
     */
    public void handleDragMove(float xf, float yf) {
        int x = (int) xf;
        int y = getTop() + (int) yf;
        dragController.setPosition(x, y);
        int indexNull = indexOfGap();
        // if there's no gap and the dock is full, nothing moves
        if (icons.size() < LayoutConstants.hotseatCount || indexNull >= 0) {
            Point position = drawableCache.getPoint(0);
            dragController.getDragPosition(position);

            // A negative result means the drag is above the dock, so any gap is closed. Otherwise
            // a half-cell index maps to a slot: with a gap, 3 goes to slot 1; without a gap, 3
            // goes to 3/2 + 1 = 2, so the right half of a cell opens the gap after it.
            int newIndex = dropIndexAt(position.x, position.y);
            if (newIndex < 0) {
                removeEmptySlot();
            } else {
                if (indexNull >= 0) {
                    makeGapAt(newIndex / 2);
                } else {
                    makeGapAt(newIndex / 2 + newIndex % 2);
                }
            }
        }
    }

    /**
     * With a gap open, the dragged icon animates back to that slot in parent coordinates and
     * DockBarListener finishes the drop. Without a gap, the dragged item goes back to the pager
     * controller.
     */
    public void settleDraggedIcon() {
        int indexNull = indexOfGap();
        if (indexNull >= 0) {
            final Point endPoint = iconPosition(indexNull, icons.size());
            dragController.animateBack(endPoint.x,
                    endPoint.y + getTop(), new DockBarListener(this));
        } else {
            pagerController.dropDraggedItem(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE: {

            // While dragging, a negative y means the finger is above the dock: the gap closes and
            // the pager receives the move in parent coordinates. Otherwise the pager's pending
            // task and gap are cleared, and the dock tracks the drag.
            if (panelState.isActive()) {
                if (dragController.hasItem()) {
                    float y = event.getY();
                    if (y < 0) {
                        removeEmptySlot();
                        pagerController.onDragOver(event.getX(), y + getTop());
                        handled = true;
                    } else {
                        pagerController.cancelPendingTask();
                        pagerController.removeGapOnCurrentPage(true);
                        handleDragMove(event.getX(), y);
                        handled = true;
                    }
                }
            } else if (pressedIndex >= 0) {
                // Moving more than 7 dp on either axis cancels the press and the pending
                // long-press task.
                int threshold = settings.dpToPx(7);
                if (Math.abs(event.getX() - touchDownX) > threshold
                        || Math.abs(event.getY() - touchDownY) > threshold) {
                    pressedIndex = -1;
                    invalidateIconArea();
                    if (dragTimer != null) {
                        dragTimer.cancel();
                        dragTimer = null;
                    }
                }
                handled = true;
            } else if (pressedIndex >= 0) {
                int threshold = settings.dpToPx(7);
                if (Math.abs(event.getX() - touchDownX) > threshold
                        || Math.abs(event.getY() - touchDownY) > threshold) {
                    if (pressTimer != null) {
                        pressTimer.cancel();
                        pressTimer = null;
                    }
                    beginDragAt(pressedIndex);
                }
                handled = true;
            }
        }
            break;
        case MotionEvent.ACTION_DOWN: {

            // Touches during a drag are consumed without recording a press.
            if (dragController.hasItem()) {
                handled = true;
            } else {
                touchDownX = event.getX();
                touchDownY = event.getY();
                // In active mode a badge tap either hides the item (system apps) or uninstalls it,
                // then breaks out of the switch as handled. Any other hit records the press and
                // schedules the short-press action after 200 ms.
                if (panelState.isActive()) {
                    IndexedFlag hitTest = hitTestIcon((int) touchDownX,
                            (int) touchDownY);
                    if (hitTest != null) {
                        ItemInfo icon = (ItemInfo) icons.get(hitTest.index);
                        // The badge works only on icons that are not unavailable or disabled items and
                        // are not mid-slide. Otherwise the touch falls through and becomes a
                        // press.
                        if (hitTest.badgeHit && icon != null
                                && icon.slideAnimation == null && !icon.disabled
                                && !icon.unavailable) {
                            if (icon.systemApp) {
                                pagerController.confirmHide(icon);
                            } else {
                                pagerController.uninstallApp(icon);
                            }
                            handled = true;
                            break;
                        }
                        pressedIndex = hitTest.index;
                        if (pressTimer != null)
                            pressTimer.cancel();
                        
                        pressTimer = new DelayedTask(handler, 200,
                                shortPressAction);
                    }
                    handled = true;
                    break;
                }
                // The pager hit area is widened horizontally by cellGapY plus half the spacing;
                // vertically only an upper limit applies. Taps are ignored while the pager is
                // scrolling.
                int hitSpace = settings.cellGapY;
                int gap = settings.bottomSpacing / 2;
                if (touchDownX >= startX - gap - hitSpace
                        && touchDownX < startX + pagerWidth + gap + hitSpace
                        && touchDownY < startY
                                + dotActiveDrawable.getIntrinsicHeight()
                                + hitSpace
                        && !pageFlipper.isScrolling()) {
                    int width = dotActiveDrawable.getIntrinsicWidth();
                    touchDownX = touchDownX - startX;
                    // With search on, subtracting 1 makes the magnifier -1. For example, a 10 px
                    // dot and 6 px spacing put relative x=35 at 35/16 = 2, so page 1. Only a
                    // single step toward the tapped page is taken.
                    int targetPage = (int) (touchDownX / (settings.bottomSpacing + width))
                            - (pagerController.searchPageEnabled ? 1 : 0);
                    if (targetPage > currentPage) {
                        if (currentPage < pageCount - 1) {
                            pageFlipper.scrollToNextPage(0, 1, null);
                        }
                    } else if (targetPage < currentPage
                            && currentPage > (pagerController.searchPageEnabled ? -1 : 0)) {
                        pageFlipper.scrollToPreviousPage(0, 1, null);
                    }
                    handled = true;
                } else if (pagerController.isPageAligned()) {
                    int index = iconIndexAt((int) touchDownX, (int) touchDownY);
                    if (index >= 0) {
                        ItemInfo icon = (ItemInfo) icons.get(index);
                        if (icon != null && !icon.unavailable) {
                            pressedIndex = index;
                            invalidateIconArea();
                            // The long-press drag timer is armed only when panelState.tick() returns
                            // true.
                            if (panelState.tick()) {
                                dragTimer = new DelayedTask(handler, 600,
                                        longPressAction);
                            }
                        }
                        handled = true;
                    }
                } else {
                    handled = true;
                }
            }
        }
            break;
        // In active mode a drag drops on the pager when it ends above the dock, and settles into
        // the dock otherwise. A press without a drag opens a folder or the item menu and resets
        // pressedIndex.
        case MotionEvent.ACTION_UP:
            if (panelState.isActive()) {
                if (dragController.hasItem()) {
                    float y = event.getY();
                    if (y < 0) {
                        pagerController.onDrop(event.getX(), y + getTop());
                    } else {
                        settleDraggedIcon();
                    }
                } else {
                    if (pressTimer != null) {
                        pressTimer.cancel();
                        pressTimer = null;
                    }
                    if (pressedIndex >= 0) {
                        ItemInfo icon = (ItemInfo) icons.get(pressedIndex);
                        if (icon != null) {
                            if (icon instanceof FolderInfo) {
                                pagerController.openFolderAt(pressedIndex, true);
                            } else {
                                pagerController.showItemMenu(icon);
                            }
                        }
                        pressedIndex = -1;
                    }
                }
                break;
            }
            // In normal mode lifting a press opens a folder or launches the item, then clears the
            // press highlight and the pending long-press task.
            if (pressedIndex >= 0) {
                ItemInfo icon = (ItemInfo) icons.get(pressedIndex);
                if (icon instanceof FolderInfo) {
                    pagerController.openFolderAt(pressedIndex, true);
                } else {
                    pagerController.launchItem(icon);
                }
                pressedIndex = -1;
                invalidateIconArea();
                if (dragTimer != null) {
                    dragTimer.cancel();
                    dragTimer = null;
                }
                handled = true;
            }
            break;
        }
        // Only unhandled events fall through to the default View handling.
        if (!handled) {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * Rebuilds every icon's extra through DragViewFactory, replacing existing ones; gaps are
     * skipped.
     */
    public void refreshIconDrawers() {
        for (Iterator i = icons.iterator(); i.hasNext();) {
            ItemInfo object = (ItemInfo) i.next();
            if (object != null) {
                object.extra = DragViewFactory.create(settings, object);
            }
        }
        invalidateIconArea();
    }

    public void refresh() {
        updateReflections();
        invalidateIconArea();
    }

    /**
     * Each extra's setItems receives one shared vector, and whatever that vector holds afterwards
     * is handed to the pool through recycleAll.
     */
    public void updateReflections() {
        Vector released = new Vector();
        for (Iterator i = icons.iterator(); i.hasNext();) {
            ItemInfo object = (ItemInfo) i.next();
            if (object != null && object.extra != null) {
                object.extra.setItems(released);
            }
        }
        cache.recycleAll(released);
    }

    /**
     * Clears cached icons for top-level items and for the items of each folder, read from a copy
     * of the folder's list.
     */
    public void updateIconStates() {
        for (Iterator i = icons.iterator(); i.hasNext();) {
            ItemInfo object = (ItemInfo) i.next();
            if (object == null)
                continue;
            object.clearCachedIcon();
            if (object instanceof FolderInfo) {
                for (Iterator j = ((FolderInfo) object).copyItems().iterator(); j
                        .hasNext();) {
                    ItemInfo info = (ItemInfo) j.next();
                    if (info != null)
                        info.clearCachedIcon();
                }
            }
        }
    }

    /**
     * Leaves null in the dragged slot, so the dock keeps its layout and the slot becomes the gap.
     * The drag starts from the slot's origin, with the touch point, both in parent coordinates.
     */
    final void beginDragAt(int position) {
        ItemInfo info = (ItemInfo) (icons.get(position));
        if (info != null) {
            if (info.extra != null) {
                info.extra.update(iconDrawer);
            }
            pressedIndex = -1;
            icons.set(position, null);
            invalidateIconArea();
            Point origin = iconPosition(position, icons.size());
            dragController.startDrag(info, origin.x, origin.y + getTop(),
                    (int) touchDownX, getTop() + (int) touchDownY);
        }
    }

    public int getCount() {
        return icons.size();
    }

    /**
     * Returns the icon in the given slot, which may be null.
     */
    public ItemInfo getIcon(int index) {
        return (ItemInfo) icons.get(index);
    }

    public List getIconList() {
        // Shallow copy: the list can be changed freely, but the ItemInfo objects are shared.
        return (List) icons.clone();
    }

    final int indexOfGap() {
        // Returns the first gap only; the drag code keeps at most one gap open.
        return icons.indexOf(null);
    }

    /**
     * There is always at least one page.
     */
    public void setPages(int pageCount) {
        // pagerWidth and startX keep the values from the last onLayout; only the pager strip is
        // invalidated here.
        this.pageCount = pageCount > 1 ? pageCount : 1;
        invalidatePagerArea();
    }

    /**
     * Pass -1 to highlight the magnifier.
     */
    public void setCurrentPage(int page) {
        this.currentPage = page;
        invalidatePagerArea();
    }

    public int getVitalWidth() {
        // Padding, plus the cells, plus fixed gaps, plus the larger of side margin and icon
        // padding; unlike drawDock, this ignores gap compression.
        int width = settings.iconPadding;
        width = width + settings.cellWidth * icons.size();
        width = width + settings.cellGapX * (icons.size() - 1);
        width = width + Math.max(settings.sideMargin, settings.iconPadding);
        return width;
    }

    /**
     * The row's left edge as drawn, moved out by iconPadding.
     */
    public int getVitalLeft() {
        int stride;
        if (icons.size() <= LayoutConstants.columnCount) {
            stride = settings.cellGapX;
        } else {
            stride = settings.computeHorizontalGap(icons.size());
        }
        int left = (getWidth() - (settings.cellWidth * icons.size() + stride
                * (icons.size() - 1))) / 2;
        return left - settings.iconPadding;
    }

    private Paint getPaintReflection() {
        Paint paint = reflectionPaint == null ? null
                : (Paint) reflectionPaint.get();
        if (paint == null) {
            paint = new Paint();
            // 64 of 255 draws reflections at roughly quarter opacity.
            paint.setAlpha(64);
            reflectionPaint = new SoftReference(paint);
        }
        return paint;
    }

    private Paint getPaintAlpha() {
        // The alpha is set by the caller before each use.
        Paint paint = alphaPaint == null ? null : (Paint) alphaPaint.get();
        if (paint == null) {
            paint = new Paint();
            alphaPaint = new SoftReference(paint);
        }
        return paint;
    }

    @Override
    public boolean isMessed() {
        return dirty;
    }

    @Override
    public void setMessed(boolean value) {
        dirty = value;
    }

    @Override
    public List getMainIconList() {
        return getIconList();
    }

    /**
     * Non-folder icons are also looked for inside dock folders. Only the first match is replaced;
     * a top-level replacement releases the old bitmaps and drawer state and marks the list dirty.
     */
    public boolean replaceIcon(ItemInfo test) {
        int size = icons.size();
        for (int i = 0; i < size; i++) {
            ItemInfo object = (ItemInfo) icons.get(i);
            if (object == null)
                continue;
            if (object instanceof FolderInfo && !(test instanceof FolderInfo)) {
                if (((FolderInfo) object).replaceItem(test, iconDrawer)) {
                    return true;
                }
            } else if (test.equals(object)) {
                object.clearBitmaps();
                iconDrawer.detachFrom(object);
                icons.set(i, test);
                invalidate();
                dirty = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the icons of the given package, also from folders in the dock.
     */
    public boolean removePackage(String packageName, LauncherDatabase db) {
        // Compacts the list in place: counter is the write index, and every kept entry, gaps
        // included, moves down to it. For example, [A(pkg), B, null] becomes [B, null] after
        // setSize(2). A folder left empty is deleted from the database and dropped; a folder that
        // lost items but still has some gets a new preview.
        int size = icons.size();
        // index of the next kept icon
        int counter = 0;
        // This local shadows the field; the field is set only when the list actually shrinks.
        boolean dirty = false;
        for (int index = 0; index < size; index++) {
            ItemInfo object = (ItemInfo) icons.get(index);
            if (object instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo) object;
                boolean removed = folder.removeItemsByKey(packageName, iconDrawer);
                if (removed) {
                    dirty = true;
                }
                // Avoid folder with no items
                if (folder.getItemCount() == 0) {
                    db.deleteFolder(folder);
                } else {
                    if (removed) {
                        folder.createPreview(settings, this.iconLoader, db);
                    }
                    icons.set(counter++, object);
                }
            } else if (object != null && packageName.equals(object.getPackageName())) {
                object.clearBitmaps();
                iconDrawer.detachFrom(object);
                dirty = true;
            } else {
                icons.set(counter++, object);
            }
        }
        if (dirty) {
            if (icons.size() != counter) {
                icons.setSize(counter);
                this.dirty = true;
            }
            invalidateIconArea();
        }
        return dirty;
    }

    public void setIconAt(int index, ItemInfo info) {
        // Marks the list dirty only when a different object replaces the slot's content.
        if (icons.set(index, info) != info)
            dirty = true;
        invalidate();
    }

    public void addIcon(ItemInfo info) {
        // Appending null adds a gap without marking the list dirty.
        icons.add(info);
        if (info != null)
            dirty = true;
        invalidate();
    }

    public void insertIconAt(int position, ItemInfo info) {
        icons.insertElementAt(info, position);
        if (info != null)
            dirty = true;
        invalidate();
    }

    /**
     * Slides the remaining icons into the layout for one fewer slot, then removes the first gap.
     * It neither marks the list dirty nor invalidates the view.
     */
    public void removeEmptySlot() {
        int position = indexOfGap();
        if (position < 0)
            return;
        for (int i = 0; i < position; i++) {
            animateIconMove((ItemInfo) icons.get(i), i, icons.size(), i, icons
                    .size() - 1);
        }
        for (int i = position + 1; i < icons.size(); i++) {
            animateIconMove((ItemInfo) icons.get(i), i, icons.size(), i - 1,
                    icons.size() - 1);
        }
        icons.remove(position);
    }

    /**
     * Non-folder icons are also looked for inside dock folders, and the activity closes that
     * folder on a hit. A top-level match is removed outright, shrinking the list, and only the
     * first match is affected.
     */
    public boolean removeIcon(ItemInfo test) {
        boolean hit = false;
        int size = icons.size();
        for (int i = 0; i < size; i++) {
            ItemInfo object = (ItemInfo) icons.get(i);
            if (object == null)
                continue;
            if (object instanceof FolderInfo && !(test instanceof FolderInfo)) {
                FolderInfo folder = (FolderInfo) object;
                if (folder.removeItem(test)) {
                    hit = true;
                    ((LauncherActivity) getContext()).handleFolderClose(folder);
                    break;
                }
            } else if (object.equals(test)) {
                icons.remove(i);
                dirty = true;
                hit = true;
                break;
            }
        }
        if (hit) {
            invalidate();
        }
        return hit;
    }
}
