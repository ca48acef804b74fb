/*
 * Another PreferenceGroup subclass that adds nothing beyond its constructor.
 */
package iOS.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceScreen extends PreferenceGroup {

	public PreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
