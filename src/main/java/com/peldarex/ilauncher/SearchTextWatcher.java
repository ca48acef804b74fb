/*
 * Debounces search input. After each edit the text is trimmed, and only when the query differs
 * from the one the list holds are the pending start and any running search cancelled. An empty
 * query hides and clears the result list, resetting the bar to its placeholder when the pager is
 * left of the first app page; any other query schedules SearchStarter after 250 ms, so fast typing
 * leads to one search.
 */
package com.peldarex.ilauncher;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher
{
    final LauncherActivity activity;

    SearchTextWatcher(LauncherActivity activity)
    {
        this.activity = activity;
    }

    public void onTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void afterTextChanged(Editable s)
    {
        String text = activity.searchBar.getText();
        String query = LauncherActivity.trimQuery(text);

        // Edits that leave the trimmed query unchanged do nothing, so a running search is kept.
        if(!query.equals(activity.searchList.query))
        {
            if(activity.pendingSearchStart != null)
            {
                activity.pendingSearchStart.cancel();
                activity.pendingSearchStart = null;
            }

            if(activity.pendingTask != null)
            {
                // cancel(false) does not interrupt a running task; dropping the reference lets the
                // next search replace it.
                activity.pendingTask.cancel(false);
                activity.pendingTask = null;
            }

            if(query.length() == 0)
            {
                activity.searchList.query = "";
                activity.searchList.setVisibility(View.GONE);
                activity.searchList.clearGroups();
                if(activity.scrollContainer.getScrollX() < activity.pageWidth)
                {
                    activity.searchBar.resetInput();
                    activity.searchBar.showPlaceholder();
                }
                activity.scrollContainer.setStrictHorizontalScroll(false);
            } else
            {
                // Each new edit replaces this task, so only the last query within 250 ms is
                // searched.
                activity.pendingSearchStart = new DelayedTask(activity.handler, 250, new SearchStarter(this, text, query));
            }
        }
    }
}
