package com.peldarex.ilauncher;

/**
 * Flags an item filter fills for each item it checks.
 */
public class ItemFilterResult
{
	final LauncherActivity activity;
	
	public boolean enabled;
	public boolean selected;
	
	public ItemFilterResult(LauncherActivity instance)
	{
		activity = instance;
	}
}
