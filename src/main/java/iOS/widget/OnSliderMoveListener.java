package iOS.widget;

/**
 * Reports slider movement with the previous and the current value.
 */
public interface OnSliderMoveListener {
	public void onSliderMoved(Slider slider, int oldValue, int value);
}
