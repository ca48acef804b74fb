/*
 * Queued task that writes a cached application icon as PNG, with its version, into the
 * applications row for one package and activity; execute reports whether a dispatch key names that
 * same activity.
 */
package com.peldarex.ilauncher;

import android.content.ContentValues;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

class IconCacheTask implements ArgRunnable
{
	private final String packageStr;
	private final String className;
	private final int version;
	private final SoftReference iconRef;
	final LauncherDatabase database;

	IconCacheTask(LauncherDatabase database, SoftReference iconRef, int version, String packageStr, String className)
	{
		this.database = database;
		this.iconRef = iconRef;
		this.version = version;
		this.packageStr = packageStr;
		this.className = className;
	}

	@Override
	public boolean execute(Object[] objects) {
		// Matches three arguments, the Integer 0 and the exact package and class, which is the key
		// updateIcon and updateIconCached dispatch.
		return (objects.length == 3) && (objects[0].equals(Integer.valueOf(0))) && (objects[1].equals(packageStr)) && (objects[2].equals(className));
	}

	@Override
	public void run()
	{
		// If the softly held bitmap was reclaimed before this task runs, the row is left
		// unchanged.
		Bitmap icon = (Bitmap)iconRef.get();
		if (icon != null) {
			byte[] blob = IconUtils.toPngBytes(icon);
			ContentValues values = new ContentValues();
			values.put("icon", blob);
			values.put("iconCachedVersion", Integer.valueOf(version));
			// Update only; unlike FolderContentTask, no row is inserted when none matches.
			database.db.update("applications", values, "package=? and activity=?",
				new String[] { packageStr, className });
		}
	}
}
