/*
 * Every public wrapper reads the SQLite switch from ConfigModel once on entry. When the switch is
 * off, the wrapper returns the database call's result directly. When it is on, the wrapper reads
 * IxnodorTimer before the call and hands that start time to insertDBEvent after the call returns;
 * insertDBEvent computes the duration and passes it to InteractionManager. A database call that
 * throws never reaches insertDBEvent, so its exception goes to the caller and no event is written.
 */
package com.ixnodor.agent.app.mobile.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.mobile.interaction.InteractionManager;
import com.ixnodor.agent.app.util.IxnodorTimer;

/**
 * Static wrappers around SQLiteDatabase calls, each forwarding its arguments unchanged and, when
 * the SQLite switch is on, recording how long the call took as a "db" event.
 */
public final class SQLiteProcessor {

	/**
	 * Times the distinct/limit form of SQLiteDatabase.query. Its event name is plain "query",
	 * which it shares with the other three query overloads, so recorded events do not tell them
	 * apart.
	 */
	public static Cursor query(SQLiteDatabase db, boolean distinct, String table,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		// With the SQLite switch off the call goes straight through, so no timer is read and no event is
		// recorded.
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		}
		// The start time is read right before the database call, so the recorded duration covers
		// only db.query and not the switch lookup.
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		Cursor rs = null;
		rs = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		// Reached only when db.query returns normally. The duration ends here, before the caller
		// reads anything from the cursor, so later reads from the cursor are not part of it.
		insertDBEvent(starttime, "query");
		return rs;
	}
	
	/**
	 * The CancellationSignal goes straight to the database. Any exception from the call skips
	 * insertDBEvent, as in every other wrapper.
	 */
	public static Cursor query(SQLiteDatabase db,
			boolean distinct, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit, CancellationSignal cancellationSignal) {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, cancellationSignal);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		Cursor rs = null;
		rs = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, cancellationSignal);
		insertDBEvent(starttime, "query");
		return rs;
	}

	/**
	 * Seven-argument form with no distinct flag and no limit. It is recorded as "query" like the
	 * other query overloads.
	 */
	public static Cursor query(SQLiteDatabase db, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		Cursor rs = null;
		rs = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		insertDBEvent(starttime, "query");
		return rs;
	}

	/**
	 * Adds a limit string to the form above; its timing and event name are the same.
	 */
	public static Cursor query(SQLiteDatabase db, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		Cursor rs = null;
		rs = db.query(table, columns, selection, selectionArgs, groupBy,having, orderBy, limit);
		insertDBEvent(starttime, "query");
		return rs;
	}

	/**
	 * The caller's CursorFactory is passed to the database unchanged, so the returned cursor is
	 * whatever that factory builds. The event is named "queryWithFactory".
	 */
	public static Cursor queryWithFactory(
			SQLiteDatabase db, SQLiteDatabase.CursorFactory cursorFactory,
			boolean distinct, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.queryWithFactory(cursorFactory, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		Cursor rs = null;
		rs = db.queryWithFactory(cursorFactory, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		insertDBEvent(starttime, "queryWithFactory");
		return rs;
	}

	/**
	 * Cancellable variant of queryWithFactory; both overloads record the same event name.
	 */
	public static Cursor queryWithFactory(
			SQLiteDatabase db, SQLiteDatabase.CursorFactory cursorFactory,
			boolean distinct, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit, CancellationSignal cancellationSignal) {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.queryWithFactory(cursorFactory, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, cancellationSignal);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		Cursor rs = null;
		rs = db.queryWithFactory(cursorFactory, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, cancellationSignal);
		insertDBEvent(starttime, "queryWithFactory");
		return rs;
	}

	/**
	 * Only the method name and the timing are recorded, never the SQL text, so events from
	 * different statements look alike.
	 */
	public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.rawQuery(sql, selectionArgs);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		Cursor rs = null;
		rs = db.rawQuery(sql, selectionArgs);
		insertDBEvent(starttime, "rawQuery");
		return rs;
	}

	/**
	 * Cancellable rawQuery, recorded under the same "rawQuery" name as the two-argument form.
	 */
	public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs,
			CancellationSignal cancellationSignal) {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.rawQuery(sql, selectionArgs, cancellationSignal);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		Cursor rs = null;
		rs = db.rawQuery(sql, selectionArgs, cancellationSignal);
		insertDBEvent(starttime, "rawQuery");
		return rs;
	}

	/**
	 * editTable is forwarded as given; the event carries only the name "rawQueryWithFactory".
	 */
	public static Cursor rawQueryWithFactory(
			SQLiteDatabase db, SQLiteDatabase.CursorFactory cursorFactory,
			String sql, String[] selectionArgs, String editTable) {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		Cursor rs = null;
		rs = db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable);
		insertDBEvent(starttime, "rawQueryWithFactory");
		return rs;
	}

	/**
	 * Cancellable form of the factory raw query, which shares its event name.
	 */
	public static Cursor rawQueryWithFactory(
			SQLiteDatabase db, SQLiteDatabase.CursorFactory cursorFactory,
			String sql, String[] selectionArgs, String editTable,
			CancellationSignal cancellationSignal) {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable, cancellationSignal);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		Cursor rs = null;
		rs = db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable, cancellationSignal);
		insertDBEvent(starttime, "rawQueryWithFactory");
		return rs;
	}

	/**
	 * The database's result is returned without being examined, so an event is recorded whatever
	 * value comes back; only a thrown exception skips it.
	 */
	public static long insert(SQLiteDatabase db, String table, String nullColumnHack,
			ContentValues values) {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.insert(table, nullColumnHack, values);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		long result = -1;
		result = db.insert(table, nullColumnHack, values);
		insertDBEvent(starttime, "insert");
		return result;
	}

	/**
	 * A failed insert here surfaces as an SQLException thrown from db.insertOrThrow. That
	 * exception leaves the method before insertDBEvent runs, so failures are not timed.
	 */
	public static long insertOrThrow(
			SQLiteDatabase db, String table, String nullColumnHack, ContentValues values)
			throws SQLException {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.insertOrThrow(table, nullColumnHack, values);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		long result = -1;
		result = db.insertOrThrow(table, nullColumnHack, values);
		insertDBEvent(starttime, "insertOrThrow");
		return result;
	}

	/**
	 * conflictAlgorithm is passed through as the int it arrives as, and the result comes back
	 * unchanged.
	 */
	public static long insertWithOnConflict(
			SQLiteDatabase db, String table, String nullColumnHack, ContentValues initialValues,
			int conflictAlgorithm) {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		long result = -1;
		result = db.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
		insertDBEvent(starttime, "insertWithOnConflict");
		return result;
	}

	/**
	 * Recorded as "replace", an event name separate from the insert names.
	 */
	public static long replace(
			SQLiteDatabase db, String table, String nullColumnHack,
			ContentValues initialValues) {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.replace(table, nullColumnHack, initialValues);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		long result = -1;
		result = db.replace(table, nullColumnHack, initialValues);
		insertDBEvent(starttime, "replace");
		return result;
	}

	/**
	 * As with insertOrThrow, a thrown SQLException skips the event and reaches the caller.
	 */
	public static long replaceOrThrow(
			SQLiteDatabase db, String table, String nullColumnHack,
			ContentValues initialValues) throws SQLException {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.replaceOrThrow(table, nullColumnHack, initialValues);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		long result = -1;
		result = db.replaceOrThrow(table, nullColumnHack, initialValues);
		insertDBEvent(starttime, "replaceOrThrow");
		return result;
	}

	/**
	 * Returns the database's count of deleted rows. A count of zero still records an event,
	 * because the value is not checked.
	 */
	public static int delete(
			SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.delete(table, whereClause, whereArgs);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		int result = -1;
		result = db.delete(table, whereClause, whereArgs);
		insertDBEvent(starttime, "delete");
		return result;
	}

	/**
	 * update and updateWithOnConflict record different method names, so their timings can be told
	 * apart.
	 */
	public static int update(
			SQLiteDatabase db, String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.update(table, values, whereClause, whereArgs);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		int result = -1;
		result = db.update(table, values, whereClause, whereArgs);
		insertDBEvent(starttime, "update");
		return result;
	}

	public static int updateWithOnConflict(
			SQLiteDatabase db, String table, ContentValues values, String whereClause,
			String[] whereArgs, int conflictAlgorithm) {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			return db.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		int result = -1;
		result = db.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
		insertDBEvent(starttime, "updateWithOnConflict");
		return result;
	}

	/**
	 * There is no result to pass back, so this method only times the statement. An SQLException
	 * from db.execSQL propagates, and no event is written.
	 */
	public static void execSQL(SQLiteDatabase db, String sql) throws SQLException {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			db.execSQL(sql);
			return;
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		db.execSQL(sql);
		insertDBEvent(starttime, "execSQL");
		return;
	}

	/**
	 * bindArgs go to the database untouched. Both execSQL overloads record the same "execSQL"
	 * name.
	 */
	public static void execSQL(SQLiteDatabase db, String sql, Object[] bindArgs) throws SQLException {
		if(!ConfigModel.getInstance().isCollect(CollectionType.SQLITE_TYPE)) {
			db.execSQL(sql, bindArgs);
			return;
		}
		long starttime = IxnodorTimer.getIxnodorTimeMilli();
		db.execSQL(sql, bindArgs);
		insertDBEvent(starttime, "execSQL");
		return;
	}

	/**
	 * Public, so a caller can time its own span. starttime must come from
	 * IxnodorTimer.getIxnodorTimeMilli, the clock read here, or the duration would mix two clocks.
	 */
	public static void insertDBEvent(long starttime, String methodname) {
		// The duration is now minus the start: a start of 1000 read again at 1025 gives 25.
		long duration = IxnodorTimer.getIxnodorTimeMilli() - starttime;
		// The event keeps the original starttime, together with the fixed SQLiteDatabase class
		// name, the given method name and the type "db".
		InteractionManager.insertCommonEvent(starttime, duration, "android.database.sqlite.SQLiteDatabase", methodname, "db");
	}
	
}
