/*
 * Marks each still-available item of the package, shortcuts included, as unavailable, swaps its
 * icon for a grayscale copy and flags the result as changed. Items already unavailable are
 * skipped, so their icons are not grayed twice.
 */
package com.peldarex.ilauncher;

class UnavailableVisitor implements ItemFilter {
	final ExternalAppsReceiver receiver;
	private final String packageName;

	UnavailableVisitor(ExternalAppsReceiver receiver, String packageName) {
		this.receiver = receiver;
		this.packageName = packageName;
	}

	@Override
	public boolean accept(ItemInfo item, ItemFilterResult result) {
		if (!item.unavailable && item.matchesComponent(this.packageName, null)) {
			item.unavailable = true;
			item.setIcon(IconUtils.toGrayscale(item.getIconBitmap()));
			result.changed = true;
		}
		return false;
	}
}
