/*
 * Runnable that calls onSwitch on the switcher's switch listener, if one is set.
 */
package iOS.widget;

class SwitcherNotifier implements Runnable {
	final Switcher switcher;
	
	SwitcherNotifier(Switcher switcher) {
		this.switcher = switcher;
	}
	
	@Override
	public void run() {
		if(switcher.switchListener != null) {
			switcher.switchListener.onSwitch(switcher);
		}
	}
}
