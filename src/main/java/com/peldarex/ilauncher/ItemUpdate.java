package com.peldarex.ilauncher;

/**
 * Runnable that puts a dissolved folder's last item in the folder's place on its page and refreshes the dock bar.
 */
class ItemUpdate implements Runnable {
	final ItemPage owner;
	private final ItemInfo info;
	private final FolderInfo folder;

	ItemUpdate(ItemPage page, FolderInfo folder, ItemInfo info) {
		this.owner = page;
		this.folder = folder;
		this.info = info;
	}

	@Override
	public void run() {
		int pos = owner.indexOfIcon(folder);
		// The folder may no longer be on this page; the dock bar is refreshed either way.
		if (pos >= 0) {
			owner.setIconAt(pos, info);
		}

		owner.host.launcher.dockBar.refresh();
	}
};
