/*
 * Told the new checked state after CheckBoxPreference persists a switch.
 */
package iOS.preference;

public interface OnCheckListener {
	void onCheck(boolean checked);
}
