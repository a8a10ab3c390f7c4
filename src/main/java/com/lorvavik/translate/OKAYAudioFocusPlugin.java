/*
 * Exposes four calls that let the JS layer hold and release transient audio focus and switch
 * speakerphone routing. On Android O and later, requestFocus builds one AudioFocusRequest lazily
 * and reuses it, so abandonFocus releases the same object it requested. Older versions use the
 * listener-based API with the shared listener instead. setSpeaker enters in-communication mode
 * before toggling the speakerphone, and resetMode turns the speakerphone on and returns to normal
 * mode. The focus calls and resetMode swallow errors and always resolve; only setSpeaker rejects.
 */
package com.lorvavik.translate;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Native Android audio-session / audio-focus controller.
 * Focus requests are transient; speakerphone routing switches the
 * audio mode to in-communication.
 */
@CapacitorPlugin(name = "OKAYAudioFocus")
public class OKAYAudioFocusPlugin extends Plugin {
    /**
     * Built on the first requestFocus on O and later, then kept for the plugin's lifetime. While
     * it is still null, abandonFocus on those versions does nothing.
     */
    private AudioFocusRequest focusRequest;
    /**
     * A no-op listener, so focus loss or regain is ignored. As a single final instance, it is also
     * the key the pre-O abandonAudioFocus uses to match the earlier request.
     */
    private final AudioManager.OnAudioFocusChangeListener listener = f -> {};

    private AudioManager am() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @PluginMethod
    public void requestFocus(PluginCall call) {
        boolean granted = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest == null) {
                    AudioAttributes attrs = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
                    focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(attrs)
                        .setOnAudioFocusChangeListener(listener)
                        .build();
                }
                // True only for AUDIOFOCUS_REQUEST_GRANTED; a failed or delayed result reports
                // false.
                granted = am().requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            } else {
                granted = am().requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            }
        } catch (Exception e) {
            // best-effort; granted stays false
        }
        JSObject ret = new JSObject();
        ret.put("granted", granted);
        call.resolve(ret);
    }

    @PluginMethod
    public void abandonFocus(PluginCall call) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest != null) am().abandonAudioFocusRequest(focusRequest);
            } else {
                am().abandonAudioFocus(listener);
            }
        } catch (Exception e) {
            // best-effort
        }
        call.resolve();
    }

    @PluginMethod
    public void setSpeaker(PluginCall call) {
        // A missing "on" defaults to true. Boolean.TRUE.equals turns a null from getBoolean into
        // false instead of failing on unboxing.
        boolean on = Boolean.TRUE.equals(call.getBoolean("on", true));
        try {
            AudioManager a = am();
            // The mode is left in communication here; only resetMode puts it back to normal.
            a.setMode(AudioManager.MODE_IN_COMMUNICATION);
            a.setSpeakerphoneOn(on);
            JSObject ret = new JSObject();
            ret.put("ok", true);
            // Reports the state read back from AudioManager, which may differ from the requested
            // value.
            ret.put("on", a.isSpeakerphoneOn());
            call.resolve(ret);
        } catch (Exception e) {
            call.reject("setSpeaker failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void resetMode(PluginCall call) {
        try {
            AudioManager a = am();
            // Leaves the speakerphone on, matching setSpeaker's default when "on" is absent.
            a.setSpeakerphoneOn(true);
            a.setMode(AudioManager.MODE_NORMAL);
        } catch (Exception e) {
            // best-effort
        }
        call.resolve();
    }
}
