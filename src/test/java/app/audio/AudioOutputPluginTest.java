/*
 * Tests getMobileAudioOutput over Robolectric's audio manager. One test checks the media stream's
 * index, maximum, percentage and output route types. The other checks the zero-maximum case and
 * the audio_unavailable reply once the plugin is detached.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.google.common.collect.ImmutableList;

import io.flutter.plugin.common.MethodCall;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class AudioOutputPluginTest {
    private final AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);

    @Test
    public void reportsMediaVolumeAndSortedRoutes() {
        // The shadow applies this maximum to the streams, so 15 becomes the maximum index the
        // plugin reads for media.
        shadowOf(audio).setStreamMaxVolume(15);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        AudioAttributes media = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build();
        // Routes are registered for media-usage attributes, in the order A2DP and then built-in
        // speaker.
        shadowOf(audio).setAudioDevicesForAttributes(media, ImmutableList.of(
            device(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP), device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)));

        Channels.Reply reply = new Channels().attach(new AudioOutputPlugin())
            .call("hateno_audio_output", "getMobileAudioOutput");

        Map<?, ?> output = (Map<?, ?>) reply.value;
        assertEquals("media", output.get("stream"));
        assertEquals(7, output.get("volumeIndex"));
        assertEquals(15, output.get("maxVolumeIndex"));
        // The percentage is index times 100 over maximum, 7 × 100 / 15 ≈ 46.67, compared as a
        // double with a tolerance.
        assertEquals(700.0 / 15, (Double) output.get("volumePercent"), 1e-9);
        // The expected order is speaker (2) before A2DP (8), although they were registered the
        // other way round, so the routes must come back sorted ascending by type number.
        assertEquals(Arrays.asList(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP),
            output.get("outputRoutes"));
    }

    @Test
    public void noPercentForAZeroMaximumAndNoManagerOnceDetached() {
        // With a maximum of 0 the percentage is expected to be null instead of being divided out.
        shadowOf(audio).setStreamMaxVolume(0);
        AudioOutputPlugin plugin = new AudioOutputPlugin();
        Channels channels = new Channels().attach(plugin);
        assertNull(((Map<?, ?>) channels.call("hateno_audio_output", "getMobileAudioOutput").value).get("volumePercent"));

        // Detaching also clears the channel's handler, so the plugin is called directly to reach
        // its own check. Through the messenger the reply would only be notImplemented.
        plugin.onDetachedFromEngine(channels.binding);
        Channels.Reply reply = new Channels.Reply();
        plugin.onMethodCall(new MethodCall("getMobileAudioOutput", null), reply);
        assertEquals("audio_unavailable", reply.code);
    }

    private static AudioDeviceInfo device(int type) {
        return AudioDeviceInfoBuilder.newBuilder().setType(type).build();
    }
}
