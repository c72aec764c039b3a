/*
 * Wraps the SQLite database built by MySQLiteHelper: an events table of JSON text tagged with a
 * type and timestamp, and a one-row userid table. open must run before any query, because it is
 * the only place the database handle is set. Rows are written by insert or insert2, read oldest
 * first by getEvents, and removed by id, time or type. insert2 stages crash and ANR payloads in
 * IxnodorSharedPreferences and moves them into the table on the next insert2 call of another type.
 * Both insert methods are synchronized on the instance.
 */
package com.ixnodor.agent.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class EventsDatasource {
	/**
	 * Null before open or after open fails. The delete methods then return -1 and insertRow
	 * returns null. The query methods that don't check it hit an exception they catch, and return
	 * an empty list, 0 or false.
	 */
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;

	// Crash 和 ANR 支持断点传输
	private IxnodorSharedPreferences crashAnrShared = null;
	/**
	 * The preference key under which the "||"-joined index of staged crash and ANR keys is kept.
	 */
	private static final String CRASH_ANR_KEY = "Ixnodor_Crash_ANR_Key_Array";

	/**
	 * Order matters: cursorToEvent reads these columns by position 0 to 3.
	 */
	private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.COLUMN_EVENT, MySQLiteHelper.COLUMN_TYPE, MySQLiteHelper.COLUMN_TIMESTAMP };

	/**
	 * Order matches the positions read in cursorToUserId.
	 */
	private String[] userIdAllColumns = { MySQLiteHelper.COLUMN_UUID, MySQLiteHelper.COLUMN_VAL };

	public final static String TAG = "EventsDatasource";

	// 3 线程池
	private static ExecutorService es = Executors.newFixedThreadPool(3);

	public EventsDatasource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() {
		try {
			// getWritableDatabase creates or upgrades the file through MySQLiteHelper's onCreate
			// and onUpgrade when needed.
			database = dbHelper.getWritableDatabase();
		} catch (SQLException e) {
			database = null;
		}
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * 对 UserId 表的操作 方法
	 * 
	 * @param uuid
	 * @param val
	 * @return long
	 */
	public long userIdInsert(String uuid, String val) {

		long result = -1;

		try {
			// Clearing the table first keeps at most one user id row. If the delete throws, the
			// insert is still attempted.
			int delCount = database.delete(MySQLiteHelper.TABLE_USERID, null, null);

			CLog.i("userIdInsert delete data count : " + delCount);

		} catch (Exception e) {
			CLog.e("userIdInsert delete data exception : ", e);
		}

		try {

			ContentValues args = new ContentValues();

			args.put(MySQLiteHelper.COLUMN_UUID, uuid);
			args.put(MySQLiteHelper.COLUMN_VAL, val);

			result = database.insert(MySQLiteHelper.TABLE_USERID, null, args);

		} catch (Exception e) {
			CLog.e("userIdInsert insert data exception : ", e);
		}

		return result;
	}

	/**
	 * 查询 MUserId
	 * 
	 * @return MUserId
	 */
	public MUserId getUserId() {

		MUserId userId = null;

		if (null == database) {

			return userId;
		}

		Cursor cursor = null;

		try {

			cursor = database.query(MySQLiteHelper.TABLE_USERID, userIdAllColumns, null, null, null, null, null);

			// On an empty result moveToFirst leaves the cursor after the last row, so userId stays
			// null; only the first row is ever read.
			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {

				userId = cursorToUserId(cursor);
			}

		} catch (Exception e) {
			CLog.e("method userIdQuery query data exception : ", e);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return userId;
	}

	/**
	 * Crash and ANR payloads go only to SharedPreferences, each under a unique key appended to a
	 * "||"-joined index. Any other event first moves all staged payloads into the table, then
	 * inserts itself.
	 */
	public synchronized void insert2( String event, String type, long timestamp ) {

		try {
			if (crashAnrShared == null) {
				crashAnrShared = IxnodorSharedPreferences.getInstance();
			}

			CLog.i( "Data Type = [%s]", type );

			if (type.equals( "crash_infos" ) || type.equals( "anr_infos" )) {
				// The key is the type, an underscore, then a number; insertCrashAnr recovers the
				// type by cutting at the last underscore.
				String key = type + "_" + (System.currentTimeMillis() + System.nanoTime());

				CLog.i( "Key = [%s]", key );

				if (key == null || key.equals( "" )) {
					return;
				}

				boolean isSuccess = crashAnrShared.putString( key, event );

				CLog.i( "Success = [%s]", isSuccess );

				if (isSuccess) {

					String keyArray = crashAnrShared.getString( CRASH_ANR_KEY );

					CLog.i( "Key-array = [%s]", keyArray );

					StringBuffer sBuffer = new StringBuffer();

					// The first entry gets a leading "||" as well, so the index looks like
					// "||crash_infos_5||anr_infos_9".
					if (keyArray == null || keyArray.equals( "" )) {
						sBuffer.append( "||" + key );
					} else {
						sBuffer.append( keyArray + "||" );
						sBuffer.append( key );
					}

					// The index is only extended after the payload was committed. If this second
					// write fails, the payload is stored but not listed.
					isSuccess = crashAnrShared.putString( CRASH_ANR_KEY, sBuffer.toString() );
				}

				CLog.i( "Crash or ANR SharedPreference = [%s]", isSuccess );
			} else {
				// Staged entries are removed from SharedPreferences once copied, so each is
				// inserted into the table only once.
				insertCrashAnr();

				insertRow( event, type, timestamp );
			}

		} catch (Exception e) {
			CLog.i( "Exception = ", e );
		} catch (Error e) {
			CLog.e( "Error = ", e );
		}
	}

	/**
	 * Writes straight to the table without moving staged crash and ANR payloads, and logs any
	 * Exception or Error instead of passing it on.
	 */
	public synchronized void insert(  String event,  String type, long timestamp ) {
		try {
			insertRow( event, type, timestamp );
		} catch (Exception e) {
			CLog.i( "Exception = ", e );
		} catch (Error e) {
			CLog.e( "Error = ", e );
		}
	}

	private MEvent insertRow( String eventMsg, String type, long timestamp ) {
		// The new row is read back by its id, and insertCrashAnr treats a non-null return as proof
		// that the row was stored. A missing database or any exception gives null.
		long insertId = 0;
		Cursor cursor = null;

		try {
			if (null == database) {

				return null;
			}

			ContentValues values = new ContentValues();
			values.put( MySQLiteHelper.COLUMN_EVENT, eventMsg );
			values.put( MySQLiteHelper.COLUMN_TYPE, type );
			values.put( MySQLiteHelper.COLUMN_TIMESTAMP, timestamp );
			insertId = database.insert( MySQLiteHelper.TABLE_EVENTS, null,
					values );
			cursor = database.query( MySQLiteHelper.TABLE_EVENTS,
					allColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId,
					null, null, null, null );
			cursor.moveToFirst();
			MEvent newEvent = cursorToEvent( cursor );

			return newEvent;

		} catch ( Exception e ) {
			CLog.i( "Exception = ", e );
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	private void insertCrashAnr() {

		String keyArray = crashAnrShared.getString( CRASH_ANR_KEY );

		CLog.i( "Crash or ANR Data = [%s]", keyArray );

		if (keyArray != null && !keyArray.equals( "" )) {
			// The pipes are escaped because a bare "|" is alternation in a regex. For example,
			// "||crash_infos_5||anr_infos_9" splits into "", "crash_infos_5" and "anr_infos_9".
			String[] keys = keyArray.split( "\\|\\|" );
			boolean allCopied = true;

			for (int i = 0; i < keys.length; i++) {
				String data = crashAnrShared.getString( keys[i] );

				// Keys with no stored payload are skipped and do not stop the index from being
				// removed.
				if (data != null) {
					// The stored type is the bare type name, the key (such as crash_infos_<number>)
					// without its number.
					String type = keys[i].substring( 0, keys[i].lastIndexOf( '_' ) );
					// The row gets the time recorded inside the payload when one can be read, not
					// the time of this copy.
					if (insertRow( data, type, getTime( type, data ) ) != null) {
						crashAnrShared.removeKey( keys[i] );
					} else {
						allCopied = false;
					}
				}
			}
			// A payload that could not be inserted keeps its key and the index for the next try.
			if (allCopied) {
				crashAnrShared.removeKey( CRASH_ANR_KEY );
			}
		}
	}

	/**
	 * Matches only bare "anr_infos" or "crash_infos"; other types, or data without the time field,
	 * fall back to current Ixnodor time.
	 */
	private long getTime( String inputType, String inputData ) {

		// A payload that is not valid JSON falls through to the catch and gets the current Ixnodor
		// time. For example, an ANR payload {"st":1000} yields 1000.
		try {
			if ("anr_infos".equals( inputType )) {
				JSONObject json = new JSONObject( inputData );
				return json.optLong( "st", IxnodorTimer.getIxnodorTimeMilli() );

			} else if ("crash_infos".equals( inputType )) {
				JSONObject json = new JSONObject( inputData );
				return json.optLong( "timestamp", IxnodorTimer.getIxnodorTimeMilli() );
			}
		} catch (Exception e) {

		}
		return IxnodorTimer.getIxnodorTimeMilli();

	}

	/**
	 * Deletes rows of the given type with _id up to maxId.
	 */
	public int deleteEventsById(String type,long maxId) {
		// The type is bound as a parameter; maxId is concatenated into the clause as a number.
		if (database == null) {
			return (-1);
		}
		int back = -1;
		try {
			back = database.delete(MySQLiteHelper.TABLE_EVENTS,
					MySQLiteHelper.COLUMN_TYPE+
							"=? and "+
					MySQLiteHelper.COLUMN_ID + "<=  " + maxId, new String[] {
					String.valueOf(type)
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return back;
	}

	public int deleteEventsById(long maxId) {
		if (database == null) {
			return (-1);
		}
		int back = -1;
		try {
			// The selection has no placeholders, so the argument array is empty.
			back = database.delete(MySQLiteHelper.TABLE_EVENTS, 
					MySQLiteHelper.COLUMN_ID + "<=  " + maxId, new String[] {

			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return back;
	}
	public int deleteEventById(long id) {
		if (database == null) {
			return (-1);
		}
		int back = -1;
		try {
			back = database.delete(MySQLiteHelper.TABLE_EVENTS, 
					MySQLiteHelper.COLUMN_ID + "= " + id, new String[] {

						});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return back;
	}

	public int deleteEventsByTime(long time) {
		if (database == null) {
			return (-1);
		}
		int back = -1;
		try {
			// The comparison is strict: a row whose timestamp equals time is kept.
			back = database.delete(MySQLiteHelper.TABLE_EVENTS, 
					MySQLiteHelper.COLUMN_TIMESTAMP + " < "
					+ time, new String[] {

					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return back;
	}

	public int deleteEventsByTime(long time,String startType) {
		if (database == null) {
			return (-1);
		}
		int back = -1;
		try {
			// Only the type is bound as a parameter; time is concatenated into the clause.
			back = database.delete(MySQLiteHelper.TABLE_EVENTS,
					MySQLiteHelper.COLUMN_TIMESTAMP + " < "
							+ time + " and "+MySQLiteHelper.COLUMN_TYPE+" != ?", new String[] {
					String.valueOf(startType)
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return back;
	}

	public int deleteEventsByType(String type) {
		if (database == null) {
			return (-1);
		}
		int back = -1;
		try {
			back = database.delete(MySQLiteHelper.TABLE_EVENTS,
					MySQLiteHelper.COLUMN_TYPE + " = ?", new String[] {
					String.valueOf(type)
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return back;

	}

	public List<MEvent> getEventsByType(String type) {
		List<MEvent> es = new ArrayList<MEvent>();

		Cursor cursor = null ;
		try {
			// Returns every matching row in an unspecified order; any failure, including a missing
			// database, yields an empty list.
			cursor = database.rawQuery(
					"select * from events where type=? ",
					new String[] { type });

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				MEvent e = cursorToEvent(cursor);
				es.add(e);
				cursor.moveToNext();
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return es;

	}

	public List<MEvent> getEvents(int count) {
		List<MEvent> es = new ArrayList<MEvent>();

		Cursor cursor = null ;
		try {
			// Ascending _id returns the oldest inserted rows first. The count goes straight into
			// LIMIT, and SQLite treats a negative limit as no limit.
			cursor = database.rawQuery(
					"select * from events order by "
							+ MySQLiteHelper.COLUMN_ID + " ASC limit "
							+ count, null);

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				MEvent e = cursorToEvent(cursor);
				es.add(e);
				cursor.moveToNext();
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return es;
	}

	public boolean hasCurrTypeEvent(String currentType) {
		Cursor cursor = null;
		int count = 0;
		try {
			// Counts rather than fetches rows; any failure leaves count at 0, so the answer is
			// false.
			cursor = database.rawQuery("select COUNT(_id) FROM events where type=? ", new String[] { currentType });
			if (cursor.moveToFirst()) {

				count = cursor.getInt(0);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null) {

				cursor.close();
			}

		}
		return count == 0 ? false : true;

	}

	public int getEventsCount() {

		Cursor cursor = null;
		int count = 0;
		try {
			// Any failure, including a missing database, is swallowed and reported as 0 rows.
			cursor = database.rawQuery("select COUNT(_id) FROM events", null);
			if (cursor.moveToFirst()) {

				count = cursor.getInt(0);

			}

		} catch (Exception e) {

		} finally {

			if (cursor != null) {

				cursor.close();
			}

		}
		return count;

	}

	private MEvent cursorToEvent(Cursor cursor) {
		MEvent e = new MEvent();
		e.set_id(cursor.getLong(0));
		e.setEvent(cursor.getString(1));
		e.setType(cursor.getString(2));
		e.setTimestamp(cursor.getLong(3));

		return e;
	}

	private MUserId cursorToUserId(Cursor cursor) {

		// This guards against an empty cursor even though getUserId already checks that the cursor
		// has a row.
		if (cursor.getCount() <= 0) {

			return null;
		}

		MUserId userId = new MUserId();
		userId.setUuid(cursor.getString(0));
		userId.setVal(cursor.getString(1));

		return userId;
	}
}
