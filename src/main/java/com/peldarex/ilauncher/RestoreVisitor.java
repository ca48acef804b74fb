/*
 * Visits launcher items when external apps return. Each non-shortcut item of the package that is
 * marked unavailable gets its flag cleared, its icon reloaded and its database entry restored, and
 * the result is flagged as changed.
 */
package com.peldarex.ilauncher;

class RestoreVisitor implements ItemFilter {
	final ExternalAppsReceiver receiver;
	private final Boolean[] found;
	private final String packageName;

	RestoreVisitor(ExternalAppsReceiver receiver, String packageName, Boolean[] found) {
		this.receiver = receiver;
		this.packageName = packageName;
		this.found = found;
	}

	@Override
	public boolean accept(ItemInfo item, ItemFilterResult result) {
		if ((item instanceof ShortcutInfo) || !item.matchesComponent(this.packageName, null)) {
			return false;
		}
		if (item.unavailable) {
			item.unavailable = false;
			item.clearSoftIcons();
			this.receiver.launcher.iconFactory.loadItemIcon(item, true);
			this.receiver.launcher.database.restoreApplication(item);
			result.changed = true;
		}
		// Set for every matching item, restored or not, so hasPackage reports the package as
		// present.
		found[0] = true;
		return false;
	}
}
