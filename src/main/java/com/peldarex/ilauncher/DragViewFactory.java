/*
 * Picks ShakingIconLite when property animation is available, otherwise the plain ShakingIcon.
 */
package com.peldarex.ilauncher;

public class DragViewFactory {
	
	public static ShakingIcon create(LayoutConstants layoutConstants, ItemInfo itemInfo) {
		
		if (Application.hasPropertyAnimation) {
			return new ShakingIconLite(layoutConstants, itemInfo);
		} 
		
		return new ShakingIcon(layoutConstants, itemInfo);
		
	}
}
