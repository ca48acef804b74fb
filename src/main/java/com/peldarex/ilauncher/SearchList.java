/*
 * ListView that shows search results grouped under header bitmaps, drawn inside a rounded white
 * mask. Each group records a half-open range of adapter positions, and addGroup, insertGroup,
 * addItem and insertItem keep those ranges in step with the adapter. dispatchDraw uses the ranges
 * to hand each group's snapshot to visible rows or to pin it at the top. When
 * Application.isHoneyComb is false, drawing goes through an offscreen bitmap so alpha can be
 * applied. With scroll mode off, the view handles touches itself, highlighting a row after a short
 * delay and reporting taps to the item-selected listener.
 */
package com.peldarex.ilauncher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Vector;

public class SearchList extends ListView {
	private SearchListAdapter		listAdapter;	// adapter for simple list views
	private Vector	groups = new Vector();	// filled up with group headers
	public String	query;
	InputListener	   scrollStartListener;
	FontProvider	   fontProvider;
	LayoutConstants    displayHelper;
	/**
	 * Child index among visible rows, not an adapter position; -1 means nothing is highlighted.
	 */
	int				   selectedIndex = -1;
	private boolean	   scrollMode = true; // when set, touch events are left unhandled
	DelayedTask		   pendingTask;
	/**
	 * Touches start or finish a tap only while this is 0.
	 */
	int			   touchState = 0;
	float		   downX, downY;
	/**
	 * Offscreen buffer held softly so memory pressure can reclaim it; getBuffer rebuilds it when
	 * it is gone or the wrong size.
	 */
	private SoftReference bufferRef;
	/**
	 * Opacity from 0 to 255, applied when the offscreen buffer is copied to the real canvas.
	 */
	private int alpha = 255;
	private Handler handler = new Handler();

	// Run on the UI thread by the above Handler
	private Runnable clickRunnable = new Runnable() {
		public void run() {
			pendingTask = null;
			// Runs 100 ms after ACTION_DOWN, or at a tap lifted sooner, so a press that turns into
			// a scroll or is cancelled never highlights a row.
			selectedIndex = itemIndexAt(downX, downY);
			if (selectedIndex >= 0) {
				View child = getChildAt(selectedIndex);
				if (child instanceof SearchListItem)
					((SearchListItem)child).setSelected(true);
			}
		}
	};

	/**
	 * Shared by all instances; getPaintMask rebuilds the paint if it has been collected.
	 */
	private static SoftReference maskPaintRef = new SoftReference(null);

	private OnScrollListener scrollListener = new OnScrollListener(){
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A drag of the list dismisses the input, so the keyboard makes way for the results.
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL && scrollStartListener != null)
				scrollStartListener.onDismiss();
			invalidate();
		}
	};

	public SearchList(Context context) {
		super(context);
		initView(context);
	}

	public SearchList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SearchList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * With isHoneyComb set, a hardware layer takes the place of the offscreen buffer that
	 * dispatchDraw would otherwise use.
	 */
	@SuppressLint("NewApi")
	private void initView(final Context context) {
		if(Application.isHoneyComb)
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		listAdapter = new SearchListAdapter(this, context);
		setAdapter(listAdapter);
		setWillNotDraw(true);
		setBackgroundColor(0);
		setDividerHeight(0);
		setVerticalFadingEdgeEnabled(false);
		setCacheColorHint(Color.WHITE);
		setOnScrollListener(scrollListener);
	}

	public void setDataSources(FontProvider ds, LayoutConstants dh) {
		fontProvider = ds;
		displayHelper = dh;
	}

	public void setScrollMode(boolean scroll) {
		scrollMode = scroll;
	}

	public void setOnScrollStartListener(InputListener listener) {
		scrollStartListener = listener;
	}

	/**
	 * The order matters: first the mask, then each row's transfer flag, then group snapshot
	 * assignment and row initialization, and only then the children themselves, so every row has
	 * its bitmap before it paints.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		Canvas c;
		Bitmap bitmap = null;
		
		// A 15 dp corner radius converted through the layout helper, so setDataSources must run
		// before the first draw.
		float rad = displayHelper.dpToPx(15);
		
		if(Application.isHoneyComb){
			c = canvas;
		}
		else{
			bitmap = getBuffer();
			c = new Canvas(bitmap);
		}
		
		
		RectF r = new RectF(0, 0, getWidth(), getHeight());
		c.drawRoundRect(r, rad, rad, getPaintMask());
		
		// draw the list
		int first = getFirstVisiblePosition();
		int last = getLastVisiblePosition();

		// ensure the correct xfermodes
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child instanceof SearchListItem) {
				SearchListItem item = (SearchListItem)child;
				// Rows reaching within rad of the top or bottom edge, where the rounded corners
				// lie, are flagged; snapshots left over from the previous frame are cleared.
				item.setXfer(item.getTop() < r.top + rad ||
						item.getBottom() > r.bottom - rad);
				item.setTempBitmap(null);
			}
		}

		Bitmap groupBitmap = null;

		// transfer needed snapshots to the relevant rendered list items
		// stuck at, crossing over, and sticky out
		Iterator iter = groups.iterator();
		while (iter.hasNext()) {
			SearchGroup group = (SearchGroup)iter.next();
			// Example: for a group spanning positions 4 to 9 (endPosition 10), first = 6 pins its
			// snapshot, while first = 9 hands it to child 0. A group starting at 12 while rows 6
			// to 14 are visible gives its snapshot to child 12 - 6 = 6.
			if (first >= group.firstPosition && first < group.endPosition - 1) {
				groupBitmap = group.snapshot;
			} else if (first == group.endPosition - 1) {
				// crossing over - ensure we see the snapshot before
				// initializing it
				((SearchListItem)getChildAt(0))
					.setTempBitmap(group.snapshot);
			} else if (group.firstPosition > first && group.firstPosition <= last) {
				// sticking out - ensure we see the snapshot before
				// initializing it
				((SearchListItem)getChildAt(group.firstPosition - first))
					.setTempBitmap(group.snapshot);
			}
		}

		// initialize all items
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child instanceof SearchListItem) {
				SearchListItem item = (SearchListItem)child;
				item.initialize();
			}
		}

		// Children are drawn into c, which is the buffer bitmap on the offscreen path.
		super.dispatchDraw(c);
		
		if (groupBitmap != null) {
			// The pinned header is drawn over the rows at a 5 dp by 8 dp offset.
			c.drawBitmap(groupBitmap, dpToPixels(5), dpToPixels(8), null);
		}
		
		// When the list ends above the view's bottom, the gap is filled with a colour that depends
		// on whether the group count is even or odd, plus two separator lines and a vertical line
		// at the divider x.
		int lastChildBottom = getChildCount() == 0 ? 0 :
			getChildAt(getChildCount() - 1).getBottom();
		if (getLastVisiblePosition() == listAdapter.getCount() - 1 &&
				lastChildBottom < getHeight()) {
			Paint paint = SearchListItem.getPaintXfer();
			paint.setColor(groups.size() % 2 == 0 ? 0xFFE4E5E6 : 0xFFD0D1D5);
			c.drawRect(new Rect(0, lastChildBottom, getWidth(), getHeight()), paint);
			paint.setColor(0xFFB6B7B8);
			c.drawLine(0, lastChildBottom, getWidth() - 1, lastChildBottom, paint);
			paint.setColor(0xFFFFFFFF);
			c.drawLine(0, lastChildBottom + 1, getWidth() - 1, lastChildBottom + 1, paint);
			int subtleLine = SearchListItem.getDividerX(displayHelper);
			paint.setColor(0xFFFFFFFF);
			c.drawLine(subtleLine, lastChildBottom + 2, subtleLine, getHeight() - 1, paint);
		}
		
		// On the offscreen path the buffer is copied to the real canvas, and a Paint is made only
		// when alpha is not 255.
		if (bitmap != null) {
			Paint bufferPaint = null;
			if (alpha != 255) {
				bufferPaint = new Paint();
				bufferPaint.setAlpha(alpha);
			}
			canvas.drawBitmap(bitmap, 0, 0, bufferPaint);
		}
	}

	@SuppressLint("NewApi")
	public void setAlpha(int alpha) {
		if(Application.isHoneyComb)
			super.setAlpha((float)alpha/255);
		else{
			this.alpha = alpha;
			invalidate();
		}
	}

	private Bitmap getBuffer() {
		Bitmap ret =
			bufferRef == null ? null : (Bitmap)bufferRef.get();
		// The old bitmap is recycled before being replaced, and the replacement is again held only
		// softly.
		if (ret == null || ret.getWidth() != getWidth() ||
				ret.getHeight() != getHeight()) {
			if (ret != null) ret.recycle();
			ret = IconUtils.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			bufferRef = new SoftReference(ret);
		}
		return ret;
	}

	/**
	 * Empties the adapter and drops every group snapshot; a group must be added again before
	 * addItem is used.
	 */
	public void clearGroups() {
		listAdapter.clear();
		Iterator iter = groups.iterator();
		while (iter.hasNext()) {
			SearchGroup group = (SearchGroup)iter.next();
			group.snapshot = null;
		}
		groups.clear();
	}

	// must provide only valid, non-null bitmaps
	public int addGroup(Bitmap headerSnapshot) {
		// A new group starts empty at the adapter's end: with 7 items it spans [7, 7) until items
		// are added.
		SearchGroup group = new SearchGroup();
		group.firstPosition = listAdapter.getCount();
		group.endPosition = listAdapter.getCount();
		group.snapshot = headerSnapshot;
		groups.add(group);
		return groups.size() - 1;
	}

	public void insertGroup(int index, Bitmap headerSnapshot) {
		// An index equal to the group count appends; otherwise the new empty group takes the start
		// position of the group currently at that index.
		if (index == groups.size()) {
			addGroup(headerSnapshot);
		} else {
			SearchGroup groupAfter = (SearchGroup)groups.get(index);
			SearchGroup group = new SearchGroup();
			group.firstPosition = group.endPosition = groupAfter.firstPosition;
			group.snapshot = headerSnapshot;
			groups.insertElementAt(group, index);
		}
	}

	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * Appends to the adapter and extends the last group, so at least one group must exist.
	 */
	public void addItem(SearchResult item) {
		listAdapter.add(item);
		++(((SearchGroup)groups.get(groups.size() - 1)).endPosition);
	}

	public void insertItem(int index, SearchResult item) {
		// Example: with groups [0,3) and [3,5), insertItem(0, x) places x at 3, the first group
		// becomes [0,4) and the second becomes [4,6).
		if (index < groups.size() - 1) {
			SearchGroup group = (SearchGroup)groups.get(index + 1);
			++(group.firstPosition);
			++(group.endPosition);
		}
		SearchGroup group = (SearchGroup)groups.get(index);
		listAdapter.insert(item, group.endPosition++);
	}

	/**
	 * Linear search through the half-open ranges; returns -1 for a position outside every group.
	 */
	final int findGroupIndex(int position) {
		for (int i = 0; i < groups.size(); ++i) {
			SearchGroup group = (SearchGroup)groups.get(i);
			if (position >= group.firstPosition && position < group.endPosition) return i;
		}
		return -1;
	}


	private float dpToPixels(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getContext().getResources().getDisplayMetrics());
	}

	private int itemIndexAt(float x, float y) {
		// Touches within 39 dp plus one pixel of the left edge never select a row.
		if (x <= dpToPixels(39) + 1) return -1;
		for (int i = 0; i < getChildCount(); ++i) {
			View item = getChildAt(i);
			if (item != null && y >= item.getTop() && y < item.getBottom())
				return i;
		}
		return -1;
	}

	@Override
	public int getSelectedItemPosition() {
		// Converts a child index to an adapter position: child 2 with first visible position 10
		// gives 12.
		return selectedIndex < 0 ? -1 : getFirstVisiblePosition() + selectedIndex;
	}

	/**
	 * A delayed highlight still pending is cancelled before it can select anything; otherwise the
	 * current highlight is cleared from every visible row.
	 */
	final void clearSelection() {
		if (pendingTask != null) {
			pendingTask.cancel();
			pendingTask = null;
		}
		else if (selectedIndex >= 0) {
			selectedIndex = -1;
			for(int i=0; i<getChildCount(); i++){
				final View v = getChildAt(i);
				if(v instanceof SearchListItem){
					((SearchListItem)v).setSelected(false);
				}
			}
		}
	}

	public SearchResult getItemAt(int position) {
		return (SearchResult) listAdapter.getItem(position);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With scroll mode on, the method returns false without handling the event.
		if (!scrollMode) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				clearSelection();
				if (touchState == 0) {
					downX = event.getX();
					downY = event.getY();
					pendingTask = new DelayedTask(handler, 100, clickRunnable);
				}
				break;
			case MotionEvent.ACTION_MOVE :
				break;
			case MotionEvent.ACTION_CANCEL :
			case MotionEvent.ACTION_OUTSIDE :
				super.onTouchEvent(event);
				clearSelection();
				// A cancelled or outside touch turns scroll mode back on, so later touches go
				// unhandled until setScrollMode(false) is called.
				scrollMode = true;
				return false;
			case MotionEvent.ACTION_UP :
				if (touchState == 0) {
					// A tap lifted before the delayed highlight picks its row now; a quick flick
					// does not.
					if (pendingTask != null && Math.abs(event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
						pendingTask.run();
					// The bounds check guards against a highlighted child index that no longer
					// exists; the listener receives the adapter position.
					if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
						OnItemSelectedListener listener = getOnItemSelectedListener();
						int position = getFirstVisiblePosition();
						listener.onItemSelected(this, null, selectedIndex + position, 0);
					}
				}
				clearSelection();
				break;
			default :
				break;
			}
			// Every event handled in this mode is also passed to ListView and reported as
			// consumed.
			super.onTouchEvent(event);
			return true;
		} else {
			return false;
		}
	}

	private static Paint getPaintMask() {
		// An opaque white, anti-aliased paint fills the rounded rectangle that forms the list's
		// background mask.
		Paint p = (Paint)maskPaintRef.get();
		if (p == null) {
			p = new Paint();
			p.setColor(0xFFFFFFFF);
			p.setAntiAlias(true);
			maskPaintRef = new SoftReference(p);
		}
		return p;
	}

}
