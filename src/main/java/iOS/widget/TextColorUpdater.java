/*
 * When an animation ends, applies the stored ColorStateList to the stored TextView, replacing
 * whatever colour it showed during the animation.
 */
package iOS.widget;

import android.content.res.ColorStateList;

import iOS.animation.AnimationEndListener;

class TextColorUpdater implements AnimationEndListener {
	private final TextView textView;
	private final ColorStateList colors;
	final AdapterListLayout owner;
	
	TextColorUpdater(AdapterListLayout owner, TextView textView, ColorStateList colors) {
		this.owner = owner;
		this.textView = textView;
		this.colors = colors;
	}
	
	@Override
	public void onEnd() {
		textView.setTextColor(colors);
	}
}
