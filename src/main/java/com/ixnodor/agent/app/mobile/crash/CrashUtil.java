/*
 * Turns crash data into text. It reads native crash dump files into maps, logs a dump in chunks,
 * flattens a Throwable chain into an ExceBean printer, captures recent logcat output and asks the
 * CrashManager callback for extra data. Lines are joined with the "||" held in LINE, and section
 * headers are the CrashConst keys NDK_STACK, BUILD_ID, JAVA_STACK and LOGCAT. Readers are closed
 * through closeReader in finally blocks, and read errors are logged and end a parse early instead
 * of propagating.
 */
package com.ixnodor.agent.app.mobile.crash;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.constant.CrashConst;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MCrashBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CrashUtil {
    public static final String LINE = "||";
    private static boolean flag = false;

    /**
     * Each of the four header keys starts with an empty string. fileRead uses this map both to
     * spot header lines and as the default for sections the file lacks.
     */
    private static HashMap<String, String> getNDKCrashTarget(){
        HashMap<String, String> map = new HashMap();
        map.put(CrashConst.NDK_STACK,"");
        map.put(CrashConst.BUILD_ID,"");
        map.put(CrashConst.JAVA_STACK,"");
        map.put(CrashConst.LOGCAT,"");
        return map;
    }

    /**
     * Reads a dump as one flat text: each kept line ends in "||", and a line starting with
     * NDK_STACK, BUILD_ID or LOGCAT also gets a "&&" prefix. Only the text before the first
     * JAVA_STACK line is kept. The map holds THREAD_NAME and SIGNAL when such lines appear, plus
     * the joined text under "cStack", which is missing after a read error.
     */
    public static  Map<String,String> fileRead2(String path) {
        Map<String,String> crashInfo = new HashMap<String,String>();
        StringBuilder words = new StringBuilder();

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            String line;
            while ((line = br.readLine()) != null) {

                if( line.trim().equals("")
                        || (line.trim().startsWith("***")
                                && line.trim().endsWith("***"))
                        || line.trim().startsWith("Tombstone maker:")){
                    continue;

                }
                // 跳过JavaThread
                if(line.trim().startsWith(CrashConst.JAVA_STACK)){
                    break;
                }

                // This check uses the untrimmed line, so an indented header is kept as an ordinary
                // line.
                if(line.startsWith(CrashConst.NDK_STACK) ||
                        line.startsWith(CrashConst.BUILD_ID) ||
                        line.startsWith(CrashConst.LOGCAT)){
                    words.append("&&");
                    words.append(line);
                    words.append("||");
                }else{
                    words.append(line);
                    words.append("||");
                }

                // The signal line is stored whole after trimming, and a later matching line
                // overwrites an earlier one.
                if(line.trim().startsWith("pid:")){
                    String threadName = CrashUtil.getThreadName(line);
                    CLog.i("Java ThreadName = [%s]", threadName);
                    crashInfo.put(CrashConst.THREAD_NAME, threadName);
                }else  if(line.trim().startsWith(CrashConst.SIGNAL)){
                    CLog.i("Signal = [%s]", line.trim());
                    crashInfo.put(CrashConst.SIGNAL, line.trim());
                }
            }
            crashInfo.put("cStack", words.toString());

        } catch (Exception ex) {
            CLog.e("fileRead Exception = ", ex);
        } finally {
            closeReader(br);
        }

        return crashInfo;
    }

    /**
     * Splits the dump into sections. A line whose trimmed text equals a header key opens a
     * section, and the lines up to the next header are stored under that key: a header followed by
     * lines x and y stores "x||y||". Lines before the first header are dropped, a repeated header
     * replaces the earlier text, and an absent header stays empty.
     */
    public static  Map<String,String> fileRead(String path) {
        Map<String,String> crashInfo = new HashMap<String,String>();
        HashMap<String, String> nt = getNDKCrashTarget();
        StringBuilder words = new StringBuilder();

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            String line;
            String type = "";
            StringBuilder tempsb = new StringBuilder();

            while ((line = br.readLine()) != null) {
                CLog.e(line);
                if( line.trim().equals("")
                        || (line.trim().startsWith("***")
                                && line.trim().endsWith("***"))
                        || line.trim().startsWith("Tombstone maker:")){
                    continue;
                }

                // The text gathered for the previous header is stored before the buffer is reset
                // for the new one.
                if(nt.get(line.trim().toString()) != null){
                    if(!type.equals("")) {
                        nt.put(type, tempsb.toString());
                    }
                    tempsb = new StringBuilder();
                    type = line.trim().toString();
                }else{
                    if(!type.equals("")) {
                        tempsb.append(line);
                        tempsb.append("||");
                    }
                }

                // These checks run on every kept line, whatever its section, so a signal line is
                // both recorded here and added to the current section.
                if(line.trim().startsWith("pid:")){
                    String threadName = CrashUtil.getThreadName(line);
                    CLog.i("Java ThreadName = [%s]", threadName);
                    crashInfo.put(CrashConst.THREAD_NAME, threadName);
                }else  if(line.trim().startsWith(CrashConst.SIGNAL)){
                    String ndksignal = CrashUtil.getNDKCrashSignal(line.trim());
                    CLog.i("Signal = [%s]", ndksignal);
                    crashInfo.put(CrashConst.SIGNAL, ndksignal);
                }
            }
            // This flushes the last section, which no later header would store. After a read error
            // this step and putAll are skipped, so only the thread name and signal found so far
            // remain.
            if(!type.equals("")) {
                nt.put(type, tempsb.toString());
            }
            crashInfo.putAll(nt);

        } catch (Exception ex) {
            CLog.e("fileRead Exception = ", ex);
        } finally {
            closeReader(br);
        }

        return crashInfo;
    }

    /**
     * Before a line is appended, the buffer is logged and emptied if its length plus the line
     * exceeds 4000. So a piece stays near 4000 characters plus separators, a single longer line is
     * logged whole, and an empty file logs one empty piece.
     */
    public static void printCStack(String path) {
        BufferedReader br = null;
        try {
            StringBuilder sb = new StringBuilder();
            br = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            String line;
            while ((line = br.readLine()) != null) {
                if((sb.toString().length() + line.length()) > 4000) {
                    CLog.e("\r\n%s",sb.toString());
                    sb = new StringBuilder();
                }
                sb.append(line);
                sb.append("\r\n");
            }
            CLog.e("\r\n%s",sb.toString());

        } catch (Exception ex) {
            CLog.e("printCStack Exception = ", ex);
        } finally {
            closeReader(br);
        }
    }

    // Closes a reader that was opened, also after a parse or read error.
    private static void closeReader(BufferedReader br) {
        try {
            if (br != null) {
                br.close();
            }
        } catch (IOException e) {
            CLog.d("io stream close error: ", e);
        }
    }


    /**
     * Strips only the space character from both ends, leaving tabs alone: "  ab " gives "ab", and
     * an empty or all-space string gives "".
     */
    public static String strTrim(String str){
        int i, len = str.length() -1;
        for(i = 0;i <= len && str.charAt(i) == ' ';i++);
        for(;i <= len && str.charAt(len) == ' ';len--);
        return str.substring(i, len + 1);
    }


    /**
     * Returns the trimmed text between "name:" and the first ">": "pid: 1, tid: 2, name: main  >>>
     * app <<<" gives "main". The line needs both markers, with ">" after "name:"; otherwise
     * substring throws, and the file readers' catch ends the parse.
     */
    public static String getThreadName(String line){
        int start = line.indexOf("name:");
        int end = line.indexOf(">");
        return line.substring(start +5,end).trim();
    }


    /**
     * Cuts off everything from the last comma onward: "a, b, c" gives "a, b", and a line without a
     * comma is returned unchanged.
     */
    public static String getNDKCrashSignal(String line){
        int i = line.lastIndexOf(",");
        if(i != -1){
            return line.substring(0,i);
        }
        return line;
    }

    /**
     * Appends each throwable in the cause chain: its toString, then "at ..." frame entries, each
     * followed by "||", with "Caused by: ||" between links. Everything stops once the printer
     * passes 10240 characters or a frame index passes 100, which allows 101 frames. A frame entry
     * longer than 200 characters ends only that throwable's frames.
     */
    public static  void joinStackTrace(Throwable e, ExceBean ee){
        final int max = 100;
        while (e != null){
            if(ee != null && ee.getPrinter() != null && ee.getPrinter().length() > 1024*10){
                break;
            }
            if (ee == null) {
                ee = new ExceBean();
            }
            ee.getPrinter().append(e.toString() + LINE);
            StackTraceElement[] trace = e.getStackTrace();
            for (int i = 0; i < trace.length; i++) {
                if(i > max){
                    return;
                }
                if(ee.getPrinter().length() > 1024*10){
                    return;
                }
                StackTraceElement ste = trace[i];
                String str = "at " +ste.toString() + LINE;
                if(str.length() > 200){
                    break;
                }
                ee.getPrinter().append(str);
            }


            e = e.getCause();
            if (e != null) {
                ee.getPrinter().append("Caused by: ").append(LINE);
            }
        }
    }

    /**
     * Returns true only when path names an existing regular file that was deleted; a directory or
     * a missing path gives false.
     */
    public static boolean deleteFile(String path){
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                CLog.d("file [%s] delete success",path);
                return true;
            } else {
                return  false;
            }
        }
        return false;
    }

    /**
     * Extra user defined message and insert into mcrashbean
     *
     * @param mCrashBean
     */
    public static void extraCallBackMessage(MCrashBean mCrashBean){
        // Both callback methods get the same type, name and details. A null map still sets an
        // empty JSON extra message, while userExtraMessage is set only when it is non-null.
        if(CrashManager.getCrashHandleCallback() != null){
            CWSDK.CrashHandleCallback crashHandleCallback = CrashManager.getCrashHandleCallback();
            Map<String, String> stringStringMap = crashHandleCallback.onCrashHandleStart(mCrashBean.getCrash_type(),mCrashBean.getCrash_name(),mCrashBean.getTrack_details());
            String userExtraMessage = crashHandleCallback.onCrashHandleStart2GetExtraDatas(mCrashBean.getCrash_type(),mCrashBean.getCrash_name(),mCrashBean.getTrack_details());
            if(stringStringMap!=null){
                mCrashBean.setExtraMessage(new JSONObject(stringStringMap));
            }else {
                mCrashBean.setExtraMessage(new JSONObject());
            }

            if(userExtraMessage!=null){
                mCrashBean.setUserExtraMessage(userExtraMessage);
            }
        }
    }



    /**
     * Runs "logcat -v time -t logLine" and returns the output with each line ending in "\r\n". It
     * returns null if the command cannot start or the wait is interrupted.
     */
    protected static  String getLogcatLog(String logLine) {

        try {
            List<String> commandList = new ArrayList<String>();
            commandList.add("logcat");
            commandList.add("-v");
            commandList.add("time");
            commandList.add("-t");
            commandList.add(logLine);

            ProcessBuilder pb = new ProcessBuilder(commandList);

            final Process process = pb.start();
            final StringBuilder stringBuilder = new StringBuilder();

            // Output is drained on a separate thread so the process does not block on a full pipe;
            // the reader thread is joined before the text is returned, so it is complete.
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStreamReader isr = null;
                    BufferedReader br = null;
                    try {
                        isr = new InputStreamReader(process.getInputStream());
                        br = new BufferedReader(isr);
                        String line;
                        while ((line = br.readLine()) != null) {

                            stringBuilder.append(line).append("\r\n");
                        }
                    } catch (Exception e) {
                        CLog.e("readLine logcat error: ",e);
                    } finally {
                        try {
                            if(br != null){
                                br.close();
                            }
                            if(isr != null){
                                isr.close();
                            }
                        } catch (IOException e) {
                            CLog.d("io stream close error: ",e);
                        }
                    }
                }
            });
            reader.start();

            // The process and then the reader are awaited, so the builder is complete before
            // toString; destroy then releases the finished process.
            process.waitFor();
            reader.join();
            process.destroy();
            return stringBuilder.toString();

        } catch (Exception e) {
            CLog.e("process logcat cmd error: ",e);
            return null;
        }
    }




}
