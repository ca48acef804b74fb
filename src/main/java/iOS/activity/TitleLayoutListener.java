/*
 * Caps the back button's width once the title has been laid out, at the smaller of 100 dp and the
 * title's left edge minus 13 dp, then unregisters itself. Example: at density 2 with the title
 * starting at 150 px, the cap is min(150 - 26, 200) = 124 px.
 */
package iOS.activity;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

class TitleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

  @Override
  public void onGlobalLayout() {
    Button backButton = activity.getBackButton();

    DisplayMetrics displayMetrics =
            activity.getResources().getDisplayMetrics();

    int maxWidth =
            Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    100.0F,
                    displayMetrics
            ));

    int margin =
            Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    13.0F,
                    displayMetrics
            ));

    TextView titleView = activity.getTitleView();
    backButton.setMaxWidth(
            Math.min(
                    titleView.getLeft() - margin,
                    maxWidth
            )
    );
    // Removing itself makes the cap apply only on the first layout pass.
    titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
  }

  final TitleBarActivity activity;

  TitleLayoutListener(TitleBarActivity activity) {
    super();
    this.activity = activity;
  }

}
