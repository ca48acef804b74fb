/*
 * Boolean preference shown with a Switcher: the on state is the persisted value, defaulting to
 * android:defaultValue; a before-check listener may veto a switch, and each completed switch is
 * persisted and then reported to the check listener.
 */
package iOS.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import iOS.widget.Switcher;
import iOS.widget.SwitcherListener;
import iOS.widget.list.item.Enableable;
import iOS.widget.list.item.SwitchItem;

public class CheckBoxPreference extends Preference implements Enableable, SwitchItem,
		SwitcherListener {

	private boolean defValue;
	private OnBeforeCheckListener onBeforeCheckListener;
	private OnCheckListener onCheckListener;
	
	public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.defaultValue });
			// A missing attribute gives false; recycle hands the TypedArray back for reuse.
			defValue = ta.getBoolean(0, false);
			ta.recycle();
		}
	}

	@Override
	public boolean isSwitchOn() {
		return getPersistedBoolean(defValue);
	}
	
	public void setSwitch(boolean value) {
		persistBoolean(value);
	}
	
	@Override
	public boolean isEnabled() {
		// The item itself reports disabled while isSwitchEnabled keeps the switch usable.
		return false;
	}

	@Override
	public boolean isSwitchEnabled() {
		return true;
	}

	@Override
	public boolean onBeforeSwitch(Switcher switcher) {
		if (onBeforeCheckListener != null) {
			// Passes the switcher's checked state as read at this moment; without a listener the
			// switch is allowed.
			return onBeforeCheckListener.onBeforeCheck(switcher.isChecked());
		}
		
		return true;
	}

	@Override
	public void onSwitch(Switcher switcher) {
		boolean checked = switcher.isChecked();
		persistBoolean(checked);
		if (onCheckListener != null) {
			onCheckListener.onCheck(checked);
		}
	}

	public void setOnBeforeCheckListener(OnBeforeCheckListener l) {
		onBeforeCheckListener = l;
	}
	
	public void setOnCheckListener(OnCheckListener l) {
		this.onCheckListener = l;
	}
}
