/*
 * Checks that each of the five plugins, attached together to one messenger, answers a known method
 * on its own channel and answers an unknown method with not implemented. It also checks that
 * detaching leaves no handler on any channel.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    /**
     * Each row holds a channel name and one method that the plugin on that channel implements.
     */
    private static final String[][] KNOWN_METHODS = {
        {"hateno_audio_output", "getMobileAudioOutput"},
        {"hateno_environment_detector", "collectSignals"},
        {"hateno_android_intent_launcher", "launch"},
        {"hateno_rtc_foreground_service", "stop"},
        {"hateno_android_webview_manager", "getWebViewVersion"}
    };

    @Test
    public void eachPluginAnswersOnItsChannelUntilDetached() {
        FlutterPlugin[] plugins = {
            new AudioOutputPlugin(),
            new EnvironmentDetectorPlugin(),
            new IntentLauncherPlugin(),
            new RtcForegroundServicePlugin(),
            new WebViewManagerPlugin()
        };
        Channels channels = new Channels().attach(plugins);
        for (String[] known : KNOWN_METHODS) {
            // The known method is sent with empty arguments, so any reply other than
            // notImplemented passes, errors included.
            assertNotEquals(known[0], "notImplemented", channels.call(known[0], known[1]).kind);
            assertEquals(known[0], "notImplemented", channels.call(known[0], "unknown").kind);
        }

        // Detaching must clear each plugin's channel handler, so the loop below reaches the
        // messenger's own notImplemented.
        for (FlutterPlugin plugin : plugins) plugin.onDetachedFromEngine(channels.binding);
        for (String[] known : KNOWN_METHODS) {
            assertEquals(known[0], "notImplemented", channels.call(known[0], known[1]).kind);
        }
    }
}
