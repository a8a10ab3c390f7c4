// Stands in for the Capacitor Android runtime, which can't be had here.
package com.getcapacitor;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every plugin: the activity that built the bridge, and the JS layer's event listeners.
 */
public class Plugin {
    Context context;
    private final Map<String, List<PluginCall>> listeners = new HashMap<>();

    public Context getContext() {
        return context;
    }

    /** Keeps the call; each event of that name resolves it again. */
    @PluginMethod
    public void addListener(PluginCall call) {
        listeners.computeIfAbsent(call.getString("eventName", null), k -> new ArrayList<>()).add(call);
    }

    protected void notifyListeners(String eventName, JSObject data) {
        for (PluginCall call : listeners.getOrDefault(eventName, new ArrayList<>())) {
            call.resolve(data);
        }
    }
}
