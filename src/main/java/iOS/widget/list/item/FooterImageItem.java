/*
 * Item that supplies a footer drawable and says whether it is shown.
 */
package iOS.widget.list.item;

import android.graphics.drawable.Drawable;

public interface FooterImageItem {
	public boolean isFooterImageVisible();
	
	public Drawable getFooterImage();
}
