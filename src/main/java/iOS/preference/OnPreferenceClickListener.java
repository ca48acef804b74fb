/*
 * Called by Preference.onClick, which ignores the returned boolean.
 */
package iOS.preference;

public interface OnPreferenceClickListener {

	boolean onPreferenceClick(Preference preference);
}
