/*
 * Tests MainActivity's two plugins, OKAYAudioFocus and OKAYAudioPlayer, through the bridge, with
 * Robolectric's shadow AudioManager and MediaPlayer standing in for the device. Each bridge
 * callback is recorded as "method kind data" in the order it fires. Each test then checks that
 * whole sequence and the audio focus, mode and speaker state. setUp fixes every clip at one second
 * before the activity is built. Tests advance the main looper's clock to reach a clip's end.
 */
package com.lorvavik.translate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Looper;

import com.getcapacitor.JSObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A kept addListener call resolves only when its event fires. So "addListener resolve {}"
     * marks an okayEnded event and appears wherever that event happened in order.
     */
    private final List<String> results = new ArrayList<>();
    private MainActivity activity;
    private AudioManager audio;
    private ShadowAudioManager shadowAudio;

    @Before
    public void setUp() {
        // Every data source reports 1000 ms, so idling two seconds always passes a clip's end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = Robolectric.setupActivity(MainActivity.class);
        audio = activity.getSystemService(AudioManager.class);
        shadowAudio = shadowOf(audio);
    }

    private void call(String plugin, String method, String options) throws Exception {
        activity.getBridge().call(plugin, method, new JSObject(options), (kind, data) -> results.add(method + " " + kind + " " + data));
        // Drains posted main-looper work so the call's callbacks land in results before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The listener is registered before play so an okayEnded sent by that play is caught.
     */
    private void playAndListen() throws Exception {
        call("OKAYAudioPlayer", "addListener", "{\"eventName\": \"okayEnded\"}");
        call("OKAYAudioPlayer", "play", "{\"base64\": \"AAEC\"}");
    }

    /**
     * Compares the full list in order, so calling it midway also proves nothing else has fired
     * yet.
     */
    private void expect(String... lines) {
        assertEquals(Arrays.asList(lines), results);
    }

    @Test
    public void startsFromLauncherAndReachesBothPlugins() throws Exception {
        assertEquals(MainActivity.class.getName(), activity.getPackageManager()
            .getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
        call("OKAYAudioFocus", "resetMode", "{}");
        call("OKAYAudioPlayer", "stop", "{}");
        expect("resetMode resolve {}", "stop resolve {}");
    }

    @Test
    public void focusIsTransientForSpeechAndOneRequestIsReusedAndAbandoned() throws Exception {
        // Abandoning before any request records no abandoned request.
        call("OKAYAudioFocus", "abandonFocus", "{}");
        assertNull(shadowAudio.getLastAbandonedAudioFocusRequest());
        call("OKAYAudioFocus", "requestFocus", "{}");
        AudioFocusRequest request = shadowAudio.getLastAudioFocusRequest().audioFocusRequest;
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, request.getFocusGain());
        // With the next request reported as failed, the plugin answers granted false yet still
        // passes the same request object, so one request is built and reused.
        shadowAudio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        call("OKAYAudioFocus", "requestFocus", "{}");
        assertSame(request, shadowAudio.getLastAudioFocusRequest().audioFocusRequest);
        call("OKAYAudioFocus", "abandonFocus", "{}");
        assertSame(request, shadowAudio.getLastAbandonedAudioFocusRequest());
        expect("abandonFocus resolve {}", "requestFocus resolve {\"granted\":true}",
            "requestFocus resolve {\"granted\":false}", "abandonFocus resolve {}");
    }

    @Test
    public void setSpeakerRoutesInCommunicationModeAndResetModeLeavesItOn() throws Exception {
        // Even with the speaker off, the call switches the mode to MODE_IN_COMMUNICATION.
        call("OKAYAudioFocus", "setSpeaker", "{\"on\": false}");
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        // Without an on option the speaker is turned on, as the second expected line shows.
        call("OKAYAudioFocus", "setSpeaker", "{}");
        // The string "yes" is not a Boolean, so the plugin reports on false here.
        call("OKAYAudioFocus", "setSpeaker", "{\"on\": \"yes\"}");
        call("OKAYAudioFocus", "resetMode", "{}");
        // resetMode returns the mode to MODE_NORMAL. The speakerphone is still expected to be on
        // afterwards, although the last setSpeaker reported false.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        expect("setSpeaker resolve {\"ok\":true,\"on\":false}", "setSpeaker resolve {\"ok\":true,\"on\":true}",
            "setSpeaker resolve {\"ok\":true,\"on\":false}", "resetMode resolve {}");
    }

    @Test
    public void playWritesClipTakesFocusAndSendsOkayEndedAtItsEnd() throws Exception {
        playAndListen();
        // Playing writes the clip to okay_native_play.tmp in the cache directory, holding the
        // bytes 0, 1 and 2.
        assertArrayEquals(new byte[] {0, 1, 2}, Files.readAllBytes(new File(activity.getCacheDir(), "okay_native_play.tmp").toPath()));
        AudioFocusRequest request = shadowAudio.getLastAudioFocusRequest().audioFocusRequest;
        // Only play has resolved, since the one-second clip has not ended.
        expect("play resolve {}");
        // Two seconds later the clip has ended: the same focus request is abandoned and okayEnded
        // resolves the kept listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(request, shadowAudio.getLastAbandonedAudioFocusRequest());
        expect("play resolve {}", "addListener resolve {}");
    }

    @Test
    public void playWithoutBase64IsRejectedAndCurrentClipPlaysOn() throws Exception {
        playAndListen();
        // A play without base64 is rejected with "empty base64" while the first clip keeps playing
        // to its end and still sends okayEnded.
        call("OKAYAudioPlayer", "play", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        expect("play resolve {}", "play reject empty base64", "addListener resolve {}");
    }

    @Test
    public void playOfDataThePlayerFailsOnSendsOkayEndedAndRejects() throws Exception {
        // A null media info makes the shadow player fail on every data source. The plugin then
        // sends okayEnded first and rejects play afterwards.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        playAndListen();
        assertEquals("addListener resolve {}", results.get(0));
        assertTrue(results.get(1).startsWith("play reject play failed: "));
    }

    @Test
    public void stopReleasesFocusWithoutOkayEnded() throws Exception {
        playAndListen();
        // Stopping abandons focus at once, and the two-second idle shows no okayEnded follows.
        call("OKAYAudioPlayer", "stop", "{}");
        assertNotNull(shadowAudio.getLastAbandonedAudioFocusRequest());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        expect("play resolve {}", "stop resolve {}");
    }
}
