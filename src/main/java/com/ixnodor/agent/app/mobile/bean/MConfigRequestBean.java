/*
 * Carries the app key and app version for a config request and serializes them as a two-field JSON
 * object, for example {"app_key":"k","app_version":"1.0"}. It never calls initBasicIndicators, so
 * it holds no device snapshot. Its timing hooks return 0 or null, and correctTime does nothing.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.constant.CollectionType;

public class MConfigRequestBean extends BaseBean {

    //app表示appkey
    private String appKey = null;
    //app表示version的字段
    private String appVer = null;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    @Override
    public long getEffectiveTime() {
        return 0;
    }

    @Override
    public String getLogMark() {
        return null;
    }

    @Override
    public int getCollectType() {
        return CollectionType.BASE_TYPE;
    }

    @Override
    public String getBeanProName() {
        return null;
    }

    @Override
    public void correctTime(boolean isCorrectTime, long timeOffSet) {
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(this.parseToStringAndMark("app_key", appKey));
        // An app key or version that was never set serializes as an empty quoted string.
        builder.append(this.parseToString("app_version", appVer));
        builder.append("}");
        return builder.toString();
    }
}
