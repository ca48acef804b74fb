package com.peldarex.ilauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.SoftReference;

/**
 * One row of a SearchList: a left column for the group icon, then the title with up to two
 * smaller lines (subtitle, detail) under it, on the background colour of its group.
 */
class SearchListItem extends View {
	private static final PorterDuffXfermode xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
	/**
	 * Held softly so the shared xfer paint can be collected under memory pressure; getPaintXfer
	 * builds it again.
	 */
	private static SoftReference xferPaintRef = new SoftReference(null);

	private SearchList list;
	private SearchResult result;
	private int position;
	private boolean xfer;
	private Bitmap tempBitmap;
	// What the row was last drawn with, so initialize() redraws it only when something changed.
	private int group = -2;
	private boolean first, drawnXfer;
	private Bitmap drawnBitmap;
	private Paint paint = new Paint();
	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	SearchListItem(SearchList list) {
		super(list.getContext());
		this.list = list;
	}

	void setResult(SearchResult result, int position) {
		this.result = result;
		this.position = position;
		requestLayout();
		invalidate();
	}

	/**
	 * When set, the row paints with SRC_ATOP so it stays inside the list's rounded mask.
	 */
	void setXfer(boolean xfer) {
		this.xfer = xfer;
	}

	/**
	 * The group header snapshot this row draws in its icon column, or null.
	 */
	void setTempBitmap(Bitmap bitmap) {
		tempBitmap = bitmap;
	}

	/**
	 * Called by SearchList before every draw, after setXfer and setTempBitmap.
	 */
	void initialize() {
		int g = list.findGroupIndex(position);
		// A row opens its group when it is row 0 or the row above lies in another group.
		boolean f = position == 0 || list.findGroupIndex(position - 1) != g;
		if (g != group || f != first || xfer != drawnXfer || tempBitmap != drawnBitmap) {
			group = g;
			first = f;
			drawnXfer = xfer;
			drawnBitmap = tempBitmap;
			invalidate();
		}
	}

	/**
	 * One paint shared by every row. onDraw sets its colour before each use, so no row depends on
	 * the colour another row left.
	 */
	static Paint getPaintXfer() {
		Paint p = (Paint)xferPaintRef.get();
		if (p == null) {
			p = new Paint();
			p.setXfermode(xferMode);
			xferPaintRef = new SoftReference(p);
		}
		return p;
	}

	/**
	 * x of the white line between the icon column and the text.
	 */
	static int getDividerX(LayoutConstants lc) {
		// 39 dp is 78 px at density 2.0.
		return lc.dpToPx(39);
	}

	private float dp(float dp) {
		return dp * getResources().getDisplayMetrics().density;
	}

	private int getLineCount() {
		// From 1 to 3: the title always, plus one for each non-null subtitle and detail.
		return 1 + (result.subtitle != null ? 1 : 0) + (result.detail != null ? 1 : 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height grows by 16 dp a line: 44, 60 or 76 dp for one, two or three lines. The width is
		// taken from the spec as given.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				(int)dp(28 + 16 * getLineCount()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int dividerX = getDividerX(list.displayHelper);
		Paint p = xfer ? getPaintXfer() : paint;

		p.setColor(group % 2 == 0 ? 0xFFE4E5E6 : 0xFFD0D1D5);
		canvas.drawRect(0, 0, w, h, p);
		// The first row of a group is ruled across the icon column too; the others only under
		// the text.
		int lineStart = first ? 0 : dividerX + 1;
		p.setColor(0xFFB6B7B8);
		canvas.drawLine(lineStart, 0, w - 1, 0, p);
		p.setColor(0xFFFFFFFF);
		canvas.drawLine(lineStart, 1, w - 1, 1, p);
		// On the first row the divider starts at y 2, below the two rule lines that cross the icon
		// column.
		canvas.drawLine(dividerX, first ? 2 : 0, dividerX, h - 1, p);
		if (isSelected()) {
			p.setColor(0xFF1E6BE0);
			// Drawn after the rules, so it covers them in the text area but leaves the icon column
			// and the divider.
			canvas.drawRect(dividerX + 1, 0, w, h, p);
		}
		if (tempBitmap != null) {
			// Same place as the header SearchList pins at the top.
			p.setColor(0xFFFFFFFF);
			// drawBitmap uses the paint's alpha, so the colour is reset to opaque white after the
			// selection colour.
			canvas.drawBitmap(tempBitmap, dp(5), dp(8), p);
		}

		// textPaint keeps its settings between draws, so the mode is cleared again when xfer is
		// off.
		textPaint.setXfermode(xfer ? xferMode : null);
		textPaint.setTypeface(list.fontProvider.getTypeface());
		float x = dividerX + dp(10);
		float avail = w - x - dp(10);
		float y = getLineCount() == 1 ? h / 2 + dp(6) : dp(24);
		textPaint.setColor(isSelected() ? 0xFFFFFFFF : 0xFF000000);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(dp(17));
		drawLine(canvas, result.title, x, y, avail);
		textPaint.setColor(isSelected() ? 0xFFFFFFFF : 0xFF6D6E71);
		textPaint.setFakeBoldText(false);
		textPaint.setTextSize(dp(14));
		if (result.subtitle != null)
			drawLine(canvas, result.subtitle, x, y += dp(17), avail);
		if (result.detail != null)
			drawLine(canvas, result.detail, x, y += dp(17), avail);
	}

	private void drawLine(Canvas canvas, String text, float x, float y, float avail) {
		// The title reaches here unchecked, so null text draws nothing.
		if (text == null)
			return;
		// Message bodies may span lines; a row shows them on one.
		text = TextUtils.ellipsize(text.replace('\n', ' '), textPaint, avail,
				TextUtils.TruncateAt.END).toString();
		canvas.drawText(text, x, y, textPaint);
	}
}
