/*
 * Contract for list rows that supply an icon and a title.
 */
package com.peldarex.ilauncher;

import android.graphics.drawable.Drawable;

public interface AppItem{

	Drawable getIcon();
	String getTitle();

}
