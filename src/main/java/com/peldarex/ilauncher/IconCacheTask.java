package com.peldarex.ilauncher;

import android.content.ContentValues;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * Deferred write of a cached application icon. execute matches the dispatch arguments {0, package,
 * class}, which identify the task to cancel.
 */
class IconCacheTask implements ArgRunnable
{
	private final String packageStr;
	private final String className;
	private final int version;
	private final SoftReference iconRef;
	final LauncherDatabase outer;

	IconCacheTask(LauncherDatabase launcherDatabase, SoftReference iconRef2, int version2, String packageStr2, String className2)
	{
		outer = launcherDatabase;
		iconRef = iconRef2;
		version = version2;
		packageStr = packageStr2;
		className = className2;
	}

	@Override
	public boolean execute(Object[] objects) {
		return (objects.length == 3) && (objects[0].equals(Integer.valueOf(0))) && (objects[1].equals(packageStr)) && (objects[2].equals(className));
	}

	@Override
	public void run()
	{
		Bitmap icon = (Bitmap)iconRef.get();
		// If the soft reference was cleared, nothing is written and the row keeps its previous
		// icon.
		if (icon != null) {
			byte[] blob = IconUtils.toPngBytes(icon);
			ContentValues values = new ContentValues();
			values.put("icon", blob);
			values.put("iconCachedVersion", Integer.valueOf(version));
			outer.db.update("applications", values, "package=? and activity=?",
				new String[] { packageStr, className });
		}
	}
}
