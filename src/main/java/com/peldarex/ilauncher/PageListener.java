package com.peldarex.ilauncher;

/**
 * Callback for when a page's folder has closed; fromDock tells whether it was opened from the dock.
 */
public interface PageListener {
	public void onFolderClosed(FolderInfo item, boolean fromDock);
}
