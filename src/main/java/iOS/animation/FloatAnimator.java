/*
 * Interpolates one or more float channels from start values to end values over time. Callers
 * sample it by polling with a clock time; it makes no callbacks. The setters configure it and
 * return this for chaining. start only arms it, and the first poll afterwards fixes the start time
 * at that moment plus delay. Each poll takes progress as elapsed time over duration, capped at 1,
 * applies the interpolator and mixes each from and to pair, and a poll at or after the end marks
 * the animation finished.
 */
package iOS.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

public class FloatAnimator {

  public FloatAnimator setFromValue(float value) {
    fromValues = new float[]{value};
    return this;
  }

  public FloatAnimator setFromValues(float values[]) {
    fromValues = values;
    return this;
  }

  public FloatAnimator setToValue(float value) {
    toValues = new float[]{value};
    return this;
  }

  public FloatAnimator setToValues(float values[]) {
    toValues = values;
    return this;
  }

  public FloatAnimator setDuration(int duration) {
    this.duration = duration;
    return this;
  }

  public FloatAnimator setInterpolator(Interpolator interpolator) {
    this.interpolator = interpolator;
    return this;
  }

  public void start() {
    state = 1;
  }

  public void stop() {
    state = 0;
  }

  public int getCurrentValueInt() {
    return Math.round(getCurrentValue());
  }

  public float getCurrentValue() {
    return getValueAt(SystemClock.uptimeMillis());
  }

  /**
   * Reads channel 0 only.
   */
  public float getValueAt(long time) {
    return (toValues[0] - fromValues[0]) * getProgressAt(time) +
            fromValues[0];
  }

  public int[] getCurrentInts() {
    return getIntsAt(SystemClock.uptimeMillis());
  }

  public int[] getIntsAt(long time) {
    float progress = getProgressAt(time);
    if (progress < 0.0F)
      return null;
    // Cached array is reused across calls, so callers must copy it to keep values; it is
    // reallocated when the channel count changes between runs.
    if (currentInts == null ||
            currentInts.length != fromValues.length)
      currentInts = new int[fromValues.length];
    for (int i = 0; i < fromValues.length; i++)
      currentInts[i] = Math.round((toValues[i] - fromValues[i]) *
              progress +
              fromValues[i]);
    return currentInts;
  }

  public float[] getCurrentFloats() {
    return getFloatsAt(SystemClock.uptimeMillis());
  }

  public float[] getFloatsAt(long time) {
    float progress = getProgressAt(time);
    if (progress < 0.0F)
      return null;
    if (currentFloats == null ||
            currentFloats.length != fromValues.length)
      currentFloats = new float[fromValues.length];
    for (int i = 0; i < fromValues.length; i++)
      currentFloats[i] =
              fromValues[i] + (toValues[i] - fromValues[i])
              * progress + (
              additive ?
                      baseValues[i] :
                      0.0F
      );
    return currentFloats;
  }

  // Returns -1 while the start time has not been reached yet
  private float getProgressAt(long time) {
    float progress = 0.0F;
    if (state == 1) {
      // The first poll after start begins the clock and gets progress 0. Example: started by a
      // poll at 1000 with duration 200 and no delay, a poll at 1100 gives 0.5 before
      // interpolation.
      startTime = delay + time;
      state = 2;
    } else if (time < startTime) {
      if (!fillBefore)
        return -1F;
    } else {
      progress = Math.min((float) (time - startTime) / duration, 1.0F);
    }
    // Checked on every poll, including the one that starts the clock, so a zero duration with no
    // delay finishes on the first poll. Dropping the cached arrays gives the last frame a fresh
    // array.
    if (time >= startTime + duration) {
      state = 3;
      currentFloats = null;
      currentInts = null;
    }
    if (interpolator != null)
      return interpolator.getInterpolation(progress);
    else
      return progress;
  }

  /**
   * Stays true after the end time until a poll reaches or passes the end.
   */
  public boolean isRunning() {
    return state == 1 || state == 2;
  }

  public int getToValueInt() {
    return Math.round(toValues[0]);
  }

  /**
   * 0 is stopped, 1 is armed by start, 2 is running from the first poll, and 3 is finished.
   */
  private int state;
  private float fromValues[];
  private float toValues[];
  private float baseValues[];
  private int duration;
  private Interpolator interpolator;
  private float currentFloats[];
  private int currentInts[];
  private long startTime;
  private long delay;
  public Object tag;
  private boolean fillBefore;
  private boolean additive;

  public FloatAnimator() {
    state = 0;
    delay = 0L;
    fillBefore = false;
    additive = false;
  }

}
