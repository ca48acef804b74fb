/*
 * String preference edited in a dialog built around one lazily created EditText that is reused
 * across dialogs. A click loads the persisted text, puts the cursor at its end and shows the
 * dialog; OK persists the field, and every dismissal detaches the field again.
 */
package iOS.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import iOS.activity.IosDialog;
import iOS.widget.EditTextFactory;

public class EditTextPreference extends Preference {

	private String defValue;
	private EditText editText;
	
	public EditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.defaultValue });
			// Stays null when the attribute is absent, as it does with the context-only
			// constructor.
			defValue = ta.getString(0);
			ta.recycle();
		}
	}

	public EditTextPreference(Context context) {
		super(context);
	}
	
	@Override
	public String getText() {
		return getPersistedString(defValue);
	}
	
	public EditText getEditText() {
		if (editText == null) {
			editText = EditTextFactory.createEditText(getContext());
		}
		
		return editText;
	}
	
	final void detachEditText() {
		EditText editText = getEditText();
		ViewParent parent = editText.getParent();
		if (parent != null && parent instanceof ViewGroup)
		((ViewGroup)parent).removeView(editText);
	}
	
	@Override
	void onClick() {
		// A view can have only one parent, so the field is pulled out of any earlier dialog before
		// it is added again.
		detachEditText();
		String text = getText();
		EditText editText = getEditText();
		editText.setText(text);
		if (text != null) {
			editText.setSelection(text.length());
		}
		
		IosDialog dialog = new IosDialog(getContext());
		dialog.setCustomView(editText);
		dialog.setTitle(title);
		dialog.setCancelButton(android.R.string.cancel, null);
		dialog.setOkButton(android.R.string.ok, new EditTextClickListener(this));
		dialog.setOnDismissListener(new EditTextDismissListener(this));
		dialog.show();
	}
}
