/*
 * Root row type whose layout holds a text view showing item.toString(), aligned to the parent's
 * left with no left margin. The text takes the item's gravity when the item is a GravityItem, and
 * the children bind afterwards. A root matches only when it has that text view and every child
 * matches.
 */
package iOS.widget.list.item;

import android.widget.RelativeLayout;
import android.widget.TextView;

import net.norteza.res.Id;
import net.norteza.res.Layout;

public class TextViewType extends CompositeViewType {
	@Override
	protected int getLayoutResId() {
		return Layout.complex_list_item;
	}
	
	@Override
	public void bindView(RelativeLayout root, Object item) {
		TextView textView = (TextView)findChildView(root, Id.complex_list_item_text, TextView.class);
		textView.setText(item.toString());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)textView.getLayoutParams();
		lp.leftMargin = 0;
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textView.setLayoutParams(lp);
		if(item instanceof GravityItem) {
			textView.setGravity(((GravityItem)item).getGravity());
		}
		super.bindView(root, item);
	}
	
	@Override
	public boolean matches(RelativeLayout root, Object item) {
		if(findChildView(root, Id.complex_list_item_text, TextView.class) == null) {
			return false;
		}
		return super.matches(root, item);
	}
}
