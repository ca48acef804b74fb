/*
 * Row part that shows an optional image at the right of a row and adjusts the RelativeLayout rules
 * of a sibling to match. It inflates only for FooterImageItem items. It matches any root unless
 * such an item meets a root that lacks the image view. Binding shows the drawable when the item
 * says it is visible. Otherwise it hides the image with GONE.
 */
package iOS.widget.list.item;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.norteza.res.Id;
import net.norteza.res.Layout;

public class FooterImageViewType extends ChildViewType {
	@Override
	protected int getLayoutResId() {
		return Layout.complex_list_item_footer_image;
	}
	
	@Override
	public void bindView(RelativeLayout root, Object item) {
		ImageView imageView = (ImageView)findChildView(root, Id.complex_list_item_footer_image, ImageView.class);
		if(imageView != null) {
			boolean hideImage = true;
			if(item instanceof FooterImageItem) {
				FooterImageItem footerImageItem = (FooterImageItem)item;
				Drawable footerImage = footerImageItem.getFooterImage();
				if(footerImageItem.isFooterImageVisible()) {
					imageView.setImageDrawable(footerImage);
					imageView.setVisibility(View.VISIBLE);
					hideImage = false;
				}
			}
			if(hideImage) {
				imageView.setImageDrawable(null);
				imageView.setVisibility(View.GONE);
				// A sibling anchored left of the hidden image is re-anchored to the parent's right
				// edge. A rule value of 0 removes LEFT_OF.
				View child = findChildByRule(root, RelativeLayout.LEFT_OF, Id.complex_list_item_footer_image);
				if(child != null) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)child.getLayoutParams();
					lp.addRule(RelativeLayout.LEFT_OF, 0);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					child.setLayoutParams(lp);
				}
			} else {
				// When the image is shown, the reverse happens: a right-aligned sibling other than
				// the image is moved to sit left of it.
				View child = findChildByRule(root, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				if(child != null && child != imageView) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)child.getLayoutParams();
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					lp.addRule(RelativeLayout.LEFT_OF, Id.complex_list_item_footer_image);
					child.setLayoutParams(lp);
				}
			}
		}
	}
	
	@Override
	public boolean matches(RelativeLayout root, Object item) {
		// Items without a footer image fit any root, so views without the image can be reused for
		// them.
		return !(item instanceof FooterImageItem) || findChildView(root, Id.complex_list_item_footer_image, ImageView.class) != null;
	}
	
	@Override
	public void inflate(LayoutInflater inflater, RelativeLayout root, Object item) {
		if(item instanceof FooterImageItem) {
			super.inflate(inflater, root, item);
		}
	}
}
