package com.peldarex.ilauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.view.GestureDetector;

import net.norteza.graphics.util.BitmapPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The home screen. It creates the launcher's parts and joins them: the pages row in a
 * horizontal scroller (child 0 the search page, then one ItemPage per page, then a filler that
 * lets a fling overshoot the last page), the dock, the receivers and observers, and the icon
 * load that starts once the first layout has given the pages their size.
 */
public class LauncherActivity extends Activity implements PagedHost {
	/** Missed-call count shown as the dialer's badge. */
	static class Counters {
		/**
		 * Starts at 0, so the first non-zero count read from the call log redraws the badges.
		 */
		int missedCalls;
	}

	/**
	 * The zoom of the current page and the rise of the dock when the launcher comes back; the
	 * done action runs once, unless finish() ends the animation first.
	 */
	class ResumeAnimation implements Animation.AnimationListener {
		/**
		 * finish() sets this to null, so a late onAnimationEnd posts nothing.
		 */
		private Runnable onDone;
		private View page, dock;

		void start(ItemPage page, DockBar dock, boolean animated, Runnable onDone) {
			this.onDone = onDone;
			// Screen state 2 until ScrollDoneTask; on the search page nothing starts.
			screenState = 2;
			springboardContainer.setVisibility(View.VISIBLE);
			if (!animated) {
				// The action is posted rather than run here, so it always runs after start() has
				// returned.
				handler.post(onDone);
				return;
			}
			this.page = page;
			this.dock = dock;
			AnimationSet zoom = new AnimationSet(true);
			// The page shrinks from 1.5x to full size around its centre while it fades in.
			zoom.addAnimation(new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
			zoom.addAnimation(new AlphaAnimation(0f, 1f));
			zoom.setDuration(350);
			// Only the zoom has a listener. The rise has the same 350 ms, so the action runs when
			// both have ended.
			zoom.setAnimationListener(this);
			// The dock starts its own height lower and slides up into place.
			Animation rise = new TranslateAnimation(0, 0, dock.getHeight(), 0);
			rise.setDuration(350);
			page.startAnimation(zoom);
			dock.startAnimation(rise);
		}

		void finish() {
			onDone = null;
			// page is null when the resume was not animated or has already been finished.
			if (page != null) {
				page.clearAnimation();
				dock.clearAnimation();
				page = dock = null;
			}
		}

		public void onAnimationEnd(Animation animation) {
			if (onDone != null) {
				// Posted, so the action runs after the animation callback has returned.
				handler.post(onDone);
			}
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	// model and services
	public LayoutConstants settings;
	public LauncherDatabase database;
	public AppCategoryMatcher appTypes;
	public IconFactory iconFactory;
	public LauncherDrawableCache drawableCache;
	public FontProvider fontProvider;
	public WallpaperController wallpaperController;
	public LauncherController controller;
	TransitionHandler editMode;
	PanelMoveAnimator dragController;
	MemoryTrimmer memoryManager;
	PositionSaver positionSaver;
	PackageChangeReceiver packageReceiver;
	ExternalAppsReceiver externalAppReceiver;
	private ShortcutReceiver shortcutReceiver;
	private ScreenReceiver screenReceiver;
	private MissedCallObserver missedCallObserver;
	private CallLogObserver callLogObserver;
	IconLoadTask iconLoadTask;
	SearchTask pendingTask;
	DelayedTask pendingSearchStart;
	Runnable idleTimeoutTask;
	final Counters counters = new Counters();
	ResumeAnimation resumeAnimation;
	IndexedFlag hitResult;
	DrawParams drawParams;
	BitmapPool iconBitmapCache;
	BitmapPool dockBitmapCache;
	BitmapPool rendererPool;
	private PreferenceStore prefs;

	// views
	FrameLayout rootFrame;
	FrameLayout springboardContainer;
	PageScrollView scrollContainer;
	LinearLayout pagesLayout;
	DockBar dockBar;
	SearchBar searchBar;
	SearchList searchList;
	EditText folderTitle;
	View logoPanel;

	// state
	Handler handler;
	int pageWidth;
	int touchSlop;
	Scroller scroller;
	Scroller flingScroller;
	GestureDetector gestureDetector;
	FlingRunnable activeFling;
	/** 0 idle, 2 resume animation, 4 folder open, 5 springboard hidden; not 0 while loading. */
	int screenState;
	boolean paused;
	boolean stopped;
	boolean needsRefresh;
	int pendingPageIndex;
	boolean skipResumeAnimation;
	boolean searchFocused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((Application) getApplication()).setLauncherActivity(this);
		handler = new Handler();
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		hitResult = new IndexedFlag();
		// -1 means no page is waiting to be shown.
		pendingPageIndex = -1;
		// Not 0 while loading, so isReady() stays false until the icon load completes.
		screenState = 1;

		editMode = new TransitionHandler(this);
		wallpaperController = new WallpaperController(this, this, editMode);
		// The preferences and the database come from the wallpaper controller, so it is created
		// before settings, database and everything that uses them.
		prefs = wallpaperController.getSettings();
		settings = new LayoutConstants(this, prefs.isStretchEnabled(), prefs.getTabletLayout());
		database = wallpaperController.getDatabase();
		fontProvider = new FontProvider(this);
		appTypes = new AppCategoryMatcher(this);
		iconFactory = new IconFactory(this, settings, fontProvider, database);
		drawableCache = new LauncherDrawableCache(this, settings, fontProvider, iconFactory);
		iconBitmapCache = new BitmapPool();
		dockBitmapCache = new BitmapPool();
		rendererPool = new BitmapPool();
		positionSaver = new PositionSaver(database);

		// createViews reads settings and the database for the logo and the dock height. The
		// objects below need dockBar and the other views it creates.
		setContentView(createViews());

		dragController = new PanelMoveAnimator(this, settings, fontProvider, drawableCache, handler, prefs);
		controller = new LauncherController(this);
		// Set before addSearchPage reads it.
		controller.searchPageEnabled = prefs.isSpotlightSearchEnabled();
		dockBar.attach(settings, drawableCache, editMode, dragController, iconFactory, controller, wallpaperController, this);

		scroller = new Scroller(this);
		flingScroller = new Scroller(this);
		gestureDetector = new GestureDetector(this, new FlingListener(this));
		scrollContainer.setOnTouchListener(new LauncherTouchListener(this));
		scrollContainer.getViewTreeObserver().addOnScrollChangedListener(new ScrollFader(this));
		scrollContainer.getViewTreeObserver().addOnScrollChangedListener(new PageScrollObserver(new PageScrollListener(this, new int[] {-1})));

		memoryManager = new MemoryTrimmer(this);
		// Created before the receivers are registered, because ExternalAppsReceiver removes and
		// reposts this task.
		idleTimeoutTask = new ItemScanTask(this);
		resumeAnimation = new ResumeAnimation();

		// Receivers are registered only after every field they use exists, since a broadcast can
		// arrive at once.
		packageReceiver = new PackageChangeReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: data URI. A filter without this scheme would match
		// none of them.
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
		externalAppReceiver = new ExternalAppsReceiver(this);
		// The external-storage broadcasts carry no data URI, so they need a filter of their own
		// without the scheme.
		filter = new IntentFilter(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		registerReceiver(externalAppReceiver, filter);
		shortcutReceiver = new ShortcutReceiver(this);
		registerReceiver(shortcutReceiver, new IntentFilter("com.android.launcher.action.INSTALL_SHORTCUT"));
		screenReceiver = new ScreenReceiver(this);
		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction("net.norteza.ilocker.action.USER_PRESENT");
		registerReceiver(screenReceiver, filter);
		wallpaperController.registerReceiver();
		missedCallObserver = new MissedCallObserver(this, handler);
		callLogObserver = new CallLogObserver(this, handler);
		// Both observers watch descendant URIs too. Both end in a missed-call query, and the
		// badges change only when the count differs.
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, missedCallObserver);
		getContentResolver().registerContentObserver(CallLog.CONTENT_URI, true, callLogObserver);

		LayoutReadyListener layoutReadyListener = new LayoutReadyListener(this);
		if (savedInstanceState != null) {
			// The page shown before recreation; -1 when none was saved.
			layoutReadyListener.pageIndex = savedInstanceState.getInt("page", -1);
		}
		// The load waits for the first layout, because pageWidth comes from the root frame's
		// width.
		pagesLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutReadyListener);
	}

	/**
	 * As the pages move: shows the pages scrolled into view (a page hides itself when it is
	 * drawn out of view) and passes the position to a ScrollListener.
	 */
	private class PageScrollObserver implements android.view.ViewTreeObserver.OnScrollChangedListener {
		private final ScrollListener listener;

		PageScrollObserver(ScrollListener listener) {
			this.listener = listener;
		}

		public void onScrollChanged() {
			// Before the first layout pageWidth is 0 and no page has a size.
			if (pageWidth > 0) {
				// Only app pages are walked: index 0, the search page, and the filler are skipped.
				for (int i = 1; i <= getAppPageCount(); i++) {
					ItemPage page = getPage(i);
					if (page.getVisibility() != View.VISIBLE && wallpaperController.isVisiblePage(page)) {
						page.setVisibility(View.VISIBLE);
					}
				}
				listener.onScroll(scrollContainer.getScrollX());
			}
		}
	}

	private View createViews() {
		rootFrame = new FrameLayout(this);
		springboardContainer = new FrameLayout(this);
		scrollContainer = new PageScrollView(this);
		scrollContainer.setHorizontalScrollBarEnabled(false);
		// Invisible until the pages are loaded.
		scrollContainer.setVisibility(View.INVISIBLE);
		pagesLayout = new LinearLayout(this);
		pagesLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The filler after the last page is the room a fling overshoots into.
		pagesLayout.addView(new View(this), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
		// WRAP_CONTENT width, so the row is as wide as all its pages together.
		scrollContainer.addView(pagesLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		springboardContainer.addView(scrollContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dockBar = new DockBar(this);
		springboardContainer.addView(dockBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				settings.pageBottomPad + settings.dpToPx(2) + getResources().getDrawable(R.drawable.magnifier_active).getIntrinsicHeight(), Gravity.BOTTOM));
		rootFrame.addView(springboardContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ImageView panelMoving = new ImageView(this);
		panelMoving.setId(R.id.panelMoving);
		panelMoving.setVisibility(View.GONE);
		rootFrame.addView(panelMoving, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		folderTitle = new EditText(this);
		folderTitle.setSingleLine(true);
		folderTitle.setVisibility(View.GONE);
		rootFrame.addView(folderTitle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The start logo covers everything until the pages are loaded; a custom logo replaces the
		// icon.
		ImageView logo = new ImageView(this);
		Bitmap custom = database.getLogo();
		if (custom != null) {
			logo.setImageBitmap(custom);
		} else {
			logo.setImageResource(R.drawable.icon2);
		}
		logo.setScaleType(ImageView.ScaleType.CENTER);
		logo.setBackgroundColor(Color.BLACK);
		logoPanel = logo;
		// Added last so the logo draws over everything else until it is removed.
		rootFrame.addView(logoPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return rootFrame;
	}

	/*---------------------------------------------------------------------------------------------
	 * PagedHost
	 *-------------------------------------------------------------------------------------------*/

	/** The index of the page that is scrolled to: 0 is the search page, 1 the first app page. */
	public int getCurrentPageIndex() {
		// Integer division: with pageWidth 720 and scrollX 1000 this gives 1. It is 0 before the
		// first layout.
		return pageWidth > 0 ? scrollContainer.getScrollX() / pageWidth : 0;
	}

	/** The scroll offset in pixels. */
	public int getScrollX() {
		return scrollContainer.getScrollX();
	}

	public ItemPage getPage(int pageIndex) {
		if (pageIndex < 0 || pageIndex >= pagesLayout.getChildCount()) {
			return null;
		}
		View child = pagesLayout.getChildAt(pageIndex);
		// The search page and the filler are not ItemPages, so index 0 and the last index give
		// null.
		return child instanceof ItemPage ? (ItemPage) child : null;
	}

	public int getScrollY() {
		return scrollContainer.getScrollY();
	}

	/** The width of one page. */
	public int getPageWidth() {
		return pageWidth;
	}

	/** The number of app pages (the search page and the filler are not counted). */
	public int getAppPageCount() {
		// The 2 subtracted are the search page and the filler.
		return pagesLayout.getChildCount() - 2;
	}

	/**
	 * Scrolls one page to the left of the page being left (the one at the right edge of the view
	 * while the pages are between two); arriving on the search page turns on search mode.
	 */
	public void scrollToPreviousPage(float speed, int page, Runnable onComplete) {
		// Example with pageWidth 720: scrollX 1000 gives (1000+719)/720 - 1 = 1, and scrollX 1440
		// also gives 1. scrollX 0 stays at 0.
		int target = Math.max(0, (scrollContainer.getScrollX() + pageWidth - 1) / pageWidth - 1);
		scrollTo(target, target == 0 && controller.searchPageEnabled ? new RefreshTask(this, onComplete) : onComplete);
	}

	/** Scrolls one page to the right; leaving the search page resets its fade. */
	public void scrollToNextPage(float speed, int page, Runnable onComplete) {
		int from = getCurrentPageIndex();
		// Clamped to the last app page, so the filler is never a target.
		int target = Math.min(getAppPageCount(), from + 1);
		scrollTo(target, from == 0 ? new OpacityResetTask(this, onComplete) : onComplete);
	}

	private void scrollTo(int page, Runnable onComplete) {
		int scrollX = scrollContainer.getScrollX();
		// The distance is measured from the current offset to the target page's start, over 450
		// ms.
		flingScroller.startScroll(scrollX, 0, page * pageWidth - scrollX, 0, 450);
		new FlingRunnable(this, onComplete).start(flingScroller);
	}

	public boolean isScrolling() {
		return activeFling != null;
	}

	public void setBackground(Drawable drawable) {
		rootFrame.setBackgroundDrawable(drawable);
	}

	/*---------------------------------------------------------------------------------------------
	 * Pages and scrolling
	 *-------------------------------------------------------------------------------------------*/

	ItemPage getCurrentItemPage() {
		return getPage(getCurrentPageIndex());
	}

	/** Appends an empty page before the filler. */
	ItemPage addNewPage() {
		ItemPage page = new ItemPage(this);
		page.attach(settings, iconBitmapCache, drawableCache, dockBitmapCache, drawParams, controller, wallpaperController);
		page.setShadowType(prefs.isShadowHidden() ? 0 : 1);
		// Inserted at childCount-1, which keeps the filler last.
		pagesLayout.addView(page, pagesLayout.getChildCount() - 1, new LinearLayout.LayoutParams(pageWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		updatePageIndicator();
		return page;
	}

	/** Puts the search page, or an empty page when search is off, before page 1. */
	void addSearchPage() {
		View page;
		if (controller.searchPageEnabled) {
			LinearLayout search = new LinearLayout(this);
			search.setOrientation(LinearLayout.VERTICAL);
			searchBar = new SearchBar(this);
			// Not focusable until search mode, or the pager would scroll to it when it takes focus.
			searchBar.setFocusable(false);
			searchBar.addTextChangedListener(new SearchTextWatcher(this));
			search.addView(searchBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			searchList = new SearchList(this);
			searchList.setDataSources(fontProvider, settings);
			searchList.setOnItemSelectedListener(new SuggestionSelectedListener(this));
			searchList.setOnScrollStartListener(new InputClearListener(this));
			// Height 0 with weight 1: the list takes all the height below the bar.
			search.addView(searchList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			page = search;
		} else {
			page = new View(this);
		}
		// Index 0 shifts every app page up by one, which is why app pages are numbered from 1.
		pagesLayout.addView(page, 0, new LinearLayout.LayoutParams(pageWidth, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Snaps back to the start of the page being left. */
	void animateBackward(int scrollX, int offset, float speed, int mode, Runnable onComplete) {
		int target = scrollX - offset;
		flingScroller.startScroll(scrollX, 0, -offset, 0, 450);
		// Landing at offset 0 means arriving on the search page.
		new FlingRunnable(this, target == 0 && controller.searchPageEnabled ? new ReloadTask(this, onComplete) : onComplete).start(flingScroller);
	}

	/** Snaps forward to the start of the next page. */
	static void settleScroll(LauncherActivity activity, int scrollX, int offset, float speed, int mode, Runnable onComplete) {
		activity.flingScroller.startScroll(scrollX, 0, activity.pageWidth - offset, 0, 450);
		// Starting left of pageWidth means the scroll leaves the search page.
		new FlingRunnable(activity, scrollX < activity.pageWidth ? new OpacityResetTask(activity, onComplete) : onComplete).start(activity.flingScroller);
	}

	/** True past the last page, or left of page 1 when there is no search page. */
	boolean isOutOfBounds() {
		int scrollX = scrollContainer.getScrollX();
		// Example with 3 pages and pageWidth 720: any scrollX above 2160 is past the last page.
		return scrollX > getAppPageCount() * pageWidth || (!controller.searchPageEnabled && scrollX < pageWidth);
	}

	void updatePageIndicator() {
		dockBar.setPages(getAppPageCount());
		// The dock's indicator counts page 1 as 0, so on the search page it gets -1.
		dockBar.setCurrentPage(getCurrentPageIndex() - 1);
		dockBar.invalidate();
	}

	void preloadNeighborPages() {
		int page = getCurrentPageIndex();
		// Indexes 0 and -1 give null from getPage and are skipped.
		for (int i = page - 1; i <= page + 1; i++) {
			ItemPage p = getPage(i);
			if (p != null) {
				p.ensureLoaded();
			}
		}
	}

	/** Edit mode has begun: the pages beside the current one are made ready to show it. */
	void adjustAdjacentPages() {
		preloadNeighborPages();
	}

	/** After edit mode: back onto a page that still exists. */
	void returnToHome(boolean animate) {
		// Clamped to 1..page count: from the search page this goes to 1, and from past the end it
		// goes to the last page.
		int page = Math.min(Math.max(getCurrentPageIndex(), 1), getAppPageCount());
		if (page * pageWidth != scrollContainer.getScrollX()) {
			if (animate) {
				scrollTo(page, null);
			} else {
				scrollContainer.scrollTo(page * pageWidth, 0);
			}
		}
	}

	/** Redraws the dock and the pages and saves the places of every changed one. */
	void refreshAllPages() {
		// Only holders whose places changed are queued, the dock as 0 and pages by their index.
		// Folders are checked whether or not their holder changed.
		if (dockBar.isMessed()) {
			positionSaver.enqueueIcons(dockBar, 0);
		}
		saveFolders(dockBar.getMainIconList());
		dockBar.invalidate();
		for (int i = 1; i <= getAppPageCount(); i++) {
			ItemPage page = getPage(i);
			if (page.isMessed()) {
				positionSaver.enqueueIcons(page, i);
			}
			saveFolders(page.getMainIconList());
			page.invalidateState();
		}
	}

	private void saveFolders(List items) {
		for (Object item : items) {
			if (item instanceof FolderInfo && ((FolderInfo) item).isMessed()) {
				positionSaver.enqueueList((FolderInfo) item);
			}
		}
	}

	/** First layout, and again after a rotation: sizes the pages and lays out the grid. */
	void onLayoutReady() {
		pageWidth = rootFrame.getWidth();
		settings.layoutGrid(scrollContainer, drawableCache, prefs.isFiveRowsEnabled());
		wallpaperController.loadWallpaper();
		dockBar.refreshReflection();
		rendererPool.configure(settings.getSpanWidthMax() + 4,
				settings.cellStride + Math.max(settings.dotOffsetY, settings.topMargin) + 4, Bitmap.Config.ARGB_8888);
		((LinearLayout.LayoutParams) pagesLayout.getChildAt(pagesLayout.getChildCount() - 1).getLayoutParams()).width = pageWidth;
	}

	void setShadowMode(int mode) {
		for (int i = 1; i <= getAppPageCount(); i++) {
			getPage(i).setShadowType(mode);
		}
	}

	/*---------------------------------------------------------------------------------------------
	 * Items
	 *-------------------------------------------------------------------------------------------*/

	/** An item for a launcher activity, of the kind its category gives. */
	ItemInfo createItem(ResolveInfo info, PackageManager packageManager, boolean loadIcon) {
		String packageName = info.activityInfo.applicationInfo.packageName;
		String className = info.activityInfo.name;
		ItemInfo item = new ItemInfo();
		item.setComponentByName(packageName, className);
		item.kind = appTypes.categoryOf(packageName, className);
		item.systemApp = (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		// Only system apps can be disabled this way.
		item.disabled = item.systemApp && appTypes.matchesOverride(item.kind, packageName, className);
		item.loadVersionCode(packageManager);
		// A stored title wins over the app's own label.
		String title = database.getTitle(packageName, className, -1);
		item.title = title != null ? title : info.loadLabel(packageManager).toString();
		refreshCounter(item);
		if (loadIcon) {
			iconFactory.loadItemIcon(item, true);
		}
		return item;
	}

	/** Puts the item into the first free cell of a page, a new page when all are full, and saves it. */
	void addItemToPages(ItemInfo item) {
		ItemPage target = null;
		for (int i = 1; i <= getAppPageCount() && target == null; i++) {
			ItemPage page = getPage(i);
			// The first page below pageCellCount is used; a new page is added only when every page
			// is full.
			if (page.getCount() < LayoutConstants.pageCellCount) {
				target = page;
			}
		}
		if (target == null) {
			target = addNewPage();
		}
		item.requestIconIfMissing(iconFactory);
		target.addIcon(item);
		refreshAllPages();
	}

	/** The item with the key {package, class} or {shortcut id}, in the dock, a page or a folder. */
	ItemInfo findItem(Object[] key) {
		for (Object o : collectIcons(true, true)) {
			ItemInfo item = (ItemInfo) o;
			// A one-element key is a shortcut id. A two-element key matches a component and never
			// matches a shortcut or a folder.
			if (key.length == 1 ? item instanceof ShortcutInfo && ((ShortcutInfo) item).id == (Long) key[0]
					: !(item instanceof ShortcutInfo) && !(item instanceof FolderInfo) && item.matchesComponent((String) key[0], (String) key[1])) {
				return item;
			}
		}
		return null;
	}

	/** Every item; the dock's when includeDock, and the ones inside folders when expandFolders. */
	Vector collectIcons(boolean includeDock, boolean expandFolders) {
		Vector result = new Vector();
		if (includeDock) {
			addIcons(result, dockBar.getMainIconList(), expandFolders);
		}
		for (int i = 1; i <= getAppPageCount(); i++) {
			addIcons(result, getPage(i).getMainIconList(), expandFolders);
		}
		return result;
	}

	private static void addIcons(Vector result, List items, boolean expandFolders) {
		for (Object o : items) {
			// Empty cells are null and are skipped.
			if (o == null) {
				continue;
			}
			if (expandFolders && o instanceof FolderInfo) {
				// false: only one level of folder is expanded.
				addIcons(result, ((FolderInfo) o).copyItems(), false);
			} else {
				result.add(o);
			}
		}
	}

	/** One list per place: 0 the dock, then each page; empty cells are null. */
	Vector collectIconsByPage() {
		Vector result = new Vector();
		// Copies, so later changes to the pages do not alter the result.
		result.add(new ArrayList(dockBar.getMainIconList()));
		for (int i = 1; i <= getAppPageCount(); i++) {
			result.add(new ArrayList(getPage(i).getMainIconList()));
		}
		return result;
	}

	/** Lays the dock-less items out over the pages in the given order and saves their places. */
	void layoutItems(Vector items) {
		int perPage = LayoutConstants.pageCellCount;
		// If a page held 20 cells, 45 items would need 3 pages. No items still gives 1 page.
		int pages = Math.max(1, (items.size() + perPage - 1) / perPage);
		while (getAppPageCount() < pages) {
			addNewPage();
		}
		// Pages beyond those needed get all-null cells and are emptied; they are not removed.
		for (int i = 1; i <= getAppPageCount(); i++) {
			ItemPage page = getPage(i);
			int from = (i - 1) * perPage;
			ItemInfo[] cells = new ItemInfo[perPage];
			for (int j = 0; j < perPage && from + j < items.size(); j++) {
				cells[j] = (ItemInfo) items.get(from + j);
			}
			page.replaceIcons(cells, true);
			page.removeNullIcons();
			// Every page is marked, so refreshAllPages saves all of them.
			page.setMessed(true);
		}
		editMode.end();
		refreshAllPages();
	}

	/**
	 * Runs the filter over every item of the dock, the pages and their folders. An item the
	 * filter selects is taken off the screen; the holder of a changed item is redrawn; the walk
	 * stops when the filter returns true.
	 */
	void applyFilter(ItemFilter filter) {
		if (filterList(filter, dockBar.getMainIconList(), null)) {
			dockBar.invalidate();
		}
		for (int i = 1; i <= getAppPageCount(); i++) {
			ItemPage page = getPage(i);
			if (filterList(filter, page.getMainIconList(), page)) {
				page.invalidateState();
			}
		}
	}

	/**
	 * Shared by filterList and visit. It is reset for each list, so a true from the filter stops
	 * only that list and the folder being walked.
	 */
	private boolean stopFilter;

	private boolean filterList(ItemFilter filter, List items, ItemPage page) {
		boolean changed = false;
		stopFilter = false;
		// Walks a copy, because visit can remove items from the list.
		for (Object o : new ArrayList(items)) {
			if (!(o instanceof ItemInfo)) {
				continue;
			}
			ItemInfo item = (ItemInfo) o;
			if (item instanceof FolderInfo) {
				FolderInfo folder = (FolderInfo) item;
				boolean folderChanged = false;
				for (Object inner : folder.copyItems()) {
					if (!(inner instanceof ItemInfo)) {
						continue;
					}
					folderChanged |= visit(filter, (ItemInfo) inner, folder, page);
					if (stopFilter) {
						break;
					}
				}
				if (folderChanged) {
					// The folder's preview is rebuilt once, after all its items have been walked.
					folder.clearBitmaps();
					folder.createPreview(settings, iconFactory, database);
					changed = true;
				}
			} else {
				changed |= visit(filter, item, null, page);
			}
			if (stopFilter) {
				break;
			}
		}
		return changed;
	}

	private boolean visit(ItemFilter filter, ItemInfo item, FolderInfo folder, ItemPage page) {
		ItemFilterResult result = new ItemFilterResult(this);
		stopFilter = filter.accept(item, result);
		// Removal wins over changed. With no folder and no page the item is in the dock.
		if (result.remove) {
			if (folder != null) {
				folder.removeItem(item);
			} else if (page != null) {
				page.removeIcon(item);
			} else {
				dockBar.removeIcon(item);
			}
			return true;
		}
		return result.changed;
	}

	/** Drops the app type the item holds, so it is known by its own category again. */
	void resetAppType(ItemInfo item) {
		String packageName = item.getPackageName();
		String className = item.getClassName();
		if (database.hasAppType(packageName, className)) {
			// Clears both the stored and the in-memory override for this kind before the item is
			// categorised again.
			database.deleteAppType(item.kind);
			appTypes.setOverride(item.kind, null, null);
		}
		item.kind = appTypes.categoryOf(packageName, className);
	}

	/** Redraws the item where it stands after its icon, type or title changed. */
	void refreshItem(ItemInfo item) {
		// The dock is tried first. The walk stops at the first holder that had the item.
		if (dockBar.replaceIcon(item)) {
			return;
		}
		for (int i = 1; i <= getAppPageCount(); i++) {
			if (getPage(i).replaceIcon(item)) {
				return;
			}
		}
	}

	/** A list of the app types; the one picked is given to the item. */
	void showAppTypeDialog(ItemInfo item) {
		List<String> names = new ArrayList<String>();
		List<Integer> types = new ArrayList<Integer>();
		// Numbers with no name are skipped. values[i] stays aligned with names[i], so the picked
		// position maps to its type.
		for (int i = 1; i <= AppCategoryMatcher.CATEGORY_NOTES + 4; i++) {
			String name = AppCategoryMatcher.categoryName(i);
			if (name != null) {
				names.add(name);
				types.add(i);
			}
		}
		int[] values = new int[types.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = types.get(i);
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.set_app_type)
				.setItems(names.toArray(new String[names.size()]), new AppPickerClickListener(this, values, item))
				.show();
	}

	/** An item was taken out of the folder: its preview is made again, and an empty folder goes. */
	void handleFolderClose(FolderInfo folder) {
		folder.clearBitmaps();
		// An empty folder is taken off the dock or the first page that holds it, then deleted.
		if (folder.getItemCount() == 0) {
			if (!dockBar.removeIcon(folder)) {
				for (int i = 1; i <= getAppPageCount(); i++) {
					if (getPage(i).removeIcon(folder)) {
						break;
					}
				}
			}
			controller.deleteFolder(folder);
		} else {
			folder.createPreview(settings, iconFactory, database);
			folder.setMessed(true);
		}
		refreshAllPages();
	}

	void launchIntent(Intent intent) {
		try {
			// A copy, so the caller's intent does not get the NEW_TASK flag added.
			startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			// the app is gone; its removal broadcast takes the icon away
		}
	}

	/*---------------------------------------------------------------------------------------------
	 * Missed calls
	 *-------------------------------------------------------------------------------------------*/

	/** The dialer (kind 1) shows the missed calls as its badge. */
	void refreshCounter(ItemInfo item) {
		if (item.kind == AppCategoryMatcher.CATEGORY_DIALER) {
			item.setBadgeCount(drawableCache, counters.missedCalls);
		}
	}

	void updateCounters(final int kind, final int count) {
		applyFilter(new ItemFilter() {
			public boolean accept(ItemInfo item, ItemFilterResult result) {
				// Every item of the kind is updated. Returning false means the walk never stops
				// early.
				if (item.kind == kind) {
					item.setBadgeCount(drawableCache, count);
					result.changed = true;
				}
				return false;
			}
		});
	}

	/** New missed calls in the call log, or -1 when it can't be read. */
	int queryMissedCallCount() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] {CallLog.Calls._ID},
					CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
					new String[] {String.valueOf(CallLog.Calls.MISSED_TYPE), "1"}, null);
			// A null cursor counts as unreadable, so the caller keeps its current count.
			return cursor == null ? -1 : cursor.getCount();
		} catch (RuntimeException e) {
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	void refreshMissedCalls() {
		int count = queryMissedCallCount();
		// -1 is ignored. An unchanged count causes no redraw.
		if (count >= 0 && count != counters.missedCalls) {
			counters.missedCalls = count;
			updateCounters(AppCategoryMatcher.CATEGORY_DIALER, count);
		}
	}

	/*---------------------------------------------------------------------------------------------
	 * Life cycle and screen state
	 *-------------------------------------------------------------------------------------------*/

	/** Items still marked unavailable a while after loading belong to apps that are gone. */
	void scheduleIdleTimeout() {
		handler.removeCallbacks(idleTimeoutTask);
		// Removing the task first means a repeat call restarts the 30-second wait.
		handler.postDelayed(idleTimeoutTask, 30000);
	}

	/** Before an import wipes the database: the load stops and the pages are emptied. */
	void releaseResources() {
		if (iconLoadTask != null) {
			// cancel(false) does not interrupt a running step. Setting the field to null makes
			// external-storage broadcasts dispatch at once.
			iconLoadTask.cancel(false);
			iconLoadTask = null;
		}
		positionSaver.cancelAll();
		dockBar.clearIcons();
		for (int i = 1; i <= getAppPageCount(); i++) {
			getPage(i).clearPage(false);
		}
	}

	void restartLauncher() {
		Intent intent = new Intent(this, LauncherActivity.class);
		// The activity is finished before the new one starts. onDestroy clears the Application's
		// launcher only if that launcher is still this one.
		finish();
		startActivity(intent);
	}

	void collectGarbage() {
		memoryManager.trimToLevel(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
	}

	/** Runs the resume animation on the current app page once the dock is laid out. */
	void beginTransition(boolean animated, boolean refreshWhenDone) {
		handler.post(new ScrollCheckTask(this, animated, refreshWhenDone));
	}

	void fadeInSpringboard() {
		springboardContainer.setVisibility(View.VISIBLE);
		Animation fade = new AlphaAnimation(0f, 1f);
		fade.setDuration(300);
		springboardContainer.startAnimation(fade);
		// 0 marks the screen as idle.
		screenState = 0;
	}

	/** Whether the pages animate in when the launcher starts or comes back. */
	boolean isAnimationOnResume() {
		return prefs.isAnimationOnResume();
	}

	/** On the search page: the search bar takes the input and the keyboard shows. */
	void enableSearchMode() {
		if (searchBar != null) {
			searchFocused = true;
			searchList.setScrollMode(false);
			searchBar.showKeyboard();
		}
	}

	/** The answer LauncherService gives: loaded, shown and idle. */
	boolean isReady() {
		return !paused && screenState == 0 && iconLoadTask == null;
	}

	static float distance(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** The search text as it is queried. */
	static String trimQuery(String text) {
		// Null becomes "", so callers never get null.
		return text == null ? "" : text.trim();
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// The wallpaper is checked only after the first layout.
		if (pageWidth > 0) {
			wallpaperController.ensureWallpaper();
		}
		// The skip flag is used for one resume only.
		if (skipResumeAnimation) {
			skipResumeAnimation = false;
		} else if (iconLoadTask == null && isAnimationOnResume() && screenState != 4) {
			beginTransition(true, true);
		}
		handler.post(new ActivityRefreshTask(this));
		refreshMissedCalls();
		// Runs on every resume, so calendar items without a stored icon get the calendar icon
		// again.
		applyFilter(new CalendarIconFilter(this));
	}

	@Override
	protected void onPause() {
		// Set before the pages are saved, so isReady() is already false.
		paused = true;
		if (searchBar != null) {
			searchBar.hideKeyboard();
		}
		refreshAllPages();
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
	}

	@Override
	protected void onStop() {
		stopped = true;
		// Not on the search page: the resume animation shows a page, so it would stay hidden.
		if (isAnimationOnResume() && iconLoadTask == null && getCurrentItemPage() != null) {
			handler.post(new ScrollFadeTask(this));
		}
		super.onStop();
	}

	/** Home pressed while home: the folder closes, edit mode ends and page 1 comes back. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Home is ignored while icons are loading.
		if (iconLoadTask != null) {
			return;
		}
		if (screenState == 4) {
			controller.closeOpenFolder(true, true);
		} else if (editMode.isActive()) {
			editMode.end();
		} else if (getCurrentPageIndex() != 1 || scrollContainer.getScrollX() % Math.max(pageWidth, 1) != 0) {
			if (searchBar != null) {
				searchBar.hideKeyboard();
			}
			// Leaving the search page resets its fade.
			scrollTo(1, getCurrentPageIndex() == 0 ? new OpacityResetTask(this, null) : null);
		}
	}

	@Override
	public void onBackPressed() {
		// super is never called, so Back never closes the home screen.
		if (screenState == 4) {
			controller.closeOpenFolder(true, true);
		} else if (editMode.isActive()) {
			editMode.end();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any orientation other than landscape counts as portrait.
		settings.isPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
		wallpaperController.getWallpaperConfig().isPortrait = settings.isPortrait;
		if (pageWidth > 0) {
			// Posted so the relayout runs after the change has been applied, and only once the
			// pages have a size.
			handler.post(new OrientationRelayout(this, getCurrentPageIndex()));
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		memoryManager.trimToLevel(level);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// MAX_VALUE is passed as the strongest trim level.
		memoryManager.trimToLevel(Integer.MAX_VALUE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate as the LayoutReadyListener's page.
		outState.putInt("page", getCurrentPageIndex());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(packageReceiver);
		unregisterReceiver(externalAppReceiver);
		unregisterReceiver(shortcutReceiver);
		unregisterReceiver(screenReceiver);
		wallpaperController.unregisterReceiver();
		getContentResolver().unregisterContentObserver(missedCallObserver);
		getContentResolver().unregisterContentObserver(callLogObserver);
		if (iconLoadTask != null) {
			iconLoadTask.cancel(false);
		}
		if (pendingTask != null) {
			pendingTask.cancel(false);
		}
		handler.removeCallbacks(idleTimeoutTask);
		positionSaver.cancelAll();
		// Closed last, after the load, the search task and the position saver are cancelled, so
		// none of them writes to it afterwards.
		database.close();
		Application app = (Application) getApplication();
		// A restart creates the next launcher before this one is destroyed.
		if (app.getLauncherActivity() == this) {
			app.setLauncherActivity(null);
		}
		super.onDestroy();
	}
}
