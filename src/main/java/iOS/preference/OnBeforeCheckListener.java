/*
 * Asked before a switch; its answer is returned from CheckBoxPreference.onBeforeSwitch.
 */
package iOS.preference;

public interface OnBeforeCheckListener {
	boolean onBeforeCheck(boolean checked);
}
