/*
 * Callback that receives a Slider and its new integer value.
 */
package iOS.widget;

public interface OnSliderChangeListener {
	public void onSliderChanged(Slider slider, int value);
}
