/*
 * Draws one launcher page as a grid of icons, and can open a folder in place by pushing the page
 * apart and drawing the folder body in the gap. onDraw picks a drawing path from mode. Normal
 * drawing uses one bitmap per icon when grid.hasHalfSlotSpacing is set, and one bitmap for the
 * whole page otherwise. Edit and idle modes redraw every frame, while the folder open and close
 * modes run timed animations driven by folderState. The icons Vector is the shared state: while a
 * folder is open it holds the folder's items, the page list is parked in folderState.items, and
 * most list methods choose between the two by mode. Background tasks fill the caches and are
 * awaited or cancelled before lists or pools change, and attach must run before any drawing
 * because every layout value comes from grid.
 */
package com.peldarex.ilauncher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;

import net.norteza.graphics.util.BitmapPool;
import net.norteza.graphics.util.PaintTextProvider;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

@SuppressLint("NewApi")
public class ItemPage extends View implements MessableIconListSource, PaintTextProvider
{
	/**
	 * Layout metrics behind every coordinate computed here: cell sizes, gaps, paddings and the dp
	 * and scale helpers.
	 */
	LayoutConstants grid;
	IconFactory iconFactory;
	private WallpaperController overlay;
	private BitmapPool bitmapPool;
	private BitmapPool spareBitmapPool;
	LauncherDrawableCache resources;
	LauncherController host;
	/**
	 * Cell contents in row-major order, so index = row * columnCount + column. Null entries are
	 * empty slots. The list may grow past one page, and indices at or beyond pageCellCount are
	 * off-page. While a folder is open this field holds the folder's own item list.
	 */
	Vector icons = new Vector(LayoutConstants.rowCount * LayoutConstants.columnCount);
	private Paint textPaint = new Paint();
	private Rect srcRect = new Rect(), dstRect = new Rect();
	/**
	 * Set whenever icon contents change. The cache builders redraw while it is true and clear it
	 * only after a complete pass.
	 */
	boolean dirty = true;
	/**
	 * Parameters handed to each item's extra renderer. openFolder replaces it with a copy, and
	 * closeFolderNow restores the saved one from folderState.savedParams.
	 */
	private DrawParams state;
	/**
	 * When true, release keeps each item's cached icon instead of clearing it.
	 */
	private boolean iconPersistent = false;
	/**
	 * Set by the list mutators whenever the content changes, and reported through isMessed.
	 */
	private boolean messed = false;
	/**
	 * Holds all page icons in one bitmap when hasHalfSlotSpacing is false. It is taken from
	 * bitmapPool and given back in recycleCache.
	 */
	private Bitmap pageBitmap;
	/**
	 * -1 means nothing is selected. The normal draw passes skip the selected cell, and drawAll
	 * draws that item dimmed at touchPoint.
	 */
	private int selectedIndex = -1;
	private Point touchPoint;
	/**
	 * Read inside the cache-building loops. suspendDrawing sets it while it waits on loadTask, so
	 * a running pass returns early.
	 */
	private boolean cancelled = false;
	RenderTask loadTask;
	PageRenderTask backgroundTask;
	PreloadTask imageTask;
	/**
	 * One of the MODE_ constants, and the switch key in onDraw.
	 */
	private int mode = 0;
	/**
	 * Non-null from openFolder until closeFolderNow. It holds every bitmap, paint and timing value
	 * of the folder animation, plus the parked page list.
	 */
	private RenderState folderState;
	/**
	 * Ranges from 0 to 255. With hardware acceleration it becomes the View alpha. Otherwise
	 * drawAll applies it through a paint alpha.
	 */
	private int opacity = 255;
	/**
	 * Passed to each item's draw call. openFolder swaps it with folderState.savedShadowType, and
	 * closeFolderNow swaps it back.
	 */
	public int shadowType = 1;
	
	public ItemPage(final Context context)
	{
		super(context);
	}
	
	@SuppressLint("NewApi")
	public void attach(final LayoutConstants grid, final BitmapPool bitmapPool, final LauncherDrawableCache resources, final BitmapPool spareBitmapPool, final DrawParams state, LauncherController host, WallpaperController overlay)
	{
		// The Context is cast to an Activity whose application is this app's Application. If there
		// is no launcher activity, the activity is finished and none of the fields below are set.
		final Activity context = (Activity)getContext(); final Application app = (Application)context.getApplication(); final LauncherActivity activity = app.getLauncherActivity(); 
		if (activity == null) context.finish(); else
		{
			this.grid = grid;
			this.bitmapPool = bitmapPool;
			this.resources = resources;
			this.spareBitmapPool = spareBitmapPool;
			this.state = state;
			
			this.iconFactory = activity.iconFactory;
			
			this.host = host;
			this.overlay = overlay;
			// Drawing-cache capture is turned off, and a hardware layer is used when the app runs
			// accelerated.
			this.setWillNotCacheDrawing(true);
			if (Application.hardwareAccelerated) this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			setBackgroundDrawable(null);
		}
	}
	public void refresh()
	{
		clearPage(true);
	}
	/**
	 * Teardown runs in a fixed order. It stops the image task, cancels the background task and
	 * returns effect bitmaps, releases the page caches, and closes any open folder before the
	 * items are dropped.
	 */
	public void clearPage(final boolean clearBitmaps)
	{
		finishImageTask(true);
		flushAndPrepare();
		recycleCache();
		// Closing the folder swaps the page list back into icons, so the loop below clears page
		// items rather than folder items.
		if (mode == MODE_FOLDER_OPEN) closeFolderNow(true,null);
		for(int o=0;o<icons.size();o++)
		{
			final ItemInfo item = (ItemInfo)icons.get(o);
			if (item != null)
			{
				// With clearBitmaps set, each item also drops its own bitmaps. Otherwise only the
				// references are removed.
				if (clearBitmaps) item.clearBitmaps();
				icons.set(o, null);
			}
		}
		icons.clear();
	}
	/**
	 * With hardware acceleration the value maps onto View alpha, so 128 becomes about 0.502.
	 * Otherwise the view is invalidated and drawAll applies the value through a paint.
	 */
	@SuppressLint("NewApi")
	public void setOpacity(final int opacity)
	{
		if (opacity != this.opacity)
		{
			this.opacity = opacity;
			if (Application.hardwareAccelerated) this.setAlpha(opacity / 255f);
			else invalidate();
		}
	}
	public int getOpacity()
	{
		return opacity;
	}
	public int getCount()
	{
		return icons.size();
	}
	/**
	 * Counts the page list even while a folder is open, because the page list is then kept in
	 * folderState.items. Null gaps are included in the count.
	 */
	public int getNonFolderCount()
	{
		final Vector list = folderState == null? icons: folderState.items;
		return list.size();
	}
	/**
	 * Waits for the running tasks first, because they read the list being replaced. With
	 * folderItems set and a folder open, the parked page list is the target. Null entries in the
	 * array are skipped, and dirty forces the caches to be rebuilt.
	 */
	public void replaceIcons(final ItemInfo[] list,final boolean folderItems)
	{
		awaitTasks();
		final Vector source = folderState != null && folderItems? folderState.items: icons;
		source.clear();
		for(final ItemInfo item: list) if (item != null) source.add(item);
		dirty = true;
		invalidate();
	}
	/**
	 * While a folder is open, the value goes into the saved slot so that closeFolderNow restores
	 * it for the page.
	 */
	public void setShadowType(final int type)
	{
		if(folderState != null) folderState.savedShadowType = type;
		else shadowType = type;
	}
	/**
	 * Places the folder-title EditText over the header. x = startX + cellGapX + 6dp. y = folderTop
	 * + (header height - 29dp) / 2 + 11dp, where getFolderTop(0) is the header height,
	 * scaleHeight(34). drawFolder uses the same offsets when it draws the box by hand. Requires
	 * folderState and its page.
	 */
	private void showTitleEditor()
	{
		final String label = folderState.page.getLabel();
		final EditText searchBox = host.getFolderTitleView();
		searchBox.setText(label);
		searchBox.setSelection(label.length());
		final int x = grid.startX + grid.cellGapX + grid.dpToPx(6);
		final int y = folderState.folderTop + (getFolderTop(0) - grid.dpToPx(29)) / 2 + grid.dpToPx(11);
		final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)searchBox.getLayoutParams();
		layoutParams.width = getWidth() - grid.dpToPx(64);
		// Accelerated layouts move the view with setX and setY. The software path moves it through
		// layout margins.
		if (Application.hardwareAccelerated)
		{
			searchBox.setX(x);
			searchBox.setY(y);
		}
		else
		{
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
		}
		searchBox.setLayoutParams(layoutParams);
		folderState.searchBox = searchBox;
	}
	/**
	 * Snapshots the page into two scratch bitmaps split at folderState.startY, so
	 * drawFolderIconsRow can slide the halves apart. The upper half is startY - getEndOffset()
	 * high, and the lower half takes the rest of the content height.
	 */
	private void renderFolderBackdrop(int hiddenIndex)
	{
		final int startX = grid.getStartOffset(), startY = grid.getEndOffset();
		final int width = grid.getContentWidth(), height = grid.getContentHeight();
		folderState.upperHalf = resources.getScratchBitmap(width, folderState.startY - startY);
		folderState.lowerHalf = resources.getSecondScratchBitmap(width, height - (folderState.startY - startY));

		// The icons are read below, so running tasks must finish first. The tapped folder icon is
		// blanked out of the snapshot because drawFolder draws it separately, and it is put back
		// at the end. From the dock, -1 is passed and nothing is hidden.
		awaitTasks();
		final ItemInfo item;
		if (hiddenIndex >= 0 && hiddenIndex < icons.size())
		{
			item = (ItemInfo)icons.get(hiddenIndex); icons.set(hiddenIndex, null);
		}
		else item = null;
		
		final Canvas canvas = new Canvas();
		if (folderState.upperHalf != null)
		{
			canvas.setBitmap(folderState.upperHalf);
			canvas.save();
			canvas.translate(-startX, -startY);
			// The scratch bitmaps are shared, so each one is cleared to transparent before the
			// page is drawn into it.
			canvas.drawColor(0, PorterDuff.Mode.SRC);
			drawAll(canvas, false, false);
			canvas.restore();
		}
		if (folderState.lowerHalf != null)
		{
			canvas.setBitmap(folderState.lowerHalf);
			// The lower half is shifted up by the upper half's height as well, so it captures the
			// page from the split line down.
			canvas.translate(-startX, -startY - folderState.upperHalf.getHeight());
			canvas.drawColor(0, PorterDuff.Mode.SRC);
			drawAll(canvas, false, false);
		}
		if (item != null) icons.set(hiddenIndex, item);
	}
	/**
	 * Rebuilds the folder body at height folderBottom - folderTop. The background is sampled
	 * starting at a row equal to the notch shadow's height.
	 */
	private void refreshFolderBitmap(final boolean invalidate)
	{
		folderState.bodyBitmap = makeFolderBitmap(folderState.shadow.getHeight(), folderState.folderBottom - folderState.folderTop, folderState.mode == 0 ? folderState.page.getLabel() : null, resources.getFolderBackground(), false);
		if (invalidate) invalidate();
	}
	/**
	 * Builds the folder body. It draws a horizontal strip of the folder background starting at row
	 * cutY, adds the top and bottom shadows, then copies the result to RGB_565. The icons are
	 * drawn only onto that copy. The ARGB working bitmap is not returned.
	 */
	private Bitmap makeFolderBitmap(final int cutY,final int cutHeight, final String folderTitle, final Bitmap background, final boolean drawIcons)
	{
		final Bitmap folder = IconUtils.createBitmap(grid.contentWidth, cutHeight, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(folder);
		Paint paint = textPaint;
		paint.reset();
		paint.setFilterBitmap(true);
		// The background is scaled to fit the folder width while keeping its aspect ratio.
		// Example: background 720 wide, folder 1080 wide, so width = 720, ratio = 0.667, and the
		// source height is 0.667 * folder height. A wider background gives ratio 1 and uses only
		// its left part.
		int width = Math.min(background.getWidth(), folder.getWidth());
		float ratio = (float)width / folder.getWidth();
		srcRect.left = 0;
		srcRect.top = cutY;
		srcRect.right = width;
		srcRect.bottom = srcRect.top + (int)(ratio * folder.getHeight());
		dstRect.left = 0; dstRect.top = 0; dstRect.right = folder.getWidth(); dstRect.bottom = folder.getHeight();
		IconUtils.drawBitmap2(canvas, background, srcRect, dstRect, paint);
		// draw shadow
		final Bitmap shadowOpenBottom = IconUtils.loadAppBitmap(R.drawable.folder_shadow_bottom);
		// The bottom shadow is stretched to the full folder width, and its height scales by the
		// same factor to keep its aspect ratio. It is pinned to the bottom edge. srcRect.left and
		// dstRect.left are still 0 from the background step.
		final int shadowHeight = (int)((float)folder.getWidth() / shadowOpenBottom.getWidth() * shadowOpenBottom.getHeight()); 
		srcRect.top = 0;srcRect.right = shadowOpenBottom.getWidth();srcRect.bottom = shadowOpenBottom.getHeight();
		dstRect.top = folder.getHeight() - shadowHeight;
		dstRect.right = folder.getWidth();
		dstRect.bottom = folder.getHeight();
		canvas.drawBitmap(shadowOpenBottom, srcRect, dstRect, paint);
		final Bitmap shadowOpenTop = IconUtils.loadAppBitmap(R.drawable.folder_shadow_top);
		srcRect.left = 0;srcRect.top = 0;srcRect.right = shadowOpenTop.getWidth();srcRect.bottom = shadowOpenTop.getHeight();
		// The top shadow is stretched across the width but keeps its source height.
		dstRect.left = 0;dstRect.top = 0;dstRect.right = folder.getWidth();dstRect.bottom = srcRect.height();
		canvas.drawBitmap(shadowOpenTop, srcRect, dstRect, paint);
		final Bitmap bitmap = IconUtils.copyBitmap(folder, Bitmap.Config.RGB_565, true);
		// draw the page icons into the folder bitmap
		if (drawIcons)
		{
			// The canvas is moved onto the returned copy. The translation by the header height
			// puts the icon grid under the title area. awaitLoadTask keeps the icon caches from
			// being written while they are read.
			canvas.setBitmap(bitmap);
			canvas.translate(0, this.getFolderTop(0));
			awaitLoadTask();
			drawIconsCached(canvas, null);
		}
		
		return bitmap;
	}
	/**
	 * Crops the title tightly. r receives the text bounds, where top is negative for the ascent,
	 * and drawing at (-left, -top) puts the glyphs' top-left corner at 0,0. r is an output:
	 * callers pass srcRect, so srcRect's previous contents are lost.
	 */
	private Bitmap makeTitleBitmap(final String title,final Rect r)
	{
		final Paint paint = resources.getLabelPaint();
		paint.getTextBounds(title, 0, title.length(), r);
		final Bitmap label = IconUtils.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(label);
		canvas.drawText(title, -r.left, -r.top, paint);
		return label;
	}
	private void updateTitleBitmap()
	{
		final FolderInfo folderInfo = folderState.page;
		folderState.titleBitmap = makeTitleBitmap(folderInfo.getLabel(), srcRect);
		folderState.titleOffsetX = srcRect.left;
		folderState.titleOffsetY = srcRect.top;
	}
	@SuppressLint("NewApi")
	public void openFolder(DockBar dock, FolderInfo info, Bitmap dockSnapshot, int itemIndex, boolean changeTitle, boolean fromDock)
	{
		// The hardware layer stays off while the folder animates. It is restored when a view-mode
		// folder finishes opening, or in closeFolderNow when no gap reflow is needed.
		if (Application.hardwareAccelerated) this.setLayerType(View.LAYER_TYPE_NONE, null);
		folderState = new RenderState();
		// The wallpaper scroll is recorded once, so the backdrop slices stay aligned for the whole
		// animation.
		folderState.wallpaperScrollY = this.overlay.getScrollY();
		
		folderState.savedParams = state;
		// The page DrawParams are saved for restoring on close. The folder draws with a copy,
		// taken from the dock's drawer when the folder comes from the dock, and with no shadow.
		state = new DrawParams(fromDock ? dock.iconDrawer: state);
		state.shadowKind = 0;
		
		folderState.fromDock = fromDock;
		folderState.dockSnapshot = dockSnapshot;
		folderState.page = info;
		// folderState.mode is 0 for a plain open and 2 for edit mode with the title editor. pause
		// sets 3 later.
		folderState.mode = changeTitle ? 2 : 0;
		
		folderState.dockLeft = dock.getVitalLeft();
		final Point point;
		// The folder is anchored at its cell on the page, or at its dock slot shifted down by
		// grid.bottomY.
		if (!fromDock) point = grid.getCellPosition(itemIndex);
		else point = dock.positionAt(itemIndex);
		folderState.left = point.x;
		folderState.top = point.y + (!fromDock ? 0: grid.bottomY);
		
		// Number of item rows, rounded up. Example with 4 columns: 9 items gives 8 / 4 + 1 = 3
		// rows. 0 items gives (-1) / 4 + 1 = 1, because Java division truncates toward zero.
		int pageCount = (info.getItemCount() - 1) / LayoutConstants.columnCount + 1;
		// Body height is the rows, each cellStride + textTopSpace tall, plus the scaled 34 header,
		// topPad, one more textTopSpace and 2 pixels.
		int cutHeight = pageCount * (grid.cellStride + grid.textTopSpace) + grid.scaleHeight(34) + grid.topPad + grid.textTopSpace + 2;
		// startY is the split line. It sits just below the folder's cell on the page, or 21dp
		// above the dock slot.
		final int startY = !fromDock ? folderState.top + grid.cellStride: folderState.top - grid.dpToPx(21), shadeHeight, cutY;
		// Splits the body around startY. From the dock it all goes above, so the folder opens
		// upward. For a top-row folder it all goes below. Otherwise the part below is
		// min(cutHeight, half the space under startY). Example: cutHeight 600, contentHeight 1600,
		// startY 1000 gives shadeHeight = min(600, 300) = 300, cutY = 300, folderTop 700 and
		// folderBottom 1300.
		if (fromDock) {shadeHeight = 0;cutY = cutHeight;}
		else if (itemIndex < LayoutConstants.columnCount) {shadeHeight = cutHeight;cutY = 0;}
		else
		{
			shadeHeight = Math.min(cutHeight, (grid.contentHeight - startY) / 2);
			cutY = cutHeight - shadeHeight;
		}
		folderState.startY = startY;
		// From here on, folderTop and folderBottom hold the top and bottom of the open folder body in
		// view coordinates.
		folderState.folderTop = startY - cutY;
		folderState.folderBottom = startY + shadeHeight;
		if (!fromDock)
		{
			// Keeps the body top below the first row plus its gap, shifting top and bottom
			// together. Example: minY 250 and folderTop 100 shift both down by 150.
			final int minY = grid.cellStride + grid.cellGapY;
			if (folderState.folderTop < minY)
			{
				int cutDown = minY - folderState.folderTop;
				folderState.folderTop += cutDown;
				folderState.folderBottom += cutDown;
			}
		}
		
		// The row layout draws the page from the two snapshot halves. The per-icon layout draws
		// each cached icon bitmap, so those must exist.
		if (!grid.hasHalfSlotSpacing)
		{
			renderFolderBackdrop(fromDock? -1: itemIndex);
			invalidateState();
		}
		else cacheIconBitmaps(icons, this);

		// The title bitmap is tightly cropped to the text bounds. The bounds offsets, kept in
		// titleOffsetX and titleOffsetY, are needed later to place it back on the text baseline.
		folderState.titleBitmap = makeTitleBitmap(info.getLabel(), srcRect);
		folderState.titleOffsetX = srcRect.left;
		folderState.titleOffsetY = srcRect.top;

		if (changeTitle) showTitleEditor();
		
		final Context context = getContext();
		final Bitmap notchMask = IconUtils.loadBitmap(context, R.drawable.folder_notch_mask);
		final Bitmap notchShadow = IconUtils.loadBitmap(context, R.drawable.folder_notch_shadow);
		final Bitmap scaledMask = IconUtils.scaleToSize(notchMask, grid.scaleWidthDp(notchMask.getWidth()), grid.scaleWidthDp(notchMask.getHeight()));
		final Bitmap scaledShadow = IconUtils.scaleToSize(notchShadow, grid.scaleWidthDp(notchShadow.getWidth()), grid.scaleWidthDp(notchShadow.getHeight()));
		/* bounds of notch relative to container */
		final Rect shadowBounds = new Rect();
		// The notch is centred on the anchor cell. For a page folder it sits just above startY,
		// pointing into the cell. From the dock it starts at startY and is flipped below.
		shadowBounds.left = folderState.left + (grid.cellWidth - scaledMask.getWidth()) / 2;
		shadowBounds.right = shadowBounds.left + scaledMask.getWidth();
		shadowBounds.top = startY - (!fromDock ? scaledMask.getHeight(): 0);
		shadowBounds.bottom = shadowBounds.top + scaledMask.getHeight();
		folderState.srcRect = shadowBounds;
		
		/* notch shadow with highlight */
		final Bitmap shadow = IconUtils.createBitmap(scaledMask.getWidth(), scaledMask.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas shadowCanvas = new Canvas(shadow);
		shadowCanvas.drawBitmap(scaledMask, 0, 0, null);
		// SRC_IN fills the notch mask with the matching slice of the folder background. The x
		// range is scaled by the same ratio used for the body, so the two line up. The shadow and
		// highlight are then drawn on top.
		Paint shadowPaint = textPaint;
		final Bitmap background = resources.getFolderBackground();
		shadowPaint.reset();
		shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		float ratio = (float)Math.min(background.getWidth(), grid.contentWidth) / grid.contentWidth;
		srcRect.left = (int)(shadowBounds.left * ratio);
		srcRect.top = 0;
		srcRect.right = (int)((shadowBounds.left + scaledMask.getWidth()) * ratio);
		srcRect.bottom = (int)(ratio * scaledMask.getHeight());
		dstRect.left = 0;dstRect.top = 0;dstRect.right = scaledMask.getWidth();dstRect.bottom = scaledMask.getHeight();
		IconUtils.drawBitmap2(shadowCanvas, background, srcRect, dstRect, shadowPaint);
		shadowCanvas.drawBitmap(scaledShadow, 0, 0, null);
		final Bitmap highlight = IconUtils.loadBitmap(context, R.drawable.folder_notch_highlight);
		shadowCanvas.drawBitmap(IconUtils.scaleToSize(highlight, grid.scaleWidthDp(highlight.getWidth()), grid.scaleWidthDp(highlight.getHeight())), 0, 0, null);
		folderState.shadow = shadow;
		
		/* bottom mask */
		folderState.bottomMask = IconUtils.loadBitmap(context, R.drawable.folder_notch_mask_bottom);
		folderState.bottomMask = IconUtils.scaleToSize(folderState.bottomMask, grid.scaleWidthDp(folderState.bottomMask.getWidth()), grid.scaleWidthDp(folderState.bottomMask.getHeight()));
		
		/* buffer for drawing the notch */
		folderState.notchBuffer = IconUtils.createBitmap(scaledMask.getWidth(), scaledMask.getHeight(), Bitmap.Config.ARGB_8888);
		folderState.canvas = new Canvas(folderState.notchBuffer);
		
		// A folder from the dock opens upward, so the notch and bottom mask are flipped vertically
		// to face the other way.
		if (fromDock)
		{
			final Matrix flipMatrix = new Matrix();
			flipMatrix.setScale(1.0f, -1.0f);
			folderState.shadow = IconUtils.cropBitmap(folderState.shadow, 0, 0, folderState.shadow.getWidth(), folderState.shadow.getHeight(), flipMatrix, false);
			folderState.bottomMask = IconUtils.cropBitmap(folderState.bottomMask, 0, 0, folderState.bottomMask.getWidth(), folderState.bottomMask.getHeight(), flipMatrix, false);
		}
		// Trailing empty slots are dropped, the page list is parked, and icons becomes the
		// folder's own list. From here on, grid methods act on folder contents.
		trimTrailingNulls();
		folderState.items = icons;
		icons = info.items;
		selectedIndex = -1;
		mode = MODE_FOLDER_OPEN;
		
		// In edit mode the body has no baked icons, and each folder item gets a drag-view extra
		// that drawIcons renders. In view mode the icons are drawn into the body bitmap.
		if (changeTitle)
		{
			folderState.bodyBitmap = makeFolderBitmap(scaledMask.getHeight(), cutHeight, null, background, false);
			for (ItemInfo i : (Vector<ItemInfo>) icons) if (i != null && i.extra == null) i.extra = DragViewFactory.create(grid, i);
		}
		else folderState.bodyBitmap = makeFolderBitmap(scaledMask.getHeight(), cutHeight, info.getLabel(), background, true);
		
		// shadowType and folderState.savedShadowType are swapped here and swapped back in
		// closeFolderNow. While the folder is open, setShadowType writes into savedShadowType so the
		// page value survives.
		folderState.savedShadowType = shadowType;
		shadowType = state.shadowKind;
		
		dirty = true;
		folderState.dstRect = new Rect();
		folderState.paint = new Paint();
		folderState.linePaint = new Paint();
		folderState.linePaint.setColor(0x80E0E0E0);
		folderState.maskPaint = new Paint();
		folderState.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		folderState.closing = false;
		folderState.interpolator = new AccelerateDecelerateInterpolator();
		invalidate();
		// drawFolderTransition measures its 350 ms open animation from this time.
		folderState.startTime = SystemClock.uptimeMillis();
	}
	/**
	 * Restarts the eased animation from now with closing set, so drawFolderTransition runs the
	 * ratio from 1 back to 0. It hides the keyboard if the title editor is up. It does nothing
	 * when no folder is open.
	 */
	public void animateClose(final PageListener listener)
	{
		if (folderState != null)
		{
			if (Application.hardwareAccelerated) this.setLayerType(View.LAYER_TYPE_NONE, null);
			folderState.interpolator = new AccelerateDecelerateInterpolator();
			folderState.startTime = SystemClock.uptimeMillis();
			folderState.closing = true;
			folderState.listener = listener;
			if (folderState.searchBox != null) overlay.hideKeyboard(folderState.searchBox);
			invalidate();
		}
	}
	private void closeFolder()
	{
		closeFolderNow(false, null);
	}
	/**
	 * Ends the folder at once. It releases the folder bitmaps, restores shadowType, tidies the
	 * folder list, swaps the page list back into icons, and chooses the next page mode. The
	 * listener, when given, is notified after folderState is cleared.
	 */
	@SuppressLint("NewApi")
	public void closeFolderNow(boolean reflow,PageListener listener)
	{
		if (folderState != null)
		{
			folderState.bodyBitmap = null;
			folderState.upperHalf = null;
			folderState.lowerHalf = null;
			folderState.dockSnapshot = null;
			folderState.listener = null;
			folderState.shadow = null;
			folderState.bottomMask = null;
			folderState.notchBuffer = null;
			folderState.canvas = null;
			folderState.srcRect = null;
			folderState.interpolator = null;
			folderState.buffer = null;
			folderState.titleBitmap = null;
			folderState.backBuffer = null;
			folderState.paint = folderState.linePaint = folderState.maskPaint = null;
			
			shadowType = folderState.savedShadowType;
			// For an edit-mode folder, the effect bitmaps are returned, gaps are removed from the
			// folder items, and their drag extras are dropped.
			if (folderState.mode == 2)
			{
				flushAndPrepare();
				removeNullIcons();
				for (final ItemInfo item2: (Vector<ItemInfo>) icons) item2.extra = null;
			}
			// icons is still the folder list at this point, so recycleCache and release act on the
			// folder items before the swap back.
			recycleCache();
			release();
			icons = folderState.items;
			folderState.items = null;
			final boolean fromDock = folderState.fromDock;
			final FolderInfo folderInfo = folderState.page;
			if (folderState.mode == 2) 
			{
				mode = MODE_GRID_EDIT;
				// If the folder changed while open, an emptied folder is detached and fades out,
				// and a non-empty one is scrolled to the top and gets a new preview.
				if (folderState.dirty)
				{
					if (folderInfo.getItemCount() == 0)
					{
						state.detachFrom(folderInfo);
						folderInfo.extra = new FadeOutRenderer();
					}
					else
					{
						folderInfo.scrollY = 0;
						folderInfo.createPreview(grid, iconFactory, host.getModel());
						if (folderInfo.extra != null) folderInfo.extra.update(state);
					}
				}
				// A selected, shaking folder left with a single item is dissolved. The item leaves
				// the folder and is cross-faded in its place.
				if (folderInfo.selected && folderInfo.getItemCount() == 1 && folderInfo.extra instanceof ShakingIcon)
				{
					final ItemInfo theItem = folderInfo.getItem(0);
					state.detachFrom(folderInfo);
					folderInfo.clearItems();
					theItem.extra = DragViewFactory.create(this.grid, theItem);
					folderInfo.extra = new CrossFadeRenderer(theItem, new ItemUpdate(this, folderInfo, theItem));
				}
			}
			else
			{
				// In view mode, the first empty slot left by the folder is closed with an animated
				// shift in MODE_GRID, and drawGrid returns to MODE_NORMAL once the slides settle.
				// With reflow set, or with no gap, the gaps are dropped at once.
				final int index = icons.indexOf(null);
				if (reflow || index < 0)
				{
					mode = MODE_NORMAL;
					removeNullIcons();
					if (Application.hardwareAccelerated) this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
				else 
				{
					mode = MODE_GRID;
					shiftIcons(index, icons.size() - 1);
					removeNullIcons();
				}
			}
			// A pending title edit is committed before the editor is hidden and detached.
			if (folderState.searchBox != null)
			{
				overlay.hideKeyboard(folderState.searchBox);
				commitTitle();
				folderState.searchBox.setVisibility(View.INVISIBLE);
				folderState.searchBox= null;
			}
			state = folderState.savedParams; folderState.page = null;
			folderState = null;
			if (listener != null) listener.onFolderClosed(folderInfo, fromDock);
		}
	}
	/**
	 * Only non-empty text that differs from the current label is saved to the model and pushed to
	 * the folder's renderer.
	 */
	private void commitTitle()
	{
		final String text = folderState.searchBox.getText().toString();
		if (text.length() > 0 && !folderState.page.getLabel().equals(text))
		{
			folderState.page.title = text;
			host.getModel().updateFolderTitle(folderState.page, text);
			if (folderState.page.extra != null) folderState.page.extra.update(state);
		}
	}
	/**
	 * Inside an open folder the rows are separated by textTopSpace. On the page they use cellGapY.
	 */
	private int getVerticalGap()
	{
		return mode == MODE_FOLDER_OPEN ?grid.textTopSpace: grid.cellGapY;
	}
	void prepareIcons(final Vector icons, final PaintTextProvider textProvider)
	{
		if (grid.hasHalfSlotSpacing) cacheIconBitmaps(icons, textProvider);
		else cachePageBitmap(icons, textProvider);
	}
	/**
	 * Gives each non-null item its own pool bitmap and redraws it when it is missing or dirty.
	 * Items are drawn at (leftBound, topMargin) inside their bitmap, and the drawers subtract
	 * those offsets again. A cancelled pass returns with dirty still set, so the next pass
	 * redraws.
	 */
	private void cacheIconBitmaps(final Vector allIcons, final PaintTextProvider textProvider)
	{
		final int offsetX = grid.leftBound, offsetY = grid.topMargin;
		final Paint paint = textProvider.getTextPaint();
		final Canvas canvas = new Canvas();
		for(int c=0, size = allIcons.size();c< size;c++)
		{
			if (cancelled) return;
			final ItemInfo item = (ItemInfo)allIcons.get(c);
			if (item != null) 
			{
				item.requestIconIfMissing(iconFactory);
				Bitmap iconBitmap = item.icon;
				if (iconBitmap == null || dirty)
				{
					if (iconBitmap == null) iconBitmap= bitmapPool.obtain();
					item.icon = iconBitmap;
					canvas.setBitmap(iconBitmap);
					canvas.drawColor(0, PorterDuff.Mode.SRC);
					item.draw(grid, resources, paint, canvas, offsetX, offsetY, null, shadowType);
				}
			}
		}
		dirty = false;
	}
	/**
	 * Draws every page item into one pool bitmap. Rows advance by stride + vGap and columns by
	 * cellWidth + cellGapX, starting at leftBound and topMargin. Only the first rowCount *
	 * columnCount entries are drawn, and dirty is cleared only after a complete pass.
	 */
	private void cachePageBitmap(final Vector allIcons, final PaintTextProvider textProvider)
	{
		if (pageBitmap == null || dirty)
		{
			if (pageBitmap == null) pageBitmap = bitmapPool.obtain();
			final Canvas canvas = new Canvas(pageBitmap);
			canvas.drawColor(0, PorterDuff.Mode.SRC);
			final Paint paint = textProvider.getTextPaint();
			final int vGap = getVerticalGap(), startX = grid.getCellGapX(), cellWidth = grid.getCellWidth(), stride = grid.getCellStride();
			int offsetY = grid.topMargin;
			for(int d=0;d< LayoutConstants.rowCount;d++,offsetY+= stride + vGap)
			{
				int offsetX= grid.leftBound;
				for(int c=0;c<LayoutConstants.columnCount;c++,offsetX+= cellWidth + startX)
				{
					if (cancelled) return;
					// Row-major index. With 4 columns, row 2 column 1 is index 9.
					final int index = d * LayoutConstants.columnCount + c;
					if (index >= allIcons.size()) break;
					final ItemInfo item = (ItemInfo)allIcons.get(index);
					if (item != null)
					{
						item.requestIconIfMissing(iconFactory);
						item.draw(grid, resources, paint, canvas, offsetX, offsetY, null, shadowType);
					}
				}
			}
			dirty = false;
		}
	}
	/**
	 * Edit-mode drawing. Only items with an extra renderer are drawn, through that renderer, at a
	 * position a running slide animation can move. The selected item is drawn dimmed at its cell,
	 * with a black circle at its animated position.
	 */
	public void drawIcons(final Canvas canvas)
	{
		// When accelerated and not the visible page, the view hides itself instead of drawing.
		if (Application.hardwareAccelerated && !this.overlay.isVisiblePage(this)) setVisibility(View.INVISIBLE);
		else
		{
			finishImageTask(false);
			final Rect clipBounds = canvas.getClipBounds();
			final int vGap = getVerticalGap(), startX = grid.getCellGapX(), iconPadding = grid.getIconPadding();
			int offsetX;
			final int spanMin = grid.getSpanWidthMin();
			final int stride = grid.getCellStride();
			final int cellWidth = grid.getCellWidth();
			int offsetY = grid.getTopPad() + vGap;
			state.alpha = overlay.getFadeAlpha();
			for(int d=0;d< LayoutConstants.rowCount;d++,offsetY+=stride + vGap)
			{
				offsetX = grid.getStartX() + startX;
				for(int c=0;c< LayoutConstants.columnCount;c++,offsetX+= cellWidth + startX)
				{
					final int index = d * LayoutConstants.columnCount + c;
					if (index >= icons.size()) break;
					// Culls by clip. A cell is skipped when its right edge, offsetX - iconPadding
					// + spanMin, is at or left of the clip. The row ends once a cell's left edge
					// passes the clip's right side.
					if (clipBounds != null)
					{
						final int currentX = offsetX - grid.leftPadding;
						if (offsetX - iconPadding + spanMin <= clipBounds.left) continue;
						if (currentX >= clipBounds.right) break;
					}
					final ItemInfo iconInfo = (ItemInfo)icons.get(index);
					if (iconInfo != null)
					{
						iconInfo.requestIconIfMissing(iconFactory);
						if (iconInfo.extra != null)
						{
							int top = offsetY, left = offsetX;
							Transformation t = null;
							// The animated position is found by mapping the origin through the
							// translation matrix. When the animation ends, it is dropped and the
							// cell position is used.
							if (iconInfo.slideAnimation != null)
							{
								t = new Transformation();
								if (iconInfo.slideAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t))
								{
									final float[] points = new float[]{0, 0};
									t.getMatrix().mapPoints(points);
									left = (int)points[0];
									top = (int)points[1];
								}
								else iconInfo.slideAnimation = null;
							}
							if (index == selectedIndex)
							{
								Paint pen = resources.getDimmedPaint();
								iconInfo.drawItem(grid, resources, canvas, offsetX, offsetY, pen, shadowType);
								iconInfo.drawLabel(grid, resources.getDefaultPaint(), canvas, offsetX, offsetY, null);
								if (!iconInfo.disabled) ShakingIcon.drawBlackCircle(state, canvas, left, top, null);
							}
							else
							{
								// Renderers draw highlighted only while no background task runs.
								state.highlighted = backgroundTask == null;
								iconInfo.extra.draw(state, canvas, left, top, null);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Final 300 ms fade once the folder body has collapsed. It draws the wallpaper, the page at
	 * rest, the folder icon and, from the dock, its reflection. The label and dock snapshots fade
	 * in with alpha = value * 255, so 150 ms gives 0.5 and alpha 127.
	 */
	private void drawClosingFolder(final Canvas canvas)
	{
		final Bitmap backdrop = overlay.getBitmap();
		if (backdrop != null) canvas.drawBitmap(backdrop, 0, - folderState.wallpaperScrollY, null);
		if (grid.hasHalfSlotSpacing) drawFolderIconsBody(canvas, null, 0,folderState.startY);
		else drawFolderIconsRow(canvas, null, 0, folderState.startY);
		int shadowIndex = folderState.fromDock ? 0: folderState.savedShadowType;
		folderState.page.drawItem(grid, resources, canvas, folderState.left, folderState.top, null, shadowIndex);
		final Paint paint = folderState.paint;
		if (folderState.fromDock)
		{
			paint.setAlpha(48);
			canvas.save();
			int saved = grid.clipReflection(canvas, folderState.left, folderState.top);
			folderState.page.drawItem(grid, resources, canvas, folderState.left, saved, paint, 0);
			canvas.restore();
		}
		final float value = Math.min((SystemClock.uptimeMillis() - folderState.startTime) / 300f, 1.0f);
		paint.setAlpha((int)(value * 255));
		canvas.drawBitmap(folderState.backBuffer, folderState.left - grid.iconPadding, folderState.top + grid.cellHeight, paint);
		canvas.drawBitmap(folderState.buffer, 0, host.getDockTop(), paint);
		// When the fade completes, the folder is closed and the listener is told. Its values are
		// read first because closeFolder clears folderState.
		if (value == 1.0f)
		{
			final FolderInfo openedPage = folderState.page;
			final boolean fromDock = folderState.fromDock;
			final PageListener listener = folderState.listener;
			closeFolder();
			if (listener != null) listener.onFolderClosed(openedPage, fromDock);
		}
		invalidate();
	}
	/**
	 * With no interpolator the folder is static, fully open or fully closed. Otherwise the ratio
	 * covers 350 ms and is eased: 175 ms gives 0.5 before easing, and the ease maps 0.5 to 0.5. A
	 * closing folder runs the eased value in reverse.
	 */
	private void drawFolderTransition(final Canvas canvas)
	{
		if (folderState.interpolator == null) drawFolder(canvas, folderState.closing ? 0.0f: 1.0f);
		else
		{
			float ratio = Math.min((SystemClock.uptimeMillis() - folderState.startTime) / 350.0f, 1.0f);
			ratio = folderState.interpolator.getInterpolation(ratio);
			drawFolder(canvas, folderState.closing ? 1.0f - ratio: ratio);
			if (ratio == 1.0f)
			{
				folderState.interpolator = null;
				// At the end of a close, an edit-mode folder closes at once. A view-mode folder
				// snapshots the dock and its label and switches to MODE_FOLDER_CLOSE, so
				// drawClosingFolder can fade them in.
				if (folderState.closing)
				{
					folderState.bodyBitmap = null;
					folderState.shadow = null;
					folderState.bottomMask = null;
					folderState.notchBuffer = null;
					folderState.srcRect = null;
					if (folderState.mode == 2)
					{
						final FolderInfo openedPage = folderState.page;
						final boolean fromDock = folderState.fromDock;
						final PageListener listener = folderState.listener;
						closeFolder();
						if (listener != null) listener.onFolderClosed(openedPage, fromDock);
					}
					else
					{
						// On close in non-edit mode, the dock and the folder label are snapshotted
						// into buffer and backBuffer for the 300 ms fade drawn by
						// drawClosingFolder.
						folderState.buffer = host.captureDockBitmap();
						// The label strip is spanWidthMin wide and as tall as the area below the
						// icon. Drawing the label at -cellHeight puts it at the strip's top, and
						// drawClosingFolder places the strip at top + cellHeight.
						final Bitmap part = IconUtils.createBitmap(grid.getSpanWidthMin(), grid.cellStride - grid.cellHeight, Bitmap.Config.ARGB_8888);
						final Canvas partCanvas = new Canvas(part);
						folderState.page.drawLabel(grid, resources.getDefaultPaint(), partCanvas, grid.iconPadding, -grid.cellHeight, null);
						folderState.backBuffer = part;
						folderState.startTime = SystemClock.uptimeMillis();
						mode = MODE_FOLDER_CLOSE;
					}
					invalidate();
				}
				else
				{
					// At the end of an open, a view-mode folder gets its hardware layer back and
					// the page caches are released.
					if (folderState.mode == 0 && Application.hardwareAccelerated) this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					recycleCache();
				}
			}
			else invalidate();
		}
	}
	/**
	 * Per-icon version of the split page. The dock background and snapshot move down by dockTop,
	 * where the caller passes the lower edge as maxY. Icons above startY move by deltaY and the
	 * rest by dockTop. The folder's own icon is skipped because drawFolder draws it.
	 */
	private void drawFolderIconsBody(final Canvas canvas,final Paint paint,final int deltaY,final int maxY)
	{
		final Vector icons = folderState.items;
		final int dockTop = maxY - folderState.startY, dockY = grid.contentHeight + dockTop;
		final Bitmap dockBitmap = resources.getDockBitmap();
		canvas.drawBitmap(dockBitmap, 0, dockY - dockBitmap.getHeight(), null);
		boolean restored = false;
		// With hardware acceleration and a colour filter, the alpha is applied once by a layer and
		// the paint itself draws opaque.
		if (Application.hardwareAccelerated && paint != null && paint.getColorFilter() != null) 
		{
			canvas.saveLayerAlpha(new RectF(canvas.getClipBounds()), paint.getAlpha(), Canvas.ALL_SAVE_FLAG);
			paint.setAlpha(255);
			restored = true;
		}
		int offsetY = grid.topPad;
		for(int y = offsetY + grid.cellGapY, d=0;d< LayoutConstants.rowCount;d++,y+=grid.cellStride + grid.cellGapY)
		{
			int offsetX = grid.startX ;
			for(int x = offsetX + grid.cellGapX, c=0;c< LayoutConstants.columnCount;c++,x+=grid.cellWidth + grid.cellGapX)
			{
				final int index = d * LayoutConstants.columnCount + c;
				if (index >= icons.size()) break;
				final ItemInfo info = (ItemInfo)icons.get(index);
				if (info != null && !info.equals(folderState.page))
				{
					int actualY = y + (y >= folderState.startY ? dockTop: deltaY);
					if (info.icon == null) cacheIconBitmaps(icons, this);
					canvas.drawBitmap(info.icon, x - grid.leftBound, actualY - grid.topMargin, paint);
				}
			}
		}
		if (folderState.dockSnapshot != null) canvas.drawBitmap(folderState.dockSnapshot, folderState.dockLeft, dockY - folderState.dockSnapshot.getHeight(), paint);
		if (restored) canvas.restore();
	}
	/**
	 * Row version of the split page. It uses the two snapshot halves: the upper one moves with
	 * deltaY, and the lower one is placed at the moving bottom edge passed as maxY.
	 */
	private void drawFolderIconsRow(final Canvas canvas,final Paint paint,final int deltaY,final int maxY)
	{
		final int dockTop = maxY - folderState.startY, dockY = grid.contentHeight + dockTop;
		final Bitmap dockBitmap = resources.getDockBitmap();
		canvas.drawBitmap(dockBitmap, 0, dockY - dockBitmap.getHeight(), null);
		boolean restored = false;
		if (Application.hardwareAccelerated && paint != null && paint.getColorFilter() != null) 
		{
			canvas.saveLayerAlpha(new RectF(canvas.getClipBounds()), paint.getAlpha(), Canvas.ALL_SAVE_FLAG);
			paint.setAlpha(255);
			restored = true;
		}
		final int x = grid.getStartOffset(), y = grid.getEndOffset();
		if (folderState.upperHalf != null) canvas.drawBitmap(folderState.upperHalf, x, y + deltaY, paint);
		if (folderState.lowerHalf != null) canvas.drawBitmap(folderState.lowerHalf, x, maxY, paint);
		if (folderState.dockSnapshot != null) canvas.drawBitmap(folderState.dockSnapshot, folderState.dockLeft, dockY - folderState.dockSnapshot.getHeight(), paint);
		if (restored) canvas.restore();
	}
	/**
	 * Draws the folder at openness ratio 0 to 1. The page dims with alpha = (0.2 + (1 - ratio) *
	 * 0.8) * 255, so ratio 0 gives 255, 0.5 gives 153 and 1 gives 51. It turns greyscale once
	 * fully open.
	 */
	public void drawFolder(final Canvas canvas, final float ratio)
	{
		final Paint paint = folderState.paint;
		int alpha = (int)((0.2f + (1 - ratio) * 0.8f) * 255);
		paint.setAlpha(alpha);
		if (ratio == 1.0f)
		{
			ColorMatrix saturation = new ColorMatrix();
			saturation.setSaturation(0);
			paint.setColorFilter(new ColorMatrixColorFilter(saturation));
		}
		else paint.setColorFilter(null);
		final Bitmap backdrop = overlay.getBitmap();
		// Without a wallpaper bitmap, the gap only starts to open after the first 10 percent:
		// ratio 0.55 gives (0.45) / 0.9 = 0.5.
		float fillFactor = backdrop == null ? Math.max(0.0f, ratio - 0.1f) / 0.9f : ratio;
		// maxY moves from startY toward the folder top (folderTop), and minY moves toward the folder
		// bottom (folderBottom). The folder body is drawn clipped between them.
		final int maxY = (int)((folderState.folderTop - folderState.startY) * fillFactor) + folderState.startY;
		// Example: startY 1000, folderTop 700, folderBottom 1300 and fill 0.5 give maxY 850, minY
		// 1150 and deltaY -150.
		final int minY = (int)(fillFactor * (folderState.folderBottom - folderState.startY)) + folderState.startY;
		final int deltaY = maxY - folderState.startY;
		if (backdrop != null)
		{
			// The wallpaper above startY, offset by the saved scroll, is redrawn deltaY higher.
			// The part below startY is drawn starting at minY. The page backdrop thus opens
			// together with the icons.
			srcRect.left = 0;
			srcRect.top = folderState.wallpaperScrollY;
			srcRect.right = this.getWidth();
			srcRect.bottom = srcRect.top + folderState.startY + 1;
			dstRect.left = 0;
			dstRect.top = deltaY;
			dstRect.right = this.getWidth();
			dstRect.bottom = maxY + 1;
			canvas.drawBitmap(backdrop, srcRect, dstRect, null);
			
			srcRect.left = 0;
			srcRect.top = folderState.startY + folderState.wallpaperScrollY;
			srcRect.right = this.getWidth();
			srcRect.bottom = grid.contentHeight;
			dstRect.left = 0;
			dstRect.top = minY;
			dstRect.right = this.getWidth();
			dstRect.bottom = dstRect.top + srcRect.height();
			canvas.drawBitmap(backdrop, srcRect, dstRect, null);
		}
		if (grid.hasHalfSlotSpacing) drawFolderIconsBody(canvas, paint, deltaY, minY);
		else drawFolderIconsRow(canvas, paint, deltaY, minY);
		int shadowIndex = folderState.fromDock ? 0: folderState.savedShadowType;
		final int top = folderState.top + (folderState.fromDock ? 0: deltaY);
		folderState.page.requestIconIfMissing(iconFactory);
		folderState.page.drawItem(grid, resources, canvas, folderState.left, top, null, shadowIndex);
		if (folderState.fromDock)
		{
			final Paint opacity = folderState.paint;
			opacity.setAlpha(48);
			opacity.setColorFilter(null);
			canvas.save();
			int saved = grid.clipReflection(canvas, folderState.left, top);
			folderState.page.drawItem(grid, resources, canvas, folderState.left, saved, opacity, 0);
			canvas.restore();
		}
		final Paint line = folderState.linePaint;
		final Rect rect = folderState.srcRect;
		// A divider line is drawn at each edge while the gap is open. The bottom one appears only
		// once the gap is more than one pixel tall.
		if (minY > maxY) canvas.drawLine(0, maxY, this.getWidth() - 1, maxY, line);
		if (minY > maxY + 1) canvas.drawLine(0, minY, this.getWidth(), minY, line);
		final Rect r2 = folderState.dstRect;
		// The body is clipped to the gap and drawn with its top at maxY + 1, so it slides with the
		// top edge and is revealed as the gap grows. A body dropped by invalidateState is rebuilt
		// here.
		r2.left = 0;r2.top = maxY + 1;r2.right = this.getWidth();r2.bottom = minY;
		canvas.save();
		canvas.clipRect(r2);
		if (folderState.bodyBitmap == null) refreshFolderBitmap(false);
		canvas.drawBitmap(folderState.bodyBitmap, 0, 0 + (maxY + 1), null);
		
		// In edit and paused modes the header follows the overlay's fade alpha. The static title
		// fades out with 255 - goal while the title field fades in with goal.
		int goal = 0xff;
		if (folderState.mode == 2 || folderState.mode == 3) goal = overlay.getFadeAlpha();
		final int originY = maxY + 1;
		final int startX = grid.startX + grid.cellGapX;
		final int searchBoxButtonPadding = grid.dpToPx(8);
		if (folderState.mode != 2)
		{
			Paint fade = null;
			if (goal != 0xff) 
			{
				fade = folderState.paint;
				fade.setAlpha(0xff - goal);
			}
			// The title sits 30 scaled pixels below the body top, and the stored bounds offsets
			// put it back on its baseline.
			int intervalV = originY + grid.scaleHeight(30);
			canvas.drawBitmap(folderState.titleBitmap, startX + folderState.titleOffsetX, intervalV + folderState.titleOffsetY, fade);
		}
		if (folderState.mode != 0)
		{
			Paint fade = null;
			if (goal != 0xff) 
			{
				fade = folderState.paint;
				fade.setAlpha(goal);
			}
			final Bitmap titleField = resources.getFolderTitleField();
			
			final int searchBoxTop = (this.getFolderTop(0) - titleField.getHeight()) / 2;
			final int searchBoxLeft = startX - searchBoxButtonPadding;
			final int searchBoxCenter = titleField.getWidth() / 2;
			// left side
			srcRect.set(0, 0, searchBoxCenter, titleField.getHeight());
			dstRect.left = searchBoxLeft;
			dstRect.top = maxY + searchBoxTop + searchBoxButtonPadding;
			dstRect.right = dstRect.left + srcRect.width();
			dstRect.bottom = dstRect.top + srcRect.height();
			canvas.drawBitmap(titleField, srcRect, dstRect, fade);
			// stretched middle
			srcRect.left = searchBoxCenter;
			srcRect.right = searchBoxCenter + 1;
			dstRect.left = dstRect.right;
			dstRect.right = this.getWidth() - searchBoxLeft - searchBoxCenter;
			canvas.drawBitmap(titleField, srcRect, dstRect, fade);
			//right side
			srcRect.right = titleField.getWidth();
			dstRect.left = dstRect.right;
			dstRect.right = this.getWidth() - searchBoxLeft;
			canvas.drawBitmap(titleField, srcRect, dstRect, fade);
			if (folderState.searchBox != null)
			{
				final EditText searchBox = folderState.searchBox;
				if (searchBox.length() > 0)
				{
					final int buttonPadding = grid.dpToPx(5);
					final Bitmap buttonDelete = resources.getTextClearButton();
					canvas.drawBitmap(buttonDelete, dstRect.right - buttonDelete.getWidth() - buttonPadding , dstRect.top + buttonPadding, fade);
				} 
				// During the animation or a fade, the real EditText is hidden and drawn by hand at
				// the same offsets showTitleEditor uses. Once fully open and opaque, the view is
				// shown, unfocused, and the keyboard is hidden.
				if (ratio < 1.0f || goal < 0xff) 
				{
					searchBox.setVisibility(View.INVISIBLE);
					if (goal == 0xff) canvas.save();
					else 
					{
						dstRect.left = searchBoxLeft;
						canvas.saveLayer(new RectF(dstRect), fade, Canvas.ALL_SAVE_FLAG);
					}
					canvas.translate(grid.startX + grid.cellGapX + grid.dpToPx(6), maxY + searchBoxTop + grid.dpToPx(11));
					searchBox.draw(canvas);
					canvas.restore();
				}
				else if (searchBox.getVisibility() != View.VISIBLE)
				{
					searchBox.setVisibility(View.VISIBLE);
					searchBox.clearFocus();
					overlay.hideKeyboard(searchBox);
				}
			}
		}
		// The grid is drawn below the header. In edit and paused modes the grid redraws and
		// invalidates the gap every frame. The restore also drops the clip set for the body.
		canvas.translate(0, getFolderTop(originY));
		if (folderState.mode == 0) drawAll(canvas, true, false);
		else
		{
			if (ratio < 1.0f)
			{
				drawAll(canvas, true, false);
				drawBadges(canvas, null);
			}
			else if (folderState.mode == 2 && ratio == 1.0f)
			{
				drawIcons(canvas);
				invalidate(r2);
			}
			else if (folderState.mode == 3)
			{
				drawDecorations(canvas);
				invalidate(r2);
			}
		}
		canvas.restore();
		int top2 = rect.top + (folderState.fromDock ? 0: deltaY + 1);
		// With a wallpaper bitmap, the notch shadow is drawn. During the animation, a slice of the
		// bottom mask slides by mask height * ratio and is filled with the wallpaper under the
		// notch bounds through SRC_IN. It is then drawn at the moving edge.
		if (backdrop != null)
		{
			canvas.drawBitmap(folderState.shadow, rect.left, top2, null);
			if (ratio < 1.0f)
			{
				final Bitmap bottomMask = folderState.bottomMask;
				final Bitmap notchBuffer = folderState.notchBuffer;
				final Canvas notchCanvas = folderState.canvas;
				final int gap = (int)(bottomMask.getHeight() * ratio);
				int cutDown = folderState.fromDock ? -gap: gap;
				notchCanvas.drawColor(0, PorterDuff.Mode.SRC);
				notchCanvas.drawBitmap(bottomMask, 0, cutDown, null);
				dstRect.left = 0;dstRect.top = 0;dstRect.right = rect.width();dstRect.bottom = rect.height();
				notchCanvas.drawBitmap(backdrop, rect, dstRect, folderState.maskPaint);
				final int top3 = (folderState.fromDock ? maxY: minY - rect.height());
				canvas.drawBitmap(notchBuffer, rect.left, top3 + (folderState.fromDock ? 0: 1), null);
			}
		}
		else
		{
			// Without wallpaper, the notch shadow is revealed over the first 10 percent of the
			// ratio: ratio 0.05 shows half its height. From the dock it is revealed from the
			// bottom up.
			int gap = (int)(folderState.shadow.getHeight() * (Math.min(0.1f, ratio) / 0.1f));
			if (folderState.fromDock) this.srcRect.top = folderState.shadow.getHeight() - gap;
			else this.srcRect.top = 0;
			this.srcRect.left = 0;
			this.srcRect.right = folderState.shadow.getWidth();
			this.srcRect.bottom = gap + srcRect.top;
			this.dstRect.left = rect.left;
			this.dstRect.top = top2 + this.srcRect.top;
			this.dstRect.right = this.dstRect.left + this.srcRect.width();
			this.dstRect.bottom = this.dstRect.top + this.srcRect.height();
			canvas.drawBitmap(folderState.shadow, srcRect, dstRect, null);
		}
	}
	/**
	 * In per-icon mode, true if any non-null item has no cached bitmap. In page mode, true while
	 * pageBitmap is missing.
	 */
	private boolean hasUnloadedIcons()
	{
		if (grid.hasHalfSlotSpacing)
			for(final Object obj : icons)
		{
			final ItemInfo itemInfo = (ItemInfo)obj;
			if (itemInfo != null && itemInfo.icon == null) return true;
		}
		else return pageBitmap == null ?true: false;
		return false;
	}
	/**
	 * At most one load task runs, and it is started only when the caches are dirty or incomplete.
	 */
	private void startLoadTask()
	{
		if (loadTask == null && (dirty || hasUnloadedIcons()))
		{
			loadTask = new RenderTask(this);
			loadTask.execute();
		}
	}
	public void ensureLoaded()
	{
		// Preloads when not accelerated, or when the page is currently not visible.
		if (!Application.hardwareAccelerated || getVisibility() != View.VISIBLE) startLoadTask();
	}
	/**
	 * At most one background task runs. It gets its own DrawParams copy with a fresh count paint,
	 * and action is stored on it as onFinished.
	 */
	public void startBackgroundTask(boolean preload, Runnable action)
	{
		if (backgroundTask == null)
		{
			final DrawParams params = new DrawParams(state, this.resources.createCountPaint());
			backgroundTask = new PageRenderTask(this, params, preload);
			backgroundTask.onFinished = action; 
			backgroundTask.execute();
		}
	}
	/**
	 * Stops the load pass, cancels the background task and forces the image task to finish. Unless
	 * icons are persistent, it then clears each item's cached icon, refreshing folder items first.
	 */
	public void release()
	{
		suspendDrawing();
		cancelBackgroundTask();
		finishImageTask(true);
		if (!iconPersistent)
		{
			for(final Object obj: icons)
			{
				final ItemInfo item = (ItemInfo)obj;
				if (item != null)
				{
					if (item instanceof FolderInfo) ((FolderInfo)item).refreshItems();
					item.clearCachedIcon();
				}
			}
		}
	}
	/**
	 * The load pass is stopped first, because it writes the bitmaps about to go back to
	 * bitmapPool.
	 */
	public void recycleCache()
	{
		suspendDrawing();
		if (grid.hasHalfSlotSpacing) bitmapPool.recycleItems(icons);
		else
		{
			if (pageBitmap != null)
			{
				bitmapPool.release(pageBitmap);
				pageBitmap = null;
			}
		}
	}
	/**
	 * MODE_GRID drawing. Items are drawn where their slide animations place them. Once no
	 * animation is still running, the page returns to MODE_NORMAL, and it invalidates every frame
	 * until then.
	 */
	public void drawGrid(Canvas canvas)
	{
		// The per-icon path blits item.icon, so the load task must finish first. The page path
		// draws items directly, so only the image task is settled.
		if (grid.hasHalfSlotSpacing) awaitLoadTask();
		else finishImageTask(false);
		final Paint paint = resources.getDefaultPaint();
		final int startX = grid.getCellGapX(), verticalGap = getVerticalGap();
		int allSettled = 1, offsetX;
		final int cellHeight = grid.getCellStride(), cellWidth = grid.getCellWidth();
		int offsetY = grid.getTopPad() + verticalGap;
		for(int d=0;d< LayoutConstants.rowCount;d++,offsetY+=cellHeight + verticalGap)
		{
			offsetX = grid.getStartX() + startX;
			for(int c=0;c< LayoutConstants.columnCount;c++,offsetX+=cellWidth + startX)
			{
				final int index = d * LayoutConstants.columnCount + c;
				if (index >= icons.size()) break;
				final ItemInfo item = (ItemInfo)icons.get(index);
				if (item == null) continue;
				int top = offsetY, left = offsetX;
				Transformation t = null;
				if (item.slideAnimation != null)
				{
					t = new Transformation();
					if (item.slideAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t))
					{
						final float[] points = new float[]{0, 0};
						t.getMatrix().mapPoints(points);
						left = (int)points[0];
						top = (int)points[1];
						allSettled = 0;
					}
					else item.slideAnimation = null;
				}
				if (grid.hasHalfSlotSpacing) 
				{
					if (item.icon == null) cacheIconBitmaps(icons, this);
					canvas.drawBitmap(item.icon, left - grid.leftBound, top - grid.topMargin, null);
				}
				else item.draw(grid,resources,paint, canvas,left, top, null, 1);
			}
		}
		if (allSettled != 0) mode = MODE_NORMAL;
		invalidate();
	}
	/**
	 * Idle-mode drawing: the page with a badge on each available item. The badges fade with the
	 * overlay alpha when it is below 255.
	 */
	public void drawDecorations(Canvas canvas)
	{
		drawAll(canvas, true, false);
		int alpha = overlay.getFadeAlpha();
		Paint paint = null;
		if (alpha != 0xff) 
		{
			paint = textPaint;
			paint.reset();
			paint.setAlpha(alpha);
		}
		drawBadges(canvas, paint);
	}
	private void drawBadges(Canvas canvas, Paint paint)
	{
		final int vGap = getVerticalGap(), startX = grid.getCellGapX();
		int offsetX, stride = grid.getCellStride(), cellWidth = grid.getCellWidth();
		int offsetY = grid.getTopPad() + vGap;
		for(int d=0;d< LayoutConstants.rowCount;d++,offsetY+=stride+ vGap)
		{
			offsetX = grid.getStartX() + startX;
			for(int c=0;c<LayoutConstants.columnCount;c++,offsetX+= cellWidth + startX)
			{
				final int index = d * LayoutConstants.columnCount + c;
				if (index >= icons.size()) break;
				ItemInfo item = (ItemInfo)icons.get(index);
				if (item != null && item.isAvailable()) ShakingIcon.drawBlackCircle(state, canvas, offsetX, offsetY, paint);
			}
		}
	}
	/**
	 * Main page drawing. When accelerated and off-screen, the view hides itself instead, and a
	 * neighbouring page starts loading its cache. Otherwise the opacity goes through a paint when
	 * below 255.
	 */
	public void drawAll(final Canvas canvas, final boolean freshCache, final boolean cacheAllIcons)
	{
		if (Application.hardwareAccelerated && !this.overlay.isVisiblePage(this) )
		{
			setVisibility(View.INVISIBLE);
			if (overlay.isNeighborPage(this)) startLoadTask();
		}
		else 
		{
			awaitLoadTask();
			int alpha = this.opacity;
			Paint paint = null;
			if (alpha != 0xff) 
			{
				paint = textPaint;
				paint.reset();
				paint.setAlpha(alpha);
			}
			if (grid.hasHalfSlotSpacing)
			{
				// In per-icon mode, live blitting builds any missing bitmaps synchronously. It is
				// used when freshCache is set or nothing is missing, and otherwise items are drawn
				// directly.
				if (freshCache || !hasUnloadedIcons()) drawIconsLive(canvas, paint);
				else drawIconsCached(canvas, paint);
			}
			else
			{
				// In page mode a selection forces direct drawing, because the page bitmap would
				// include the selected cell. So does a non-fresh call with the page bitmap
				// missing. Otherwise the page bitmap is blitted.
				if (selectedIndex >= 0 || !freshCache && hasUnloadedIcons()) drawIconsCached(canvas, paint);
				else drawPageCache(canvas, paint);
			}
			if (cacheAllIcons) recycleCache();
			// The selected item is drawn last, dimmed at touchPoint, so it sits on top of the
			// grid.
			if (selectedIndex >= 0)
			{
				final ItemInfo iconInfo = (ItemInfo)icons.get(selectedIndex);
				if (iconInfo != null)
				{
					final int x = this.touchPoint.x, y = this.touchPoint.y;	
					final Paint pen = this.resources.getDimmedPaint();
					iconInfo.drawItem(grid, resources, canvas, x, y, pen, shadowType);
					iconInfo.drawLabel(grid, resources.getDefaultPaint(), canvas, x, y, null);
				}
			}
		}
	}
	/**
	 * Draws each item straight onto the canvas with the default paint, skipping the selected cell,
	 * with no intermediate bitmap.
	 */
	private void drawIconsCached(final Canvas canvas, final Paint pen)
	{
	
		final Paint paint = resources.getDefaultPaint();
		final int vGap = getVerticalGap(), startX = grid.cellGapX, cellWidth = grid.cellWidth, stride = grid.cellStride;
		int offsetY = grid.topPad + vGap;
		for(int d=0;d< LayoutConstants.rowCount;d++,offsetY+=stride + vGap)
		{
			int offsetX = grid.startX + grid.cellGapX;
			for(int c=0;c< LayoutConstants.columnCount;c++,offsetX+= cellWidth + startX)
			{
				final int index = d * LayoutConstants.columnCount + c;
				if (index >= icons.size()) break;
				if (index == selectedIndex) continue;
				final ItemInfo iconInfo = (ItemInfo)icons.get(index);
				if (iconInfo == null) continue;
				iconInfo.requestIconIfMissing(iconFactory);
				iconInfo.draw(grid, resources, paint, canvas, offsetX, offsetY, null, shadowType);
			}
		}
	}

	private void drawPageCache(final Canvas canvas, final Paint paint)
	{
		if (pageBitmap == null || dirty) cachePageBitmap(icons, this);
		// The page bitmap was drawn starting at leftBound and topMargin, so those offsets are
		// subtracted when it is placed at the first cell.
		canvas.drawBitmap(pageBitmap, grid.startX + grid.cellGapX - grid.leftBound, grid.topPad + getVerticalGap() - grid.topMargin, paint);
	}
	private void drawIconsLive(final Canvas canvas, final Paint paint)
	{
		final int vGap = getVerticalGap(), startX = grid.cellGapX, cellWidth = grid.cellWidth, stride = grid.cellStride;
		int offsetY = grid.topPad + vGap;
		for(int d=0;d< LayoutConstants.rowCount;d++,offsetY+=stride + vGap)
		{
			int offsetX = grid.startX + startX;
			for(int c=0;c< LayoutConstants.columnCount;c++,offsetX+= cellWidth + startX)
			{
				final int index = d * LayoutConstants.columnCount + c;
				if (index >= icons.size()) return;
				if (index == selectedIndex) continue;
				final ItemInfo item = (ItemInfo)icons.get(index);
				if (item == null) continue;
				// Any visited item with no bitmap, or dirty contents, triggers a full cache pass
				// before the blit.
				if (item.icon == null || dirty) cacheIconBitmaps(icons, this);
				canvas.drawBitmap(item.icon, offsetX - grid.leftBound, offsetY - grid.topMargin, paint);
			}
		}
	}
	@Override
	protected void onDraw(final Canvas canvas)
	{
		switch(mode)
		{
			case MODE_GRID:
				drawGrid(canvas);
			break;
			case MODE_FOLDER_OPEN:
				drawFolderTransition(canvas);
			break;
			case MODE_FOLDER_CLOSE:
				drawClosingFolder(canvas);
			break;
			case MODE_GRID_EDIT:
				drawIcons(canvas);
				invalidate();
			break;
			case MODE_IDLE:
				drawDecorations(canvas);
				invalidate();
			break;
			// When accelerated, drawAll skips the fresh-cache path and releases the caches after
			// drawing. In software the caches are kept.
			case MODE_NORMAL:
				final boolean legacy = Application.hardwareAccelerated;
				drawAll(canvas, !legacy, legacy);
			break;
		}
		
	}
	/**
	 * Returns a cell index only inside an icon's cellWidth by cellHeight area, and never in gaps
	 * or label space. Example: start 20, cellWidth 100, gap 20 gives stepX 120. x = 150 gives dx
	 * 130, 130 % 120 = 10, column 1. x = 245 gives 225 % 120 = 105, a gap, so -1. Returns -1 in
	 * MODE_GRID, and the index may be past the list end.
	 */
	public int getIndexAt(final int x,final int y)
	{
		if (mode == MODE_GRID) return -1;
		int cellWidth = grid.cellWidth, cellHeight = grid.cellHeight;
		int startX = grid.cellGapX + grid.startX;
		if (x >= startX)
		{
			int vGap = getVerticalGap(), startY = grid.topPad + vGap;
			if (y >= startY)
			{
				int dx = x - startX, dy = y - startY;
				int stepX = grid.cellGapX + cellWidth;
				int stepY = vGap + grid.getCellStride();
				if (dx % stepX < cellWidth && dy % stepY < cellHeight)
				{	
					final int c = dx / stepX, d = dy / stepY;
					if (c < LayoutConstants.columnCount && d < LayoutConstants.rowCount) return d * LayoutConstants.columnCount + c;
				}
			}
		}
		return -1;
	}
	/**
	 * Returns the cell index with a drop zone in bits 16 and up: 0 near the left edge, 3 near the
	 * right edge, 1 in the centre, 2 in the centre below the icon. Example: cellWidth 100 and gap
	 * 20 give stepX 120 and edge width 10 + 25 = 35. An offset of 30 gives 0, 90 gives 3 and 50
	 * gives 1. The column is clamped to the last one, and a cell past the list end returns -1.
	 */
	public int getDropPosition(int x,int y)
	{
		final int cellWidth = grid.cellWidth, startX = grid.cellGapX;
		final int beginX = grid.getStartX() + startX / 2;
		int c,r,d = 0;
		if (x < beginX) {c = 0;r = 0;}
		else
		{
			int dx = x - beginX;
			int stepX = cellWidth + startX;
			c = Math.min(dx / stepX, LayoutConstants.columnCount - 1);
			int dragSurface = dx % stepX;
			int halfGap = startX / 2, quarterWidth = cellWidth / 4;
			if (dragSurface < halfGap + quarterWidth) d = 0;
			else if (dragSurface >= stepX - (halfGap + quarterWidth)) d = 3;
			else d = 1;
		}
		final int vGap = getVerticalGap(), beginY = getTranslateTop() + grid.getTopPad() + vGap;
		if (y < beginY) r = 0;
		else
		{
			int dy = y - beginY;
			int stepY = vGap + grid.getCellStride();
			r = dy / stepY;
			if (d == 1 && dy % stepY >= grid.cellHeight) d = 2;
		}
		int index = r * LayoutConstants.columnCount + c;
		if (index >= icons.size()) index = -1;
		else index |= d << 16;
		return index;
	}
	/**
	 * Checks each row for two targets: a dot area, 26dp plus 12dp padding on each side, offset up
	 * and left from the cell, which sets badgeHit = true; and the cell itself, which sets badgeHit =
	 * false. The dot wins when both match. A miss sets only index = -1 and leaves badgeHit
	 * unchanged.
	 */
	public void hitTest(final int x,final int y, final IndexedFlag outValue)
	{
		final int padding = grid.dpToPx(12);
		final int dotWidth = grid.dpToPx(26) + 2 * padding;
		final int dotHeight = grid.dpToPx(26) + 2 * padding;
		final int vGap = getVerticalGap();
		int offsetY = getTranslateTop() + grid.topPad + vGap;
		for(int d=0;d< LayoutConstants.rowCount;d++,offsetY+= grid.cellStride + vGap)
		{
			int offsetX = grid.startX;
			// The dot band starts dotOffsetY plus padding above the cell top. A row is scanned
			// only when y falls in the dot band or the cell band.
			final int top = offsetY - grid.dotOffsetY - padding;
			final boolean candidateTop = y >= top && y < top + dotHeight;
			final boolean candidateBottom = y >= offsetY && y < offsetY + grid.cellHeight;
			if (candidateTop || candidateBottom)
				for(int x2 = offsetX + grid.cellGapX,c=0;c< LayoutConstants.columnCount;c++,x2+= grid.cellWidth + grid.cellGapX)
			{
				final int left = x2 - grid.dotOffsetX - padding;
				final int index = d * LayoutConstants.columnCount + c;
				if (x >= left && x < left + dotWidth && candidateTop) {outValue.index =(index);outValue.badgeHit =(true);return;}
				if (x >= x2 && x < x2 + grid.cellWidth && candidateBottom) {outValue.index = (index);outValue.badgeHit =(false);return;}
			}
		}
		outValue.index = (-1);
	}
	/**
	 * The clear button sits at the title field's top-right: its right edge is the view width minus
	 * 13dp and its top is folderTop plus 13dp. Only checked while the title editor is up.
	 */
	public boolean isOverRenameButton(final int x, final int y)
	{
		if (folderState != null && folderState.searchBox != null)
		{
			final Bitmap btn = resources.getTextClearButton();
			final int padding = grid.dpToPx(13);
			final int right = getWidth() - padding, top = folderState.folderTop + padding;
			if (x >= right - btn.getWidth() && x < right && y >= top && y < top + btn.getHeight()) return true;
		}
		return false;
	}
	public int getSelectedIndex() { return selectedIndex; }
	/**
	 * Inverse of the grid mapping. It gives the top-left of the cell without the folder's
	 * translateTop.
	 */
	public Point indexToPoint(int index)
	{
		int d = index / LayoutConstants.columnCount, c = index % LayoutConstants.columnCount;
		Point point = new Point();
		final int offsetX = grid.getStartX() + grid.cellGapX, cellWidth = grid.getCellWidth();
		final int vGap = getVerticalGap(), offsetY = grid.getTopPad() + vGap, stride = grid.getCellStride();
		point.x = offsetX + c * (grid.cellGapX + cellWidth);
		point.y = offsetY + d * (stride + vGap);
		return point;
	}
	public ItemInfo getSelectedApp()
	{
		return selectedIndex < 0 ? null: (ItemInfo)icons.get(selectedIndex);
	}
	public ItemInfo getIconAt(final int index)
	{
		return index >= 0 && index < icons.size() ? (ItemInfo)icons.get(index): null;
	}
	/**
	 * Reads the page list even while a folder is open.
	 */
	public ItemInfo getPageIconAt(final int index)
	{
		return (ItemInfo)(folderState != null ? folderState.items: icons).get(index);
	}
	/**
	 * Drops only the trailing empty slots. Example: [A, null, B, null, null] becomes size 3.
	 */
	public void trimTrailingNulls()
	{
		int index = icons.size();
		while(index > 0)
			if (icons.get(index - 1) == null) index--;
			else break;
		icons.setSize(index);
	}
	/**
	 * Off-page indices are ignored. Otherwise the caches are marked dirty and only that cell's
	 * rect is redrawn.
	 */
	void invalidateIcon(final int index)
	{
		if (index < LayoutConstants.pageCellCount)
		{
			final Point point = indexToPoint(index);
			dirty = true;
			invalidate(grid.getHitRect(point.x, point.y));
		}
	}
	/**
	 * In normal mode the caches are marked dirty. In a view-mode folder the body bitmap is dropped
	 * so drawFolder rebuilds it.
	 */
	public void invalidateState()
	{
		switch(mode)
		{
			case MODE_NORMAL: 
				dirty = true;
				invalidate();
			break;
			case MODE_FOLDER_OPEN:
				if (folderState.mode == 0)
				{
					folderState.bodyBitmap = null;
					dirty = true;
				}
				invalidate();
			break;
			default: invalidate();
		}
	}
	/**
	 * Marks the open folder as changed, so closing or pausing regenerates its preview.
	 */
	public void requestSync()
	{
		if (folderState != null) folderState.dirty = true;
	}
	/**
	 * While a folder is open, the grid starts below the header at folderTop + scaleHeight(34).
	 * Touch y values are shifted by this before cell lookup.
	 */
	public int getTranslateTop() { return mode == MODE_FOLDER_OPEN ? getFolderTop(folderState.folderTop) : 0; }
	private int getFolderTop(final int offset) { return folderState != null ? grid.scaleHeight(34) + offset : 0; }
	
	/**
	 * The touch is shifted into grid space first. Only non-null, available items can be selected.
	 */
	public boolean trySelect(int x,int y)
	{
		int offsetY = getTranslateTop();
		int index = getIndexAt(x, y - offsetY);
		boolean found = false;
		if (index >= 0 && index < icons.size())
		{
			ItemInfo item = (ItemInfo)icons.get(index);
			if (item != null && !item.unavailable)
			{
				found = true;
				setSelection(index, offsetY);
			}
		}
		return found;
	}
	public void select(int index)
	{
		setSelection(index, getTranslateTop());
	}
	/**
	 * touchPoint keeps the unshifted cell position, but the invalidated rect includes the folder
	 * offset.
	 */
	private void setSelection(int index, int offsetY)
	{
		this.selectedIndex = index;
		Point point = indexToPoint(index);
		invalidate(grid.getHitRect(point.x, point.y + offsetY));
		touchPoint = point;
	}
	public void clearSelection()
	{
		if (selectedIndex >= 0)
		{
			selectedIndex = -1;
			invalidate(grid.getHitRect(touchPoint.x, getTranslateTop() + touchPoint.y));
		}
	}
	public boolean isFolderOpen() { return folderState != null; }
	public boolean isFolderFromDock() { return folderState != null && folderState.fromDock; }
	public FolderInfo getOpenedFolder() { return folderState == null ? null: folderState.page; }
	public boolean isOpenedFolder(final FolderInfo folderInfo) { return folderState != null && folderState.page == folderInfo; }
	public boolean isAnimating() { return folderState != null && (folderState.interpolator != null || mode == MODE_FOLDER_CLOSE); }
	public boolean isClosing() { return folderState != null && folderState.closing; }
	public boolean isOutsideFolder(final int y)
	{
		return folderState == null || y < folderState.folderTop || y >= folderState.folderBottom;
	}
	public boolean isOnFolderTitle(final int y)
	{
		return folderState != null && y >= (folderState.folderTop + grid.scaleHeight(30)) && y < folderState.folderBottom;
	}
	public void flushAndPrepare() 
	{
		cancelBackgroundTask();
		collectIcons(icons);
	}
	/**
	 * Asks each item's renderer to add its effect bitmaps to a list through setItems. All of them
	 * then go back to state.bitmapPool.
	 */
	public void collectIcons(final Collection collection)
	{
		final Vector effects = new Vector();
		for(final ItemInfo iconInfo: (Collection<ItemInfo>)collection)
		{
			if (iconInfo != null && iconInfo.extra != null) iconInfo.extra.setItems(effects);
		}
		state.bitmapPool.recycleAll(effects);
	}
	/**
	 * Enters edit mode. For a view-mode folder it rebuilds the body without baked icons, gives
	 * drag extras to both the folder and page items, shows the title editor and sets
	 * folderState.mode to 2. Otherwise the page switches to MODE_GRID_EDIT once.
	 */
	public void rebuildFolder()
	{
		if (Application.hardwareAccelerated) this.setLayerType(View.LAYER_TYPE_NONE, null);
		recycleCache();
		if (mode == MODE_FOLDER_OPEN && folderState.mode == 0)
		{
			if (folderState.bodyBitmap != null) folderState.bodyBitmap.recycle();
			folderState.bodyBitmap = makeFolderBitmap(folderState.shadow.getHeight(), folderState.folderBottom - folderState.folderTop, null, resources.getFolderBackground(), false);
			for (ItemInfo i : (Vector<ItemInfo>)icons) if (i != null) i.extra = DragViewFactory.create(grid, i);
			for (ItemInfo i : (Vector<ItemInfo>)folderState.items) if (i != null)  i.extra = DragViewFactory.create(grid, i);
			showTitleEditor();	
			folderState.mode = 2;
			invalidate();
			return;
		}
		if (mode != MODE_GRID_EDIT)
		{
			for (ItemInfo i : (Vector<ItemInfo>)icons) if (i != null)  i.extra = DragViewFactory.create(grid, i);
			mode = MODE_GRID_EDIT;
			invalidate();
		}
	}
	/**
	 * Leaves edit mode. Items fading out are removed, and every extra and slide animation is
	 * cleared. For an open folder it regenerates a changed preview and commits the title, then
	 * sets mode 3. Otherwise the page goes idle.
	 */
	@SuppressLint("NewApi")
	public void pause()
	{
		flushAndPrepare();
		for(int o=0;o<icons.size();o++)
		{
			final ItemInfo item = (ItemInfo)icons.get(o);
			if (item != null)
			{
				if (item.extra != null && item.extra instanceof FadeOutRenderer) icons.set(o, null);
				item.extra = null;
				item.slideAnimation = null;
			}
		}
		removeNullIcons();
		if (mode == MODE_FOLDER_OPEN)
		{
			collectIcons(folderState.items);
			for(final ItemInfo item: (Vector<ItemInfo>)folderState.items)
			{
				if (item != null)
				{
					item.extra = null;
					item.slideAnimation = null;
				}
			}
			if (folderState.dirty)
			{
				folderState.page.createPreview(grid, iconFactory, host.getModel());
				// The old folder icon goes back to the pool and is cleared, so the new preview is
				// drawn fresh.
				bitmapPool.release(folderState.page.icon);
				folderState.page.icon = null;
			}
			if (folderState.searchBox != null) 
			{
				commitTitle();
				folderState.searchBox.setVisibility(View.INVISIBLE);
				folderState.searchBox = null;
			}
			updateTitleBitmap();
			folderState.mode = 3;
		}
		else 
		{
			mode = MODE_IDLE;
			// An off-screen page needs no idle decorations, so it resumes at once.
			if (!overlay.isVisiblePage(this)) resume();
		}
		invalidate();
	}
	/**
	 * Acts only on paused states: folder mode 3 returns to 0, and MODE_IDLE returns to
	 * MODE_NORMAL. Any other state returns early and keeps its layer type.
	 */
	public void resume()
	{
		if (folderState != null) 
		{
			if (folderState.mode != 3) return;
			folderState.mode = 0;
		}
		else 
		{
			if (mode != MODE_IDLE) return;
			mode = MODE_NORMAL;
		}
		if (Application.hardwareAccelerated) this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}
	/**
	 * Compares each item's kind with id, searching the page list while a folder is open.
	 */
	public ItemInfo getIconById(int id)
	{
		Vector list = mode == MODE_FOLDER_OPEN ? folderState.items: icons;
		for(final Object obj: list)
		{
			final ItemInfo item = (ItemInfo)obj;
			if (item != null && item.kind == id) return item;
		}
		return null;
	}
	public ItemInfo findIcon(ItemInfo findItem)
	{
		for(final Object obj: getIconListOfPage())
		{
			final ItemInfo item = (ItemInfo)obj;
			if (item != null && item.equals(findItem)) return item;
		}
		return null;
	}
	public FolderInfo getFolderById(final long id)
	{
		for(final Object obj: mode == MODE_FOLDER_OPEN ? folderState.items: icons)
		{
			final ItemInfo item = (ItemInfo)obj;
			if (item != null && item instanceof FolderInfo)
			{
				final FolderInfo folderInfo = (FolderInfo)item;
				if (folderInfo.folderId == id) return folderInfo;
			}
		}
		return null;
	}
	/**
	 * Mode values are not ordered. Note that MODE_GRID is 6 and MODE_FOLDER_OPEN is 4.
	 */
	public final static int MODE_NORMAL = 0, MODE_GRID = 6, MODE_GRID_EDIT = 2, MODE_IDLE = 3, MODE_FOLDER_OPEN = 4, MODE_FOLDER_CLOSE = 5;
	public void awaitTasks()
	{
		awaitLoadTask();
		awaitBackgroundTask();
	}
	/**
	 * Blocks until the load task finishes, ignoring its exceptions. It then runs onPostExecute
	 * directly on the calling thread.
	 */
	private void awaitLoadTask()
	{
		RenderTask task = loadTask;
		if (task != null) 
		{
			try { task.get(); } catch (Exception e) {}
			task.onPostExecute(null);
		}
	}
	private void awaitBackgroundTask()
	{
		PageRenderTask task = backgroundTask;
		if (task != null) 
		{
			try { task.get(); } catch (Throwable t) {}
			task.detach();
		}
	}
	/**
	 * With force set, the task is flagged cancelled before the wait, so it can stop early.
	 */
	void finishImageTask(boolean force)
	{
		PreloadTask task = this.imageTask;
		if (task != null) 
		{
			if (force) task.cancelled = true;
			try { task.get(); } catch (Throwable t) {}
			task.detach();
		}
	}
	/**
	 * The cancelled flag is raised only for the wait, so the next cache pass runs normally.
	 */
	private void suspendDrawing()
	{
		this.cancelled = true;
		awaitLoadTask();
		this.cancelled = false;
	}
	private void cancelBackgroundTask()
	{
		if (backgroundTask != null)
		{
			backgroundTask.cancelled = true;
			awaitBackgroundTask();
		}
	}
	public void setIconPersistent(boolean persist)
	{
		iconPersistent = persist;
	}
	@Override
	public Paint getTextPaint()
	{
		return resources.getDefaultPaint();
	}
	/**
	 * Starts only when no other task is running, and only if some item still lacks an icon bitmap.
	 */
	public void startImageTask()
	{
		if (imageTask == null && loadTask == null && backgroundTask == null)
			for(int o=0,size = icons.size();o<size;o++) 
			{
				final ItemInfo item = (ItemInfo)icons.get(o);
				if (item != null && item.getIconBitmap() == null)
				{
					imageTask = new PreloadTask(this);
					imageTask.execute();
					return;
				}
			}
	}
	@Override
	public boolean isMessed() {return messed;}
	@Override
	public void setMessed(final boolean messed) { this.messed = messed; }

	/**
	 * Vector.clone gives a shallow copy: the list is new, but the items are shared.
	 */
	public List getIconList()
	{
		return (List)icons.clone();
	}
	public List getIconListOfPage()
	{
		return (List)getIconsOfPage().clone();
	}
	@Override
	public List getMainIconList()
	{
		return getIconListOfPage();
	}
	private Vector getIconsOfPage()
	{
		return mode == MODE_FOLDER_OPEN ? folderState.items: icons;
	}
	public int indexOfIconOnPage(ItemInfo item)
	{
		return getIconsOfPage().indexOf(item);
	}
	public int indexOfIcon(ItemInfo item)
	{
		return icons.indexOf(item);
	}
	public int indexOfGap()
	{
		return icons.indexOf(null);
	}
	/**
	 * Appends to the current list, which is the page, or the folder while open. A null appends an
	 * empty slot without setting messed.
	 */
	public int addIcon(ItemInfo item)
	{
		final Vector list = getIconsOfPage();
		list.add(item);
		if (item != null) messed = true;
		final int index = list.size() - 1;
		invalidateIcon(index);
		return index;
	}
	/**
	 * Returns -1 when no folder is open. Otherwise it marks the folder changed and adds the item
	 * through the folder.
	 */
	public int addIconToFolder(ItemInfo item)
	{
		if (mode == MODE_FOLDER_OPEN)
		{
			FolderInfo folderInfo = folderState.page;
			folderState.dirty = true;
			int index = folderInfo.addItem(item);
			invalidateIcon(index);
			return index;
		}
		return -1;
	}
	public int addIconToCurrent(ItemInfo item)
	{
		if (mode == MODE_FOLDER_OPEN) return addIconToFolder(item);
		return addIcon(item);
	}
	/**
	 * Reuses the first empty slot in icons, or appends one to the current list.
	 */
	public int findOrAddEmptySlot()
	{
		int index = indexOfGap();
		return index < 0 ? addIconToCurrent(null): index;
	}
	/**
	 * Out-of-range indices are ignored. messed is set only when the stored reference actually
	 * changes.
	 */
	public void setIconAt(int index, ItemInfo item)
	{
		Vector list = mode == MODE_FOLDER_OPEN ? folderState.items : icons;
		if (index < list.size())
		{
			if (list.set(index, item) != item) messed = true;
			invalidateIcon(index);
		}
	}
	public void setFolderIconAt(int index, ItemInfo item)
	{
		if (mode == MODE_FOLDER_OPEN && index < FolderInfo.maxItems)
		{
			folderState.page.setItem(index, item);
			invalidateIcon(index);
		}
	}
	public void replaceIconAt(int index, ItemInfo item)
	{
		if (mode == MODE_FOLDER_OPEN) setFolderIconAt(index, item);
		else setIconAt(index, item);
	}
	/**
	 * Waits for the tasks, because they read the list being shifted.
	 */
	public void insertIconAt(int index, ItemInfo item)
	{
		awaitTasks();
		Vector list = mode == MODE_FOLDER_OPEN ? folderState.items: icons;
		list.insertElementAt(item, index);
		if (item != null) messed = true;
		dirty = true;
		invalidate();
	}
	/**
	 * Non-folder items are also searched inside folders. A removal from a folder is reported to
	 * the launcher activity through handleFolderClose.
	 */
	public boolean removeIcon(ItemInfo item)
	{
		boolean ok = false;
		Vector icons2 = mode == MODE_FOLDER_OPEN ? folderState.items : icons;
		for(int c=0;c< icons2.size();c++)
		{
			ItemInfo iconInfo = (ItemInfo)icons2.get(c);
			if (iconInfo instanceof FolderInfo && !(item instanceof FolderInfo))
			{
				FolderInfo folderInfo = (FolderInfo)iconInfo;
				if (folderInfo.removeItem(item))
				{
					LauncherActivity launcher = (LauncherActivity)getContext();
					launcher.handleFolderClose(folderInfo);
					ok = true;
					break;
				}
			}
			else if (iconInfo != null && iconInfo.equals(item)) 
			{
				icons2.remove(c);  messed = true;
				ok = true;
				break;
			}
		}
		if (ok) invalidateState();
		return ok;
	}
	/**
	 * Always sets messed, but redraws only when the removed slot was on the page.
	 */
	public ItemInfo removeIconAt(int index)
	{
		ItemInfo item = (ItemInfo)(mode == MODE_FOLDER_OPEN ? folderState.items : icons).remove(index);
		messed = true;
		if (index < LayoutConstants.pageCellCount)
		{
			dirty = true;
			invalidate();
		}
		return item;
	}
	/**
	 * Slides the item at i to cell o over 200 ms, after delay, and stores it at o. The animation
	 * uses absolute cell coordinates, which the draw passes recover by mapping the origin.
	 * Off-page targets and empty slots move without animation.
	 */
	private void animateIconMove(int i,int o,long delay)
	{
		Point targetPoint = indexToPoint(o), sourcePoint = indexToPoint(i);
		ItemInfo item = (ItemInfo)icons.get(i);
		if (o < LayoutConstants.pageCellCount && item != null)
		{
			item.slideAnimation = new TranslateAnimation(sourcePoint.x, targetPoint.x, sourcePoint.y, targetPoint.y);
			item.slideAnimation.initialize(grid.getSpanWidthMin(), grid.getCellStride(), this.getWidth(), this.getHeight());
			item.slideAnimation.setFillAfter(true);
			item.slideAnimation.setFillBefore(true);
			item.slideAnimation.setStartOffset(delay);
			item.slideAnimation.setDuration(200);
			item.slideAnimation.startNow();
		}
		replaceIconAt(o, item);
	}
	/**
	 * Moves the gap at startIndex to min(endIndex, last index) by shifting each item in between
	 * one slot toward startIndex, 50 ms apart. Example: [A, null, B, C] with (1, 3) becomes [A, B,
	 * C, null]. The list is padded with empty slots until startIndex exists.
	 */
	public void shiftIcons(int startIndex, int endIndex)
	{
		if (startIndex == endIndex) return;
		int minIndex = Math.min(endIndex, icons.size() - 1);
		ItemInfo toShift;
		while(startIndex >= icons.size()) addIconToCurrent(null);
		if (minIndex > startIndex)
			for(int i = startIndex; i < minIndex; i++)
		{
			// Items at or past the last on-page slot are moved without animation.
			if (i >= LayoutConstants.pageCellCount - 1)
			{
				toShift = (ItemInfo)icons.get(i + 1);
				replaceIconAt(i, toShift);
			}
			else animateIconMove(i + 1, i, Math.abs(i - startIndex) * 50);
		}
		else
			for(int i = startIndex; i > minIndex; i--)
		{
			if (i >= LayoutConstants.pageCellCount)
			{
				toShift = (ItemInfo)icons.get(i - 1);
				replaceIconAt(i, toShift);
			}	
			else animateIconMove(i - 1, i, Math.abs(i - startIndex) * 50);
		}

		replaceIconAt(minIndex, null);
		if (!grid.hasHalfSlotSpacing) dirty = true;
		invalidate();
	}
	/**
	 * Vector.remove(null) removes one null per call and returns true while any remain.
	 */
	public void removeNullIcons()
	{
		while(icons.remove(null));
	}
	/**
	 * Replaces the item that equals siblingInfo, clearing the old item's bitmaps and detaching it
	 * from state. Folders receive non-folder items to replace inside themselves.
	 */
	public boolean replaceIcon(ItemInfo siblingInfo)
	{
		Vector icons2 = mode == MODE_FOLDER_OPEN ? folderState.items: icons;
		for(int c=0;c<icons2.size();c++)
		{
			ItemInfo o = (ItemInfo)icons2.get(c);
			if (o != null)
			{
				if (o instanceof FolderInfo && !(siblingInfo instanceof FolderInfo))
				{
					if (((FolderInfo)o).replaceItem(siblingInfo, state)) return true;
				}
				else if (o.equals(siblingInfo))
				{
					o.clearBitmaps();
					state.detachFrom(o);
					icons2.set(c, siblingInfo);
					invalidateState();
					messed = true;
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Removes every item of packageName by compacting in place: c is the write position, kept
	 * entries are copied down, and setSize(c) cuts off the rest. Example: [A(match), B, F] becomes
	 * [B, F]. Empty slots and folders emptied by the removal are also dropped.
	 */
	public boolean removeMatching(final String packageName, final int flags, final LauncherDatabase database)
	{
		final Vector icons2 = mode == MODE_FOLDER_OPEN ? folderState.items: icons;
		int o,c=0;boolean found = false;
		for(o=0;o<icons2.size();o++)
		{
			final ItemInfo source = (ItemInfo)icons2.get(o);
			if (source == null) ;
			else if (source instanceof FolderInfo)
			{
				final FolderInfo folderInfo = (FolderInfo)source;
				final boolean foundFolder = folderInfo.removeItemsByKey(packageName, state); 
				// found accumulates across entries, so one matching folder is enough.
				if (foundFolder || found) found = true;
				if (foundFolder)
				{
					if (folderInfo.getItemCount() == 0)
					{
						state.detachFrom(folderInfo);
						folderInfo.clearBitmaps();
						database.deleteFolder(folderInfo); 
					}
					else
					{
						folderInfo.createPreview(grid, iconFactory, database);
						if (folderInfo.extra != null) folderInfo.extra.update(state);
						icons2.set(c++, source);
					}
				}
				else icons2.set(c++, source);
			}
			else if (packageName.equals(source.getPackageName()))
			{
				source.clearBitmaps();
				state.detachFrom(source);
				found = true;
			}
			else icons2.set(c++, source);
		}
		if (found)
		{
			if (icons2.size() != c)
			{
				icons2.setSize(c);
				messed = true;
			}
			dirty = true;
			invalidate();
			// With a folder open, its body is rebuilt. If the open folder itself was emptied, it
			// is removed from the page, deleted and closed through the host.
			if (folderState != null && folderState.page != null)
			{
				refreshFolderBitmap(true);
				FolderInfo folderInfo = folderState.page;
				if (folderInfo.getItemCount() == 0)
				{
					folderState.items.remove(folderInfo);
					database.deleteFolder(folderInfo);
					host.closeOpenFolder(true, true);
				}
				else 
				{
					folderInfo.createPreview(grid, iconFactory, database);
					if (folderInfo.extra != null) folderInfo.extra.update(state);
				}
			}
			return true;
		}
		return false;
	}
}
