package com.peldarex.ilauncher;

/**
 * One row of the search list: the text it shows and what selecting it opens.
 */
class SearchResult {
	/**
	 * subtitle and detail may be null; each non-null one adds a line and 16 dp to the row.
	 */
	String title, subtitle, detail;
	/**
	 * 0 web search, 1 Wikipedia, 2 contact, 3 launcher item, 4 SMS thread, 5 audio file.
	 */
	int type;
	/**
	 * The raw text for 0 and 1, the contact id, the ItemInfo, the thread id or the file path.
	 */
	Object data;
}
