/*
 * Declares the schema of events.db: an events table with an autoincrement id, event text, type and
 * timestamp, and a userid table holding a uuid and val pair. Both tables are created together on
 * first open. Any version change drops both and recreates them, discarding stored events and the
 * user id.
 */
package com.ixnodor.agent.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_EVENTS = "events";
	/**
	 * Autoincrement ids are never reused, so deleting by "_id <= maxId" cannot remove rows
	 * inserted after maxId was read.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_EVENT = "event";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_TIMESTAMP = "timestamp";

	private static final String DATABASE_NAME = "events.db";
	/**
	 * Raising this number makes existing installs run onUpgrade, which wipes both tables.
	 */
	private static final int DATABASE_VERSION = 3;

	// Database creation sql statement
	public static final String DATABASE_CREATE = "create table " + TABLE_EVENTS + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_EVENT + " text not null," + COLUMN_TYPE
			+ " text not null," + COLUMN_TIMESTAMP + " long not null);";

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Both statements run in the same onCreate, so a fresh database always has both tables.
		database.execSQL(DATABASE_CREATE);

		database.execSQL(DATABASE_USERID_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade path drops both tables rather than migrating them, whatever the old and
		// new versions are.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);

		db.execSQL( "DROP TABLE IF EXISTS " + TABLE_USERID);

		onCreate(db);
	}

	/**
	 * UserId 表名
	 */
	public static final String TABLE_USERID = "userid";
	/**
	 * UserId 表字段 uuid
	 */
	public static final String COLUMN_UUID = "uuid";
	/**
	 * UserId 表字段 val
	 */
	public static final String COLUMN_VAL = "val";

	/**
	 * userid 表创建语句
	 */
	public static final String DATABASE_USERID_CREATE = "create table " + TABLE_USERID + " (" + COLUMN_UUID
			+ " text not null," + COLUMN_VAL + " text not null);";
}
