package com.peldarex.ilauncher;

/**
 * Callback for when a page's folder is selected; added tells whether it was newly added.
 */
public interface PageListener {
	public void onPageSelected(FolderInfo item, boolean added);
}
