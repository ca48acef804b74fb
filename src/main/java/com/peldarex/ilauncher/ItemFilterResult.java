/*
 * Flags an ItemFilter may set while it checks an item.
 */
package com.peldarex.ilauncher;

public class ItemFilterResult
{
	final LauncherActivity activity;
	
	public boolean changed;
	public boolean remove;
	
	public ItemFilterResult(LauncherActivity instance)
	{
		activity = instance;
	}
}
