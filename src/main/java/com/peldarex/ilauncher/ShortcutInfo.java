package com.peldarex.ilauncher;

import android.content.Intent;
import android.os.Parcel;

/**
 * A shortcut installed by another app: an item keyed by its row id in the shortcuts table, whose
 * intent need not name a component.
 */
public class ShortcutInfo extends ItemInfo {
	public long id;

	/**
	 * Restores the intent from the bytes LauncherDatabase.insertShortcut marshalled.
	 */
	public void setIntentData(byte[] data) {
		Parcel p = Parcel.obtain();
		// unmarshall leaves the read position at the end, so it is rewound before the intent is
		// read.
		p.unmarshall(data, 0, data.length);
		p.setDataPosition(0);
		intent = Intent.CREATOR.createFromParcel(p);
		p.recycle();
	}

	@Override
	public boolean equals(Object o) {
		// Identity is the row id alone, so two objects for the same row are equal whatever their
		// intents.
		return o instanceof ShortcutInfo && ((ShortcutInfo)o).id == id;
	}

	@Override
	public int hashCode() {
		return (int)(id ^ (id >>> 32));
	}

	@Override
	public String getPackageName() {
		// Null for intents that name no component, which installed shortcuts may have.
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getPackageName();
	}

	@Override
	public String getClassName() {
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
	}

	@Override
	protected String resolveLabel(boolean isAlphabet) {
		LauncherActivity activity = ((Application)Application.appContext).getLauncherActivity();
		// The title is stored in the launcher's database, so there is no label while no launcher
		// activity exists.
		return activity == null ? null : activity.database.getShortcutTitle(id);
	}
}
