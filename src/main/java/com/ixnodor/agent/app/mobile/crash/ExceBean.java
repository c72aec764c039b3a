package com.ixnodor.agent.app.mobile.crash;

/**
 * The stack text of a throwable as CrashUtil.joinStackTrace builds it, and where in the app it was
 * thrown; lineNum stays null until a caller sets it.
 */
public class ExceBean {
    private final StringBuilder printer = new StringBuilder();
    private String lineNum;
    private String userClassName;
    private String userMethodName;

    public StringBuilder getPrinter() {
        return printer;
    }

    public String getLineNum() {
        return lineNum;
    }

    public void setLineNum(String lineNum) {
        this.lineNum = lineNum;
    }

    public String getUserClassName() {
        return userClassName;
    }

    public void setUserClassName(String userClassName) {
        this.userClassName = userClassName;
    }

    public String getUserMethodName() {
        return userMethodName;
    }

    public void setUserMethodName(String userMethodName) {
        this.userMethodName = userMethodName;
    }
}
