/*
 * Caches a row's icon and title views so they are looked up only once per row.
 */
package com.peldarex.ilauncher;

import android.widget.ImageView;
import android.widget.TextView;

class AppViewHolder {
	public ImageView icon;
	public TextView title;
}
