/*
 * Gives activities a custom title bar with a title, a back button labelled with the calling
 * activity's title, and an optional right button. Each start call stores this activity's title in
 * the intent so the next activity can label its back button, and plays the open transition. When
 * the activity starts again after a stop, onReturned plays the close transition. Bar views are
 * looked up once, kept through soft references, and found again if cleared. Subclasses can fill in
 * buttons in onLayoutReady and hide back through canGoBack.
 */
package iOS.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import iOS.util.TextUtil;
import iOS.widget.Switcher;

import java.lang.ref.SoftReference;

public class TitleBarActivity extends Activity {

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setTheme(net.norteza.res.Style.Theme_iOS);
    // A custom title must be requested before any content view is set, which subclasses do after
    // this super call.
    this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
  }

  @Override
  @SuppressLint("NewApi")
  public void onAttachedToWindow() {
    // The title layout is installed when the window attaches, before any of its views are looked
    // up.
    getWindow().setFeatureInt(
            Window.FEATURE_CUSTOM_TITLE,
            net.norteza.res.Layout.titlebar
    );
    super.onAttachedToWindow();
    // Falls back to the RGB_565 pixel format before Honeycomb, or when the decor view is not
    // hardware accelerated.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ||
            !getWindow().
                    getDecorView().
                    isHardwareAccelerated()
            )
      getWindow().setFormat(PixelFormat.RGB_565);
    TextView titleView = getTitleView();
    titleView.setText(super.getTitle());
    // Runs before the button checks, so a subclass can give either button text here and keep its
    // own click handling.
    onLayoutReady();
    Button back = getBackButton();
    String backTitle =
            getIntent().
                    getStringExtra(FragmentTitleBarActivity.PREVIOUS_ACTIVITY_TITLE);
    boolean buttonTextWasSet = !TextUtil.isEmpty(back.getText());
    // The back button is removed when no text was preset and there is either no previous title or
    // canGoBack returns false. Preset text keeps the button regardless.
    if (!buttonTextWasSet &&
            (TextUtils.isEmpty(backTitle) || !canGoBack())) {
      ((ViewGroup) back.getParent()).removeView(back);
    } else {
      if (!buttonTextWasSet) {
        back.setText(backTitle);
        back.setOnClickListener(new BackClickListener(this));
      }
      back.setVisibility(View.VISIBLE);
      // Once the title is laid out, its position caps the back button's width.
      titleView.getViewTreeObserver().addOnGlobalLayoutListener(
              new TitleLayoutListener(this)
      );
    }
    Button rightButton = getRightButton();
    // The right button stays only if it has text.
    if (!TextUtil.isEmpty(rightButton.getText()))
      rightButton.setVisibility(View.VISIBLE);
    else
      ((ViewGroup) rightButton.getParent()).removeView(rightButton);
  }

  @Override
  protected void onTitleChanged(
          CharSequence title,
          int color) {
    super.onTitleChanged(title, color);
    TextView titleView = getTitleView();
    if (titleView != null)
      titleView.setText(title);
  }

  TextView getTitleView() {
    // The reference starts out holding null, so the first call, and any call after the view is
    // collected, looks the view up again.
    TextView titleView = (TextView) titleViewRef.get();
    if (titleView == null) {
      titleView = (TextView) findViewById(net
              .norteza.res.Id.titlebar_text);
      titleViewRef = new SoftReference(titleView);
    }
    return titleView;
  }

  final Button getBackButton() {
    Button backButton = null;
    if (backButtonRef != null)
      backButton = (Button) backButtonRef.get();
    if (backButton == null) {
      backButton =
              (Button) findViewById(net.norteza.res
                      .Id.navigation_back_button);
      backButtonRef = new SoftReference(backButton);
    }
    return backButton;
  }

  private Button getRightButton() {
    Button button = null;
    if (rightButtonRef != null)
      button = (Button) rightButtonRef.get();
    if (button == null) {
      button =
              (Button) findViewById(
                      net.norteza.res.Id.navigation_right_button
              );
      rightButtonRef = new SoftReference(button);
    }
    return button;
  }

  @Override
  public void startActivity(Intent intent) {
    // The receiving activity reads this title to label its back button.
    intent.putExtra(
            FragmentTitleBarActivity.PREVIOUS_ACTIVITY_TITLE,
            getTitle()
    );
    super.startActivity(intent);
    overridePendingTransition(net.norteza.res
            .Anim.activity_open_enter, net.norteza.res
            .Anim.activity_open_exit);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    intent.putExtra(
            FragmentTitleBarActivity.PREVIOUS_ACTIVITY_TITLE,
            getTitle()
    );
    super.startActivityForResult(intent, requestCode);
    overridePendingTransition(net.norteza.res
            .Anim.activity_open_enter, net.norteza.res
            .Anim.activity_open_exit);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Skips the first start; only a start that follows onStop counts as a return.
    if (stopped) {
      stopped = false;
      onReturned();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    stopped = true;
  }

  @Override
  protected void onDestroy() {
    Switcher.clearCache();
    super.onDestroy();
  }

  protected void onReturned() {
    animateClose();
  }

  protected void onLayoutReady() {
  }

  protected void animateClose() {
    overridePendingTransition(net.norteza.res
            .Anim.activity_close_enter, net.norteza.res
            .Anim.activity_close_exit);
  }

  protected boolean canGoBack() {
    return true;
  }

  private SoftReference backButtonRef;
  private SoftReference rightButtonRef;
  private SoftReference titleViewRef = new SoftReference(null);
  private boolean stopped;

}
