/*
 * Holds the settings that CLog.initLogger copies into the logger. The setters return this, so
 * calls can be chained. A new config has debug on and file logging off, and its path stays null
 * until it is set.
 */
package com.ixnodor.agent.app.log;

public class CLogConfig {

    /**
     * Defaults to true, unlike CLog's own default, so passing a default config to initLogger turns
     * logcat output on.
     */
    private boolean debug = true;
    private boolean logFile = false;
    private String logFilePath;

    public CLogConfig() {

    }

    public CLogConfig(boolean debug, boolean logfile, String logpath) {
        this.debug = debug;
        this.logFile = logfile;
        this.logFilePath = logpath;
    }


    public boolean isDebug() {
        return debug;
    }

    public CLogConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isLogFile() {
        return logFile;
    }

    public CLogConfig setLogFile(boolean logFile) {
        this.logFile = logFile;
        return this;
    }

    public String getLogFilePath() {
        return logFilePath;
    }

    public CLogConfig setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
        return this;
    }

}
