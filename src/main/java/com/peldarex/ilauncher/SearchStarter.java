/*
 * Started by SearchTextWatcher after 250 ms without a new edit: builds a SearchTask for the raw
 * text and the trimmed query, stores it as activity.pendingTask so the next edit can cancel it,
 * and executes it.
 */
package com.peldarex.ilauncher;

class SearchStarter implements Runnable
{
    final SearchTextWatcher watcher;
    private final String rawText;
    private final String query;

    SearchStarter(SearchTextWatcher watcher, String rawText, String query)
    {
        this.watcher = watcher;
        this.rawText = rawText;
        this.query = query;
    }

    public void run()
    {
        watcher.activity.pendingTask = new SearchTask(watcher.activity, watcher.activity.iconFactory, watcher.activity.drawableCache, rawText, query);
        watcher.activity.pendingTask.execute(new Void[0]);
    }
}
