/*
 * Receives the dragged item once PanelMoveAnimator finishes settling or dropping it.
 */
package com.peldarex.ilauncher;

public interface ItemCallback {

	void onItemReady(ItemInfo item);

}
