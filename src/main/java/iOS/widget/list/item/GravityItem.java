/*
 * Item that supplies a gravity value for its row text.
 */
package iOS.widget.list.item;

public interface GravityItem {
	public int getGravity();
}
