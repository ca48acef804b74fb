/*
 * When an animation ends, applies the stored ColorStateList to the stored TextView, replacing
 * whatever colour it showed during the animation.
 */
package iOS.widget;

import android.content.res.ColorStateList;

import iOS.animation.AnimationEndListener;

class ListTextColorUpdater implements AnimationEndListener {
	private final TextView textView;
	private final ColorStateList colors;
	final ListView listView;
	
	ListTextColorUpdater(ListView listView, TextView textView, ColorStateList colors) {
		this.listView = listView;
		this.textView = textView;
		this.colors = colors;
	}
	
	@Override
	public void onEnd() {
		textView.setTextColor(colors);
	}
}
