package com.peldarex.ilauncher;

/**
 * State codes: 0 means idle and 2 means active (for edit mode: begun, not yet ended), the same
 * values PanelMoveAnimator uses.
 */
public abstract class PanelState {

    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isIdle() {
        return state == 0;
    }

    public boolean isActive() {
        return state == 2;
    }

    public abstract void begin();

    public abstract void end();

    /**
     * Advances one frame; the meaning of the returned boolean is left to subclasses.
     */
    public abstract boolean tick();

}
