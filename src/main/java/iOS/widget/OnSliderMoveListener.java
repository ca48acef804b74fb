package iOS.widget;

/**
 * Reports slider movement with an event code and the current value.
 */
public interface OnSliderMoveListener {
	public void onSliderMoved(Slider slider, int event, int value);
}
