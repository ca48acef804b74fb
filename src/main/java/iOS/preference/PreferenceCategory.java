/*
 * A PreferenceGroup with no behaviour of its own beyond the constructor.
 */
package iOS.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceCategory extends PreferenceGroup {

	public PreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
