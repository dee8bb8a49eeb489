/*
 * Stand-in for the app engine's script call (not the engine itself): the call's params and its
 * callback. After an answer with isEnd true the callback is gone and later answers go nowhere.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.function.Consumer;

import org.json.JSONObject;

public class UZModuleContext {

    private final JSONObject params;
    private Consumer<JSONObject> callback;

    public UZModuleContext(JSONObject params, Consumer<JSONObject> callback) {
        this.params = params;
        this.callback = callback;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public String optString(String name, String fallback) {
        return params.optString(name, fallback);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return params.optBoolean(name, fallback);
    }

    public int optInt(String name, int fallback) {
        return params.optInt(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    public void success(JSONObject json, boolean isEnd) {
        if (callback == null) {
            return;
        }
        callback.accept(json);
        if (isEnd) {
            callback = null;
        }
    }
}
