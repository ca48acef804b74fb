/*
 * Marker subtype of SwitchItem; SwitchViewType turns setOrange on for it.
 */
package iOS.widget.list.item;

public interface SwitchableItem extends SwitchItem {}
