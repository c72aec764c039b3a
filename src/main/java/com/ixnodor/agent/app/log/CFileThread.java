/*
 * Appends one log entry to a per-day text file on a background thread. The constructor stores the
 * entry's parts and at once submits a FileAsyncTask to a static pool of three threads. The task
 * locks on its class, makes sure the folder and file exist, builds the entry text and appends it
 * as UTF-8. The date helpers render millis with SimpleDateFormat. The filename variant also
 * replaces dashes, spaces and colons with underscores.
 */
package com.ixnodor.agent.app.log;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CFileThread {

	private static ExecutorService fixedThreadPool = null;
	private String logPath = "";
	private String tag = "";
	private String msg = "";
	private Throwable tr = null;
	private String priority = "";
	
	static {
		// Built once when the class loads and shared by every instance, so at most three writes
		// run at a time and further tasks wait in the pool's queue.
		fixedThreadPool = Executors.newFixedThreadPool(3);
	}
	
	public CFileThread(String path, String tag, String msg, Throwable tr,
			String priority) {
		this.logPath = path;
		this.tag = tag;
		this.msg = msg;
		this.tr = tr;
		this.priority = priority;
		FileAsyncTask fat = new FileAsyncTask();
		// Constructing an instance is what triggers the write; the task reads no parameters, so an
		// empty array is passed.
		fat.executeOnExecutor(fixedThreadPool, new String[0]);
	}
	
	/**
	 * Renders each frame with toString followed by CRLF, so a trace of two frames becomes two
	 * lines.
	 */
	private static StringBuilder transformStackTrace(StackTraceElement[] elements) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : elements) {
			sb.append(element.toString() + "\r\n");
		}
		return sb;
	}
	
	/**
	 * 日期/时间毫秒数转  字符串
	 * 可以传回去的字符串做为文件名称
	 * @param lSysTime	日期/时间毫秒数
	 * @param lStrFormat 格式
	 */
	public static String millisToStringFilename(long lSysTime, String lStrFormat){
		// The formatted date is made usable in a path, e.g. the dashes of a "yyyy-MM-dd" result
		// become underscores, giving a name shaped like yyyy_MM_dd.
		return millisToStringDate(lSysTime, lStrFormat).replaceAll("[- :]", "_");
	}
	
	public static String millisToStringDate(long lSysTime) {
		return millisToStringDate(lSysTime, "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 日期/时间毫秒数转  字符串
	 * @param lSysTime	日期/时间毫秒数
	 * @param lStrFormat 格式
	 */
	public static String millisToStringDate(long lSysTime, String lStrFormat) {
		// A new formatter per call keeps one SimpleDateFormat, which is not thread-safe, from
		// being shared across the pool threads; the default time zone and locale apply.
		SimpleDateFormat format = new SimpleDateFormat(lStrFormat);
		return format.format(new Date(lSysTime));
	}
	
	/**
	 * Inner class, so it reads and updates the fields of the CFileThread that created it.
	 */
	private class FileAsyncTask extends AsyncTask<String, Integer, String> {
		
		
		@Override
		protected String doInBackground(String... params) {
			try {
				// Locking on the class object makes all tasks write one after another, so entries
				// from the pool threads never interleave inside a file.
				synchronized(FileAsyncTask.class) {
					// 打印到文件中
				  	// 文件夹路径
					if (!logPath.endsWith(File.separator)) {
						// Without a trailing separator, the date name below would be glued to the
						// folder name instead of placed inside it.
						logPath = logPath + File.separator;
					}
					File fl = new File(logPath);
					if (!fl.exists()) {
						fl.mkdirs();
					}
					// One file per local calendar day; every entry of that day goes into it.
					String filename = logPath + millisToStringFilename(System.currentTimeMillis(), "yyyy-MM-dd") + ".txt";
					File logFile = new File(filename);
					OutputStream os = null;
					try {
						if (!logFile.exists()) {
							logFile.createNewFile();
						}
						// Append mode keeps the entries already in the day's file.
						os = new FileOutputStream(logFile, true);
						// 写入
						String strToWrite =
								// 系统时间
				    			millisToStringDate(System.currentTimeMillis()) + "\r\n"
								+ "["	// 等级
								+ priority + "]"
								+ "["	// Tag
								+ tag + "]: \r\n"
								
								+ "User Message: "	//消息
								+ msg + "\r\n"
								
								+ ((tr == null) ?
										"" :
										("Throwable Message: "	// 异常消息
											+ tr.getMessage() + "\r\n"
											+ "Throwable StackTrace: "	// 异常堆栈
											+ transformStackTrace(tr.getStackTrace())))
								+ "\r\n";
						// Encoding as UTF-8 writes the same bytes for non-ASCII text whatever the
						// platform charset is.
						os.write(strToWrite.getBytes("utf-8"));
						os.flush();
					} catch(FileNotFoundException e) {
						
					} catch(IOException e) {
						
					} catch(Exception e) {
						
					} finally {
						// Closing in finally releases the stream even when building or writing the
						// entry throws; any failure is swallowed and the caller is never told.
						if (os != null) {
							try {
								os.close();
							} catch (IOException e) {
							}
						}
					}
				}
			} catch (Exception e) {
				// 失败
			}
			return null;
		}
	}
}
