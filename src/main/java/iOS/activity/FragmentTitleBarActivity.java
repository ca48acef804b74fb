/*
 * Gives an activity a custom title bar and page-style transitions. onCreate sets the theme and
 * requests the custom title feature; onAttachedToWindow installs the title bar layout, copies the
 * title in, and shows or removes the back and right buttons. Each launch stamps the intent with
 * this activity's title, which the launched activity uses as its back button label, and plays the
 * open animation; returning after onStop plays the close animation. Title bar views are cached in
 * soft references.
 */
package iOS.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import iOS.util.TextUtil;
import iOS.widget.Switcher;

import net.norteza.res.Anim;
import net.norteza.res.Id;
import net.norteza.res.Layout;
import net.norteza.res.Style;

import java.lang.ref.SoftReference;

public class FragmentTitleBarActivity extends FragmentActivity {

	public static final String PREVIOUS_ACTIVITY_TITLE = "iOS.Activity.previousActivityTitle";
    /**
     * Starts out holding null so getTitleView can call get() without the null check the two button
     * references need.
     */
    private SoftReference titleViewRef = new SoftReference(null);
	private SoftReference backButtonRef;
	private SoftReference rightButtonRef;
	/**
	 * Set by onStop so the next onStart can tell a return to the foreground from the first start.
	 */
	private boolean stopped = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Style.Theme_iOS);
		// Must run before any content view is set; subclasses such as PreferenceActivity call
		// setContentView only after this super.onCreate returns.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onAttachedToWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, Layout.titlebar);
		super.onAttachedToWindow();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !getWindow().getDecorView().isHardwareAccelerated()) {
            getWindow().setFormat(PixelFormat.RGB_565);
        }
		
		// 设置标题
		TextView titleView = getTitleView();
		titleView.setText(super.getTitle());
		onLayoutReady();
		
		// 设置返回按钮
		Button btn = getBackButton();
		String title = getIntent().getStringExtra(PREVIOUS_ACTIVITY_TITLE);
		boolean hasLabel = !TextUtil.isEmpty(btn.getText());
		// && binds tighter than ||: a button that already carries a label is shown
		// unconditionally, otherwise it needs a non-empty previous title and
		// shouldShowBackButton().
		if (hasLabel || !TextUtils.isEmpty(title) && shouldShowBackButton()) {
			// A preset label keeps whatever click handling it has; only the title-derived label
			// gets the finish-on-click listener.
			if (!hasLabel) {
				btn.setText(title);
				btn.setOnClickListener(new FragmentBackClickListener(this));
			}
			btn.setVisibility(View.VISIBLE);
			titleView.getViewTreeObserver().addOnGlobalLayoutListener(new FragmentTitleLayoutListener(this));
		} else {
			ViewGroup parent = (ViewGroup)btn.getParent();
			parent.removeView(btn);
		}
		
		// 设置右边的按钮
		btn = getRightButton();
		hasLabel = !TextUtil.isEmpty(btn.getText());
		if (hasLabel) {
			btn.setVisibility(View.VISIBLE);
		} else {
			ViewGroup parent = (ViewGroup)btn.getParent();
			parent.removeView(btn);
		}
	}
	
	protected void onLayoutReady() {
		
	}
	
	protected boolean shouldShowBackButton() {
		return true;
	}
	
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		TextView titleView = getTitleView();
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	final TextView getTitleView() {
        TextView result = (TextView)this.titleViewRef.get();
        // A cleared or never-filled reference triggers a fresh lookup; a null lookup result is
        // cached too and retried on the next call.
        if (result == null) {
            result = (TextView)findViewById(Id.titlebar_text);
            this.titleViewRef = new SoftReference(result);
        }

		return result;
	}
	
	final Button getBackButton() {
		Button btn = backButtonRef == null ? null : (Button)backButtonRef.get();
		if (btn == null) {
			btn = (Button)findViewById(Id.navigation_back_button);
			backButtonRef = new SoftReference<Button>(btn);
		}
		return btn;
	}
	
	private Button getRightButton() {
		Button btn = rightButtonRef == null ? null : (Button)rightButtonRef.get();
		if (btn == null) {
			btn = (Button)findViewById(Id.navigation_right_button);
			rightButtonRef = new SoftReference<Button>(btn);
		}
		return btn;
	}
	
	@Override
	public void startActivity(Intent intent) {
		intent.putExtra(PREVIOUS_ACTIVITY_TITLE, getTitle());
		super.startActivity(intent);
		overridePendingTransition(Anim.activity_open_enter, Anim.activity_open_exit);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra(PREVIOUS_ACTIVITY_TITLE, getTitle());
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(Anim.activity_open_enter, Anim.activity_open_exit);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// First start leaves stopped false and skips this; onStop sets it, so the next onStart
		// calls onRestarted once and clears it.
		if (stopped) {
			stopped = false;
			this.onRestarted();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		this.stopped = true;
	}
	
	@Override
	protected void onDestroy() {
		Switcher.clearCache();
		super.onDestroy();
	}
	
	protected void onRestarted() {
		overrideCloseTransition();
	}
	
	/**
	 * 停止后重新回到前台时使用的关闭动画
	 */
	protected void overrideCloseTransition() {
		overridePendingTransition(Anim.activity_close_enter, Anim.activity_close_exit);
	}
}
