/*
 * Listener for an item's switch. Its before callback returns a boolean.
 */
package iOS.widget.list.item;

public interface SwitchStateListener {
	public boolean onBeforeSwitch(SwitchItem item, boolean on);
	
	public void onSwitch(SwitchItem item, boolean on);
}
