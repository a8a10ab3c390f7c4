/*
 * Plays one clip at a time from base64 audio sent by JS. play decodes the data to a cache file,
 * releases any earlier player, takes transient focus, and prepares a new MediaPlayer
 * asynchronously, starting it once it is ready. Completion, playback errors, a failed start or a
 * failed setup all pass through ended(), which releases the player, abandons focus and emits
 * "okayEnded". stop does the same cleanup without the event. The mp and focusRequest fields are
 * the shared state; the focus request is built once and reused so dropFocus abandons the same one.
 */
package com.lorvavik.translate;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native Android audio player. Plays base64-encoded audio through
 * MediaPlayer with USAGE_MEDIA and emits "okayEnded" when playback
 * finishes or fails.
 */
@CapacitorPlugin(name = "OKAYAudioPlayer")
public class OKAYAudioPlayerPlugin extends Plugin {
    /**
     * The current player, or null when idle; releasePlayer is the only place that clears it.
     */
    private MediaPlayer mp;
    private AudioFocusRequest focusRequest;
    private final AudioManager.OnAudioFocusChangeListener listener = f -> {};

    private AudioManager am() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The result of requestAudioFocus is ignored, so playback goes ahead even when focus is
     * denied.
     */
    private void grabFocus() {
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
                am().requestAudioFocus(focusRequest);
            } else {
                am().requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        } catch (Exception e) {
            // best-effort focus grab
        }
    }

    private void dropFocus() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest != null) am().abandonAudioFocusRequest(focusRequest);
            } else {
                am().abandonAudioFocus(listener);
            }
        } catch (Exception e) {
            // best-effort abandon
        }
    }

    private void releasePlayer() {
        if (mp != null) {
            // stop and release are wrapped separately so release still runs when stop throws for
            // the player's current state.
            try { mp.stop(); } catch (Exception e) { /* already stopped */ }
            try { mp.release(); } catch (Exception e) { /* already released */ }
            // Nulling mp keeps a later stop or play from touching a released player.
            mp = null;
        }
    }

    private void ended() {
        releasePlayer();
        dropFocus();
        // Fired after cleanup, so JS handlers run with no player and focus already dropped.
        notifyListeners("okayEnded", new JSObject());
    }

    @PluginMethod
    public void play(PluginCall call) {
        // A missing key yields "" and is rejected on the next line.
        String b64 = call.getString("base64", "");
        if (b64 == null || b64.isEmpty()) { call.reject("empty base64"); return; }
        try {
            byte[] data = Base64.decode(b64, Base64.DEFAULT);
            // The file name is fixed, so each play overwrites the previous clip's file.
            File tmp = new File(getContext().getCacheDir(), "okay_native_play.tmp");
            try (FileOutputStream fos = new FileOutputStream(tmp)) {
                fos.write(data);
            }
            // Releasing before creating keeps at most one MediaPlayer alive.
            releasePlayer();
            grabFocus();
            mp = new MediaPlayer();
            mp.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
            mp.setDataSource(tmp.getAbsolutePath());
            mp.setOnCompletionListener(p -> ended());
            // Returning true marks the error as handled, so the completion listener is not called
            // and ended() is not run a second time.
            mp.setOnErrorListener((p, w, e) -> { ended(); return true; });
            // Start happens here because prepareAsync returns before preparation finishes.
            mp.setOnPreparedListener(p -> { try { p.start(); } catch (Exception e) { ended(); } });
            mp.prepareAsync();
            // Resolving means playback was scheduled, not finished; the end is signalled later by
            // "okayEnded".
            call.resolve();
        } catch (Exception e) {
            // Any setup failure, including invalid base64, cleans up and emits "okayEnded" before
            // the call is rejected.
            ended();
            call.reject("play failed: " + e.getMessage());
        }
    }

    @PluginMethod
    public void stop(PluginCall call) {
        // Unlike ended(), stop sends no "okayEnded" event.
        releasePlayer();
        dropFocus();
        call.resolve();
    }
}
