/*
 * Hides the search bar's keyboard when onDismiss fires, the only method it declares.
 */
package com.peldarex.ilauncher;

class InputClearListener implements DismissListener, InputListener
{
    final LauncherActivity activity;

    InputClearListener(LauncherActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss()
    {
        activity.searchBar.hideKeyboard();
    }
}
