/*
 * Advances every FloatAnimator in the owner's animators map by one frame on each handler post.
 * Each animator's first value sets its view's alpha and its second sets the height. A finished
 * animation turns its view's layer back on, runs the Runnable stored in its tag, and is removed
 * after the loop. The ticker reposts itself while any animators remain, and otherwise clears
 * animating so that animateItem will post it again.
 */
package iOS.widget;

import android.view.View;

import iOS.animation.FloatAnimator;
import iOS.util.ViewUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

class AnimationTicker implements Runnable {
	final AdapterListLayout owner;

	AnimationTicker(AdapterListLayout adapterListLayout) {
		this.owner = adapterListLayout;
	}

	@Override
	public void run() {
		Vector finished = null;
		Iterator animIt = this.owner.animators.entrySet().iterator();

		while (animIt.hasNext()) {
			Map.Entry entry = (Map.Entry) animIt.next();

			View animatedView = (View) entry.getKey();
			FloatAnimator animator = (FloatAnimator) entry
					.getValue();
			if (animator == null)
				continue;

			int[] statusArray = animator.getCurrentInts();
			ViewUtil.setViewAlpha(animatedView, statusArray[0]);

			ViewUtil.setViewHeight(animatedView, statusArray[1]);

			boolean animFinished = !animator.isRunning();
			if (animFinished) {
				if (finished == null){
					finished = new Vector();
				}
				ViewUtil.setLayerEnabled(animatedView, true);

				finished.add(animatedView);
				if (animator.tag != null)
					((Runnable) animator.tag).run();
			}
		}

		// Finished views are removed only after the loop, because removing them from the map
		// during entrySet iteration would throw ConcurrentModificationException.
		if (finished != null) {
			Iterator finishedIt = finished.iterator();
			while (finishedIt.hasNext()) {
				View v = (View) finishedIt.next();
				this.owner.animators.remove(v);
			}
		}

		if (!this.owner.animators.isEmpty()) {
			this.owner.handler.post(this.owner.animationRunnable);
		} else {
			this.owner.animating = false;
		}
	}
}
