/*
 * Finishes a drop into a page: once the dragged item is ready, onItemReady puts it in the folder
 * slot recorded at construction and asks the page to sync.
 */
package com.peldarex.ilauncher;

class ItemDropCallback implements ItemCallback
{
    final LauncherTouchListener touchListener;
    private final ItemPage page;
    private final int itemIndex;

    ItemDropCallback(LauncherTouchListener touchListener, ItemPage page, int index)
    {
        this.touchListener = touchListener;
        this.page = page;
        itemIndex = index;
    }

    @Override
    public void onItemReady(ItemInfo item)
    {
        page.setFolderIconAt(itemIndex, item);
        page.requestSync();
    }
}
