package com.peldarex.ilauncher;

import android.graphics.drawable.Drawable;

/**
 * A row of the shortcut list: an app activity that creates shortcuts. data is the explicit
 * CREATE_SHORTCUT intent that starts it.
 */
class ShortcutEntry implements AppItem {

	Object data;
	private final String title;
	private final Drawable icon;

	/**
	 * The title and icon are kept as given and never change. Only data can be reassigned.
	 */
	ShortcutEntry(String title, Drawable icon, Object data) {
		this.title = title;
		this.icon = icon;
		this.data = data;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
