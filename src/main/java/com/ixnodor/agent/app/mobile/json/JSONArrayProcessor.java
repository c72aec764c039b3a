/*
 * Stands in for the org.json JSONArray constructors. Each overload builds the array from the same
 * argument. When ConfigModel enables JSON collection, it also brackets the build with IxnodorTimer
 * reads and reports the elapsed time to InteractionManager as a "json" event. With collection off,
 * the new array is returned with no timing or event. A JSONException thrown by a constructor
 * propagates before insertJSONEvent runs, so a failed parse leaves no event.
 */
package com.ixnodor.agent.app.mobile.json;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.mobile.interaction.InteractionManager;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class JSONArrayProcessor {

    /*JSONArray Method*/
    public static JSONArray JSONArrayInjector(String className, String methodName) {
        // The start time is read before the array is built, so the reported span covers the
        // construction.
        if (!ConfigModel.getInstance().isCollect(CollectionType.JSON_TYPE)) {
            return new JSONArray();
        }
        long startMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONArray json = new JSONArray();
        insertJSONEvent(startMilli, className, methodName);
        return json;
    }

    /**
     * The collection's elements become the array's values in iteration order.
     */
    public static JSONArray JSONArrayInjector(Collection copyFrom, String className, String methodName) {
        if (!ConfigModel.getInstance().isCollect(CollectionType.JSON_TYPE)) {
            return new JSONArray(copyFrom);
        }
        long startMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONArray json = new JSONArray(copyFrom);
        insertJSONEvent(startMilli, className, methodName);
        return json;
    }

    public static JSONArray JSONArrayInjector(JSONTokener readFrom, String className, String methodName) throws JSONException {
        if (!ConfigModel.getInstance().isCollect(CollectionType.JSON_TYPE)) {
            return new JSONArray(readFrom);
        }
        long startMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONArray json = new JSONArray(readFrom);
        insertJSONEvent(startMilli, className, methodName);
        return json;
    }

    public static JSONArray JSONArrayInjector(String json, String className, String methodName) throws JSONException {
        if (!ConfigModel.getInstance().isCollect(CollectionType.JSON_TYPE)) {
            return new JSONArray(json);
        }
        long startMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONArray jsonobj = new JSONArray(json);
        insertJSONEvent(startMilli, className, methodName);
        return jsonobj;
    }

    /**
     * Java picks the Collection and String overloads for those argument types, so this overload
     * gets every other value. org.json's JSONArray(Object) expects an array and throws
     * JSONException for anything else.
     */
    public static JSONArray JSONArrayInjector(Object copyFrom, String className, String methodName) throws JSONException {
        if (!ConfigModel.getInstance().isCollect(CollectionType.JSON_TYPE)) {
            return new JSONArray(copyFrom);
        }
        long startMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONArray jsonobj = new JSONArray(copyFrom);
        insertJSONEvent(startMilli, className, methodName);
        return jsonobj;
    }


    /**
     * The duration is the current time minus start: a start of 5000 read again at 5003 gives 3 ms.
     * The event is always reported under org.json.JSONArray, method "JSONArray", type "json".
     */
    public static void insertJSONEvent(long start, String className, String methodName) {
        InteractionManager.insertCommonEvent(start,
                IxnodorTimer.getIxnodorTimeMilli() - start,
                "org.json.JSONArray",
                "JSONArray",
                "json");
    }

}
