/*
 * Callback with no arguments, called when an animation ends.
 */
package iOS.animation;

public interface AnimationEndListener {

  void onEnd();

}
