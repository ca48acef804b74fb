/*
 * Item with a switch that reports whether it is on and enabled.
 */
package iOS.widget.list.item;

public interface SwitchItem {
	public boolean isSwitchEnabled();
	
	public boolean isSwitchOn();
}
