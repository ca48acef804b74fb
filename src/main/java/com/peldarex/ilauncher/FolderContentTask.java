/*
 * Writes a folder's cached preview bitmap into the folders table as a queued task, and reports
 * through execute whether a dispatch key names its folder.
 */
package com.peldarex.ilauncher;

import android.content.ContentValues;
import android.graphics.Bitmap;

class FolderContentTask implements ArgRunnable
{
	private final Bitmap bitmap;
	private final long folderId;
	final LauncherDatabase database;

	FolderContentTask(LauncherDatabase launcherDatabase, Bitmap content, long folderId)
	{
		database = launcherDatabase;
		bitmap = content;
		this.folderId = folderId;
	}

	@Override
	public boolean execute(Object[] objects) {
		// Matches exactly two arguments, the Integer 1 and this folder's Long id, which is the key
		// updateFolderContent dispatches before enqueuing this task.
		return (objects.length == 2) && (objects[0].equals(Integer.valueOf(1))) && (objects[1].equals(Long.valueOf(folderId)));
	}

	@Override
	public void run()
	{
		ContentValues values = new ContentValues();
		if (bitmap == null) values.putNull("cachedContent");
		else values.put("cachedContent", IconUtils.toPngBytes(bitmap));
		// Update first; if no row was updated, the id is added to the values and a row is inserted
		// instead.
		int rows = database.db.update("folders", values, "id=" + folderId, null);
		if (rows == 0) {
			values.put("id", Long.valueOf(folderId));
			database.db.insert("folders", null, values);
		}
	}
}
