/*
 * Deferred drop that asks the drag controller to animate the dragged item back to the stored
 * point, passing along the item callback given at construction.
 */
package com.peldarex.ilauncher;

import android.graphics.Point;

class DropAtPointRunnable implements Runnable
{
	final LauncherController owner;
	
	private final Point point;
	
	private final ItemCallback callback;
	
	DropAtPointRunnable(LauncherController controller, Point point, ItemCallback itemCallback)
	{
		owner = controller;
		this.point = point;
		callback = itemCallback;
	}
	
	@Override
	public void run()
	{
		owner.launcher.dragController.animateBack(point.x, point.y, callback);
	}
}
