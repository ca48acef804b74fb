package iOS.preference;

import android.view.View;
import android.widget.LinearLayout;

import iOS.widget.AdapterListLayout;

/**
 * Takes back the touches of the fragment's lists: a transition row suspends its list before it
 * starts the next screen, and the list comes back when the fragment resumes.
 */
class ResumeTask implements Runnable
{
    private final PreferenceFragment fragment;

    ResumeTask(PreferenceFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        LinearLayout content = fragment.getContentView();
        // Only direct children of the content view are checked; lists nested deeper are not
        // resumed.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof AdapterListLayout) {
                ((AdapterListLayout) child).resume();
            }
        }
    }
}
