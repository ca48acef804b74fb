/*
 * Row part that puts a Switcher beside the row text and passes on its events. It inflates only for
 * SwitchItem items. Binding copies the item's on and enabled states and its SwitchableItem status
 * to the switcher. It stores the item as the tag, registers itself as listener and anchors the
 * text left of the switcher. For other items the switcher becomes INVISIBLE and the anchor is
 * removed.
 */
package iOS.widget.list.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iOS.widget.Switcher;
import iOS.widget.SwitcherListener;

import net.norteza.res.Id;
import net.norteza.res.Layout;

public class SwitchViewType extends ChildViewType implements SwitcherListener {
	private SwitchStateListener switchListener;
	
	public void setSwitchStateListener(SwitchStateListener listener) {
		this.switchListener = listener;
	}
	
	@Override
	protected int getLayoutResId() {
		return Layout.complex_list_item_switcher;
	}
	
	@Override
	public void bindView(RelativeLayout root, Object item) {
		// Nothing is bound unless both the text view and the switcher are found.
		TextView textView = (TextView)findChildView(root, Id.complex_list_item_text, TextView.class);
		if(textView != null) {
			Switcher switcher = (Switcher)findChildView(root, Id.complex_list_item_switcher, Switcher.class);
			if(switcher != null) {
				if(item instanceof SwitchItem) {
					SwitchItem switchItem = (SwitchItem)item;
					switcher.setVisibility(View.VISIBLE);
					switcher.setOn(switchItem.isSwitchOn());
					switcher.setOrange(switchItem instanceof SwitchableItem);
					switcher.setEnabled(switchItem.isSwitchEnabled());
					// One instance serves every row, so the tag is what links a callback back to
					// that row's item.
					switcher.setTag(item);
					switcher.setSwitchListener(this);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)textView.getLayoutParams();
					lp.addRule(RelativeLayout.LEFT_OF, Id.complex_list_item_switcher);
					textView.setLayoutParams(lp);
				} else {
					switcher.setVisibility(View.INVISIBLE);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)textView.getLayoutParams();
					lp.addRule(RelativeLayout.LEFT_OF, 0);
					textView.setLayoutParams(lp);
				}
			}
		}
	}
	
	// Implements SwitcherListener
	@Override
	public boolean onBeforeSwitch(Switcher switcher) {
		Object tag = switcher.getTag();
		// A tag that returns false stops the chain before the state listener is asked.
		if(tag instanceof SwitcherListener && !((SwitcherListener)tag).onBeforeSwitch(switcher)) {
			return false;
		}
		if(switchListener != null) {
			// The tag is cast to SwitchItem here. The value passed is isChecked() at the time of
			// the call.
			return switchListener.onBeforeSwitch((SwitchItem)tag, switcher.isChecked());
		}
		return true;
	}
	
	@Override
	public void onSwitch(Switcher switcher) {
		Object tag = switcher.getTag();
		// The tag is notified first, then the state listener.
		if(tag instanceof SwitcherListener) {
			((SwitcherListener)tag).onSwitch(switcher);
		}
		if(switchListener != null) {
			switchListener.onSwitch((SwitchItem)switcher.getTag(), switcher.isChecked());
		}
	}
	
	@Override
	public boolean matches(RelativeLayout root, Object item) {
		return !(item instanceof SwitchItem) || findChildView(root, Id.complex_list_item_switcher, Switcher.class) != null;
	}
	
	@Override
	public void inflate(LayoutInflater inflater, RelativeLayout root, Object item) {
		if(item instanceof SwitchItem) {
			super.inflate(inflater, root, item);
		}
	}
}
