package com.peldarex.ilauncher;

/**
 * Returns true to end the pass after this item; it may also set flags on the result.
 */
public interface ItemFilter
{
	boolean accept(ItemInfo item, ItemFilterResult result);
}
