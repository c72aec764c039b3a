/*
 * Static helpers for crash and network reporting: they rebuild session and crash beans from stored
 * JSON, flatten stack traces into strings, derive a host:port label from a URL and hash files with
 * MD5. Stack traces come in two layouts: one joined with SPLIT for compact storage, and one with a
 * frame per line from printStackTrace. Most methods catch their own exceptions and return null, an
 * empty string or a default instead of throwing.
 */
package com.ixnodor.agent.app.util;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MCrashBean;
import com.ixnodor.agent.app.mobile.bean.MSessionBean;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONObject;

public class CWUtil {

    /**
     * Separator appended after each stack entry by getStackFromThrowable and
     * getStackFromStackTrace, so readers can split on it.
     */
    public static final String SPLIT = "||";

    /**
     * Returns null when either timestamp is absent or 0, so a record without a complete session
     * span is dropped instead of being given a wrong duration.
     */
    public static MSessionBean getMSessionFromCrash(JSONObject json) {
        MSessionBean ms = new MSessionBean();
        try {
            long st = json.optLong("s_st", 0);
            long et = json.optLong("s_et", 0);
            if (st == 0 || et == 0)
                return null;

            ms.setIs_setup(json.optInt("s_set", 0));
            ms.setSession_id(json.optString("ses_id", ""));
            ms.setStartMilli(st);
            ms.setEndMilli(et);
            // Duration is end minus start: s_st 1000 and s_et 4500 give 3500.
            ms.setDuration(ms.getEndMilli() - ms.getStartMilli());
        } catch (Exception e) {
            return null;
        }
        return ms;
    }

    /**
     * Fields read with getX are required; if any is missing or of the wrong type, a JSONException
     * is thrown and the method returns null. Fields read with optX fall back to defaults and may
     * be absent.
     */
    public static String getResetCrash(JSONObject obj) {
        try {
            MCrashBean mtb = new MCrashBean();
            mtb.setSession_id(obj.getString("ses_id"));
            mtb.setSession_start(obj.optLong("ses_start", 0));
            mtb.setClass_name(obj.getString("class_name"));
            mtb.setMethod_name(obj.getString("method_name"));
            mtb.setLineNum(obj.getString("lineNum"));
            mtb.setCrash_type(obj.getInt("crash_type"));
            mtb.setCrash_app_version(obj.optString("crash_app_version"));
            mtb.setCpu_arch(obj.getString("cpu_arch"));
            mtb.setAccess(obj.getString("access"));
            mtb.setMemFree(obj.getLong("mem_free"));
            mtb.setCpuUsed(obj.getInt("cpu_used"));
            mtb.setMemUsed(obj.getLong("mem_used"));
            mtb.setMemTotal(obj.getLong("mem_total"));
            mtb.setUsefulSpace(obj.getLong("useful_space"));
            mtb.setDumpEnergy(obj.getInt("dump_energy"));
            String ndktrack = obj.optString("native_track", "");
            mtb.setNative_track(ndktrack);
            String javatrack = obj.optString("track_details", "");
            mtb.setTrack_details(javatrack);
            mtb.setTarget_name(obj.getString("target_name"));
            mtb.setEvent_target_name(obj.getString("event_target_name"));
            mtb.setEvent_tag(obj.getString("event_tag"));
            String crashName = obj.optString("crash_name", "");
            mtb.setCrash_name(crashName);
            mtb.setScreenshot(obj.getString("screenshot"));
            mtb.setIs_thread_break(obj.getInt("is_thread_break"));
            mtb.setTimestamp(obj.getLong("timestamp"));
            mtb.setCollect_time(obj.getLong("collect_time"));
            mtb.setEvent_id(obj.optString("event_id", ""));
            mtb.setView_id(obj.optString("view_id", ""));
            mtb.setIs_foreground(obj.optInt("is_foreground"));
            mtb.setIs_launch(obj.optInt("is_launch"));
            mtb.setWeb_url(obj.optString("web_url"));
            mtb.setStart_id(obj.optString("start_id"));
            mtb.setVip_id(obj.optString("vip_id", ""));
            mtb.setExtraMessage(obj.optJSONObject("extra_message"));
            mtb.setUserExtraMessage(obj.optString("extra_byte_data"));
            mtb.setPackage_name(obj.optString("package_name"));

            return mtb.toResetString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A throwable with no stack frames yields an empty string, not even its message. Otherwise the
     * result is t.toString() and SPLIT, followed by the frames from getStackFromStackTrace.
     */
    public static String getStackFromThrowable(Throwable t) {
        StringBuffer sb = new StringBuffer();
        try {
            StackTraceElement[] stack = t.getStackTrace();
            int count = stack.length;
            if (count > 0) {
                sb.append(t.toString() + SPLIT);
                sb.append(getStackFromStackTrace(stack));
            }
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }

    public static String getStackFromStackTrace(StackTraceElement[] stack) {
        StringBuffer sb = new StringBuffer();
        try {
            int count = stack.length;
            // The i <= 100 bound caps the output at 101 frames, so a deep recursion trace does not
            // produce an unbounded string.
            for (int i = 0; i < count && i <= 100; i++) {
                sb.append("  at " + stack[i] + SPLIT);
            }
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }

    /**
     * Returns the class name of the first frame, within the first 101, whose class name contains
     * neither "ixnodor" nor "java.lang.Thread". Returns an empty string if no frame qualifies.
     */
    public static String filterIxnodor(StackTraceElement[] stack) {
        StringBuffer sb = new StringBuffer();
        try {
            int count = stack.length;
            for (int i = 0; i < count && i <= 100; i++) {
                if (!stack[i].getClassName().contains("ixnodor") && !stack[i].getClassName().contains("java.lang.Thread")) {
                    sb.append(stack[i].getClassName());
                    break;
                }
            }
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }

    /**
     * Any status of 400 or more counts as an error, so 404 and 500 do but 302 does not.
     */
    public static boolean isHttpError(int responseCode) {
        return responseCode >= 400;
    }

    /**
     * Decides from the scheme prefix alone, and an explicit port in the URL is not read. Any
     * string starting with "https" gives "443"; anything else, including a null that throws inside
     * the try, gives "80".
     */
    public static String getPortFromUrl(String url) {
        try {
            if (url.startsWith("https"))
                return "443";
        } catch (Exception e) {
        }
        return "80";
    }

    public static String getUriFromUrl(String url) {
        try {
            URL u = new URL(url);
            return u.getHost() + ":" + getPortFromUrl(url);
        } catch (Exception ex) {
            CLog.e("Exception = ", ex);
        }
        return url + ":" + getPortFromUrl(url);
    }

    /**
     * 生成异常信息，跟java Print 不一样
     */
    public static String printStackTrace(Exception ex) {
        // Unlike the SPLIT-joined helpers, this puts each frame on its own line and has no frame
        // limit.
        StringBuffer sb = new StringBuffer();
        StackTraceElement[] ste = ex.getStackTrace();

        sb.append(ex.toString() + "\n");
        for (int i = 0; i < ste.length; i++) {
            sb.append("at " + ste[i].toString() + "\n");
        }

        return sb.toString();
    }

    public static String printStackTrace(StackTraceElement[] ste) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ste.length; i++) {
            sb.append("at " + ste[i].toString() + "\n");
        }

        return sb.toString();
    }

    /**
     * Reads the file in 1024-byte chunks, so large files are never loaded whole. Returns null for
     * a path that is not a regular file, or when reading fails.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // An MD5 digest is always 16 bytes, so the result is 32 lowercase hex characters.
        return bytesToHexString(digest.digest());
    }

    /**
     * @param src byte[] data
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // The & 0xFF maps negative bytes into 0 to 255, so -1 becomes "ff" and not a
            // sign-extended "ffffffff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Integer.toHexString drops leading zeros, so byte 0x0A gives "a"; padding it here to
            // "0a" keeps exactly two characters per byte.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
