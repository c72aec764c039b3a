/*
 * Serves as the common base for beans that are turned into JSON-like text by joining strings by
 * hand. Subclasses call initBasicIndicators in their constructors to take a snapshot of CPU,
 * memory, battery, storage and network state. Their own toString methods then emit fields through
 * parseToString and its comma-adding variants, and addBasicIndicators splices in the snapshot only
 * when one was taken. The abstract methods give each subclass its timestamp, log label, collection
 * type and property name, plus a hook that shifts its time by a clock offset.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.util.CpuMemMonitor;
import com.ixnodor.agent.app.util.DeviceUtil;

import java.util.List;

public abstract class BaseBean {
    public static final String SESSION_ID = "ses_id";
    public static final String SESSION_START = "ses_start";
    public static final String QUOTE = "\"";//双引号

    /**
     * Network access state as text from DeviceUtil.getAccess; it is the first entry emitted by
     * addBasicIndicators.
     */
    protected String access;
    // 以下字段为一些通用的，基础指标，子类如需使用，可直接调用
    private boolean basicIndicators = false;
    //cpu使用率 , 需要转化为百分比
    protected long cpuUsed = 0;
    //总的Mem
    protected long memTotal = 0;
    //空闲Mem
    protected long memFree = 0;
    //当前应用分配Mem
    protected long memUsed = 0;
    //电池剩余电量
    protected int dumpEnergy = 100;
    //SD可用空间
    protected long usefulSpace = 0;

    /**
     * 这个基础指标方法需要在new bean的时候就调用
     */
    protected void initBasicIndicators() {
        // Setting this flag is what makes addBasicIndicators emit the snapshot, so a bean that
        // never calls this method adds nothing there. memTotal is derived rather than read from
        // the device: for example, 300 free plus 50 used by the app gives 350.
        basicIndicators = true;
        //cpu使用率 , 需要转化为百分比
        cpuUsed = CpuMemMonitor.getCpuUsedPercent();
        //空闲内存
        memFree = DeviceUtil.getAvailableMemSize();
        //app使用的内存
        memUsed = DeviceUtil.getCurrAppMemUsed();
        //当前使用+空闲=总Mem
        memTotal = memFree + memUsed;
        //剩余电量
        dumpEnergy = DeviceUtil.getDumpEnergy();
        //sd 可用空间
        usefulSpace = DeviceUtil.getSDCardMemory();
        // 是否联网
        access = DeviceUtil.getAccess();
    }

    /**
     * 将类型 + 值传过来，然后根据类型，通过字符串拼接输出
     */
    public String parseToString(String keyType, Object value) {
        // Builds one "key":value fragment with no comma on either side. String values are quoted
        // as given, and the literal text null in any letter case becomes an empty quoted string:
        // for example, ("rom","NULL") gives "rom":"".
        if (value instanceof String) {
            if ("null".equalsIgnoreCase((String) value)) {
                return QUOTE + keyType + "\":" + "\"\"";
            } else {
                return QUOTE + keyType + "\":" + QUOTE + value.toString() + QUOTE;
            }
        } else if (value instanceof List) {
            // A list is written through List.toString, so elements {a} and {b} become [{a}, {b}].
            // The elements must already be JSON text for the result to parse.
            return QUOTE + keyType + "\":" + value.toString();
        } else if (value == null) {
            // null fails every instanceof test above, so it only arrives here, where it becomes an
            // empty quoted string just like the "null" text case.
            return QUOTE + keyType + "\":" + QUOTE + QUOTE;
        } else {
            // Numbers, booleans and other objects such as JSONObject are written unquoted through
            // toString: for example, ("cpu_used", 42L) gives "cpu_used":42.
            return QUOTE + keyType + "\":" + value.toString();
        }
    }

    public long getCpuUsed() {
        return cpuUsed;
    }

    public void setCpuUsed(long cpuUsed) {
        this.cpuUsed = cpuUsed;
    }

    public long getMemTotal() {
        return memTotal;
    }

    public void setMemTotal(long memTotal) {
        this.memTotal = memTotal;
    }

    public long getMemFree() {
        return memFree;
    }

    public void setMemFree(long memFree) {
        this.memFree = memFree;
    }

    public long getMemUsed() {
        return memUsed;
    }

    public void setMemUsed(long memUsed) {
        this.memUsed = memUsed;
    }

    public int getDumpEnergy() {
        return dumpEnergy;
    }

    public void setDumpEnergy(int dumpEnergy) {
        this.dumpEnergy = dumpEnergy;
    }

    public long getUsefulSpace() {
        return usefulSpace;
    }

    public void setUsefulSpace(long usefulSpace) {
        this.usefulSpace = usefulSpace;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    //根据需要加上以上基础信息,并在末尾加上逗号
    public String addBasicIndicators() {
        String basicInfos = "";
        // Every one of the seven entries ends with a comma, so callers must append at least one
        // more field after this block.
        if (basicIndicators) {
            basicInfos =
                    parseToStringAndMark("access", access) +
                            parseToStringAndMark("cpu_used", cpuUsed)
                            + parseToStringAndMark("mem_total", memTotal)
                            + parseToStringAndMark("mem_used", memUsed)
                            + parseToStringAndMark("mem_free", memFree)
                            + parseToStringAndMark("dump_energy", dumpEnergy)
                            + parseToStringAndMark("useful_space", usefulSpace);
        }
        return basicInfos;
    }

    /**
     * 一个带[,]后缀的拼接字符串
     */
    public String parseToStringAndMark(String name, Object val) {
        // The comma comes after the fragment, for fields that are followed by another one.
        return parseToString(name, val) + ",";
    }

    public String parseToStringStartMark(String name, Object val) {
        // The comma comes before the fragment, for fields appended after a first field that has
        // none.
        return "," + parseToString(name, val);
    }

    public abstract long getEffectiveTime();

    public abstract String getLogMark();

    /**
     * Implementations use the flag to decide whether to subtract timeOffSet from their timestamp.
     */
    public abstract void correctTime(boolean timeSynced, long timeOffSet);

    public abstract int getCollectType();

    public abstract String getBeanProName();

}
