/*
 * Hides the moving panel, drops its animation and image, but only if the animator's state is still
 * 0 (steady) when the posted task runs.
 */
package com.peldarex.ilauncher;

import android.view.View;

class HidePanelTask implements Runnable {
	
	final PanelMoveAnimator panel;
	
	HidePanelTask(PanelMoveAnimator panel) {
		this.panel = panel;
	}
	
	@Override
    public void run() {
		if (panel.state == 0) {
			panel.panelView.setAnimation(null);
			panel.panelView.setVisibility(View.GONE);
			panel.panelView.setImageDrawable(null);
		}
	}
}
