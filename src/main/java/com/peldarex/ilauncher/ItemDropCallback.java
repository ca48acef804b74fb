package com.peldarex.ilauncher;

class ItemDropCallback implements DropCallback
{
    final LauncherTouchListener touchListener;
    private final AppPage page;
    private final int itemIndex;

    ItemDropCallback(LauncherTouchListener touchListener, AppPage page, int index)
    {
        this.touchListener = touchListener;
        this.page = page;
        itemIndex = index;
    }

    @Override
    public void onDropped(AppItem item)
    {
        // Runs when the drop animation ends; the item goes back into the slot captured when the
        // drop began.
        page.placeItem(itemIndex, item);
        page.commitLayout();
    }
}
