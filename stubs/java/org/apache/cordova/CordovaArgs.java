// Stand-in for Apache Cordova's CordovaArgs (cordova-android): the arguments of one exec call.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Index-based access to the JSON array the page passed. getJSONObject throws JSONException for a
 * missing or mistyped value; the opt forms return a default instead.
 */
public class CordovaArgs {
    private final JSONArray baseArgs;

    public CordovaArgs(JSONArray args) {
        this.baseArgs = args;
    }

    public boolean isNull(int index) {
        return baseArgs.isNull(index);
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        return baseArgs.getJSONObject(index);
    }

    public String optString(int index) {
        return baseArgs.optString(index);
    }

    public int optInt(int index) {
        return baseArgs.optInt(index);
    }

    public long optLong(int index) {
        return baseArgs.optLong(index);
    }

    public boolean optBoolean(int index) {
        return baseArgs.optBoolean(index);
    }

    public JSONArray optJSONArray(int index) {
        return baseArgs.optJSONArray(index);
    }
}
