/*
 * Row part that shows an item's footer text at the right of the row. It inflates only for
 * FooterTextItem items. It matches any root unless such an item meets a root that lacks the text
 * view. Non-null text is shown, and every other case hides the view with GONE.
 */
package iOS.widget.list.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.norteza.res.Id;
import net.norteza.res.Layout;

public class FooterTextViewType extends ChildViewType {
	@Override
	protected int getLayoutResId() {
		return Layout.complex_list_item_footer_text;
	}
	
	@Override
	public void bindView(RelativeLayout root, Object item) {
		TextView textView = (TextView)findChildView(root, Id.complex_list_item_footer_text, TextView.class);
		if(textView != null) {
			boolean ok = false;
			if(item instanceof FooterTextItem) {
				String text = ((FooterTextItem)item).getFooterText();
				if(text != null) {
					textView.setText(text);
					textView.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)textView.getLayoutParams();
					// This checks only that the image view exists, not whether it is visible. Its
					// lookup is cached on the root by findChildView.
					View imageView = findChildView(root, Id.complex_list_item_footer_image, View.class);
					if(imageView != null) {
						// Both rules are set on every bind, because a recycled view may still
						// carry the other one. A value of 0 clears a rule.
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
						lp.addRule(RelativeLayout.LEFT_OF, imageView.getId());
					} else {
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						lp.addRule(RelativeLayout.LEFT_OF, 0);
					}
					textView.setLayoutParams(lp);
					ok = true;
				}
			}
			if(!ok) {
				textView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public boolean matches(RelativeLayout root, Object item) {
		return !(item instanceof FooterTextItem) || findChildView(root, Id.complex_list_item_footer_text, TextView.class) != null;
	}
	
	@Override
	public void inflate(LayoutInflater inflater, RelativeLayout root, Object item) {
		if(item instanceof FooterTextItem) {
			super.inflate(inflater, root, item);
		}
	}
}
