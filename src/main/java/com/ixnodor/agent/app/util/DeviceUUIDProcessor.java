/*
 * Resolves a device identifier and a companion value, then copies the pair into three stores. The
 * constructor checks shared preferences first, then a text file on external storage, then the
 * SQLite record from DBManager. If all three miss, it makes a new identifier paired with the
 * default value. A background thread then writes the pair back: into SQLite only when no record is
 * there yet, and into preferences and the file every time. The getters return the pair from
 * construction, while those writes may still be running.
 */
package com.ixnodor.agent.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.ixnodor.agent.app.db.DBManager;
import com.ixnodor.agent.app.db.MUserId;
import com.ixnodor.agent.app.log.CLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

public class DeviceUUIDProcessor {

	/**
	 * Holds one identifier/value pair. Every reader returns null, not a half-filled instance, when
	 * either part is missing.
	 */
	class UidInfo{
		public String uid;
		public String val;
	}
	
	/** 设备序列号保存SP名字 */
	protected static final String PREFS_FILE = "device_id_1.4.7.xml";

	/** device_id */
	protected static final String PREFS_DEVICE_ID = "device_id_1.4.7";

	/** device_id_value */
	protected static final String PREFS_DEVICE_VALUE = "device_id_value_1.4.7";

	/** 默认值 */
	protected static final String DEFAULT_VAL = "uuid";
	
	/** 字符串设备UUID分隔串 */
	protected static final String UID_SD_SPLIT = "&&";
	
	/** 设备uuid保存在sd本地文件名 */
	private static final String UUID_SD_FILE_NAME = "uid.txt";
	
	/** 设备uuid是否读取到 */
	private boolean exist = false;
	
	/**
	 * Remains null until the constructor resolves it. The value starts empty and is replaced in
	 * every branch.
	 */
	private String uuid = null;
	private String uuidVal = "";

	public DeviceUUIDProcessor(final Context context) {
		// The lock is on the class object, so constructions from different threads run one at a
		// time.
		synchronized (DeviceUUIDProcessor.class) {
			if (uuid == null) {
				final SharedPreferences prefs = context.getSharedPreferences(
						PREFS_FILE, 0);
				UidInfo info = readUidFromSP(context, prefs);
				if (info != null) {
					uuid = info.uid;
					uuidVal = info.val;
					CLog.i("SP -> uuid = [" + uuid + "] value = [" + uuidVal + "]");
				} else {
					info = readUidFromSD(context);
					if (info != null) {
						uuid = info.uid;
						uuidVal = info.val;
						CLog.i("SDCard -> uuid = [" + uuid + "] value = [" + uuidVal + "]");
					} else {
						info = readUidFromSQLite();
						if (info != null) {
							uuid = info.uid;
							uuidVal = info.val;
							CLog.i("SQLite -> uuid = [" + uuid + "] value = [" + uuidVal + "]");
						}
					}
				}

				
				// Reached only when all three stores missed. getUUID supplies a fresh identifier
				// with the default value.
				if (info == null) {
					info = getUUID();
					if (info == null) {
						uuid = UUID.randomUUID().toString();
						uuidVal = DEFAULT_VAL;
					} else {
						uuid = info.uid;
						uuidVal = info.val;
					}
				}
				
				// Storage I/O runs off the calling thread so the constructor returns at once. The
				// preferences instance read above is reused for the write.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						saveUUID(context, prefs);
					}

				});
				thread.start();
			}
		}
	}
	
	private void saveUUID(Context context,
			SharedPreferences prefs) {
		
		try {
			// SQLite is queried again so an existing database record is never overwritten.
			// Preferences and the file are rewritten each time, so a pair found in one store
			// reaches the other two. Any exception ends the remaining writes silently.
			if (readUidFromSQLite() != null) {
				exist = true;
			}

			if (!exist) {
				saveUidToSQLite(uuid, uuidVal);
			}

			saveUidToSP(prefs, uuid, uuidVal);

			// Writes the "id&&value" format that splitUid parses, for example "abc&&uuid".
			saveUidToSD(context, uuid + UID_SD_SPLIT + uuidVal);
		} catch (Exception e) {
		}
		
		
	}
	
	private UidInfo getUUID(){
		UidInfo info = new UidInfo();
		info.uid = StringUtil.getUniqueID();
		info.val = DEFAULT_VAL;
		
		return info;
	}

	/**
	 * 获取sqlite里保存的uid与val
	 */
	private UidInfo readUidFromSQLite(){
		UidInfo info = new UidInfo();
		
		try {
			// A record lacking either the id or the value counts as absent.
			final MUserId dbUserId = DBManager.getUUID();
			if(dbUserId != null){
				String id = dbUserId.getUuid();
				String val = dbUserId.getVal();
				if(id != null && val != null){
					info.uid = id;
					info.val = val;
				}else{
					info = null;
				}
				
			}else{
				info = null;
			}
		} catch (Exception e) {
			info = null;
			CLog.e("readUidFromSqlite Exception = ", e);
		}
		
		return info;
	}
	
	private long saveUidToSQLite(String uid,String val){
		 
		try {
			// Passes on DBManager's result, or returns -1 when an Exception or Error is thrown.
			return DBManager.uuidInsert(uid, val);
		} catch (Exception e1) {
			CLog.e("saveUidToSQLite Exception = ", e1);
			return -1;
		} catch (Error e) {
			CLog.e("saveUidToSQLite Error = ", e);
			return -1;
		}
	}
	
	/**
	 * 获取SP里保存的uid与val
	 */
	private UidInfo readUidFromSP(Context context, SharedPreferences prefs) {
		UidInfo info = new UidInfo();
		try {
			String uuid = prefs.getString(PREFS_DEVICE_ID, null);
			String uuidVal = prefs.getString(PREFS_DEVICE_VALUE, null);
			if(uuid != null && uuidVal != null){
				info.uid = uuid;
				info.val = uuidVal;
			}else{
				info = null;
			}
		} catch (Exception e) {
			info = null;
			CLog.e("readUidFromSP Exception = ", e);
		}
		return info;
	}
	
	private boolean saveUidToSP(SharedPreferences prefs, String uid,
			String uidVal) {

		try {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(PREFS_DEVICE_ID, uid);
			edit.putString(PREFS_DEVICE_VALUE, uidVal);
			// commit writes synchronously, which is acceptable because this runs on the background
			// thread.
			edit.commit();
			return true;
		} catch (Exception e) {
			CLog.e("saveUidToSP Exception = ", e);
			return false;
		}
	}
	
	/**
	 * 从sd卡中读取uuid与val
	 */
	private UidInfo readUidFromSD(Context context){
		UidInfo info = new UidInfo();
		try {
			if (!isSDPermission(context)) {
				return null;
			}

			if (!isSdCardExist()) {
				return null;
			}

			String sdPath = DeviceUtil.getSDPath(context);
			if (sdPath == null) {
				return null;
			}

			File file = new File(sdPath, UUID_SD_FILE_NAME);
			if (!file.exists()) {
				return null;
			}

			// Lines are joined without separators, so a line break in the file does not split the
			// pair.
			BufferedReader br = new BufferedReader(new FileReader(file));
			StringBuffer sb = new StringBuffer();
			String str = null;
			while ((str = br.readLine()) != null) {
				sb.append(str);
			}
			br.close();

			info = splitUid(sb.toString());
		} catch (Exception e) {
			info = null;
			CLog.e("readUidFromSD Exception = ", e);
		}

		return info;
	}
	
	/**
	 * 保存uid到sd卡
	 */
	private boolean saveUidToSD(Context context, String uid){
		try {
			if (!isSDPermission(context)) {
				return false;
			}

			if (!isSdCardExist()) {
				return false;
			}

			String sdPath = DeviceUtil.getSDPath(context);
			if (sdPath == null) {
				return false;
			}

			File file = new File(sdPath, UUID_SD_FILE_NAME);
			if (!file.exists()) {
				file.createNewFile();
			}

			// FileWriter truncates the file, so it only ever holds the latest pair.
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			try {
				bw.write(uid);
			} finally {
				bw.close();
			}

			return true;
		} catch (Exception e) {
			CLog.e("saveUidToSD Exception = ", e);
			return false;
		}
	}
	
	private boolean isSDPermission(Context context) {
		boolean b = false;

		try {
			PackageManager pm = context.getPackageManager();
			// Reading and writing the file both need WRITE_EXTERNAL_STORAGE granted to this
			// package. Any exception counts as not granted.
			b = (PackageManager.PERMISSION_GRANTED == pm
					.checkPermission(
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
							context.getPackageName()));
		} catch (Exception e) {
		}

		return b;
	}
	
	/**
	 * 判断sd卡是否存在
	 */
    private boolean isSdCardExist(){
    	// Only the read-write mounted state counts. Read-only or removed media gives false.
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
	
	private UidInfo splitUid(String str){
		UidInfo info = null;
		try {
			if (str.indexOf(UID_SD_SPLIT) != -1) {
				// With "abc&&uuid" the tokens are "abc" and "uuid". Tokens after the second are
				// ignored. "abc&&" gives one token because split drops trailing empties, so the
				// result is null.
				String strTokens[] = str.split(UID_SD_SPLIT);
				if (strTokens.length >= 2) {
					info = new UidInfo();
					info.uid = strTokens[0].toString();
					info.val = strTokens[1].toString();
				}
			}
		} catch (Exception e) {
			info = null;
		}
		return info;
	}
	
	/**
	 * Both getters return the values fixed during construction, whether or not the background save
	 * has finished.
	 */
	public String getDeviceUuid() {
		return uuid;
	}
	
	public String getDeviceValue() {
		return uuidVal;
	}
	
}
