/*
 * Holds one ANR record. It takes a device snapshot when constructed, collects ANR text fields
 * through setters, and renders them as a single JSON object string in toString. The submit time is
 * captured at construction and can be shifted by correctTime. When no session id was set, toString
 * reads the session id from SessionProcessor. It also reads the user info id and the session start
 * time at that moment, so those values reflect the state when toString runs, not when the bean was
 * built.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.JsonSpread;

import org.json.JSONObject;

public class MAnrBean extends BaseBean {

    /**
     * Returned by getBeanProName; it equals the anr_infos type that MBasicBean.addList routes into
     * its anr list.
     */
    public static final String jsonPropName = "anr_infos";
    private String anrID = "";
    //提交时间
    private long submitTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
    //是否有ANR，默认为有值，所以收到了ANR就一定是有的,可以不记录
    private int isAnr = 1;
    //ANR的类型
    private String anrType = "";
    //Anr简述
    private String shortDesc = "";
    //ANR的logcat信息
    private String anrLogcat = "";
    //ANR的所有线程栈 alt
    private String allThread = "";

    //anr产生的原因，在抽线程哪个线程负责的，anr时才有用（避免跟crash、卡顿扯上关系）
    private String anrThread = "";

    //anr发生时的traces信息
    private String anrTrace = "";

    //sn，sn码是统计设备量的次数，不能更改
    private String sn = "";
    //rom,是为了对比rom版本导致的app异常问题
    private String rom = "";
    //关联当前具体操作
    private String session_id = null;

    /**
     * Null-guarded and escaped in toString, then written as the last field, with no comma.
     */
    private String web_url = "";
    private String event_id = "";
    private String view_id = "";
    private String target_name = "";
    /**
     * Written unquoted through JSONObject.toString, so it appears as a nested object; if set to
     * null, it is written as an empty quoted string instead.
     */
    private JSONObject extra_info = new JSONObject();

    public MAnrBean() {
        // The snapshot is taken now, so the indicators describe the device when the record was
        // created rather than when it is serialized.
        this.initBasicIndicators();
    }

    public String getAnrID() {
        return anrID;
    }

    public void setAnrID(String anrID) {
        this.anrID = anrID;
    }

    public long getSubmitTimeMilli() {
        return submitTimeMilli;
    }

    public void setSubmitTimeMilli(long submitTimeMilli) {
        this.submitTimeMilli = submitTimeMilli;
    }

    public int getIsAnr() {
        return isAnr;
    }

    public void setIsAnr(int isAnr) {
        this.isAnr = isAnr;
    }

    public String getAnrType() {
        return anrType;
    }

    public void setAnrType(String anrType) {
        this.anrType = anrType;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getAnrLogcat() {
        return anrLogcat;
    }

    public void setAnrLogcat(String anrLogcat) {
        this.anrLogcat = anrLogcat;
    }

    public String getAllThread() {
        return allThread;
    }

    public void setAllThread(String allThread) {
        this.allThread = allThread;
    }

    public String getAnrThread() {
        return anrThread;
    }

    public void setAnrThread(String anrThread) {
        this.anrThread = anrThread;
    }

    public String getAnrTrace() {
        return anrTrace;
    }

    public void setAnrTrace(String anrTrace) {
        this.anrTrace = anrTrace;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getRom() {
        return this.rom;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getView_id() {
        return view_id;
    }

    public void setView_id(String view_id) {
        this.view_id = view_id;
    }

    public String getTarget_name() {
        return target_name;
    }

    public void setTarget_name(String target_name) {
        this.target_name = target_name;
    }

    public JSONObject getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(JSONObject extra_info) {
        this.extra_info = extra_info;
    }

    /**
     * 获取有效时间
     */
    @Override
    public long getEffectiveTime() {
        // This already includes any adjustment made by correctTime.
        return this.submitTimeMilli;
    }

    /**
     * 打印Log的时候的Mark
     */
    @Override
    public String getLogMark() {
        return "ANR Data";
    }

    @Override
    public int getCollectType() {
        return CollectionType.ANR_TYPE;
    }

    @Override
    public String getBeanProName() {
        return jsonPropName;
    }

    @Override
    public void correctTime(boolean isCorrectTime, long timeOffSet) {
        if (isCorrectTime) {
            // Subtracts the offset in place: for example, 1000000 with offset 2000 becomes 998000.
            // Each call subtracts again, so calling it twice applies the offset twice.
            this.submitTimeMilli -= timeOffSet;
        }

    }


    /**
     * bean转化为线上接受的字符串格式
     */
    public String toString() {
        // Emits the fields in a fixed order. Every field but the last uses the comma-suffixed
        // form, so the object closes without a trailing comma.
        StringBuilder buffer = new StringBuilder();
        buffer.append("{");
        buffer.append(this.parseToStringAndMark("anr_id", anrID));
        buffer.append(this.parseToStringAndMark("st", submitTimeMilli));
        buffer.append(this.parseToStringAndMark("ia", isAnr));
        // A session id set on the bean takes precedence; otherwise the session current at
        // serialization time is used.
        if (session_id != null) {
            buffer.append(this.parseToStringAndMark("ses_id", session_id));//sessinID
        } else {
            buffer.append(this.parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));//sessinID
        }
        buffer.append(this.parseToStringAndMark("sn", sn));
        buffer.append(this.parseToStringAndMark("rom", rom));
        // The indicator block ends with its own comma, so the next field follows it directly.
        buffer.append(this.addBasicIndicators());
        // The free-text ANR fields are null-guarded, becoming an empty string, before they pass
        // through JsonSpread.escape.
        buffer.append(this.parseToStringAndMark("at", anrType == null ? "" : JsonSpread.escape(anrType)));
        buffer.append(this.parseToStringAndMark("sd_raw", shortDesc == null ? "" : JsonSpread.escape(shortDesc)));
        buffer.append(this.parseToStringAndMark("alc", anrLogcat == null ? "" : JsonSpread.escape(anrLogcat)));
        buffer.append(this.parseToStringAndMark("alt", allThread == null ? "" : JsonSpread.escape(allThread)));
        buffer.append(this.parseToStringAndMark("ath", anrThread == null ? "" : JsonSpread.escape(anrThread)));
        buffer.append(this.parseToStringAndMark("atr", anrTrace == null ? "" : JsonSpread.escape(anrTrace)));
        buffer.append(this.parseToStringAndMark("event_id", event_id));
        buffer.append(this.parseToStringAndMark("view_id", view_id));
        buffer.append(this.parseToStringAndMark("target_name", target_name));
        // vip_id and ses_start are not stored in the bean but read from their providers each time
        // toString runs.
        buffer.append(this.parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        buffer.append(this.parseToStringAndMark("ses_start", SessionProcessor.getInstance().getSessionStartTime()));
        buffer.append(this.parseToStringAndMark("extra_info", this.extra_info));
        // parseToString is used without a comma so this field closes the object.
        buffer.append(this.parseToString("web_url", web_url == null ? "" : JsonSpread.escape(web_url)));
        buffer.append("}");
        return buffer.toString();
    }
}
