package com.peldarex.ilauncher;

/**
 * Removes from the label store every item that is still marked unavailable.
 */
class RemoveHiddenVisitor implements ItemFilter {
	final ExternalAppsReceiver receiver;

	RemoveHiddenVisitor(ExternalAppsReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public boolean accept(ItemInfo item, ItemFilterResult result) {
		if (item.unavailable) {
			this.receiver.launcher.database.removeApplication(item.getPackageName());
		}
		return false;
	}
}
