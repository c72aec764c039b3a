/*
 * Static logging facade used by the whole app. Each level method formats the message, then sends
 * it to Android Log when debug is on and hands it to CFileThread for an asynchronous file append
 * when logFile is on. The flags and the folder path are shared static state that initLogger or the
 * setters change at runtime. Optional splitting cuts long messages into 4000-character chunks
 * before they reach logcat. Levels travel as numbers 1 to 5 and are mapped to Log calls in print.
 */
package com.ixnodor.agent.app.log;

import android.os.Environment;
import android.util.Log;

/**
 * 默认打印前缀: TAG -- [IXNODOR]
 *
 */
public class CLog {
	
	/**
	 * 默认Tag
	 */
	public static final String TAG = "[IXNODOR]";
	
	/**
	 * 是否日志前缀（包括日志打印位置）
	 */
	public static boolean logProfix = false;
	/**
	 * 是否DEBUG模式
	 * 注意：日志打印会使性能降低，如果是发布版，设置为false
	 */
	private static boolean debug = false;
	
	/**
	 * 是否自动对消息进行分割
	 */
	private static boolean logSplit = false;
	/**
	 * 日志是否打印到文件
	 */
	public static boolean logFile = false;
	
	/**
	 * 日志存放的文件夹路径
	 */
	private static String logFilePath = Environment.getExternalStorageDirectory() + "/cwsdk/log/";

	/**
	 * A null config leaves the current settings; otherwise debug, logFile and the path are copied,
	 * and logSplit is left as it was.
	 */
	public static void initLogger(CLogConfig logConfig){
		if(logConfig == null){
			return;
		}
		CLog.debug = logConfig.isDebug();
		CLog.logFile = logConfig.isLogFile();
		CLog.logFilePath = logConfig.getLogFilePath();
	}

	public static void setDebug(boolean bl) {
		debug = bl;
	}

	public static boolean isDebug() {
		return debug;
	}

	/**
	 * 当CLog.debug为false时，无法打印
	 */
	public static void setLogSplit(boolean bl) {
		logSplit = bl;
	}

	public static boolean isLogSplit() {
		return logSplit;
	}
	
	public static void v(String msg, Throwable tr, Object... args) {
		
		// The two outputs are checked separately, so a message may go to logcat, to file, to both
		// or to neither.
		if (debug) {
			// 打印消息
			printParse(1, tr, format(msg, args));
		}
		if (logFile) {
			// 打印消息
			writeLog(TAG, format(msg, args), null, "VERBOSE");
		}
	}
	
	public static void v(String msg, Object... args) {
		// The overload passes a null throwable, so print chooses the two-argument Log call.
		v(msg, null, args);
	}
	
	public static void d(String msg, Throwable tr, Object... args) {
		if (debug) {
			// 打印消息
			printParse(2, tr, format(msg, args));
		}
		if (logFile) {
			// 打印消息
			writeLog(TAG, format(msg, args), null, "DEBUG");
		}
	}
	
	public static void d(String msg, Object... args) {
		d(msg, null, args);
	}
	
	public static void i(String msg, Throwable tr, Object... args) {
		if (debug) {
			// 打印消息
			printParse(3, tr, format(msg, args));
		}
		if (logFile) {
			// 打印消息
			writeLog(TAG, format(msg, args), null, "INFO");
		}
	}

	public static void i(String msg, Object... args) {
		i(msg, null, args);
	}
	
	public static void w(String msg, Throwable tr, Object... args) {
		if (debug) {
			// 打印消息
			printParse(4, tr, format(msg, args));
		}
		if (logFile) {
			// 打印消息
			writeLog(TAG, format(msg, args), null, "WARN");
		}
	}

	public static void w(String msg, Object... args) {
		w(msg, null, args);
	}

	public static void e(String msg, Throwable tr, Object... args) {
		if (debug) {
			// 打印消息
			printParse(5, tr, format(msg, args));
		}
		if (logFile) {
			// 打印消息
			writeLog(TAG, format(msg, args), null, "ERROR");
		}
	}

	public static void e(String msg, Object... args) {
		e(msg, null, args);
	}

	private static void printParse(int level, Throwable t, String msg) {
		
		try {
			// Null, empty or whitespace-only messages are dropped before any output.
			if(msg == null || msg.trim().equals("")) {
				return;
			}
			if(logSplit) {
				if (msg.length() > 4000) {
					int count = 4000;
					// 拆分数组
					int cou = (msg.length() + count - 1) / count;
					for (int i = 0; i < cou; i++) {
						// The last chunk takes the rest of the string, since it may be shorter
						// than 4000 characters.
						if (i == cou - 1) {// 最后一个
							print(level, t, msg.substring(i * count));
						} else {
							print(level, t,
								msg.substring(i * count,
										(i + 1) * count));
						}
					}
				}
				else {
					print(level, t, msg);
				}
			}
			else {    
				print(level, t, msg);
			}
		} catch(Exception e) {
		}
	}
	
	// 1 = verbose, 2 = debug, 3 = info, 4 = warn, 5 = error
	private static void print(int level, Throwable t, String msg) {
    	// Any level outside 1 to 5 falls through every case and prints nothing.
    	switch(level) {
    	case 1:
    		if(t==null){
                Log.v(TAG, msg);
            }else{
                Log.v(TAG, msg, t);
            }
            break;
    	case 2:
    		if(t==null){
                Log.d(TAG, msg);
            }else{
                Log.d(TAG, msg, t);
            }
            break;
    	case 3:
    		if(t==null){
                Log.i(TAG, msg);
            }else{
                Log.i(TAG, msg, t);
            }
            break;
    	case 4:
    		if(t==null){
                Log.w(TAG, msg);
            }else{
                Log.w(TAG, msg, t);
            }
            break;
    	case 5:
    		if(t==null){
                Log.e(TAG, msg);
            }else{
                Log.e(TAG, msg, t);
            }
            break;
    	}
	}

	/**
	 * With no arguments the message is returned as is, so a '%' in it is never treated as a format
	 * specifier.
	 */
	private static String format(String msg, Object... args) {
		String pre = "";
		if (args == null) {
			return pre + msg;
		}
		if (args.length == 0) {
			return pre + msg;
		}
		try {
			// 带有可变参数的doLog
			return pre + String.format(msg, args);
		} catch (Exception e) {
			return pre + msg;
		}
	}
	
	private static String parseMethod() {
		try {
			// Takes the frame four levels up the current stack and renders it as
			// SimpleName.method(line) followed by " - ", e.g. class com.a.Foo becomes Foo.
			StackTraceElement ste = new Throwable().getStackTrace()[4];
			StringBuffer sb = new StringBuffer();
			String className = ste.getClassName();
			int index = className.lastIndexOf(".");
			if(index != -1) {
				className = className.substring(index+1);
			}
			sb.append(className);
			sb.append(".");
			sb.append(ste.getMethodName());
			sb.append("(");
			sb.append(ste.getLineNumber());
			sb.append(")");
			sb.append(" - ");
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static void writeLog(String tag, String msg, Throwable tr, String priority) {
		// Each call builds a new CFileThread whose constructor queues the write, so the caller
		// returns without waiting for the file.
		new CFileThread(logFilePath, tag, msg, tr, priority);
	}
}
