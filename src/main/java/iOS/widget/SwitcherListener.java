/*
 * Switcher callbacks: onBeforeSwitch returns a boolean, and onSwitch returns nothing.
 */
package iOS.widget;

public interface SwitcherListener {
	public boolean onBeforeSwitch(Switcher switcher);
	
	public void onSwitch(Switcher switcher);
}
