package com.lorvavik.translate;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * Main bridge activity. Registers the native audio plugins
 * (OKAYAudioPlayer, OKAYAudioFocus) so the Capacitor JS layer can
 * route audio through them.
 */
public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugins must be registered before super.onCreate builds the bridge, or JS cannot reach
        // them.
        registerPlugin(OKAYAudioFocusPlugin.class);
        registerPlugin(OKAYAudioPlayerPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
