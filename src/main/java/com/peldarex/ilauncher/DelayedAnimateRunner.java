/*
 * Reschedules the same page-scroll task id on LauncherController 500 ms later with no arguments,
 * so a drag held at the page edge keeps scrolling.
 */
package com.peldarex.ilauncher;

class DelayedAnimateRunner implements Runnable
{
    private final int mode;
    final CreateTaskRunner runner;
    
    DelayedAnimateRunner(final CreateTaskRunner runner, final int mode) {
        this.runner = runner;
        this.mode = mode;
    }
    
    @Override
    public void run() {
        this.runner.controller.schedule(this.mode, 500, new Object[0]);
    }
}
