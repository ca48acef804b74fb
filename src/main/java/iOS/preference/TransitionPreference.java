/*
 * Preference row that always shows the table_next_selector image and its text attribute as footer
 * text; the drawable is loaded afresh on each call.
 */
package iOS.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import iOS.widget.list.item.FooterImageItem;
import iOS.widget.list.item.FooterTextItem;

import net.norteza.res.DrawableIds;

public class TransitionPreference extends Preference implements FooterImageItem, FooterTextItem {
	
	public TransitionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Drawable getFooterImage() {
		return getContext().getResources().getDrawable(DrawableIds.table_next_selector);
	}

	@Override
	public boolean isFooterImageVisible() {
		return true;
	}

	@Override
	public String getFooterText() {
		return getText();
	}
}
