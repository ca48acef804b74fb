/*
 * Draws an on/off switch whose thumb slides between 0 and getMaxThumbX, built from cached bitmaps,
 * ON/OFF labels and two fill colours. Dimensions, label bitmaps, label offsets, the paint, the
 * mask transfer mode and the interpolator are static, so all instances share them; the first
 * instance fixes the sizes from its display metrics. onDraw composites the track into an offscreen
 * layer masked to the switch shape and then draws the thumb on top, taking thumbX from the
 * animator while it runs. Touch handling feeds a gesture detector built on SwitcherGestureListener
 * and, on release, picks the side from the thumb's midpoint, notifies listeners and animates the
 * thumb to that end.
 */
package iOS.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import iOS.animation.FloatAnimator;
import iOS.util.BitmapCache;
import net.norteza.res.DrawableIds;

import java.lang.ref.SoftReference;

public class Switcher extends View implements Draggable {

	// cached bitmaps
	private static SoftReference onBitmapRef;
	/**
	 * Soft references let the garbage collector drop these under memory pressure; each getter
	 * rebuilds its object when the reference is null or cleared.
	 */
	private static SoftReference offBitmapRef;
	private static SoftReference xferMaskRef;
	private static SoftReference interpolatorRef;
	/**
	 * One Paint shared by every instance for track fills, mask drawing and label rendering; each
	 * use resets it first.
	 */
	private static Paint paint = new Paint();
	/**
	 * Label offsets in switch coordinates, -1 until computeTextOffsets runs; onDraw checks only
	 * onTextY, and clearCache resets all four.
	 */
	private static int onTextX = -1;
	private static int onTextY = -1;
	private static int offTextX = -1;
	private static int offTextY = -1;
	private static int textSize = -1;

	// shared dimension details
	private static int thumbWidth = -1;
	/**
	 * Computed once in init; at density 2 thumbWidth, verticalHitSlop, height and width are 58,
	 * 54, 54 and 158 px.
	 */
	private static int verticalHitSlop = -1;
	private static int height = -1;
	private static int width = -1;

	private BitmapCache bitmapCache;
	/**
	 * thumbX at a down inside the hit area, or -1 when the down fell outside it, which keeps later
	 * moves away from the gesture detector.
	 */
	int grabPosition = -1;

	boolean pressed = false;
	boolean checked = false;

	int thumbX = 0;
	long lastTapTime = 0;

	private int alpha = 255;
	private boolean orange = false;
	private boolean enabled = true;

	/**
	 * Drives the thumb after release; onDraw copies its current value into thumbX while it runs.
	 */
	FloatAnimator animator = new FloatAnimator();
	/**
	 * Top-left of the switch inside the view, set in onSizeChanged and used both as the canvas
	 * translation and as the base of the touch hit area.
	 */
	private int originX;
	private int originY;

	private DisplayMetrics displayMetrics;

	public Switcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public Switcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Switcher(Context context) {
		super(context);
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		this.bitmapCache = BitmapCache.getInstance(this.getContext());
		this.gestureDetector = new GestureDetector(getContext(), gestureListener);
		this.displayMetrics = this.getResources().getDisplayMetrics();

		// Static sizes are filled only when thumbWidth is still negative, so later instances reuse
		// them even if their display metrics differ.
		if (thumbWidth < 0) {
			// switcher dimension details
			thumbWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, this.displayMetrics));
			verticalHitSlop = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, this.displayMetrics));
			height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, this.displayMetrics));
			width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 79, this.displayMetrics));
		}
	}

	private void setTextConfig(Paint paint) {
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(getTextSize());
	}

	/**
	 * Rightmost thumb position, 3 dp past width minus thumbWidth; at density 2 that is 158 - 58 +
	 * 6 = 106. setOn and the release animation use it as the on position.
	 */
	final int getMaxThumbX() {
		return Math.round(width - thumbWidth + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, displayMetrics));
	}

	/* ------------------------------------------------------------- */

	private GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener gestureListener = new SwitcherGestureListener(this);

	float touchDownX;

	/* ************************************************************* */

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		float oneDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.displayMetrics);
		// Centres a box one dp wider than the switch, shifted right by one dp. For example, w 162
		// with width 158 and oneDp 2 gives round(2 + 1) = 3.
		originX = Math.round(oneDp + (w - (width + oneDp)) / 2f);
		// Centres vertically: a 60 px view with a 54 px switch gives 3.
		originY = (h - height) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float oneDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.displayMetrics);
		// Records whether an animation was running at the start of this frame, so its end is
		// reported on the first frame after it stops.
		boolean shouldReportAnimationEnd = animator.isRunning();
		if (shouldReportAnimationEnd) {
			this.thumbX = animator.getCurrentValueInt();
		}

		int persistCount;
		// The track is always drawn into an offscreen layer, opaque or not, so the DST_IN mask
		// later trims only what was drawn inside it; the clip limits everything to the switch box.
		if (alpha == 0xff) {
			persistCount = canvas.saveLayer(null, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
					| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
		} else {
			persistCount = canvas.saveLayerAlpha(null, alpha, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
					| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
		}
		canvas.translate(originX, originY);
		canvas.clipRect(0, 0, width, height);

		// pick a thumb image
		Bitmap thumbBitmap = bitmapCache.getBitmap(pressed ? DrawableIds.switch_thumb_pressed : DrawableIds.switch_thumb);

		Bitmap maskBitmap = bitmapCache.getBitmap(DrawableIds.switch_mask);

		Bitmap shadowBitmap = bitmapCache.getBitmap(DrawableIds.switch_shadow);

		// The colour split follows the thumb's centre: blue, or orange after setOrange(true), to
		// the left and light grey to the right. The half width is divided as an int before
		// widening to float.
		float splitPoint = thumbX + thumbBitmap.getWidth() / 2;

		// draw the left part
		Paint tmpPaint = paint;
		tmpPaint.reset();
		tmpPaint.setColor(orange ? 0xffff7f00 : 0xff007fea);
		canvas.drawRect(0, 0, splitPoint, getHeight(), tmpPaint);

		// draw the right part
		tmpPaint.setColor(0xffeeeeee);
		canvas.drawRect(splitPoint, 0, getWidth(), getHeight(), tmpPaint);

		// draw the texts
		if (onTextY < 0) {
			computeTextOffsets();
		}
		// Both labels move with the thumb, ON at a negative offset to its left and OFF to its
		// right, and the clip hides whatever slides out of the box.
		canvas.drawBitmap(getBitmapOn(), thumbX - oneDp + onTextX, onTextY, null);
		canvas.drawBitmap(getBitmapOff(), thumbX - oneDp + offTextX, offTextY, null);

		// draw the shadow
		canvas.drawBitmap(shadowBitmap, 0, 0, null);

		// mask the whole thing
		tmpPaint.reset();
		// DST_IN keeps the layer's pixels only where the mask bitmap is opaque, scaled by its
		// alpha, cutting the track to the mask's outline.
		tmpPaint.setXfermode(getXferMask());
		canvas.drawBitmap(maskBitmap, 0, 0, tmpPaint);

		// Restoring composites the masked layer, with its alpha, onto the view; the thumb is drawn
		// afterwards in view coordinates, so originX is added back, shifted 2 dp left.
		canvas.restoreToCount(persistCount);

		// draw the thumb
		canvas.drawBitmap(thumbBitmap, originX + thumbX - oneDp - oneDp, originY, null);

		// While the animator runs each frame schedules the next; once it stops, the switch
		// listener is told through the posted switchNotifier rather than from inside onDraw.
		if (animator.isRunning()) {
			invalidate();

		} else {
			if (shouldReportAnimationEnd) {
				if (switchListener != null) {
					post(switchNotifier);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		// Minimum size is 80 by 27 dp; an exact spec can only enlarge it, and other modes are
		// ignored.
		int minw = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, metrics));
		int minh = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, metrics));

		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			minw = Math.max(minw, MeasureSpec.getSize(widthMeasureSpec));
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			minh = Math.max(minh, MeasureSpec.getSize(heightMeasureSpec));
		}

		setMeasuredDimension(minw, minh);
	}

	private Xfermode getXferMask() {
		// One DST_IN transfer mode shared by all instances, recreated if its soft reference was
		// cleared.
		Xfermode instance = xferMaskRef == null ? null : (Xfermode) xferMaskRef.get();
		if (instance == null) {
			instance = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
			xferMaskRef = new SoftReference(instance);
		}
		return instance;
	}

	private int getTextSize() {
		if (textSize < 0) {
			// Two thirds of the switch height, e.g. 36 px for a 54 px switch; computed once and
			// not reset by clearCache.
			textSize = height * 2 / 3;
		}
		return textSize;
	}

	private void computeTextOffsets() {
		Bitmap onBitmap = getBitmapOn();
		// Each label is centred vertically and horizontally within the track width beside the
		// thumb. With width 158, thumbWidth 58 and a 40 px ON label, trackWidth is 100 and onTextX
		// is -30 - 40 = -70; a 30 px OFF label gets 58 + 35 = 93. OFF is also lowered by 1 dp.
		onTextY = (height - onBitmap.getHeight()) / 2;
		int trackWidth = width - thumbWidth;
		onTextX = -(trackWidth - onBitmap.getWidth()) / 2 - onBitmap.getWidth();

		float oneDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.displayMetrics);
		Bitmap offBitmap = getBitmapOff();
		offTextY = Math.round(oneDp + (height - offBitmap.getHeight()) / 2);
		offTextX = thumbWidth + (trackWidth - offBitmap.getWidth()) / 2;
	}

	/**
	 * Only locales whose language code starts with "en" get labels drawn at runtime; others decode
	 * prebuilt label images.
	 */
	private boolean isEnglish() {
		String lang = getResources().getConfiguration().locale.getLanguage();
		return lang.startsWith("en");
	}

	private Bitmap getBitmapOn() {
		Bitmap bitmapOn = onBitmapRef == null ? null : (Bitmap) onBitmapRef.get();
		if (bitmapOn == null) {
			if (isEnglish()) {
				Paint tmpPaint = paint;
				tmpPaint.reset();
				setTextConfig(tmpPaint);
				tmpPaint.setColor(0xffffffff);

				Rect r = new Rect();
				tmpPaint.getTextBounds("ON", 0, 2, r);

				// The bitmap is sized to the text bounds, and drawing at minus the bounds' left
				// and top puts the glyphs at its corner. ON is one pixel taller and drawn one
				// pixel lower, leaving room for the shadow cast one pixel upward.
				bitmapOn = Bitmap.createBitmap(r.width(), r.height() + 1, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmapOn);
				tmpPaint.setShadowLayer(1, 0, -1, 0x80000000);
				canvas.drawText("ON", -r.left, -r.top + 1, tmpPaint);

			} else {
				bitmapOn = BitmapFactory.decodeResource(getResources(), DrawableIds.switch_on);
			}
			onBitmapRef = new SoftReference(bitmapOn);
		}
		return bitmapOn;
	}

	private Bitmap getBitmapOff() {
		Bitmap bitmapOff = offBitmapRef == null ? null : (Bitmap) offBitmapRef.get();
		if (bitmapOff == null) {
			if (isEnglish()) {
				Paint tmpPaint = paint;
				tmpPaint.reset();
				setTextConfig(tmpPaint);
				tmpPaint.setColor(0xff7c7c7c);

				Rect r = new Rect();
				tmpPaint.getTextBounds("OFF", 0, 3, r);

				bitmapOff = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmapOff);
				// OFF is drawn grey without a shadow, so it needs no extra pixel.
				canvas.drawText("OFF", -r.left, -r.top, tmpPaint);

			} else {
				bitmapOff = BitmapFactory.decodeResource(getResources(), DrawableIds.switch_off);
			}
			offBitmapRef = new SoftReference(bitmapOff);
		}
		return bitmapOff;
	}

	/* ------------------------------------------------------------- */

	public void setOn(boolean on) {
		// Jumps the thumb to either end without animation and without calling any listener; it
		// redraws only when the position actually changes.
		if (on != this.checked) {
			this.checked = on;

			int x = on ? getMaxThumbX() : 0;
			if (this.thumbX != x) {
				this.thumbX = x;
				invalidate();
			}
		}
	}

	public boolean isChecked() {
		return this.checked;
	}

	/* ------------------------------------------------------------- */

	private Runnable switchNotifier = new SwitcherNotifier(this);

	/* ------------------------------------------------------------- */

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (enabled) {
				// A switch listener can veto the gesture from onBeforeSwitch, and then the down is
				// not claimed. A claimed down returns true even outside the hit area, so the view
				// still receives the matching up.
				if (this.switchListener == null || this.switchListener.onBeforeSwitch(this)) {
					touchDownX = event.getX();

					float touchY = event.getY();
					// The hit area extends one thumb width beyond each side and verticalHitSlop above
					// and below the switch.
					if (touchDownX >= originX - thumbWidth && touchY >= originY - verticalHitSlop
							&& touchDownX < originX + width + thumbWidth && touchY < originY + height + verticalHitSlop) {
						grabPosition = thumbX;
						gestureDetector.onTouchEvent(event);
					} else {
						grabPosition = -1;
					}

					ret = true;
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (enabled) {
				// Moves reach the detector only after a down inside the hit area; while disabled,
				// a move is turned into a cancel and falls through to the release code.
				ret = grabPosition >= 0 ? gestureDetector.onTouchEvent(event) : false;
				break;
			} else {
				// a disabled switcher handles the move as a cancel
				event.setAction(MotionEvent.ACTION_CANCEL);
			}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			ret = true;
			// The detector sees the release only if the down was grabbed, and if it consumes it
			// this block is skipped; otherwise the block runs only while pressed. A cancel keeps
			// the old state; an up turns on when the thumb's midpoint passes half the width, so
			// thumbX 30 with thumbWidth 58 and width 158 gives 59, below 79, and the switch is
			// off.
			if ((grabPosition < 0 || !gestureDetector.onTouchEvent(event)) && pressed) {
				pressed = false;

				boolean oldChecked = checked;
				boolean newChecked;
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					newChecked = oldChecked;
				} else {
					newChecked = getThumbMidX() > width / 2;
				}

				if (oldChecked != newChecked) {
					checked = newChecked;
					// The click listener fires only on a real change, before the thumb has
					// finished moving.
					if (clickListener != null) {
						clickListener.onClick(this);
					}
				}

				int maxThumbX = getMaxThumbX();
				// A thumb between the ends is animated over 50 ms and onSwitch comes later via
				// onDraw; a thumb already at an end gets onSwitch at once.
				if (thumbX > 0 && thumbX < maxThumbX) {
					if (newChecked) {
						animator.setFromValue(thumbX).setToValue(maxThumbX).setDuration(50).start();
					} else {
						animator.setFromValue(thumbX).setToValue(0).setDuration(50).start();
					}

				} else if (switchListener != null) {
					switchListener.onSwitch(this);
				}

				invalidate();
			}
			break;

		default:
			// Any other action, such as an extra pointer, goes straight to the detector and is
			// claimed.
			gestureDetector.onTouchEvent(event);
			ret = true;
		}

		return ret;
	}

	/* ------------------------------------------------------------- */

	static Interpolator getInterpolator() {
		// Shared interpolator, recreated when its soft reference is cleared.
		Interpolator instance = interpolatorRef == null ? null : (Interpolator) interpolatorRef.get();
		if (instance == null) {
			instance = new AccelerateDecelerateInterpolator();
			interpolatorRef = new SoftReference(instance);
		}
		return instance;
	}

	/* ------------------------------------------------------------- */

	OnClickListener clickListener;

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.clickListener = l;
	}

	SwitcherListener switchListener;

	public void setSwitchListener(SwitcherListener switchListener) {
		this.switchListener = switchListener;
	}

	/* ------------------------------------------------------------- */

	private int getThumbMidX() {
		// Uses the fixed thumbWidth, not the thumb bitmap's width used for the colour split.
		return thumbX + thumbWidth / 2;
	}

	@Override
	public boolean isDragging() {
		// Reports pressed, the same flag that gates the release logic.
		return pressed;
	}

	public void setSwitcherAlpha(int alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;
			invalidate();
		}
	}

	public void setOrange(boolean orange) {
		if (this.orange != orange) {
			this.orange = orange;
			invalidate();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Stores only this view's flag, which onTouchEvent reads; while false, downs are ignored
		// and moves become cancels.
		this.enabled = enabled;
	}

	public static void clearCache() {
		// Drops the label bitmaps and offsets so the next draw rebuilds them; sizes and text size
		// are kept.
		offBitmapRef = null;
		onBitmapRef = null;

		offTextY = -1;
		offTextX = -1;
		onTextY = -1;
		onTextX = -1;
	}
}
