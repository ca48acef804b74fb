package com.peldarex.ilauncher;

/**
 * Returns whether an item is accepted; it may also set flags on the result.
 */
public interface ItemFilter
{
	boolean accept(ItemInfo item, ItemFilterResult result);
}
