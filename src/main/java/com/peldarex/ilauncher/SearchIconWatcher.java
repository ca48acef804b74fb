/*
 * Swaps the search bar's icon as the user types: the empty drawable while the field has no text,
 * the filled one otherwise.
 */
package com.peldarex.ilauncher;

import android.text.Editable;
import android.text.TextWatcher;

class SearchIconWatcher implements TextWatcher
{
    final SearchBar searchBar;

    SearchIconWatcher(SearchBar searchBar)
    {
        this.searchBar = searchBar;
    }

    // text change listener
    public void afterTextChanged(Editable s)
    {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Runs on every edit, so deleting the last character brings back the empty icon.
        if (s.length() == 0)
            searchBar.iconView.setImageDrawable(searchBar.emptyDrawable);
        else
            searchBar.iconView.setImageDrawable(searchBar.filledDrawable);
    }

}
