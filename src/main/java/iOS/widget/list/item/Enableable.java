/*
 * Item that reports whether its list row is enabled.
 */
package iOS.widget.list.item;

public interface Enableable {
	boolean isEnabled();
}
