/*
 * Creates and migrates the launcher's SQLite schema through SQLiteOpenHelper: applications keyed
 * by package and activity, folders and shortcuts with autoincrement ids, appTypes keyed by type,
 * and a key-value preferences table. onCreate records that it ran so LauncherDatabase.isCreated
 * can report a freshly made database.
 */
package com.peldarex.ilauncher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The schema version is 7. Upgrades from 1 to 6 migrate step by step, and any other old version
 * rebuilds every table.
 */
class LauncherDatabaseHelper extends SQLiteOpenHelper
{
	private boolean created = false;

	public LauncherDatabaseHelper(Context context)
	{
		super(context, "iPear  iOS Launcher", null, 7);
	}

	public boolean isCreated()
	{
		return created;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		created = true;
		// The defaults of -1 for folder, iconCachedVersion and titleCachedVersion and 0 for dead
		// fill rows that LauncherDatabase inserts with only a few columns set.
		db.execSQL("create table applications (package varchar not null, activity varchar not null, location int not null, icon blob default null, folder int default -1, title varchar default null, dead int default 0,iconCachedVersion int default -1,titleCachedVersion int default -1,primary key (package, activity));");
		db.execSQL("create table folders (id integer primary key autoincrement not null, title varchar not null, location int default -1,cachedContent blob default null)");
		db.execSQL("create table shortcuts (id integer primary key autoincrement not null, title varchar not null, location int default -1, icon blob not null, intent blob not null, folder int default -1)");
		createAppTypes(db);
		createPreferences(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Each step falls through to apply all later migrations.
		switch (oldVersion)
		{
		// Starting from version 1, every later step runs in turn: shortcuts, both version columns,
		// appTypes and preferences, then cachedContent.
		case 1:
			db.execSQL("create table shortcuts (id integer primary key autoincrement not null, title varchar not null, location int default -1, icon blob not null, intent blob not null, folder int default -1)");
		case 2:
		case 3:
			db.execSQL("alter table applications add column iconCachedVersion int default -1");
			db.execSQL("alter table applications add column titleCachedVersion int default -1");
		case 4:
			createAppTypes(db);
			createPreferences(db);
		case 5:
			db.execSQL("alter table folders add column cachedContent blob default null");
		// Version 6 already has the current tables, so nothing runs.
		case 6:
			break;
		// Covers a version with no migration step; every table is dropped and
		// recreated empty.
		default:
			db.execSQL("drop table if exists applications");
			db.execSQL("drop table if exists folders");
			db.execSQL("drop table if exists shortcuts");
			db.execSQL("drop table if exists appTypes");
			db.execSQL("drop table if exists preferences");
			onCreate(db);
		}
	}

	private void createAppTypes(SQLiteDatabase db)
	{
		db.execSQL("create table appTypes(type varchar primary key not null,package varchar not null,activity varchar not null)");
	}

	private void createPreferences(SQLiteDatabase db)
	{
		db.execSQL("create table preferences(key varchar primary key not null,value blob default null)");
	}
}
