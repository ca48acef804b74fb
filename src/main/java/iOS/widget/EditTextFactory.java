/*
 * Inflates the dialog_edit_text layout with no parent and casts its root to EditText.
 */
package iOS.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;

import net.norteza.res.Layout;

public class EditTextFactory {
	public static EditText createEditText(Context context) {
		return (EditText)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(Layout.dialog_edit_text, null);
	}
}
