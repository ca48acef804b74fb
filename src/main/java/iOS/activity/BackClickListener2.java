package iOS.activity;

import android.view.View;

/**
 * Closes the activity when the generated back button is tapped.
 */
class BackClickListener2 implements View.OnClickListener {
    final TitleBarActivity2 activity;

    BackClickListener2(TitleBarActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
