package com.peldarex.ilauncher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Search field of the search page: a rounded EditText with an icon at its right end that shows a
 * magnifier while the field is empty and a clear button once something is typed.
 */
public class SearchBar extends FrameLayout {
	private EditText input;
	ImageView iconView;
	Drawable emptyDrawable, filledDrawable;
	/**
	 * Used only before Honeycomb; 255 means fully opaque and skips the layer in dispatchDraw.
	 */
	private int alpha = 255;

	public SearchBar(Context context) {
		super(context);
		Resources res = context.getResources();
		float density = res.getDisplayMetrics().density;
		emptyDrawable = res.getDrawable(R.drawable.magnifier_deactive);
		filledDrawable = res.getDrawable(R.drawable.text_field_clear_button);

		input = new EditText(context);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(15 * density);
		input.setBackgroundDrawable(background);
		// The 36 dp right padding keeps text clear of the 32 dp icon laid over the field's right
		// end. At density 2 that is 72 px of padding for a 64 px icon.
		input.setPadding((int)(12 * density), (int)(6 * density), (int)(36 * density), (int)(6 * density));
		input.setTextColor(Color.BLACK);
		input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		input.setSingleLine(true);
		// No full-screen editor in landscape, so the results stay visible while typing.
		input.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_VERTICAL));

		iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.CENTER);
		iconView.setImageDrawable(emptyDrawable);
		// While it shows the clear button, a tap empties the field.
		iconView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				input.setText("");
			}
		});
		// Not focusable, so tapping the icon leaves focus, and the keyboard, on the field.
		iconView.setFocusable(false);
		addView(iconView, new LayoutParams((int)(32 * density), LayoutParams.MATCH_PARENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL));

		// Registered in the constructor, so it is notified before any watcher added through
		// addTextChangedListener.
		input.addTextChangedListener(new SearchIconWatcher(this));
	}

	public String getText() {
		return input.getText().toString();
	}

	public void setText(String text) {
		input.setText(text);
	}

	public void addTextChangedListener(TextWatcher watcher) {
		input.addTextChangedListener(watcher);
	}

	/**
	 * Only the field changes focusability; the frame keeps its own setting.
	 */
	@Override
	public void setFocusable(boolean focusable) {
		input.setFocusable(focusable);
		input.setFocusableInTouchMode(focusable);
	}

	@SuppressLint("NewApi")
	public void setAlpha(int alpha) {
		// From Honeycomb the view's own alpha is used and the stored value stays 255. For example,
		// 128 becomes 128/255, about 0.5.
		if(Application.isHoneyComb)
			super.setAlpha((float)alpha/255);
		else{
			this.alpha = alpha;
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Before Honeycomb views have no alpha, so the children are faded through a layer.
		if (alpha == 255) {
			super.dispatchDraw(canvas);
		} else {
			// The children are drawn into an offscreen layer composited at the stored alpha, so
			// overlapping children fade as one.
			canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), alpha, Canvas.ALL_SAVE_FLAG);
			super.dispatchDraw(canvas);
			canvas.restore();
		}
	}

	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Focuses the field and brings up the soft keyboard.
	 */
	public void showKeyboard() {
		// Must come first: requestFocus fails on a field left unfocusable by setFocusable(false).
		setFocusable(true);
		input.requestFocus();
		// SHOW_IMPLICIT marks the request as not explicitly made by the user, so the system may
		// decline it.
		getInputMethodManager().showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Hides the soft keyboard; the field keeps its focus and text.
	 */
	public void hideKeyboard() {
		getInputMethodManager().hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	/**
	 * Hides the soft keyboard and takes the focus off the field.
	 */
	public void dismissKeyboard() {
		hideKeyboard();
		input.clearFocus();
	}

	/**
	 * Empties the field, dropping text the query ignores (such as blanks) and any unfinished
	 * input method composition.
	 */
	public void resetInput() {
		input.setText("");
	}

	/**
	 * Shows the empty-field icon.
	 */
	public void showPlaceholder() {
		// Only the icon changes; the field's text is left as is.
		iconView.setImageDrawable(emptyDrawable);
	}
}
