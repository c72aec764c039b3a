/*
 * Records one app startup and serializes it as a JSON-style object under the startup_infos
 * property. It holds start and end times on the agent clock, a duration in microseconds, several
 * phase durations, a start type, a crash flag and a list of interaction beans. correctTime moves
 * both timestamps by the same amount, getEffectiveTime reports the resulting start, and toString
 * reads the session id fallback, the user info id and the session start time when it runs.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.ArrayList;
import java.util.List;

public class MStartupBean extends BaseBean {

    public final static String jsonPropName = "startup_infos";

    //收集到的启动时间,单位为毫秒
    private long startMilli= IxnodorTimer.getIxnodorTimeMilli();
    /**
     * Both start and end default to the agent clock at construction, so an unset bean reports a
     * zero-length span. The agent clock is IxnodorTimer, not System.currentTimeMillis.
     */
    private long endMilli=IxnodorTimer.getIxnodorTimeMilli();
    //启动持续时间,单位为微妙
    private long durationMicro=0;
    //启动类型
    private int startType= 2;
    //对应的id
    private String startId="";
    //主线程时长, 单位为毫秒
    private long execDuration = 0;
    //初始化时长, 单位为毫秒
    private long initDuration = 0;
    //加载关联页面时长，单位为毫秒
    private long appLoadDuration = 0;
    //首页加载时长
    private long viewLoadDuration = 0;
    //上次奔溃状态
    private int isCrash = 2;
    //session id
    private String session_id=null;

    /**
     * Starts as an empty list, so toString has a list to write even if the setter is never called;
     * setInteraction_info stores whatever reference it is given in its place.
     */
    private List<MInteractionBean > interaction_info = new ArrayList<>();

    /**
     * Calls the inherited initBasicIndicators once at construction; toString later appends the
     * output of addBasicIndicators between is_crash and vip_id.
     */
    public MStartupBean(){
        initBasicIndicators();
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

    public long getDurationMicro() {
        return durationMicro;
    }

    public void setDurationMicro(long durationMicro) {
        this.durationMicro = durationMicro;
    }

    public int getStartType() {
        return startType;
    }

    public void setStartType(int startType) {
        this.startType = startType;
    }

    public String getStartId() {
        return startId;
    }

    public void setStartId(String startId) {
        this.startId = startId;
    }

    public long getExecDuration() {
        return execDuration;
    }

    public void setExecDuration(long execDuration) {
        this.execDuration = execDuration;
    }

    public long getInitDuration() {
        return initDuration;
    }

    public void setInitDuration(long initDuration) {
        this.initDuration = initDuration;
    }

    public long getAppLoadDuration() {
        return appLoadDuration;
    }

    public void setAppLoadDuration(long appLoadDuration) {
        this.appLoadDuration = appLoadDuration;
    }

    public long getViewLoadDuration() {
        return viewLoadDuration;
    }

    public void setViewLoadDuration(long viewLoadDuration) {
        this.viewLoadDuration = viewLoadDuration;
    }

    public int getIsCrash() {
        return isCrash;
    }

    public void setIsCrash(int isCrash) {
        this.isCrash = isCrash;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public List<MInteractionBean> getInteraction_info() {
        return interaction_info;
    }

    public void setInteraction_info(List<MInteractionBean> interaction_info) {
        this.interaction_info = interaction_info;
    }

    @Override
    public long getEffectiveTime() {
        // Returns startMilli as it stands, so after correctTime it is the shifted start.
        return startMilli;
    }

    @Override
    public String getLogMark() {
        return "Startup Data";
    }

    @Override
    public int getCollectType() {
        return CollectionType.BASE_TYPE;
    }

    @Override
    public String getBeanProName() {
        return jsonPropName;
    }

    /**
     * Both ends move by the same diff, so the span is kept: start 5000 and end 5800 with diff 200
     * become 4800 and 5600, still 800 apart. durationMicro and the phase durations are not
     * touched, and with ifDiff false nothing changes.
     */
    @Override
    public void correctTime(boolean ifDiff, long diff) {
        if(ifDiff){
            this.startMilli-=diff;
            this.endMilli-=diff;
        }
    }

    @Override
    public String toString() {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");

        stringBuilder.append(parseToStringAndMark("start_milli", this.startMilli));
        stringBuilder.append(parseToStringAndMark("end_milli", this.endMilli));
        // An explicitly set session id wins; otherwise the session id SessionProcessor holds right
        // now is written.
        if(session_id != null) {
            stringBuilder.append(parseToStringAndMark("ses_id", session_id));
        }else{
            stringBuilder.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
        }

        // durationMicro is set separately and is not worked out from startMilli and endMilli here.
        stringBuilder.append(parseToStringAndMark("durationMicro", this.durationMicro));
        stringBuilder.append(parseToStringAndMark("start_type", this.startType));
        stringBuilder.append(parseToStringAndMark("start_id", this.startId));


        stringBuilder.append(parseToStringAndMark("exec_duration", this.execDuration));
        stringBuilder.append(parseToStringAndMark("init_duration", this.initDuration));
        stringBuilder.append(parseToStringAndMark("app_load_duration", this.appLoadDuration));
        stringBuilder.append(parseToStringAndMark("view_load_duration", this.viewLoadDuration));
        stringBuilder.append(parseToStringAndMark("is_crash", this.isCrash));

        stringBuilder.append(addBasicIndicators());
        stringBuilder.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        stringBuilder.append(parseToStringAndMark("ses_start", SessionProcessor.getInstance().getSessionStartTime()));

        // The interaction list is the last field and goes through parseToString rather than
        // parseToStringAndMark.
        stringBuilder.append(parseToString("interaction_info", interaction_info));
        stringBuilder.append("}");
        return  stringBuilder.toString();
    }
}
