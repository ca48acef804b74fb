package com.peldarex.ilauncher;

import android.graphics.Bitmap;

/**
 * A run of search list rows sharing one header icon; firstPosition up to endPosition, end
 * exclusive, are adapter positions.
 */
class SearchGroup {
	/**
	 * endPosition minus firstPosition is the row count: positions 3 to 7 make a four-row group.
	 */
	int firstPosition, endPosition;
	Bitmap snapshot;
}
