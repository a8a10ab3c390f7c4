/*
 * Boots the app under Robolectric the way the launcher would, then replays JS-layer plugin calls
 * read from the file named by the calls system property. Each call goes through the bridge. The
 * main looper is drained after each call, and the test prints every callback and the current audio
 * mode and speakerphone state. A final ten-second idle lets pending playback finish so late events
 * are printed too.
 */
package com.lorvavik.translate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: launches the app as Android would and plays the JS layer from the file named by
 * -Dcalls, a line a call: {@code <Plugin> <method> [<options JSON>]}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        // The device's part: every clip lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity is looked up by class name from the package's launch intent, so
        // whatever the manifest names is what runs.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, so the bridge built in
        // onCreate exists before any call is made.
        BridgeActivity activity = (BridgeActivity) Robolectric.buildActivity(launcher, intent).setup().get();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // A limit of three keeps the options JSON whole even when it holds spaces, so a line
            // like OKAYAudioPlayer play {"base64": "AAEC"} splits into exactly three parts.
            String[] words = line.trim().split("\\s+", 3);
            // A blank line trims to an empty string and splits to a single empty word, so it is
            // skipped along with lines starting with #.
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            String name = words[0] + "." + words[1];
            activity.getBridge().call(words[0], words[1], new JSObject(words.length > 2 ? words[2] : "{}"),
                (kind, data) -> System.out.println(name + " " + kind + " " + data));
            // Runs the tasks the call posted to the main looper, so the audio state printed next
            // reflects the call.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("audio mode=" + audio.getMode() + " speakerphone=" + audio.isSpeakerphoneOn());
        }
        // Advances the fake clock ten seconds, well past each one-second clip, so end-of-playback
        // events fire and print before the test returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }
}
