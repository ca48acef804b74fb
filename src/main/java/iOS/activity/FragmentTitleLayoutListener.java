/*
 * Caps the back button's width once, after the title bar's first layout, so its label stops short
 * of the title text.
 */
package iOS.activity;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

class FragmentTitleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final FragmentTitleBarActivity activity;

    FragmentTitleLayoutListener(FragmentTitleBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        Button btn = this.activity.getBackButton();
        DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
        // E.g. at density 2: cap 200px, padding 26px; a title left edge of 180 gives min(154, 200)
        // = 154.
        int maxWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, dm));
        int rightPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.0F, dm));
        TextView titleView = this.activity.getTitleView();
        int btnWidth = titleView.getLeft() - rightPadding;
        btn.setMaxWidth(Math.min(btnWidth, maxWidth));
        // Unregistering makes this a one-shot adjustment.
        titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
