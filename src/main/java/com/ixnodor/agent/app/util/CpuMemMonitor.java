/*
 * Samples this app's CPU and memory use on each cycle of a background thread. It runs the system
 * top command once and parses the row whose first column is the app's process id. Results go into
 * two static atomics, read through getCpuUsedPercent and getMemUsed, so callers see the latest
 * sample from any instance. The header columns are found by different labels before and from API
 * 26, and detailed log lines are written at most about once every 20 seconds.
 */
package com.ixnodor.agent.app.util;

import android.os.Build;

import com.ixnodor.agent.app.base.AbstractBaseThread;
import com.ixnodor.agent.app.log.CLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class CpuMemMonitor extends AbstractBaseThread {

    // from 0 to 100
    private static AtomicLong cpuUsedPercent = new AtomicLong(0);
    
    /**
     * Resident memory in bytes, converted from top's M or K figure. It keeps its last value when a
     * sample yields nothing usable.
     */
    private static AtomicLong memUsed = new AtomicLong(0);
    
    /**
     * Divisor that scales top's CPU figure to a share of all cores. It is forced to at least 1 so
     * the long division below never divides by zero.
     */
    private int cpuCores = 1;
    
    /**
     * Time of the last logged sample. Starting at 0 makes the first cycle log.
     */
    private long startTime = 0;
    
    private BufferedReader br = null;

    private Process p = null;

    public CpuMemMonitor(String servicename) {
        super(servicename);
        
        cpuCores = Runtime.getRuntime().availableProcessors();
        if(cpuCores <= 0)
            cpuCores = 1;
    }

    public static long getCpuUsedPercent() {
        return cpuUsedPercent.get();
    }
    
    public static long getMemUsed() {
        return memUsed.get();
    }

    @Override
    public long getCycleInterval() {
        // Milliseconds between samples, reported to the base thread.
        return 3000;
    }

    @Override
    public boolean process() throws Exception {
        try {
            boolean isLog = false;
            if (System.currentTimeMillis() - startTime > 20000) {
                isLog = true;
            }
            if (isLog)
                startTime = System.currentTimeMillis();
            List<String> cmds = new ArrayList<String>();
            cmds.add("top");
            cmds.add("-n");
            cmds.add("1");
            int pid = android.os.Process.myPid();
            // From API 26, -p limits top to this process. Before that no filter is passed, and the
            // row is picked out by pid below.
            if (Build.VERSION.SDK_INT >= 26) {
                cmds.add("-p");
                cmds.add("" + pid);
            }
            ProcessBuilder pb = new ProcessBuilder(cmds);
            p = pb.start();
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            int cpuIndex = -1;
            int memIndex = -1;
            while ((line = br.readLine()) != null) {
                String[] arrs = line.trim().split("\\s+");
                // Header detection runs only until both columns are known; after that, later lines
                // skip this scan.
                if (cpuIndex == -1 || memIndex == -1) {
                    for (int i = 0; i < arrs.length; i++) {
                        String arr = arrs[i];
                        if (Build.VERSION.SDK_INT >= 26) {
                            // On API 26+, seeing a label sets a fixed column (5 for memory, 8 for
                            // CPU) instead of the label's own token position.
                            if (arr.equals("RES")) {
                                memIndex = 5;
                            } else if (arr.equals("S[%CPU]")) {
                                cpuIndex = 8;
                            }
                        } else {
                            if (arr.equals("CPU%")) {
                                cpuIndex = i;
                            } else if (arr.equals("RSS")) {
                                memIndex = i;
                            }
                        }
                    }
                    if (cpuIndex != -1 && isLog) {
                        CLog.i(line);
                    }
                }
                if (arrs.length > 0 && arrs[0].equals(pid + "")) {
                    if (isLog) {
                        CLog.i(line);
                    }
                    if (cpuIndex != -1 && arrs.length > cpuIndex) {
                        String cpuStr = arrs[cpuIndex].replace("%", "");
                        // The cast binds to the float before the division, so both steps truncate:
                        // "37.5" on 4 cores gives 37 / 4 = 9.
                        cpuUsedPercent.set((long) Float.parseFloat(cpuStr) / cpuCores);
                        if (isLog) {
                            CLog.i("CPU Percent = [%s], Parse Percent = [%s], CPU Cores = [%s]", cpuStr,
                                    cpuUsedPercent.get(), cpuCores);
                        }
                    }
                    if (memIndex != -1 && arrs.length > memIndex) {
                        String memStr = arrs[memIndex].trim().toLowerCase();
                        // "120M" becomes 120 × 1024 × 1024 bytes and "5400K" becomes 5400 × 1024.
                        // A value with neither suffix leaves memUsed unchanged.
                        if (memStr.endsWith("m")) {
                            memStr = memStr.replace("m", "");
                            memUsed.set(1024L * Long.parseLong(memStr) * 1024L);
                            if (isLog) {
                                CLog.i("MEM Used M = [%s]M", memStr);
                            }
                        } else if (memStr.endsWith("k")) {
                            memStr = memStr.replace("k", "");
                            memUsed.set(1024L * Long.parseLong(memStr));
                            if (isLog) {
                                CLog.i("MEM Used K = [%s]KB", memStr);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CLog.w("Exception = ", e);
        } finally {
            // Each cycle's top is ended and its output closed, so none pile up.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                CLog.w("Exception = ", e);
            }
            if (p != null) {
                p.destroy();
            }
        }
        // Always true, whether or not this sample succeeded.
        return true;
    }

}
