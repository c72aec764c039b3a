/*
 * Holds the identity of the app user and serializes it as a JSON-like object: app_key and uid_raw
 * at the top level, then a nested user_info object with cwsa_user_id followed by every
 * ext_user_info entry. It reports an effective time of 0 and ignores clock correction, so time
 * sync never changes it.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.constant.CollectionType;

import java.util.Map;
import java.util.Set;

/**
 * 用户信息
 */
public class MUserinfo extends BaseBean {
    public static final String jsonPropName = "userinfo";

    private String app_key;
    private String uid;
    private String id;
    private Map<String,String> ext_user_info;

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, String> getExt_user_info() {
        return ext_user_info;
    }

    public void setExt_user_info(Map<String, String> ext_user_info) {
        this.ext_user_info = ext_user_info;
    }

    @Override
    public long getEffectiveTime() {
        return 0;
    }

    @Override
    public String getLogMark() {
        return "UserInfo Data";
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
    public void correctTime(boolean isTimeSynced, long rate) {

    }

    /**
     * Builds the nested user_info block with id as its opening field, written through
     * parseToString, and each extra entry appended after it through parseToStringStartMark.
     */
    private String user_info_totring(){
        StringBuilder result = new StringBuilder();
        result.append("\"");
        result.append("user_info");
        result.append("\"");
        result.append(":");
        result.append("{");
        result.append(parseToString("cwsa_user_id", id));

        // A null map yields a user_info block holding only cwsa_user_id; extra entries come out in
        // the map's own iteration order.
        if (ext_user_info != null ){
            Set<String> key_ext = ext_user_info.keySet();
            for (String key : key_ext) {
                result.append(parseToStringStartMark(key, ext_user_info.get(key)));
            }
        }

        result.append("}");
        return result.toString();
    }

    @Override
    public String toString() {
        String result = "{" +
                parseToStringAndMark("app_key", app_key) +
                parseToStringAndMark("uid_raw", uid) +
                user_info_totring() +
                "}";
        return result;
    }
}
