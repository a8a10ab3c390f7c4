// Stands in for the Capacitor Android runtime, which can't be had here.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object passed between the JS layer and the plugins.
 */
public class JSObject extends JSONObject {
    public JSObject() {}

    public JSObject(String json) throws JSONException {
        super(json);
    }

    @Override
    public JSObject put(String name, boolean value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
