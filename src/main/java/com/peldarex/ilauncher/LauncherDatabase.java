/*
 * Keeps the launcher's home-screen state in SQLite: application rows keyed by package and activity
 * with location, folder, dead flag and cached icon and title, plus folders, shortcuts,
 * per-category app types and a logo in preferences. Most reads and writes run directly on db in
 * the caller's thread; cached application icons and folder previews are instead written later by
 * tasks on writeQueue. Before either queued write, writeQueue.dispatch is called with a key that
 * IconCacheTask or FolderContentTask match in execute. An iconCachedVersion or titleCachedVersion
 * of -1 goes with values stored directly, while values of 0 or more come from the cached paths,
 * and the clear and remove methods reset only the latter.
 */
package com.peldarex.ilauncher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Vector;


public class LauncherDatabase
{
	/**
	 * Reassigned from helper in beginTransaction and getTitle; every other method uses whatever
	 * connection it holds.
	 */
	public SQLiteDatabase db;
	private LauncherDatabaseHelper helper;
	/**
	 * Runs IconCacheTask and FolderContentTask writes off the caller's path; close waits on it
	 * before closing db.
	 */
	private TaskQueue writeQueue = new TaskQueue();

	/**
	 * Opens the writable database at once, then deletes rows removeApplication marked dead, so a
	 * removed application's placement is lost at the next construction unless restoreApplication
	 * cleared the flag first.
	 */
	public LauncherDatabase(Context context)
	{
		this.helper = new LauncherDatabaseHelper(context.getApplicationContext());
		this.db = helper.getWritableDatabase();

		// Clear out dead applications.
		db.delete("applications", "dead<>0", null);
	}

	/**
	 * True only when the helper's onCreate ran, meaning the tables were just made and hold no
	 * rows.
	 */
	public boolean isCreated()
	{
		return helper.isCreated();
	}

	public void close()
	{
		// Queued tasks write through db, so they are awaited before it is closed.
		waitForWrites();
		db.close();
		helper.close();
	}

	public void clearWriteQueue()
	{
		writeQueue.clearQueue();
	}

	public void waitForWrites()
	{
		writeQueue.waitForWorker();
	}

	public void beginTransaction()
	{
		db = helper.getWritableDatabase();
		db.beginTransaction();
	}

	public void endTransaction()
	{
		db.endTransaction();
	}

	public void setTransactionSuccessful()
	{
		db.setTransactionSuccessful();
	}

	/**
	 * Only rows with a negative location count, so an activity stored at location 0 or above gives
	 * false; a null cursor also gives false.
	 */
	public boolean hasApplication(String packageStr, String className)
	{
		Cursor cursor = db.query("applications", new String[] { "package" },
			"package = ? and activity = ? and location < 0", new String[] { packageStr, className },
			null, null, null);

		if (cursor == null) return false;
		try
		{
			return cursor.moveToNext();
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Lists launcher-category activities from the package manager and keeps only those
	 * hasApplication accepts, building each through parent.createItem with getIcon passed on
	 * unchanged.
	 */
	public Vector getApplications(LauncherActivity parent, boolean getIcon)
	{
		Vector items = new Vector();
		PackageManager packageManager = parent.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List installedApps = packageManager.queryIntentActivities(intent, 0);

		for (int i = 0; i < installedApps.size(); i++)
		{
			ResolveInfo info = (ResolveInfo)installedApps.get(i);
			if (hasApplication(info.activityInfo.applicationInfo.packageName, info.activityInfo.name))
			{
				ItemInfo item = parent.createItem(info, packageManager, getIcon);
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Requires a non-null icon with a negative iconCachedVersion, the pair updateIcon writes;
	 * cached icons stored with a version of 0 or more do not count.
	 */
	public boolean hasIcon(String packageStr, String className)
	{
		Cursor cursor = db.query("applications", new String[] { "location" },
			"package=? and activity=? and icon is not null and iconCachedVersion < 0",
			new String[] { packageStr, className }, null, null, null);

		try
		{
			return cursor.getCount() > 0;
		}
		finally
		{
			cursor.close();
		}
	}

	public boolean hasAppType(String packageStr, String className)
	{
		Cursor cursor = db.query("appTypes", new String[] { "type" },
			"package=? and activity=?", new String[] { packageStr, className }, null, null, null);
		try
		{
			return cursor.getCount() > 0;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * appTypes is keyed by type, so this removes the single row for that category name.
	 */
	public void deleteAppType(int category)
	{
		String cat = AppCategoryMatcher.categoryName(category);
		db.delete("appTypes", "type=?", new String[]{ cat });
	}

	/**
	 * The dispatch with key (0, package, activity) comes before the write and matches
	 * IconCacheTask.execute for the same activity. The write then runs at once on db, and version
	 * -1 keeps this icon out of clearIcons and removeApplication.
	 */
	public void updateIcon(final String packageStr, final String className, Bitmap icon)
	{
		writeQueue.dispatch(Integer.valueOf(0), packageStr, className);
		byte[] blob = null;
		if (icon != null) blob = IconUtils.toPngBytes(icon);
		ContentValues values = new ContentValues();
		if (blob == null) values.putNull("icon");
		else values.put("icon", blob);
		values.put("iconCachedVersion", Integer.valueOf( -1));
		db.update("applications", values, "package=? and activity=?",
			new String[] { packageStr, className });
	}

	/**
	 * Dispatches the same key as updateIcon, then queues the write; the bitmap is held only softly
	 * until the task runs.
	 */
	public void updateIconCached(String packageStr, String className, Bitmap icon, int version)
	{
		writeQueue.dispatch(Integer.valueOf(0), packageStr, className);
		final SoftReference iconRef = new SoftReference(icon);

		writeQueue.enqueue(new IconCacheTask(this, iconRef, version, packageStr, className));
	}

	public void updateShortcutIcon(long id, Bitmap icon)
	{
		byte[] blob = IconUtils.toPngBytes(icon);
		ContentValues values = new ContentValues();
		values.put("icon", blob);
		db.update("shortcuts", values, "id = ?", new String[] { Long.toString(id) });
	}

	/**
	 * The version is stored as given; getTitle finds the title again with the same version, or
	 * with any negative version when this one was negative.
	 */
	public void updateTitle(String packageStr, String className, String title, int version)
	{
		ContentValues values = new ContentValues();
		if (title == null) values.putNull("title");
		else values.put("title", title);
		values.put("titleCachedVersion", Integer.valueOf(version));
		db.update("applications", values, "package = ? and activity = ?", new String[] { packageStr, className });
	}

	public void updateShortcutTitle(long id, String title)
	{
		ContentValues values = new ContentValues();
		values.put("title", title);
		db.update("shortcuts", values, "id = ?", new String[] { Long.toString(id) });
	}

	/**
	 * Shortcuts are looked up by id and everything else by package and activity; returns null when
	 * an application item lacks either name or no row matches. folder is -1 for items placed by
	 * updateApplicationLocation or moved out by deleteFolder.
	 */
	public ItemLocation getLocationInfo(ItemInfo item)
	{
		Cursor cursor = null;
		if ((item instanceof ShortcutInfo))
		{
			ShortcutInfo shortcutInfo = (ShortcutInfo)item;
			cursor = db.query("shortcuts", new String[] { "location", "folder" },
				"id = ?", new String[] { Long.toString(shortcutInfo.id) },
				null, null, null);
		}
		else {
			String packageStr = item.getPackageName();
			String className = item.getClassName();
			if ((packageStr == null) || (className == null))
			{
				return null;
			}
			cursor = db.query("applications", new String[] { "location", "folder" },
				"package = ? and activity = ?", new String[] { packageStr, className },
				null, null, null);
		}

		try
		{
			if (cursor.moveToNext())
			{
				ItemLocation locationInfo = new ItemLocation();
				locationInfo.location = cursor.getInt(0);
				locationInfo.folder = cursor.getLong(1);
				return locationInfo;
			}
		}
		finally
		{
			cursor.close();
		}

		return null;
	}

	/**
	 * A negative version selects a title stored with any negative titleCachedVersion; otherwise
	 * the version must match exactly, so version 3 builds the clause titleCachedVersion=3. Returns
	 * null on a null name, a different stored version or no row.
	 */
	public String getTitle(String packageStr, String className, int version)
	{
		String title = null;
		if ((packageStr == null) || (className == null)) return title;
		db = helper.getWritableDatabase();
		Cursor cursor = db.query("applications", new String[] { "title" },
			"package = ? and activity = ? and titleCachedVersion" +
			(version < 0 ? "< 0" : "=" + version), new String[] { packageStr, className }, null, null, null);
		try
		{
			if (cursor.moveToNext())
			{
				title = cursor.getString(0);
				return title;
			}
		}
		finally
		{
			cursor.close();
		}
		return title;
	}

	/**
	 * The row gets the table default location of -1 until updateLocation sets it;
	 * SQLiteDatabase.insert returns -1 on failure, and that value becomes folderId.
	 */
	public FolderInfo insertFolder(String title)
	{
		ContentValues values = new ContentValues();
		values.put("title", title);
		long id = db.insert("folders", null, values);
		FolderInfo ret = new FolderInfo();
		ret.title = title;
		ret.folderId = id;
		return ret;
	}

	/**
	 * The icon is stored as PNG and the intent as a marshalled Parcel; both columns are not null
	 * in the schema, and icon and intent are dereferenced here, so neither may be null.
	 */
	public ShortcutInfo insertShortcut(String title, Bitmap icon, Intent intent)
	{
		ContentValues values = new ContentValues();
		values.put("title", title);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			icon.compress(Bitmap.CompressFormat.PNG, 100, os);
			values.put("icon", os.toByteArray());
		} finally {
			try { os.close(); } catch (Throwable t) {}
		}
		// The Parcel is recycled only after marshall has returned its bytes.
		Parcel pclIntent = Parcel.obtain();
		intent.writeToParcel(pclIntent, 0);
		values.put("intent", pclIntent.marshall());
		pclIntent.recycle();

		long id = db.insert("shortcuts", null, values);
		ShortcutInfo info = new ShortcutInfo();
		info.title = title;
		info.id = id;
		info.setIcon(icon);
		info.intent = intent;
		return info;
	}

	/**
	 * After the folder row is deleted, every application that named it gets folder -1 and location
	 * pageCellCount - 1.
	 */
	public void deleteFolder(FolderInfo info)
	{
		db.delete("folders", "id=" + info.folderId, null);
		ContentValues values = new ContentValues();
		values.put("folder", Integer.valueOf( -1));
		values.put("location", Integer.valueOf(LayoutConstants.pageCellCount - 1));
		db.update("applications", values, "folder=" + info.folderId, null);
	}

	public void clearAll()
	{
		db.delete("applications", null, null);
		db.delete("folders", null, null);
		db.delete("shortcuts", null, null);
		db.delete("appTypes", null, null);
	}

	/**
	 * Upsert that also sets folder to -1; when no row matches, one is inserted and the table
	 * defaults fill icon, title, dead and both version columns.
	 */
	public void updateApplicationLocation(String packageStr, String className, int location)
	{
		ContentValues values = new ContentValues();
		values.put("folder", Long.valueOf( -1L));
		values.put("location", Integer.valueOf(location));
		if (db.update("applications", values, "package=? and activity=?",
			new String[] { packageStr, className }) == 0) {
			values.put("package", packageStr);
			values.put("activity", className);
			db.insert("applications", null, values);
		}
	}

	/**
	 * Folders and shortcuts update their own table by id and never insert; applications go through
	 * updateApplicationLocation, which inserts a row when none exists.
	 */
	public void updateLocation(ItemInfo item, int location)
	{
		String packageStr;
		String className;
		if ((item instanceof FolderInfo)) {
			FolderInfo folder = (FolderInfo)item;
			long key = folder.folderId;
			ContentValues values = new ContentValues();
			values.put("location", Integer.valueOf(location));
			db.update("folders", values, "id = ?", new String[] { Long.toString(key) });
		} else if ((item instanceof ShortcutInfo)) {
			ShortcutInfo shortcut = (ShortcutInfo)item;
			ContentValues values = new ContentValues();
			values.put("location", Integer.valueOf(location));
			db.update("shortcuts", values, "id = ?", new String[] { Long.toString(shortcut.id) });
		} else {
			packageStr = item.getPackageName();
			className = item.getClassName();
			updateApplicationLocation(packageStr, className, location);
		}
	}

	/**
	 * Marks every activity of the package dead and drops only cached icons and titles, those with
	 * a version of 0 or more; values stored with version -1 stay. The dead rows are deleted when a
	 * LauncherDatabase is next constructed.
	 */
	public void removeApplication(String packageStr)
	{
		ContentValues values = new ContentValues();
		values.put("dead", Integer.valueOf( 1));
		db.update("applications", values, "package = ?", new String[] { packageStr });
		ContentValues iconValues = new ContentValues();
		iconValues.putNull("icon");
		iconValues.put("iconCachedVersion", Integer.valueOf( -1));
		db.update("applications", iconValues, "package = ? and iconCachedVersion>=0", new String[] { packageStr });

		ContentValues titleValues = new ContentValues();
		titleValues.putNull("title");
		titleValues.put("titleCachedVersion", Integer.valueOf( -1));
		db.update("applications", titleValues, "package = ? and titleCachedVersion>=0", new String[] { packageStr });
	}

	/**
	 * Clearing dead keeps the row from the delete in the constructor.
	 */
	public void restoreApplication(ItemInfo item)
	{
		ContentValues values = new ContentValues();
		values.put("dead", Integer.valueOf( 0));
		String pkg = item.getPackageName();
		String cls = item.getClassName();
		db.update("applications", values, "package = ? and activity = ?", new String[] { pkg, cls });
	}

	public void deleteShortcut(long id)
	{
		db.delete("shortcuts", "id = ?", new String[] { Long.toString(id) });
	}

	public String getShortcutTitle(long id)
	{
		String title = null;
		Cursor cursor = db.query("shortcuts", new String[] { "title" },
			"id = ?", new String[] { Long.toString(id) }, null, null, null);
		try
		{
			if (cursor.moveToNext())
			{
				title = cursor.getString(0);
				return title;
			}
		}
		finally
		{
			cursor.close();
		}
		return title;
	}

	/**
	 * Returns null for a missing row or a null blob; otherwise IconUtils.decodeBytes gives the
	 * result.
	 */
	public Bitmap getShortcutIcon(long id)
	{
		Bitmap bitmap = null;
		Cursor cursor = db.query("shortcuts", new String[] { "icon" }, "id = ?",
			new String[] { Long.toString(id) }, null, null, null);
		try
		{
			if (cursor.moveToNext()) {
				byte[] blob = cursor.getBlob(0);
				if (blob == null) return bitmap;
				return IconUtils.decodeBytes(blob);
			}
		}
		finally {
			cursor.close();
		}
		return bitmap;
	}

	public String getFolderTitle(long id)
	{
		String title = null;
		Cursor cursor = db.query("folders", new String[] { "title" }, "id = ?",
			new String[] { Long.toString(id) }, null, null, null);
		try
		{
			if (cursor.moveToNext())
			{
				title = cursor.getString(0);
				return title;
			}
		}
		finally
		{
			cursor.close();
		}
		return title;
	}

	/**
	 * Same upsert as updateApplicationLocation, but with a caller-chosen folder id.
	 */
	public void updateApplicationFolder(String packageStr, String className, long folder, int location)
	{
		ContentValues values = new ContentValues();
		values.put("folder", Long.valueOf(folder));
		values.put("location", Integer.valueOf(location));
		int rows = db.update("applications", values, "package=? and activity=?",
			new String[] { packageStr, className });
		if (rows == 0) {
			values.put("package", packageStr);
			values.put("activity", className);
			db.insert("applications", null, values);
		}
	}

	public void updateFolder(ItemInfo info, long folder, int location)
	{
		String packageStr;
		String className;
		if ((info instanceof ShortcutInfo)) {
			ShortcutInfo shortcut = (ShortcutInfo)info;
			ContentValues values = new ContentValues();
			values.put("folder", Long.valueOf(folder));
			values.put("location", Integer.valueOf(location));
			db.update("shortcuts", values, "id = ?", new String[] { Long.toString(shortcut.id) });
		} else {
			packageStr = info.getPackageName();
			className = info.getClassName();
			updateApplicationFolder(packageStr, className, folder, location);
		}
	}

	/**
	 * Each Pair holds a FolderInfo and its boxed location. Folders with no application or shortcut
	 * are deleted first, so a folder made by insertFolder and never filled is gone after this
	 * call.
	 */
	public Vector getFolders()
	{
		// Drop folders that no longer contain any application or shortcut.
		db.execSQL("delete from folders where (not exists (select package from applications where applications.folder=folders.id)) and (not exists (select id from shortcuts where shortcuts.folder=folders.id))");
		Cursor cursor = db.query("folders", new String[] { "id", "title", "location" },
			null, null, null, null, null);
		try
		{
			Vector result = new Vector();
			while (cursor.moveToNext())
			{
				long id = cursor.getLong(0);
				String title = cursor.getString(1);
				int loc = cursor.getInt(2);
				FolderInfo folderInfo = new FolderInfo();
				folderInfo.folderId = id;
				folderInfo.title = title;
				result.add(new Pair(folderInfo, loc));
			}
			return result;
		}
		finally
		{
			cursor.close();
		}
	}

	public void updateFolderTitle(FolderInfo folder, String title)
	{
		ContentValues values = new ContentValues();
		values.put("title", title);
		db.update("folders", values, "id = ?", new String[] { Long.toString(folder.folderId) });
	}

	/**
	 * Resets only cached titles, version 0 or more; titles stored with a negative version are
	 * kept.
	 */
	public void clearTitles()
	{
		ContentValues values = new ContentValues();
		values.putNull("title");
		values.put("titleCachedVersion", Integer.valueOf( -1));
		db.update("applications", values, "titleCachedVersion >= 0", null);
	}

	/**
	 * A category for which categoryName returns null is ignored.
	 */
	public void updateAppType(String packageStr, String className, int category)
	{
		String categoryName = AppCategoryMatcher.categoryName(category);
		if (categoryName == null) return;
		insertAppType(packageStr, className, categoryName);
	}

	/**
	 * Because type is the primary key of appTypes, insert or replace keeps one activity per
	 * category: a second activity with the same type replaces the first.
	 */
	public void insertAppType(String packageStr, String className, String category)
	{
		db.execSQL("insert or replace into appTypes(package,activity,type) values (?, ?, ?)",
			new Object[] { packageStr, className, category });
	}

	/**
	 * Returns null when no logo row exists.
	 */
	public Bitmap getLogo()
	{
		Bitmap bitmap = null;
		Cursor cursor = db.query("preferences", new String[] { "value" }, "key=?",
			new String[] { "logo" }, null, null, null);
		try
		{
			if (cursor.moveToNext())
			{
				byte[] logo = cursor.getBlob(0);
				bitmap = IconUtils.decodeBytes(logo);
				return bitmap;
			}
		}
		finally {
			cursor.close();
		}
		return bitmap;
	}

	public boolean hasLogo()
	{
		Cursor cursor = db.query("preferences", new String[] { "key" }, "key=?",
			new String[] { "logo" }, null, null, null);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Upsert on the preferences row keyed logo: update first, insert with the key when no row
	 * changed.
	 */
	public void updateLogo(Bitmap bitmap)
	{
		byte[] logo = IconUtils.toPngBytes(bitmap);
		ContentValues values = new ContentValues();
		values.put("value", logo);
		int rows = db.update("preferences", values, "key=?", new String[] { "logo" });
		if (rows == 0) {
			values.put("key", "logo");
			db.insert("preferences", null, values);
		}
	}

	public void deleteLogo()
	{
		db.delete("preferences", "key=?", new String[] { "logo" });
	}

	/**
	 * The key (1, folderId) is dispatched before enqueuing and matches FolderContentTask.execute
	 * for the same folder; unlike the icon path, the bitmap is held by a strong reference.
	 */
	public void updateFolderContent(final long folderId, final Bitmap content)
	{
		writeQueue.dispatch(Integer.valueOf(1), Long.valueOf(folderId));

		writeQueue.enqueue(new FolderContentTask(this, content, folderId));
	}

	/**
	 * Returns null for a missing folder row or a null cachedContent blob.
	 */
	public Bitmap getFolderContent(long id)
	{
		Bitmap bitmap = null;
		Cursor cursor = db.query("folders", new String[] { "cachedContent" }, "id=" + id,
			null, null, null, null);
		try
		{
			if (cursor.moveToNext()) {
				byte[] blob = cursor.getBlob(0);
				if (blob == null) return bitmap;
				return IconUtils.decodeBytes(blob);
			}
		}
		finally {
			cursor.close();
		}
		return bitmap;
	}

	/**
	 * Clears cached icons only; icons stored by updateIcon keep version -1 and survive.
	 */
	public void clearIcons()
	{
		ContentValues values = new ContentValues();
		values.putNull("icon");
		values.put("iconCachedVersion", Integer.valueOf(-1));
		db.update("applications", values, "iconCachedVersion>=0", null);
	}

	/**
	 * Applies to every folder row, with no condition.
	 */
	public void clearFolderContents()
	{
		ContentValues values = new ContentValues();
		values.putNull("cachedContent");
		db.update("folders", values, null, null);
	}
}
