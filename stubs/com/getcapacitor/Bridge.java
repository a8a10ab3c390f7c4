// Stands in for the Capacitor Android runtime, which can't be had here.
package com.getcapacitor;

import android.app.Activity;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins the JS layer to the plugins, each keyed by its {@link CapacitorPlugin} name.
 */
public class Bridge {
    private final Map<String, Plugin> plugins = new HashMap<>();

    Bridge(Activity activity, List<Class<? extends Plugin>> classes) {
        for (Class<? extends Plugin> c : classes) {
            try {
                Plugin plugin = c.getDeclaredConstructor().newInstance();
                plugin.context = activity;
                plugins.put(c.getAnnotation(CapacitorPlugin.class).name(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the plugin's method of that name on the calling thread. */
    public void call(String pluginName, String methodName, JSObject options, PluginCall.Callback callback) {
        PluginCall call = new PluginCall(options, callback);
        Plugin plugin = plugins.get(pluginName);
        if (plugin == null) {
            call.reject("plugin not found: " + pluginName);
            return;
        }
        try {
            Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
            if (!method.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException();
            // The method runs synchronously on the caller's thread here, whereas Capacitor queues
            // plugin methods on its own background plugin thread.
            method.invoke(plugin, call);
        } catch (NoSuchMethodException e) {
            call.reject("method not found: " + methodName);
        } catch (ReflectiveOperationException e) {
            call.reject(String.valueOf(e.getCause()));
        }
    }
}
