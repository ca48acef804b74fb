/*
 * Finishes the given title-bar activity on click; FragmentTitleBarActivity attaches it to a back
 * button labelled from the previous activity's title.
 */
package iOS.activity;

import android.view.View;

class FragmentBackClickListener implements View.OnClickListener {
    final FragmentTitleBarActivity activity;

    FragmentBackClickListener(FragmentTitleBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
