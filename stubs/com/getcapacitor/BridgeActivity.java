// Stands in for the Capacitor Android runtime, which can't be had here.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity that hosts the bridge, built on create from the plugins registered before it.
 */
public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> initialPlugins = new ArrayList<>();
    private Bridge bridge;

    public void registerPlugin(Class<? extends Plugin> plugin) {
        initialPlugins.add(plugin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the plugins are wired here, whereas Capacitor's BridgeActivity also builds and
        // loads a WebView for the JS layer.
        bridge = new Bridge(this, initialPlugins);
    }

    public Bridge getBridge() {
        return bridge;
    }
}
