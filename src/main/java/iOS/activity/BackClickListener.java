/*
 * Click handler for the title bar back button; it finishes the owning activity.
 */
package iOS.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {

  @Override
  public void onClick(View v) {
    activity.finish();
  }

  final TitleBarActivity activity;

  BackClickListener(TitleBarActivity activity) {
    super();
    this.activity = activity;
  }

}
