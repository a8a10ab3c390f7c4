// Stands in for the Capacitor Android runtime, which can't be had here.
package com.getcapacitor;

/**
 * One call from the JS layer: its options, and the caller's callback that gets its result.
 */
public class PluginCall {
    /**
     * The caller's side: gets "resolve" with the result's JSON, or "reject" with the message.
     */
    public interface Callback {
        void send(String kind, String data);
    }

    private final JSObject data;
    private final Callback callback;

    PluginCall(JSObject data, Callback callback) {
        this.data = data;
        this.callback = callback;
    }

    public String getString(String name, String defaultValue) {
        return get(name, defaultValue, String.class);
    }

    public Boolean getBoolean(String name, Boolean defaultValue) {
        return get(name, defaultValue, Boolean.class);
    }

    /** The default when the key is absent, the value when it is of that type, otherwise null. */
    private <T> T get(String name, T defaultValue, Class<T> type) {
        Object value = data.opt(name);
        // A value of the wrong type gives null in this stub, whereas Capacitor's PluginCall falls
        // back to the given default.
        return value == null ? defaultValue : type.isInstance(value) ? type.cast(value) : null;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        callback.send("resolve", result.toString());
    }

    public void reject(String message) {
        callback.send("reject", message);
    }
}
