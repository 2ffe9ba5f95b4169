/*
 * Runs the five plugins once from the command line inside a Robolectric Android sandbox and prints
 * each reply. main hands its arguments to a JUnit run of Run through a system property. Run's
 * single test parses the arguments into options and an ordered list of method calls, then shapes
 * the simulated audio manager, WebView package and link handlers from those options. It attaches
 * the plugins to one shared messenger and an activity, sends the calls in order, and lets
 * playServices act as Android after each one. PrintedReply prints each outcome, and the plugins
 * are detached at the end.
 */
package app.audio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;

import app.audio.AudioOutputPlugin;
import app.audio.EnvironmentDetectorPlugin;
import app.audio.IntentLauncherPlugin;
import app.audio.RtcForegroundServicePlugin;
import app.audio.WebViewManagerPlugin;

import com.google.common.collect.ImmutableList;
import com.lxll.hateno.HatenoRtcForegroundService;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowWebView;

/** The start: plays the Flutter engine's part for the five plugins, with Robolectric as Android. */
public final class ExampleHost {
    public static void main(String[] args) {
        // System properties reach Robolectric's sandbox; static fields don't.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The arguments are joined with newlines so that each one comes back as a single word at
        // the split in run. With no arguments the property is "", which splits into one empty word
        // that run skips.
        System.setProperty("example.args", String.join("\n", args));
        // runClasses runs Run under RobolectricTestRunner. A plugin exception or an assertion
        // inside the sandbox ends up as a failure here, not as a crash of main.
        org.junit.runner.Result result = JUnitCore.runClasses(Run.class);
        // Each failure's stack trace is printed before the exit code is chosen.
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        // Robolectric leaves a thread running that would keep the JVM up.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Run is a test class only so that Robolectric's runner can set up the Android sandbox around
     * it.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        /**
         * The fields are initialised inside the sandbox for the test instance, so this is the
         * simulated application that every plugin and shadow below shares.
         */
        private final Application application = RuntimeEnvironment.getApplication();
        private final Map<String, String> options = new HashMap<>();
        private final List<MethodCall> calls = new ArrayList<>();
        private final List<String> channels = new ArrayList<>();
        /**
         * This is the controller of the foreground service that playServices last started, and it
         * is null when none runs.
         */
        private ServiceController<HatenoRtcForegroundService> service;

        @Test
        public void run() {
            // There are three word forms, which are "--key=value" for an option, "channel:method"
            // to begin a call, and "key=value" to add a String argument to the latest call. The
            // arguments "--volume=7 hateno_audio_output:getMobileAudioOutput" give the options
            // {volume=7} and one call with no arguments.
            for (String word : System.getProperty("example.args").split("\n")) {
                int equals = word.indexOf('=');
                if (word.startsWith("--")) {
                    // The key sits between the dashes and the first "=", and the value is
                    // everything after that "=", so "--routes=2,8" stores "2,8" under "routes".
                    options.put(word.substring(2, equals), word.substring(equals + 1));
                } else if (equals >= 0) {
                    ((Map<String, Object>) calls.get(calls.size() - 1).arguments)
                        .put(word.substring(0, equals), word.substring(equals + 1));
                } else if (!word.isEmpty()) {
                    // The split is at the first colon, so the channel name must not contain one,
                    // while the method name may.
                    int colon = word.indexOf(':');
                    channels.add(word.substring(0, colon));
                    // Each call gets its own mutable map so that the following key=value words
                    // fill only this call. The cast above relies on that map.
                    calls.add(new MethodCall(word.substring(colon + 1), new HashMap<String, Object>()));
                }
            }
            // Android is set up only after every word is parsed, because the "handlers" option
            // collects the url arguments of all calls.
            setUpAndroid();

            // The plugins register on this messenger through the binding, and send routes each
            // call by channel name to the handler set for it.
            BinaryMessenger messenger = new BinaryMessenger();
            FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(application, messenger);
            IntentLauncherPlugin launcher = new IntentLauncherPlugin();
            FlutterPlugin[] plugins = {
                new AudioOutputPlugin(), new EnvironmentDetectorPlugin(), launcher,
                new RtcForegroundServicePlugin(), new WebViewManagerPlugin()
            };
            for (FlutterPlugin plugin : plugins) plugin.onAttachedToEngine(binding);
            // The activity is built through setup(), which means it is created, started and
            // resumed. The launcher receives it through a lambda, because ActivityPluginBinding
            // has the single method getActivity.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            launcher.onAttachedToActivity(() -> activity);

            for (int i = 0; i < calls.size(); i++) {
                // The label "channel:method" prefixes the printed outcome of this call.
                messenger.send(channels.get(i), calls.get(i), new PrintedReply(channels.get(i) + ":" + calls.get(i).method));
                // Services are played after every call, so a service started by one call is
                // running before the next call is sent.
                playServices();
            }

            // Detaching runs in reverse of attaching, with the activity first and then the engine.
            launcher.onDetachedFromActivity();
            for (FlutterPlugin plugin : plugins) plugin.onDetachedFromEngine(binding);
        }

        private void setUpAndroid() {
            AudioManager audio = application.getSystemService(AudioManager.class);
            if (options.containsKey("volume")) {
                // Only the music stream gets the option's index, and flag 0 asks for no volume UI.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, Integer.parseInt(options.get("volume")), 0);
            }
            if (options.containsKey("routes")) {
                ImmutableList.Builder<AudioDeviceInfo> devices = ImmutableList.builder();
                // Each entry is an AudioDeviceInfo type number. For example, "2,8" gives a
                // built-in speaker (TYPE_BUILTIN_SPEAKER) and a Bluetooth A2DP device
                // (TYPE_BLUETOOTH_A2DP).
                for (String type : options.get("routes").split(",")) {
                    devices.add(AudioDeviceInfoBuilder.newBuilder().setType(Integer.parseInt(type)).build());
                }
                AudioAttributes media = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build();
                // The devices are registered for media-usage attributes only, and the shadow
                // answers a query for those attributes with this list.
                shadowOf(audio).setAudioDevicesForAttributes(media, devices.build());
            }
            if (options.containsKey("webview")) {
                PackageInfo webView = new PackageInfo();
                webView.packageName = "com.google.android.webview";
                webView.versionName = options.get("webview");
                ShadowWebView.setCurrentWebViewPackage(webView);
            }
            if (options.containsKey("handlers")) {
                // Each listed package gets an activity for VIEW links in the schemes of the urls sent.
                IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
                // Implicit startActivity calls resolve only against filters that include
                // CATEGORY_DEFAULT, so without it no handler would match.
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                // Calls with no url argument, or with a url that has no scheme, add nothing. Every
                // listed package gets this same filter.
                for (MethodCall call : calls) {
                    String url = call.argument("url");
                    String scheme = url == null ? null : Uri.parse(url).getScheme();
                    if (scheme != null) filter.addDataScheme(scheme);
                }
                // With activity checking on, starting an intent that resolves to no activity
                // throws rather than being recorded. This is how a package without a handler gets
                // a false reply.
                shadowOf(application).checkActivities(true);
                for (String packageName : options.get("handlers").split(",")) {
                    // The handler activity is named after its package, such as "p.LinkActivity"
                    // for the package p.
                    ComponentName handler = new ComponentName(packageName, packageName + ".LinkActivity");
                    shadowOf(application.getPackageManager()).addActivityIfNotPresent(handler);
                    shadowOf(application.getPackageManager()).addIntentFilterForActivity(handler, filter);
                }
            }
        }

        /** Android's part: runs the service that a call started, and ends it when a call stops it. */
        private void playServices() {
            // Taking the next started service consumes its record, so each start is run only once.
            Intent started = shadowOf(application).getNextStartedService();
            if (started != null) {
                // The service is built with the plugin's intent, created, and then given
                // onStartCommand with flags 0 and startId 1.
                service = Robolectric.buildService(HatenoRtcForegroundService.class, started).create().startCommand(0, 1);
                // The service's shadow keeps the notification passed to startForeground, and its
                // extras carry the title and text that were set on it.
                Notification notification = shadowOf(service.get()).getLastForegroundNotification();
                System.out.println("  service in the foreground: title="
                    + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ", text=" + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            // The stopped-service record is read first, so it is consumed even when no controller
            // exists. The service is destroyed only when one is running.
            if (shadowOf(application).getNextStoppedService() != null && service != null) {
                // destroy runs onDestroy, which takes the service out of the foreground and
                // removes its notification.
                service.destroy();
                service = null;
                System.out.println("  service stopped");
            }
        }
    }

    /**
     * Prints one line for each outcome, prefixed with the call label. Error details are not
     * printed.
     */
    private static final class PrintedReply implements MethodChannel.Result {
        private final String call;

        PrintedReply(String call) {
            this.call = call;
        }

        @Override
        public void success(Object result) {
            System.out.println(call + " -> success " + result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            System.out.println(call + " -> error " + errorCode + ": " + errorMessage);
        }

        @Override
        public void notImplemented() {
            System.out.println(call + " -> not implemented");
        }
    }
}
