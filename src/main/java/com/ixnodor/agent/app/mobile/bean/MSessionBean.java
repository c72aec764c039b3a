/*
 * Records one session event (a start, an end or a full span) as timestamps plus a session id, and
 * serialises it into a compact JSON-style object with the keys st, et and duration. Whether
 * startMilli and endMilli are zero decides both the effective time and the log label. correctTime
 * moves only the nonzero timestamps, so a zero marker keeps its meaning after correction. When
 * sesStart was never set, toString asks SessionProcessor for the current session start time
 * instead.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.util.IxnodorTimer;

/**
 * description: 监控比例数据(session粒度)
 */
public class MSessionBean extends BaseBean {

    public static final String jsonPropName = "session_infos";
    /**
     * Key under which toString writes session_id.
     */
    public static final String SESSION_ID = "ses_id";

    private int is_setup = 0;

    // startMilli 代表了session的开始，startMilli为0，代表了session的结束。
    private long startMilli = IxnodorTimer.getIxnodorTimeMilli();
    /**
     * Zero means no end has been recorded; together with a nonzero startMilli, that makes the bean
     * a start event.
     */
    private long endMilli = 0;
    private long duration = 0;
    private String session_id = "";
    // Session start time
    private long sesStart = 0;

    public int getIs_setup() {
        return is_setup;
    }

    public void setIs_setup(int is_setup) {
        this.is_setup = is_setup;
    }

    public long getStartMilli() {
        return startMilli;
    }

    public void setStartMilli(long startMilli) {
        this.startMilli = startMilli;
    }

    public long getEndMilli() {
        return endMilli;
    }

    public void setEndMilli(long endMilli) {
        this.endMilli = endMilli;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public long getSesStart() {
        return sesStart;
    }

    public void setSesStart(long sesStart) {
        this.sesStart = sesStart;
    }

    /**
     * A start bean with startMilli 5000 and endMilli 0 reports 5000. An end bean with startMilli 0
     * and endMilli 9000 reports 9000.
     */
    @Override
    public long getEffectiveTime() {
        // 返回startMili, 如果是结束位，取最后位时间endMili
        return startMilli == 0 ? endMilli : startMilli;
    }

    @Override
    public String getLogMark() {
        // startMilli is checked first, so a bean with both values at zero is labelled as end data.
        if (startMilli == 0)
            return "Session End Data";
        else if (endMilli == 0)
            return "Session Start Data";
        else
            return "Session Data";
    }

    @Override
    public int getCollectType() {
        return CollectionType.BASE_TYPE;
    }

    @Override
    public String getBeanProName() {
        return jsonPropName;
    }

    @Override
    public void correctTime(boolean timeSynced, long diff) {
        // Zero values are left untouched so that the end and start markers stay 0. duration is
        // never shifted.
        if (timeSynced) {
            if (startMilli > 0) {
                startMilli = startMilli - diff;
            }
            if (endMilli > 0) {
                endMilli = endMilli - diff;
            }
            if (sesStart > 0) {
                sesStart = sesStart - diff;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // ses_start falls back to SessionProcessor's start time only while sesStart is still 0.
        // vip_id is read at call time.
        stringBuilder.append("{")
                .append(parseToStringAndMark(SESSION_ID, session_id))
                .append(parseToStringAndMark("st", startMilli))
                .append(parseToStringAndMark("et", endMilli))
                .append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()))
                .append(parseToStringAndMark("ses_start", (sesStart == 0 ? SessionProcessor.getInstance().getSessionStartTime() : sesStart)))
                .append(parseToString("duration", duration))
                .append("}");
        return stringBuilder.toString();
    }
}
