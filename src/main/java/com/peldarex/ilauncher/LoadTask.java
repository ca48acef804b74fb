/*
 * Base for queued database writes; subclasses fill in list and implement execute.
 */
package com.peldarex.ilauncher;

import java.util.List;

abstract class LoadTask {
	protected List list;
	final PositionSaver loader;

	LoadTask(PositionSaver loader) {
		this.loader = loader;
	}

	abstract void execute();

}
