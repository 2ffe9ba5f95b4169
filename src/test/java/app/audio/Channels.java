/*
 * Test helper that acts as the Flutter engine for the plugin tests. attach hands one binding,
 * which holds the Robolectric application and a shared messenger, to each plugin. call builds a
 * MethodCall from alternating keys and values and sends it through the messenger, then returns the
 * Reply that recorded the outcome.
 */
package app.audio;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** Attaches plugins as the engine does, and records the reply to each call. */
final class Channels {
    final BinaryMessenger messenger = new BinaryMessenger();
    final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(
        RuntimeEnvironment.getApplication(), messenger);

    /**
     * Returns this so that tests can write new Channels().attach(plugin).call(...).
     */
    Channels attach(FlutterPlugin... plugins) {
        for (FlutterPlugin plugin : plugins) plugin.onAttachedToEngine(binding);
        return this;
    }

    Reply call(String channel, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // The pairs alternate key and value. For example, ("url", URL, "packageName", p) gives
        // {url=URL, packageName=p}. The count must be even with String keys, and no pairs gives an
        // empty map, not null.
        for (int i = 0; i < keysAndValues.length; i += 2) arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        Reply reply = new Reply();
        messenger.send(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    /**
     * Reply keeps only the last outcome. kind stays null until the plugin answers, and an error's
     * message and details are not kept.
     */
    static final class Reply implements MethodChannel.Result {
        String kind;
        Object value;
        String code;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            code = errorCode;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }
    }
}
