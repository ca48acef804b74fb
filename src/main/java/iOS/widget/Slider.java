/*
 * Maps an integer value between minValue and maxValue onto the horizontal position of a themed
 * thumb, and lets the user drag the thumb to change it. Construction reads a gravity and a theme
 * resource from the attributes, then loadTheme parses that XML theme into four drawables, a cap
 * width and the handle and track sizes. onSizeChanged places the thumb vertically from the gravity
 * and horizontally from the current value, so positions only become meaningful once the view has a
 * size. Touch events move thumbX, recompute value and notify a move listener; lifting or
 * cancelling reports the final value to a touch-up listener.
 */
package iOS.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import iOS.animation.FloatAnimator;
import net.norteza.res.SliderTheme;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A slider view, imitating iOS's slider.
 */

public class Slider extends View implements Draggable {

	private Drawable handle;
	private Drawable handleDown;
	private Drawable trackEmpty;
	private Drawable trackFill;
	/**
	 * Sizes start at -1 and are replaced in loadTheme from the theme's drawables.
	 */
	private int handleWidth = -1;
	private int handleHeight = -1;
	private int trackTop = -1;
	private int capWidth = -1;
	private int minValue = 0;
	private int maxValue = 100;
	private int value = 50;
	private int alpha = 0xff;
	private int gravity = Gravity.CENTER_VERTICAL;

	/**
	 * When true the empty track spans the whole length and the fill is drawn over it; when false
	 * the empty track is drawn only to the right of the thumb's centre.
	 */
	private boolean fillWithEmptyTrack = false;

	/**
	 * Vertical offset of the handle's top edge inside the view, set from gravity and used both as
	 * the canvas translation in onDraw and as the base of the touch hit bands.
	 */
	private int marginTop = 0;

	/**
	 * Called during a drag each time the rounded value changes, with the old and new values.
	 */
	private OnSliderMoveListener valueChangeListener;

	/**
	 * Called when a drag ends by lifting or cancelling, with the final value.
	 */
	private OnSliderChangeListener touchUpListener;

	public Slider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public Slider(Context context) {
		super(context);
		init(null);
	}

	/* ------------------------------------------------------------- */

	private FloatAnimator animator;
	private GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener gestureListener = new SliderGestureListener(this);

	private void init(AttributeSet attrs) {
		// Display metrics are stored before loadTheme, which needs them to convert the cap width
		// from dp. The theme comes from a non-namespaced sliderTheme attribute and falls back to
		// the default theme, also when there are no attributes.
		this.displayMetrics = getResources().getDisplayMetrics();
		this.gestureDetector = new GestureDetector(getContext(), gestureListener);
		this.animator = new FloatAnimator().setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(100);

		if (attrs != null) {
			this.gravity = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "gravity",
					Gravity.CENTER_VERTICAL);
		}

		int themeResId = attrs != null ? attrs.getAttributeResourceValue(null, "sliderTheme", SliderTheme.slider_theme_default)
				: SliderTheme.slider_theme_default;
		loadTheme(themeResId);
	}

	/**
	 * The theme must be exactly one empty slider-theme element: the parser steps through start
	 * document, start tag, end tag and end document, and require throws on anything else, such as
	 * a child element. Parse and read errors are rethrown unchecked, so a bad theme fails
	 * construction; the parser is closed in every case.
	 */
	private void loadTheme(int themeResId) {
		Resources res = getResources();
		XmlResourceParser parser = res.getXml(themeResId);

		try {
			parser.next();
			parser.require(XmlPullParser.START_DOCUMENT, null, null);

			parser.next();
			parser.require(XmlPullParser.START_TAG, null, "slider-theme");

			this.fillWithEmptyTrack = parser.getAttributeBooleanValue(null, "fillWithEmptyTrack", false);

			this.handle = res.getDrawable(parser.getAttributeResourceValue(null, "handle", 0));
			this.handleDown = res.getDrawable(parser.getAttributeResourceValue(null, "handleDown", 0));
			this.trackEmpty = res.getDrawable(parser.getAttributeResourceValue(null, "trackEmpty", 0));
			this.trackFill = res.getDrawable(parser.getAttributeResourceValue(null, "trackFill", 0));
			// capWidth is read as a dp string and rounded to pixels, so 5 dp at density 2 gives
			// 10; a missing attribute makes Float.parseFloat throw.
			this.capWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					Float.parseFloat(parser.getAttributeValue(null, "capWidth")), displayMetrics));

			// calculate sizes

			this.handleWidth = handle.getIntrinsicWidth();
			this.handleHeight = handle.getIntrinsicHeight();
			// Centres the empty track inside the handle: a 40 px handle and a 10 px track give
			// trackTop 15. The fill track reuses this offset.
			this.trackTop = (handle.getIntrinsicHeight() - trackEmpty.getIntrinsicHeight()) / 2;

			// done

			parser.next();
			parser.require(XmlPullParser.END_TAG, "", "slider-theme");

			parser.next();
			parser.require(XmlPullParser.END_DOCUMENT, null, null);

		} catch (XmlPullParserException e) {
			throw new RuntimeException(e);

		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			parser.close();
		}
	}

	/* ************************************************************* */

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The handle size is the minimum. Width takes at least the offered size in every mode,
		// while height takes the offered size only when exact and otherwise just the handle
		// height; an at-most 500 px width with a 40 px handle gives 500.
		int desiredWidth = handleWidth;
		int desiredHeight = handleHeight;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		// Measure Width
		if (widthMode == MeasureSpec.EXACTLY) {
			width = Math.max(desiredWidth, widthSize);
		} else {
			width = Math.max(desiredWidth, widthSize);
		}

		// Measure Height
		if (heightMode == MeasureSpec.EXACTLY) {
			height = Math.max(desiredHeight, heightSize);
		} else {
			height = desiredHeight;
		}

		setMeasuredDimension(width, height);
	}

	private DisplayMetrics displayMetrics;

	@Override
	protected void onDraw(Canvas canvas) {
		// A layer is saved only when the slider is translucent, and a matrix save only when
		// marginTop shifts the canvas; with neither the translate is zero and persistCount stays
		// -1, so nothing is restored.
		int persistCount = -1;
		if (alpha != 0xff) {
			persistCount = canvas.saveLayerAlpha(null, alpha, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
					| Canvas.MATRIX_SAVE_FLAG);
		} else {
			if (marginTop != 0) {
				persistCount = canvas.save(Canvas.MATRIX_SAVE_FLAG);
			}
		}

		canvas.translate(0, marginTop);

		int halfHandleWidth = handleWidth / 2;
		int thumbEnd = thumbX + halfHandleWidth;
		// The track runs from capWidth left of the thumb centre at position 0 to the thumb centre
		// at the far end: handleWidth 40, capWidth 6 and width 300 give trackStart 14 and trackEnd
		// 280.
		int trackStart = halfHandleWidth - capWidth;
		int trackEnd = getWidth() - halfHandleWidth;

		// draw empty track
		if (fillWithEmptyTrack) {
			trackEmpty.setBounds(trackStart, trackTop, trackEnd, trackTop + trackEmpty.getIntrinsicHeight());
		} else {
			trackEmpty.setBounds(thumbEnd, trackTop, trackEnd, trackTop + trackEmpty.getIntrinsicHeight());
		}
		trackEmpty.draw(canvas);

		// draw filled track
		trackFill.setBounds(trackStart, trackTop, thumbEnd, trackTop + trackFill.getIntrinsicHeight());
		// The fill ends at the thumb's centre (thumbEnd), so it grows as the thumb moves right.
		trackFill.draw(canvas);

		// draw thumb
		Drawable thumb = handlePressed ? handleDown : handle;
		// The thumb is drawn last so it covers both tracks, at its intrinsic size from the top of
		// the translated canvas.
		thumb.setBounds(thumbX, 0, thumbX + thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
		thumb.draw(canvas);

		if (persistCount >= 0) {
			canvas.restoreToCount(persistCount);
		}
	}

	/**
	 * Left edge of the thumb in pixels; drags clamp it to [0, width - handleWidth].
	 */
	private int thumbX;

	/**
	 * Selects handleDown over handle in onDraw; cleared when a drag ends.
	 */
	boolean handlePressed;

	/**
	 * The MOVE branch acts only while this is true; it is reset on up or cancel and reported by
	 * isDragging.
	 */
	boolean dragging;

	private float touchDownX;

	/**
	 * thumbX at an accepted touch-down, or -1 outside a gesture; MOVE measures the drag relative
	 * to it.
	 */
	int touchStartPosition = -1;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();

			// The hit box is measured from thumbX, the handle's left edge: two handle widths
			// either side, and from 1.5 handle widths above to 2.5 below marginTop. With
			// handleWidth 20, thumbX 100 and marginTop 0, x must lie in [60, 140) and y in [-30,
			// 50). Touches outside return false and are not claimed.
			int hitHalfWidth = handleWidth * 2;
			float touchY = event.getY();

			int leftLimit = thumbX - hitHalfWidth;
			int rightLimit = thumbX + hitHalfWidth;

			int topLimit = marginTop - handleWidth * 3 / 2;
			int bottomLimit = marginTop + handleWidth * 5 / 2;

			if (touchDownX >= leftLimit && touchDownX < rightLimit && touchY >= topLimit && touchY < bottomLimit) {
				gestureDetector.onTouchEvent(event);
				touchStartPosition = thumbX;
				ret = true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			gestureDetector.onTouchEvent(event);
			if (dragging) {
				touchY = event.getY();
				// The pressed look holds only while the finger stays between one handle width
				// above and two below marginTop; the drag itself continues outside this band.
				handlePressed = (touchY >= marginTop - handleWidth && touchY < marginTop + handleWidth * 2);

				// Keeps the finger's offset from the thumb fixed: a down at 110 on a thumb at 100,
				// then a move to 150, gives 140 before clamping.
				int newThumbX = (int) (event.getX() - (touchDownX - touchStartPosition));
				newThumbX = Math.min(Math.max(newThumbX, 0), getWidth() - handleWidth);
				if (moveThumb(newThumbX)) {
					int oldValue = value;
					// Converts position back to value: width 300 and handleWidth 40 give a max
					// position of 260, so thumbX 130 over 0..100 gives 50. It is recomputed only
					// when the thumb actually moved.
					value = Math.round(((float) thumbX / getMaxPosition()) * (maxValue - minValue) + minValue);
					if (valueChangeListener != null) {
						if (value != oldValue) {
							valueChangeListener.onSliderMoved(this, oldValue, value);
						}
					}
				}
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// touchStartPosition is cleared on every up or cancel, but the redraw and the touch-up
			// listener happen only if a drag was in progress; the event is claimed either way.
			gestureDetector.onTouchEvent(event);
			touchStartPosition = -1;
			if (dragging) {
				dragging = false;
				handlePressed = false;
				invalidate();

				if (touchUpListener != null) {
					touchUpListener.onSliderChanged(this, value);
				}
			}
			ret = true;
			break;
		}

		return ret;
	}

	/**
	 * Invalidates only the full-height strip covering both the old and new thumb, and returns
	 * false when the position is unchanged so callers skip value updates.
	 */
	private boolean moveThumb(int pos) {
		boolean ret = false;
		if (pos != thumbX) {
			invalidate(Math.min(thumbX, pos), 0, Math.max(thumbX, pos) + handleWidth, getHeight());
			thumbX = pos;
			ret = true;
		}
		return ret;
	}

	/**
	 * Get the max possible x-position of the thumb.
	 * 
	 * @return position
	 */
	private int getMaxPosition() {
		// Clamped at 0 so a view narrower than the handle yields no negative range.
		return Math.max(getWidth() - handleWidth, 0);
	}

	public int getValue() {
		return value;
	}

	/**
	 * Programmatic changes clamp into [minValue, maxValue] and move the thumb, but call neither
	 * listener.
	 */
	public void setValue(int val) {
		if (this.value != val) {
			this.value = Math.max(Math.min(val, maxValue), minValue);
			moveThumbToValue(this.value);
		}
	}

	private int valueToPosition(int val) {
		// Linear map from value to pixels: value 25 over 0..100 with a max position of 260 gives
		// 65.
		return Math.round((float) (val - minValue) / (float) (maxValue - minValue) * getMaxPosition());
	}

	private void moveThumbToValue(int val) {
		moveThumb(valueToPosition(val));
	}

	public void setMaxValue(int max) {
		if (maxValue != max) {
			int oldValue = getValue();
			maxValue = max;
			// Narrowing the range pulls the current value inside it; the thumb moves for the new
			// range even when the value stays.
			setValue(Math.min(oldValue, max));
			moveThumbToValue(value);
		}
	}

	/**
	 * Mirrors setMaxValue: raising the minimum pulls the value up to it, and the thumb is
	 * repositioned because the same value now maps to a different position.
	 */
	public void setMinValue(int min) {
		if (minValue != min) {
			int oldValue = getValue();
			minValue = min;
			setValue(Math.max(oldValue, min));
			moveThumbToValue(value);
		}

	}

	public void setOnValueChangeListener(OnSliderMoveListener onValueChangeListener) {
		this.valueChangeListener = onValueChangeListener;
	}

	public void setOnTouchUpListener(OnSliderChangeListener onTouchUpListener) {
		this.touchUpListener = onTouchUpListener;
	}

	/**
	 * Any value other than 255 makes onDraw draw through an alpha layer.
	 */
	public void setSliderAlpha(int alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;
			invalidate();
		}
	}

	@Override
	public boolean isDragging() {
		return dragging;
	}

	/**
	 * Only the exact TOP and BOTTOM values match; any other gravity, including one combined with
	 * horizontal flags, centres the handle, so height 100 with handleHeight 30 gives 35.
	 */
	private void setMarginTopFromGravity(int height) {
		switch (gravity) {
		case Gravity.TOP:
			marginTop = getPaddingTop();
			break;

		case Gravity.BOTTOM:
			marginTop = height - handleHeight - getPaddingBottom();
			break;

		case Gravity.CENTER_VERTICAL:
		default:
			marginTop = (height - handleHeight) / 2;
			break;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The vertical margin depends on the new height and the thumb position on the new width,
		// both first known here.
		setMarginTopFromGravity(h);

		// recompute thumb position
		moveThumbToValue(value);
	}

	/**
	 * Uses the current height, which is 0 before the first layout; onSizeChanged recomputes the
	 * margin once a size is set.
	 */
	public void setGravity(int gravity) {
		if (this.gravity != gravity) {
			this.gravity = gravity;
			setMarginTopFromGravity(getHeight());
			invalidate();
		}
	}

}
