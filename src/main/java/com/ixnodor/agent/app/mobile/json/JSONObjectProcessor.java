/*
 * Wraps org.json JSONObject construction. Every overload builds the object with the matching
 * constructor. Only when ConfigModel enables JSON collection does it bracket that build with
 * IxnodorTimer reads and report the elapsed time to InteractionManager as a "json" event naming
 * org.json.JSONObject. A JSONException from a constructor skips the report and reaches the caller
 * unchanged.
 */
package com.ixnodor.agent.app.mobile.json;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.mobile.interaction.InteractionManager;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONObjectProcessor {


    /*JSONObject Method*/
    public static JSONObject JSONObjectInjector(String className, String methodName) {
        // With collection disabled, nothing is timed or recorded and the object is built as usual.
        if (!ConfigModel.getInstance().isCollect(CollectionType.JSON_TYPE)) {
            return new JSONObject();
        }
        long startMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONObject json = new JSONObject();
        insertJSONEvent(startMilli, className, methodName);
        return json;
    }

    public static JSONObject JSONObjectInjector(Map copyFrom, String className, String methodName) {
        if (!ConfigModel.getInstance().isCollect(CollectionType.JSON_TYPE)) {
            return new JSONObject(copyFrom);
        }
        long startMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONObject json = new JSONObject(copyFrom);
        insertJSONEvent(startMilli, className, methodName);
        return json;
    }

    /**
     * The tokener is consumed while parsing, and each path constructs from it once.
     */
    public static JSONObject JSONObjectInjector(JSONTokener readFrom, String className, String methodName) throws JSONException {
        if (!ConfigModel.getInstance().isCollect(CollectionType.JSON_TYPE)) {
            return new JSONObject(readFrom);
        }
        long startMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONObject json = new JSONObject(readFrom);
        insertJSONEvent(startMilli, className, methodName);
        return json;
    }

    public static JSONObject JSONObjectInjector(String json, String className, String methodName) throws JSONException {
        if (!ConfigModel.getInstance().isCollect(CollectionType.JSON_TYPE)) {
            return new JSONObject(json);
        }
        long startMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONObject jsonobj = new JSONObject(json);
        insertJSONEvent(startMilli, className, methodName);
        return jsonobj;
    }

    /**
     * Only the listed names are copied from copyFrom; org.json skips any name that copyFrom does
     * not contain.
     */
    public static JSONObject JSONObjectInjector(JSONObject copyFrom, String[] names, String className, String methodName) throws JSONException {
        if (!ConfigModel.getInstance().isCollect(CollectionType.JSON_TYPE)) {
            return new JSONObject(copyFrom, names);
        }
        long startMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONObject jsonobj = new JSONObject(copyFrom, names);
        insertJSONEvent(startMilli, className, methodName);
        return jsonobj;
    }


    /**
     * The elapsed time is now minus start: a start of 8000 read again at 8002 reports 2 ms under
     * org.json.JSONObject, method "JSONObject".
     */
    public static void insertJSONEvent(long start, String className, String methodName) {
        InteractionManager.insertCommonEvent(start,
                IxnodorTimer.getIxnodorTimeMilli() - start,
                "org.json.JSONObject",
                "JSONObject",
                "json");
    }
}
