/*
 * A vertical list panel with rounded corners that shows one child per adapter row, with dividers
 * between rows. AdapterDataObserver fills the children and itemViews from the adapter. A touch
 * posts PressCheckRunnable, which presses a row after a delay. On release the click listener fires
 * and the press fades out through FadingDrawable, and PressResetCallback then calls clearPressed.
 * collapseItem queues a FloatAnimator for each row in animators, and AnimationTicker steps these
 * on the handler. Paints and the corner mask are cached in SoftReferences and rebuilt once
 * collected.
 */
package iOS.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListAdapter;

import iOS.animation.FloatAnimator;
import iOS.drawable.FadingDrawable;
import iOS.util.ViewUtil;
import net.norteza.res.DrawableIds;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AdapterListLayout extends ViewGroup {
	/**
	 * Static, so every instance shares one mask, sized from cornerRadius when it is first built.
	 */
	private static SoftReference maskBufferRef;
	/**
	 * These scratch rects are static and are overwritten by each draw, so no draw call can rely on
	 * values left by an earlier one.
	 */
	private static Rect srcRect = new Rect();
	private static Rect dstRect = new Rect();
	private static RectF roundRect = new RectF();
	private static SoftReference maskCanvasRef = new SoftReference(null);
	private static SoftReference maskPaintRef;
	private SoftReference xferPaintRef;
	/**
	 * Static and recomputed in every init as 10dp in pixels.
	 */
	private static float cornerRadius;
	private SoftReference borderPaintRef;
	private int dividerHeight;
	private Drawable divider;
	ListAdapter adapter;
	private OnAdapterItemClickListener itemClickListener;
	/**
	 * Maps each adapter item to its row view. AdapterDataObserver.onChanged replaces the whole
	 * map.
	 */
	HashMap itemViews = new HashMap();
	private int touchSlop;
	/**
	 * A copy of the ACTION_DOWN event. It is non-null only while a tap is being tracked, and is
	 * recycled on release, on cancel or once the finger moves past the slop.
	 */
	MotionEvent downEvent;
	View pressedView;
	// The pressed row's own background, put back when the press is cleared.
	private Drawable pressedBackground;
	private Drawable backgroundDrawable;
	/**
	 * The color is kept as an unsigned 32-bit value, so any color passed to setBackgroundColor is
	 * non-negative and drawBackground draws it.
	 */
	private long backgroundColor;
	private FadingDrawable pressedDrawable;
	Handler handler = new Handler();
	/**
	 * Saves each row element's text colors or StateListDrawable while a press is shown, so modes 2
	 * and 3 of applyPressState can restore them.
	 */
	HashMap savedStates = new HashMap();
	private boolean suspended = false;
	/**
	 * Starts at 0 so that setBorderStyle(1) in init passes its change check and loads the divider.
	 */
	private int borderStyle = 0;
	/**
	 * Holds one FloatAnimator per animated row view. A new animation for the same view replaces
	 * the old one.
	 */
	HashMap animators = new HashMap();
	/**
	 * True while animationRunnable is queued, so animateItem posts it only once.
	 */
	boolean animating = false;
	private DataSetObserver dataObserver = new AdapterDataObserver(this);
	private Runnable pressRunnable = new PressCheckRunnable(this);
	Runnable animationRunnable = new AnimationTicker(this);

	public AdapterListLayout(Context context) {
		super(context);

		init();
	}

	@SuppressLint({"NewApi"})
	private void init() {
		
		ViewUtil.setLayerEnabledCompat(this, true);

		Resources localResources = getResources();
		DisplayMetrics localDisplayMetrics = localResources.getDisplayMetrics();

		// This goes to the override below, which only stores the color and clears
		// backgroundDrawable. The next line then replaces the stored value.
		setBackgroundColor(0);
		this.backgroundColor = 4294967295L;
		this.backgroundDrawable = null;

		// For example, at a density of 2 this gives a radius of 20px.
		cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F,
				localDisplayMetrics);

		// Loads divider and dividerHeight. divider stays null until this runs, and drawDividers
		// would fail without it.
		setBorderStyle(1);

		Drawable localDrawable = getResources().getDrawable(
				DrawableIds.list_selector_bar);
		// mutate() stops the press fade's alpha changes from reaching other users of the same
		// drawable resource.
		this.pressedDrawable = new FadingDrawable(localDrawable.mutate());

		this.touchSlop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null){
			this.adapter.unregisterDataSetObserver(this.dataObserver);
		}
		this.adapter = adapter;
		if (this.adapter != null) {
			adapter.registerDataSetObserver(this.dataObserver);
			// Builds the rows from the new adapter at once. Passing null leaves the current
			// children and itemViews untouched.
			this.dataObserver.onChanged();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent measure is run only to fix the width from widthMeasureSpec; the height is
		// replaced at the end.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int wrapHeightSpec = View.MeasureSpec.makeMeasureSpec(16777215, View.MeasureSpec.AT_MOST);

		// Border allowance: 3dp for style 2 and 2dp otherwise. Dividers are then added for count-1
		// gaps; for example, 4 children with 1px dividers add 3px. With no children this goes
		// negative, to -dividerHeight.
		int height = Math
				.round(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						this.borderStyle == 2 ? 3 : 2, getResources()
								.getDisplayMetrics()));
		int count = getChildCount();
		height += this.dividerHeight * (count - 1);
		for (int i = 0; i < count; i++) {
			View localView = getChildAt(i);
			ViewGroup.LayoutParams localLayoutParams = localView
					.getLayoutParams();
			// Rows with a fixed height are measured to exactly that height, and other rows up to
			// the AT_MOST bound. For example, at a density of 2 with style 1, rows of 44, 44 and
			// 60 give 4 + 2*2 + 148 = 156px.
			if (localLayoutParams.height >= 0) {
				height += localLayoutParams.height;
				localView.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
						localLayoutParams.height, View.MeasureSpec.EXACTLY));
			} else {
				localView.measure(widthMeasureSpec, wrapHeightSpec);
				height += localView.getMeasuredHeight();
			}
		}
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		Resources localResources = getResources();
		DisplayMetrics localDisplayMetrics = localResources.getDisplayMetrics();
		// Rows start 1dp in from the top and left. childWidth removes 2dp, leaving 1dp of border
		// on each side.
		int inset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F,
				localDisplayMetrics));
		int childWidth = right - left
				- Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F,
						localDisplayMetrics));
		int count = getChildCount();
		int childTop = inset;
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				// Each gap matches the divider space counted in onMeasure and the divider that
				// drawDividers paints at each child's bottom.
				childTop += this.dividerHeight;
			}
			View childAt = getChildAt(i);
			ViewGroup.LayoutParams localLayoutParams = childAt.getLayoutParams();
			int childHeight;
			if (localLayoutParams.height >= 0){
				childHeight = localLayoutParams.height;
			} else {
				// Fixed-height rows use their layout height directly, the same choice onMeasure
				// made.
				childHeight = childAt.getMeasuredHeight();
			}

			childAt.layout(inset, childTop, inset + childWidth, childTop + childHeight);
			childTop += childHeight;
		}
	}

	// Clips the four corners of the current layer with the rounded mask bitmap.
	private void drawCornerMasks(Canvas canvas, int inset, int bottomTrim) {
		// The paint uses DST_IN, so the layer keeps pixels only where the mask is opaque, which
		// cuts the square corners round.
		Bitmap bitmap = getMaskBuffer();
		Paint paint = getPaintXfer();

		// cornerSize is the radius minus the inset: the mask buffer is split into four quadrants of
		// that size, one for each corner. For example, radius 20px with inset 2 gives 18.
		int cornerSize = Math.round(cornerRadius) - inset;
		// bottomTrim takes extra height off the bottom, for the 3D style's bottom edge.
		int bottom = getHeight() - bottomTrim;

		srcRect.left = 0;
		srcRect.top = 0;
		srcRect.right = cornerSize;
		srcRect.bottom = cornerSize;
		dstRect.left = inset;
		dstRect.top = inset;
		dstRect.right = (cornerSize + inset);
		dstRect.bottom = (cornerSize + inset);

		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

		// Top-right corner: the right half of the mask, with the same top rows.
		srcRect.left = cornerSize;
		srcRect.right = bitmap.getWidth();
		dstRect.left = (getWidth() - cornerSize - inset);
		dstRect.right = (getWidth() - inset);
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

		// Bottom-left corner: the lower half of the mask, placed against the trimmed bottom.
		srcRect.left = 0;
		srcRect.top = cornerSize;
		srcRect.right = cornerSize;
		srcRect.bottom = bitmap.getHeight();
		dstRect.left = inset;
		dstRect.top = (bottom - cornerSize - inset);
		dstRect.right = (inset + cornerSize);
		dstRect.bottom = (bottom - inset);
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

		// Bottom-right corner: this keeps the vertical source and destination bounds from the
		// bottom-left step.
		srcRect.left = cornerSize;
		srcRect.right = bitmap.getWidth();
		dstRect.left = (getWidth() - cornerSize - inset);
		dstRect.right = (getWidth() - inset);
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
	}

	@Override
	@SuppressLint({"NewApi"})
	protected void dispatchDraw(Canvas paramCanvas) {
		int width = getWidth();
		int height = getHeight();
		// Style 2, the 3D look: a light bottom highlight, a translucent dark fill raised by oneDp,
		// then content clipped to a rounded layer with an inner top shadow.
		if (this.borderStyle == 2) {
			DisplayMetrics displayMetrics
					= getResources().getDisplayMetrics();
			int oneDp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F,
					displayMetrics));
			int twoDp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F,
					displayMetrics));
			Paint localPaint = getPaintBorder3D();
			paramCanvas.save(Canvas.CLIP_SAVE_FLAG);
			// Clips to a bottom band one radius tall, so only the lower curve of the stroked
			// outline shows as a highlight.
			paramCanvas.clipRect(0.0F, height - cornerRadius, width, height);
			roundRect.left = 0.0F;
			roundRect.top = (height - 2.0F * (cornerRadius + 1.0F));
			roundRect.right = width;
			roundRect.bottom = height;
			localPaint.setStyle(Paint.Style.STROKE);
			localPaint.setStrokeWidth(0.0F);
			localPaint.setColor(-872415233);
			paramCanvas.drawRoundRect(roundRect, cornerRadius, twoDp
					+ cornerRadius, localPaint);
			paramCanvas.restore();
			roundRect.left = 0.0F;
			roundRect.top = 0.0F;
			roundRect.right = width;
			// The fill stops oneDp short of the bottom, so the highlight stroke stays visible
			// below it.
			roundRect.bottom = (height - oneDp);
			localPaint.setColor(771751936);
			localPaint.setStyle(Paint.Style.FILL);
			paramCanvas.drawRoundRect(roundRect, cornerRadius,
					cornerRadius, localPaint);

			roundRect.left = oneDp;
			roundRect.top = oneDp;
			roundRect.right = (getWidth() - oneDp);
			roundRect.bottom = (getHeight() - oneDp * 2);
			// Background, children and dividers are drawn into an offscreen layer over the inner
			// rect. drawCornerMasks cuts its corners, and restoreToCount then draws the layer back
			// onto the canvas.
			int saveCount = paramCanvas.saveLayer(roundRect, null, 20);
			drawBackground(paramCanvas);
			drawDividers(paramCanvas);
			paramCanvas.save(Canvas.CLIP_SAVE_FLAG);
			// Clips to the top band, so the inner shadow stroke shows only along the top edge.
			paramCanvas.clipRect(oneDp, oneDp, width - oneDp, cornerRadius);
			roundRect.left = 0.0F;
			roundRect.top = oneDp;
			roundRect.right = width;
			roundRect.bottom = height;
			localPaint.setColor(318767104);
			localPaint.setStyle(Paint.Style.STROKE);
			localPaint.setStrokeWidth(oneDp);
			paramCanvas.drawRoundRect(roundRect, cornerRadius,
					cornerRadius, localPaint);
			paramCanvas.restore();
			// Bottom inset is oneDp, matching the layer that ends 2 * oneDp above the bottom.
			drawCornerMasks(paramCanvas, oneDp, oneDp);
			paramCanvas.restoreToCount(saveCount);
		} else {
			roundRect.left = 0.0F;
			roundRect.top = 0.0F;
			roundRect.right = width;
			roundRect.bottom = height;
			// The full rect is filled with the border color. The inner layer is 1dp smaller on
			// each side, so this fill shows as a 1dp border.
			paramCanvas.drawRoundRect(roundRect, cornerRadius,
					cornerRadius, getPaintBorderFill());

			int oneDp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F,
					getResources().getDisplayMetrics()));

			roundRect.left = oneDp;
			roundRect.top = oneDp;
			roundRect.right = (getWidth() - oneDp);
			roundRect.bottom = (getHeight() - oneDp);
			int saveCount = paramCanvas.saveLayer(roundRect, null, 20);
			drawBackground(paramCanvas);
			drawDividers(paramCanvas);
			drawCornerMasks(paramCanvas, oneDp, 0);
			paramCanvas.restoreToCount(saveCount);
		}

	}

	private void drawDividers(Canvas paramCanvas) {
		// Children are drawn first, then dividers over them. There are count-1 dividers, each
		// placed at the bottom of child i and spanning from 1dp to the width minus 1dp.
		super.dispatchDraw(paramCanvas);
		int left = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, getResources()
				.getDisplayMetrics()));
		int right = getWidth() - left;
		int dividerCount = getChildCount() - 1;
		for (int i = 0; i < dividerCount; i++) {
			View localView = getChildAt(i);
			int bottom = localView.getBottom();
			this.divider.setBounds(left, bottom, right, bottom + this.dividerHeight);
			this.divider.draw(paramCanvas);
		}
	}

	View obtainView(int position, View convertView) {
		// convertView lets the adapter reuse a row's old view. setEnabled mirrors
		// adapter.isEnabled, which onTouchEvent also checks before it tracks a press.
		View localView = this.adapter.getView(position, convertView, this);
		localView.setEnabled(this.adapter.isEnabled(position));

		return localView;
	}

	private Paint getPaintBorder3D() {
		Paint localPaint;
		// Built lazily and rebuilt if the soft reference was cleared. dispatchDraw sets the color
		// and style before each use.
		if (this.borderPaintRef == null) {
			localPaint = null;
		} else {
			localPaint = (Paint) this.borderPaintRef.get();
		}
		if (localPaint == null) {
			localPaint = new Paint();
			localPaint.setAntiAlias(true);
			this.borderPaintRef = new SoftReference(localPaint);
		}

		return localPaint;
	}

	private Paint getPaintBorderFill() {
		Paint localPaint;
		// Cached in the same borderPaintRef as the 3D paint. setBorderStyle clears it so that the
		// next draw builds a new one.
		if (this.borderPaintRef == null) {
			localPaint = null;
		} else {
			localPaint = (Paint) this.borderPaintRef.get();
		}
		if (localPaint == null) {
			localPaint = new Paint();
			localPaint.setColor(-5526613);
			localPaint.setAntiAlias(true);
			this.borderPaintRef = new SoftReference(localPaint);
		}

		return localPaint;
	}

	private void drawBackground(Canvas paramCanvas) {
		if (this.backgroundDrawable == null) {

			if (this.backgroundColor >= 0) {
				// SRC mode replaces the layer's pixels with the color rather than blending over
				// them.
				paramCanvas.drawColor((int) this.backgroundColor, PorterDuff.Mode.SRC);
			}
		} else {
			// The drawable is sized to the canvas it is drawn on.
			this.backgroundDrawable.setBounds(0, 0, paramCanvas.getWidth(),
					paramCanvas.getHeight());
			this.backgroundDrawable.draw(paramCanvas);
		}
	}

	private Paint getPaintXfer() {
		Paint localPaint;
		if (this.xferPaintRef == null) {
			localPaint = null;
		} else {
			localPaint = (Paint) this.xferPaintRef.get();
		}
		if (localPaint == null) {
			localPaint = new Paint();
			localPaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.DST_IN));
			this.xferPaintRef = new SoftReference(localPaint);
		}
		return localPaint;
	}

	private Bitmap getMaskBuffer() {
		Bitmap bitmap;
		if (maskBufferRef == null) {
			bitmap = null;
		} else {
			bitmap = (Bitmap) maskBufferRef.get();
		}
		if (bitmap == null) {
			// The mask side is twice the radius less 1dp. For example, a 20px radius at a density
			// of 2 gives 2 * 18 = 36px, split into four quadrants of 18px.
			int i = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F,
					getResources().getDisplayMetrics()));
			int j = Math.round(2.0F * (cornerRadius - i));
			bitmap = Bitmap.createBitmap(j, j, Bitmap.Config.ARGB_4444);

			maskBufferRef = new SoftReference(bitmap);

			roundRect.left = 0.0F;
			roundRect.top = 0.0F;
			roundRect.right = j;
			roundRect.bottom = j;

			Canvas localCanvas = getMaskCanvas(bitmap);
			// The round rect fills the whole bitmap with a radius of half its side, so each
			// quadrant holds one curved corner.
			localCanvas.drawRoundRect(roundRect, cornerRadius - i,
					cornerRadius - i, getPaintMask());
		}

		return bitmap;
	}

	private static Canvas getMaskCanvas(Bitmap bitmap) {
		Canvas localCanvas = (Canvas) maskCanvasRef.get();
		if (localCanvas == null) {
			localCanvas = new Canvas();

			maskCanvasRef = new SoftReference(localCanvas);
		}
		// One canvas is reused and retargeted to the bitmap on each call.
		localCanvas.setBitmap(bitmap);

		return localCanvas;
	}

	private Paint getPaintMask() {
		Paint localPaint;
		if (maskPaintRef == null) {
			localPaint = null;
		} else {
			localPaint = (Paint) maskPaintRef.get();
		}
		if (localPaint == null) {
			localPaint = new Paint();
			localPaint.setColor(-8355712);
			localPaint.setAntiAlias(true);

			maskPaintRef = new SoftReference(localPaint);
		}

		return localPaint;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		// While suspended, every touch is refused.
		if (this.suspended) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (this.pressedView != null) {
					// A press still shown from an earlier tap is removed at once, before the new
					// one starts.
					clearPressed();
				}
				// Disabled rows, and rows left after the adapter was removed, fall through to the
				// default handling. A touch below all rows, index -1, is still tracked, but
				// pressRunnable finds no row to press.
				int index = getChildIndexAt(event.getY());
				if ((index >= 0) && (this.adapter == null || !this.adapter.isEnabled(index))) {
					return super.onTouchEvent(event);
				}
				// A private copy is kept for the slop distance and for PressCheckRunnable's row
				// lookup. Each path that ends tracking recycles it.
				this.downEvent = MotionEvent.obtain(event);
				this.handler.removeCallbacks(this.pressRunnable);
				// The row is pressed only after the pressed-state delay, so a drag that starts at
				// once never flashes a highlight.
				this.handler.postDelayed(this.pressRunnable,
						ViewConfiguration.getPressedStateDuration());
				return handled;
			}
			case MotionEvent.ACTION_UP:
				if (this.downEvent != null) {
					this.handler.removeCallbacks(this.pressRunnable);
					if (this.pressedView != null) {
						performItemClick();
						animatePressed();
					} else {
						// Released before the press delay ran: press now so the click still shows.
						this.pressRunnable.run();
						if (this.pressedView != null) {
							performItemClick();
							animatePressed();
						}
					}
					this.downEvent.recycle();
					this.downEvent = null;
					return handled;
				}
				return super.onTouchEvent(event);
			case MotionEvent.ACTION_MOVE:
				if (this.downEvent != null) {
					float f1 = event.getX() - this.downEvent.getX();
					float f2 = event.getY() - this.downEvent.getY();
					// Once the finger moves past the slop, the press is cancelled. The saved down
					// event and then this move are replayed to the default handling, which takes
					// over the gesture from here.
					if (FloatMath.sqrt(f1 * f1 + f2 * f2) > this.touchSlop) {
						this.handler.removeCallbacks(this.pressRunnable);
						clearPressed();
						super.onTouchEvent(this.downEvent);
						this.downEvent.recycle();
						this.downEvent = null;
						handled = super.onTouchEvent(event);
					}
					return handled;
				}
				return super.onTouchEvent(event);
			case MotionEvent.ACTION_CANCEL:
				if (this.downEvent != null) {
					this.downEvent.recycle();
					this.downEvent = null;
				}
				this.handler.removeCallbacks(this.pressRunnable);
				clearPressed();
				// A cancel also falls through to the default handling below.
				break;
			default:
				break;
		}

		return super.onTouchEvent(event);
	}

	final void clearPressed() {
		if (this.pressedView != null) {
			// The fade is stopped before its callback is removed, so no frame is left that would
			// paint the old row again.
			this.pressedDrawable.cancelFade();
			this.pressedDrawable.setCallback(null);
			this.pressedView.setBackgroundDrawable(this.pressedBackground);
			this.pressedView.setPressed(false);
			// Mode 3 restores the saved text colors and images at once. The layer is turned back
			// on because pressView turned it off.
			applyPressState(this.pressedView, 3);
			ViewUtil.setLayerEnabled(this.pressedView, true);
			this.pressedView = null;
		}
	}

	/**
	 * Returns the first child whose span [top, bottom) contains y. A y inside a divider gap or
	 * outside all rows gives -1.
	 */
	int getChildIndexAt(float y) {
		int i = -1;
		int j = getChildCount();
		for (int k = 0; k < j; k++) {
			View localView = getChildAt(k);
			if ((y >= localView.getTop())
					&& (y < localView.getBottom())) {
				i = k;
				break;
			}
		}

		return i;
	}

	private void performItemClick() {
		if (this.itemClickListener != null) {
			// The position is the child index, which matches the adapter position in the order
			// that AdapterDataObserver keeps.
			int position = getPressedPosition();
			if (position >= 0) {
				long id = this.adapter.getItemId(position);
				this.itemClickListener.onAdapterItemClick(this,
						this.pressedView, position, id);
			}
		}
	}

	private int getPressedPosition() {
		int i = -1;
		int j = getChildCount();
		for (int k = 0; k < j; k++) {
			if (this.pressedView.equals(getChildAt(k))) {
				i = k;
				break;
			}
		}
		return i;
	}

	public ListAdapter getAdapter() {
		return this.adapter;
	}

	private void animatePressed() {
		if (!this.suspended) {
			// Each fade frame repaints pressedView through this callback. When the 200ms fade
			// ends, PressResetCallback clears the press.
			this.pressedDrawable
					.setCallback(new DrawableInvalidateCallback(this));

			this.pressedDrawable.fadeOut(200, new PressResetCallback(this));

			// Text colors and images fade over the same 200ms as the background.
			applyPressState(this.pressedView, 2);

			this.pressedView.invalidate();
		}
	}

	// Mode 1 applies the pressed look, 2 fades it back out, 3 restores the saved state at once.
	private void applyPressState(View view, int mode) {
		int i = 0;
		if ((view instanceof ViewGroup)) {
			ViewGroup localViewGroup = (ViewGroup) view;
			while (i < localViewGroup.getChildCount()) {
				applyPressState(localViewGroup.getChildAt(i), mode);

				i++;
			}
		} else if ((view instanceof TextView)) {
			TextView localTextView = (TextView) view;
			ColorStateList localColorStateList2;
			switch (mode) {
				case 1:
					localColorStateList2 = localTextView
							.getTextColors();
					this.savedStates.put(localTextView,
							localColorStateList2);
					localTextView
							.setTextColor(localColorStateList2
									.getColorForState(
											new int[]{android.R.attr.state_pressed},
											-1));
					break;
				case 2:
					ColorStateList localColorStateList1 = (ColorStateList) this.savedStates
							.remove(localTextView);
					// With nothing saved, the current colors are used, so the fade aims at their
					// default color.
					if (localColorStateList1 == null) {
						localColorStateList1 = localTextView
								.getTextColors();
					}
					localTextView
							.animateColor(localColorStateList1
									.getDefaultColor(), 200, null,
									new TextColorUpdater(this,
											localTextView,
											localColorStateList1));
					break;
				case 3:
					localTextView.advance();
					localColorStateList2 = (ColorStateList) this.savedStates
							.remove(localTextView);
					if (localColorStateList2 != null) {
						localTextView
								.setTextColor(localColorStateList2);
					}
					break;
				default:
					break;
			}
		} else if ((view instanceof ImageView)) {
			ImageView imageView = (ImageView) view;
			switch (mode) {
				case 1:
					Drawable drawable2 = imageView.getDrawable();
					if ((drawable2 instanceof StateListDrawable)) {
						this.savedStates.put(imageView, drawable2);
						StateListDrawable localStateListDrawable1 = (StateListDrawable) drawable2;
						localStateListDrawable1
								.setState(new int[]{android.R.attr.state_pressed});
						imageView
								.setImageDrawable(localStateListDrawable1
										.getCurrent());
					}
					break;
				case 2:
					Drawable drawable1 = (Drawable) this.savedStates
							.remove(imageView);
					if (drawable1 == null) {
						drawable1 = imageView.getDrawable();
					}
					if ((drawable1 instanceof StateListDrawable)) {
						// The StateListDrawable is saved again so that mode 3 can put it back
						// after the transition. The transition runs from the pressed image to the
						// normal one over 200ms.
						this.savedStates.put(imageView, drawable1);
						StateListDrawable localStateListDrawable2 = (StateListDrawable) drawable1;
						localStateListDrawable2
								.setState(new int[]{android.R.attr.state_pressed});
						Drawable drawable3 = localStateListDrawable2
								.getCurrent();
						localStateListDrawable2.setState(new int[0]);
						drawable2 = localStateListDrawable2.getCurrent();
						TransitionDrawable localTransitionDrawable = new TransitionDrawable(
								new Drawable[]{drawable3,
										drawable2});
						localTransitionDrawable.startTransition(200);
						imageView.setImageDrawable(localTransitionDrawable);
						this.handler
								.postDelayed(
										new TransitionImageUpdater(this,
												imageView,
												localTransitionDrawable),
										200L);
					}
					break;
				case 3:
					drawable2 = (Drawable) this.savedStates
							.remove(imageView);
					if (drawable2 != null) {
						Drawable localDrawable2 = imageView.getDrawable();
						if (localDrawable2 != null) {
							// The drawable being replaced is detached from its callback before the
							// saved one is put back.
							localDrawable2.setCallback(null);
						}
						imageView.setImageDrawable(drawable2);
					}
					break;
				default:
					break;
			}
		}
	}

	void pressView(View view) {
		this.pressedView = view;
		// The row's own background is saved before pressedDrawable replaces it. Alpha is reset to
		// 255 because an earlier fade may have left it lower.
		this.pressedBackground = view.getBackground();
		ViewUtil.setLayerEnabled(view, false);
		view.setPressed(true);
		this.pressedDrawable.setAlpha(255);
		view.setBackgroundDrawable(this.pressedDrawable);
	}

	public void setOnItemClickListener(OnAdapterItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public boolean collapseItem(Object item, Runnable completeRunnable) {
		// Returns false when the item has no row view.
		return animateItem(item, 2, completeRunnable);
	}

	// Animates alpha and height of the item's view; mode 1 expands it, any other mode collapses it.
	private boolean animateItem(Object adapterObj, int mode,
			Runnable completeRunnable) {
		View localView = (View) this.itemViews.get(adapterObj);
		boolean success = true;

		if (localView == null) {
			success = false;
		} else {
			float[] valuesFrom = null;
			float[] valuesTo = null;

			if (mode == 1) {
				int k = localView.getHeight();
				// A row not yet laid out has height 0, so it is measured to find the height it
				// should grow to.
				if (k == 0) {
					localView
							.measure(
									View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
									View.MeasureSpec
											.makeMeasureSpec(16777215,
													View.MeasureSpec.AT_MOST));
					k = localView.getMeasuredHeight();
				}

				ViewUtil.setViewHeight(localView, 0);
				valuesFrom = new float[]{0.0F, 0.0F};
				valuesTo = new float[]{255.0F, k};
			} else {
				FloatAnimator localFloatAnimator = (FloatAnimator) this.animators
						.get(localView);
				int k;
				int m;
				// If an animation is already running, the collapse starts from its current values
				// so the row does not jump. For example, halfway through expanding at alpha 128
				// and height 30, it collapses from (128, 30).
				if (localFloatAnimator == null) {
					k = 255;
					m = localView.getHeight();
				} else {
					float[] arrayOfFloat2 = localFloatAnimator
							.getCurrentFloats();
					k = Math.round(arrayOfFloat2[0]);
					m = Math.round(arrayOfFloat2[1]);
				}
				valuesFrom = new float[]{k, m};
				valuesTo = new float[]{0.0F, 0.0F};
			}
			FloatAnimator localFloatAnimator2 = new FloatAnimator();
			// AnimationTicker runs the tag when this animation finishes.
			localFloatAnimator2.tag = completeRunnable;
			localFloatAnimator2.setFromValues(valuesFrom).setToValues(valuesTo)
					.setDuration(200)
					.setInterpolator(new AccelerateDecelerateInterpolator())
					.start();
			ViewUtil.setLayerEnabled(localView, false);
			this.animators.put(localView, localFloatAnimator2);
			if (!this.animating) {
				this.animating = true;
				this.handler.post(this.animationRunnable);
			}
		}
		return success;
	}

	public void suspend() {
		this.suspended = true;
		// The held row gets the pressed look at once, and animatePressed does nothing until
		// resume.
		if (this.pressedView != null)
			applyPressState(this.pressedView, 1);
	}

	public void resume() {
		this.suspended = false;
		if (this.pressedView != null)
			animatePressed();
	}

	public void setBorderStyle(int style) {
		if (this.borderStyle != style) {
			this.borderStyle = style;
			Resources localResources = getResources();
			DisplayMetrics localDisplayMetrics = localResources
					.getDisplayMetrics();

			// Any style other than 1 or 2 keeps the current divider and height.
			switch (style) {
				case 1:
					this.divider = getResources().getDrawable(
							DrawableIds.list_divider);

					this.dividerHeight = Math.round(TypedValue
							.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 1.0F,
									localDisplayMetrics));
					break;
				case 2:
					this.divider = getResources().getDrawable(
							DrawableIds.list_divider_3d);

					this.dividerHeight = Math
							.round(TypedValue
									.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 2.0F,
											localDisplayMetrics));
					break;
			}

			this.borderPaintRef = null;
			invalidate();
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		this.backgroundDrawable = null;
		// This override does not call the parent method. Masking keeps colors with the top bit set
		// non-negative.
		this.backgroundColor = (color & 0xFFFFFFFFL);
	}
}
